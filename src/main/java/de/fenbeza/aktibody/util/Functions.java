package de.fenbeza.aktibody.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Stored settings, unit conversion, number formatting and the reminder alarm. Values are stored
 * in cm and kg and converted to the chosen units only for display.
 */
public class Functions {

    // the ad banner shows once the counter reached this
    public static final int maxToShowAdBanner = 5;

    private static final String PREFS = "aktibody";

    private static final double CM_PER_INCH = 2.54;
    private static final double KG_PER_LB = 0.45359237;
    private static final int LB_PER_STONE = 14;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    //region settings
    /** 0 CM, 1 INCH */
    public static int unitForLength(Context context) {
        return prefs(context).getInt("unitForLength", 0);
    }

    public static void setUnitForLength(Context context, int unit) {
        prefs(context).edit().putInt("unitForLength", unit).apply();
    }

    /** 0 KG, 1 LB, 2 LB+OZ, 3 ST+LB */
    public static int unitForWeight(Context context) {
        return prefs(context).getInt("unitForWeight", 0);
    }

    public static void setUnitForWeight(Context context, int unit) {
        prefs(context).edit().putInt("unitForWeight", unit).apply();
    }

    public static boolean getSounds(Context context) {
        return prefs(context).getBoolean("sounds", false);
    }

    public static void setSounds(Context context, boolean value) {
        prefs(context).edit().putBoolean("sounds", value).apply();
    }

    public static boolean getReminder(Context context) {
        return prefs(context).getBoolean("reminder", false);
    }

    public static void setReminder(Context context, boolean value) {
        prefs(context).edit().putBoolean("reminder", value).apply();
    }

    /** The reminder rule "H:m;days;AM|PM", "" when none is set. */
    public static String getRecurringRule(Context context) {
        return prefs(context).getString("recurringRule", "");
    }

    public static void setRecurringRule(Context context, String rule) {
        prefs(context).edit().putString("recurringRule", rule).apply();
    }

    public static boolean getRemovedAds(Context context) {
        return prefs(context).getBoolean("removedAds", false);
    }

    public static void setRemovedAds(Context context, boolean value) {
        prefs(context).edit().putBoolean("removedAds", value).apply();
    }

    public static int getCounterForAdsBanner(Context context) {
        return prefs(context).getInt("counterForAdsBanner", 0);
    }

    public static void setCounterForAdsBanner(Context context, int counter) {
        prefs(context).edit().putInt("counterForAdsBanner", counter).apply();
    }

    public static void setShowApprater(Context context, boolean value) {
        prefs(context).edit().putBoolean("showApprater", value).apply();
    }
    //endregion

    //region units
    public static String unitLength(Context context) {
        return unitForLength(context) == 0 ? "cm" : "inch";
    }

    public static String unitWeight(Context context) {
        switch (unitForWeight(context)) {
            case 1:
            case 2:
                return "lb";
            case 3:
                return "st";
            default:
                return "kg";
        }
    }

    /** cm to the chosen length unit */
    public static double convertLengthUnit(Context context, double cm) {
        return unitForLength(context) == 0 ? cm : cm / CM_PER_INCH;
    }

    /** the chosen length unit back to cm */
    public static double convertLengthUnitBack(Context context, double value) {
        return unitForLength(context) == 0 ? value : value * CM_PER_INCH;
    }

    /** kg to the chosen weight unit: kg, pounds (LB and LB+OZ) or stones (ST+LB) */
    public static double convertWeightUnit(Context context, double kg) {
        switch (unitForWeight(context)) {
            case 1:
            case 2:
                return kg / KG_PER_LB;
            case 3:
                return kg / KG_PER_LB / LB_PER_STONE;
            default:
                return kg;
        }
    }

    /** the chosen weight unit back to kg */
    public static double convertWeightUnitBack(Context context, double value) {
        switch (unitForWeight(context)) {
            case 1:
            case 2:
                return value * KG_PER_LB;
            case 3:
                return value * LB_PER_STONE * KG_PER_LB;
            default:
                return value;
        }
    }
    //endregion

    //region numbers
    private static String format(String pattern, double value) {
        // '.' as decimal separator whatever the locale
        DecimalFormat df = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US));
        df.setRoundingMode(RoundingMode.HALF_UP);
        return df.format(value);
    }

    /** Up to two decimals without trailing zeros: 72.46 gives "72.46", 80.0 gives "80". */
    public static String ConvertNumber(double value) {
        return format("0.##", value);
    }

    /** Always one decimal: 80 gives "80.0". */
    public static String ConvertNumberToStringOnePlace(double value) {
        return format("0.0", value);
    }

    /**
     * weightUnit -1 gives the plain number. A weight unit (0 KG, 1 LB, 2 LB+OZ, 3 ST+LB) takes
     * the value in kg and writes it as that unit shows it, unit words included: "75.5 kg",
     * "165.3 lb", "165 lb 5 oz", "12 st 3 lb".
     */
    public static String ConvertNumberToString(int weightUnit, double value) {
        double lb = value / KG_PER_LB;
        switch (weightUnit) {
            case 0:
                return ConvertNumber(value) + " kg";
            case 1:
                return ConvertNumber(lb) + " lb";
            case 2:
                long oz = Math.round(lb * 16);
                return (oz / 16) + " lb " + (oz % 16) + " oz";
            case 3:
                long pounds = Math.round(lb);
                return (pounds / LB_PER_STONE) + " st " + (pounds % LB_PER_STONE) + " lb";
            default:
                return ConvertNumber(value);
        }
    }

    /** Like the two-argument form; with a weight unit it also sets sign + text on view. */
    public static String ConvertNumberToString(int weightUnit, double value, TextView view, String sign) {
        String text = ConvertNumberToString(weightUnit, value);
        if (weightUnit >= 0)
            view.setText(sign + text);
        return text;
    }
    //endregion

    /** d2 - d1 in the given unit */
    public static long getDateDiff(Date d1, Date d2, TimeUnit unit) {
        return unit.convert(d2.getTime() - d1.getTime(), TimeUnit.MILLISECONDS);
    }

    public static int dpToPx(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int targetSdkVersion(Context context) {
        return context.getApplicationInfo().targetSdkVersion;
    }

    /** No billing key ships with this build. */
    public static String getBase64AppKey() {
        return null;
    }

    //region reminder
    private static PendingIntent reminderIntent(Context context) {
        Intent intent = new Intent(context, ReminderReceiver.class);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Sets a daily alarm at the time of the stored rule "H:m;days;AM|PM"; ReminderReceiver checks
     * the weekday. An empty rule sets nothing.
     */
    public static void setAlarm(Context context) {
        String rule = getRecurringRule(context);
        if (rule.equals(""))
            return;

        String[] time = rule.split(";")[0].split(":");
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
        calendar.set(Calendar.MINUTE, Integer.parseInt(time[1]));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // the next time of day still to come
        if (calendar.getTimeInMillis() <= System.currentTimeMillis())
            calendar.add(Calendar.DAY_OF_MONTH, 1);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, reminderIntent(context));
    }

    public static void removeAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(reminderIntent(context));
    }
    //endregion
}
