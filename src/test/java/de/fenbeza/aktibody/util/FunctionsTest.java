/*
 * Tests Functions' number formatting and its unit settings and conversions. Weight codes as used
 * here are -1 for a plain number, 0 kg, 1 lb, 2 lb with oz and 3 st with lb. Length codes are 0 cm
 * and 1 inch.
 */
package de.fenbeza.aktibody.util;

import static org.junit.Assert.*;

import android.content.Context;
import android.widget.TextView;

import de.fenbeza.aktibody.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FunctionsTest {
    /**
     * Kilograms in one pound; inputs such as 165.3125 * LB are pound amounts given in kg.
     */
    private static final double LB = 0.45359237;
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        ctx = RuntimeEnvironment.getApplication();
    }

    @Test
    public void numbersAreFormattedInEachWeightUnitWithCarry() {
        // The plain form rounds to two places and drops a zero fraction: 72.456 gives 72.46 and
        // 80.0 gives 80.
        assertEquals("72.46", Functions.ConvertNumberToString(-1, 72.456));
        assertEquals("80", Functions.ConvertNumberToString(-1, 80.0));
        assertEquals("80.0", Functions.ConvertNumberToStringOnePlace(80));
        assertEquals("80.5 kg", Functions.ConvertNumberToString(0, 80.5));
        // 80 / 0.45359237 = 176.37 lb.
        assertEquals("176.37 lb", Functions.ConvertNumberToString(1, 80));
        // 165.3125 lb splits into 165 lb and 0.3125 * 16 = 5 oz.
        assertEquals("165 lb 5 oz", Functions.ConvertNumberToString(2, 165.3125 * LB));
        // 10.999 lb is 10 lb 15.98 oz; the ounces round to 16 and carry into 11 lb 0 oz.
        assertEquals("11 lb 0 oz", Functions.ConvertNumberToString(2, 10.999 * LB));
        assertEquals("12 st 3 lb", Functions.ConvertNumberToString(3, 171 * LB));
        // 27.6 lb is 1 st 13.6 lb; 13.6 rounds to 14 and carries into 2 st 0 lb.
        assertEquals("2 st 0 lb", Functions.ConvertNumberToString(3, 27.6 * LB));
    }

    @Test
    public void fourArgumentFormSetsSignAndTextOnlyForWeightUnits() {
        TextView weight = new TextView(ctx), plain = new TextView(ctx);
        // The returned string has no sign; only the TextView text gets it in front.
        assertEquals("80.5 kg", Functions.ConvertNumberToString(0, 80.5, weight, "+"));
        assertEquals("+80.5 kg", weight.getText().toString());
        assertEquals("80.5", Functions.ConvertNumberToString(-1, 80.5, plain, "+"));
        assertEquals("", plain.getText().toString());
    }

    @Test
    public void unitsConvertAndConvertBack() {
        String[] lengths = {"cm", "inch"}, weights = {"kg", "lb", "lb", "st"};
        double[] inch = {80.01, 31.5}, perKg = {1, 1 / LB, 1 / LB, 1 / LB / 14};
        for (int u = 0; u < 2; u++) {
            Functions.setUnitForLength(ctx, u);
            assertEquals(lengths[u], Functions.unitLength(ctx));
            // 80.01 cm / 2.54 = 31.5 inch, and in cm the value passes through unchanged.
            assertEquals(inch[u], Functions.convertLengthUnit(ctx, 80.01), 1e-9);
            assertEquals(80.01, Functions.convertLengthUnitBack(ctx, inch[u]), 1e-9);
        }
        for (int u = 0; u < 4; u++) {
            Functions.setUnitForWeight(ctx, u);
            assertEquals(weights[u], Functions.unitWeight(ctx));
            assertEquals(80 * perKg[u], Functions.convertWeightUnit(ctx, 80), 1e-9);
            assertEquals(80, Functions.convertWeightUnitBack(ctx, Functions.convertWeightUnit(ctx, 80)), 1e-9);
        }
    }

    @Test
    public void recurringRuleIsNeverNull() {
        assertEquals("", Functions.getRecurringRule(ctx));
        Functions.setRecurringRule(ctx, "8:30;0,2;AM");
        assertEquals("8:30;0,2;AM", Functions.getRecurringRule(ctx));
        // After setting null, the getter again returns the empty string, as it does before any
        // rule is set.
        Functions.setRecurringRule(ctx, null);
        assertEquals("", Functions.getRecurringRule(ctx));
    }
}
