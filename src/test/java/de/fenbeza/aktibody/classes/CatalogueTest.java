/*
 * Checks with Robolectric that the body-part catalogue filters parts by side, and that the value
 * queries pick the newest and the oldest row of each part separately. Values are written through
 * put and compared as sorted "part:value" strings.
 */
package de.fenbeza.aktibody.classes;

import static org.junit.Assert.*;

import android.content.Context;

import de.fenbeza.aktibody.R;
import de.fenbeza.aktibody.TestSupport;
import de.fenbeza.aktibody.util.DBHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        ctx = RuntimeEnvironment.getApplication();
    }

    @Test
    public void positionFilterPassesOverPartsWithoutSide() {
        List<String> right = new ArrayList<>();
        // Only the names are compared, and assertEquals on lists checks order, so the result must
        // be breast and then waist.
        for (BodyParts p : BodyParts.Get(ctx, "right")) right.add(p.name);
        assertEquals(Arrays.asList(ctx.getString(R.string.breast), ctx.getString(R.string.waist)), right);
    }

    @Test
    public void newestAndOldestRowsArePerPartWhenPartsShareATime() {
        // Part 11 gets 40.0 at shared and 42.0 at later, and part 12 gets only 60.0 at shared. So
        // the newest rows are 11:42.0 and 12:60.0, and the oldest are 11:40.0 and 12:60.0. Part 12
        // appears in both because its single row is at the shared time.
        Date shared = new Date(1700000000000L), later = new Date(1700000100000L);
        put(11, 40.0, shared);
        put(12, 60.0, shared);
        put(11, 42.0, later);
        assertEquals(Arrays.asList("11:42.0", "12:60.0"), rows(BodyPartsValues.Get(ctx)));
        assertEquals(Arrays.asList("11:40.0", "12:60.0"), rows(BodyPartsValues.GetMin(ctx)));
    }

    private void put(int part, double value, Date created) {
        DBHelper.Init(ctx, BodyPartsValues.class);
        BodyPartsValues v = new BodyPartsValues();
        v.bodyPartID = part;
        v.value = value;
        v.created = v.last_modified = created;
        v.Commit(ctx);
    }

    private static List<String> rows(List<BodyPartsValues> list) {
        List<String> out = new ArrayList<>();
        for (BodyPartsValues v : list) out.add(v.bodyPartID + ":" + v.value);
        // Natural string order keeps the check independent of the order in which the query returns
        // rows; "11:…" sorts before "12:…".
        out.sort(null);
        return out;
    }
}
