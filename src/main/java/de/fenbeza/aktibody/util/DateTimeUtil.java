/*
 * Formats a date as the date part, a comma, the time part and the localized oClock string, using
 * the patterns given to the constructor. get(String) first parses its input in the fixed form
 * "dd.MM.yyyy HH:mm".
 */
package de.fenbeza.aktibody.util;

import android.content.Context;

import de.fenbeza.aktibody.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimeUtil {
    String pattern = "dd.MM.yyyy HH:mm";
    String datePattern = "";
    Context context;
    String timePattern = "";
    boolean hideYearIfSame = true;
    Calendar currentDate;
    String oClock = " ";

    public DateTimeUtil(Context ctx, String datePattern, String timePattern, boolean hideYearIfSameYear) {
        context = ctx;
        this.datePattern = datePattern;
        this.timePattern = timePattern;
        this.hideYearIfSame = true;
        currentDate = Calendar.getInstance();
    }

    private String convert(Date dt, Calendar cal) {
        SimpleDateFormat sdfDate = new SimpleDateFormat(datePattern);
        SimpleDateFormat sdfTime = new SimpleDateFormat(timePattern);

        // With datePattern "dd.MM." and timePattern "HH:mm" the result has the shape "dd.MM.,
        // HH:mm" followed by a space and the oClock text. The cal argument does not affect the
        // output.
        return sdfDate.format(dt) + ", " + sdfTime.format(dt) + " " + context.getString(R.string.oClock);
    }

    public String get(String date) {
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        Date dt = null;
        try {
            dt = formatter.parse(date);
        } catch (ParseException e) {
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(dt);

        return convert(dt, cal);
    }

    public String get(Date dt) {
        Calendar cal = Calendar.getInstance();

        return convert(dt, cal);
    }
}
