package com.selrolix.common.libs;

import android.content.Context;

import com.selrolix.itouchbase.resources.Strings;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class DateLib {

    /**
     * Pattern of format/parse: the one the checklist dates and the server's default values use.
     */
    public static final String DATE_PATTERN = "MM/dd/yyyy";

    /**
     * Display formats. A view bound to a Date names one of these constants in its android:tag; each
     * takes its pattern from the string resource named by the key in resources.Strings.
     */
    public enum DateLibFormat {
        DATE(Strings.DATE_FORMAT_DATE),
        TIME(Strings.DATE_FORMAT_TIME),
        DATETIME(Strings.DATE_FORMAT_DATETIME),
        TIMESTAMP(Strings.DATE_FORMAT_TIMESTAMP);

        private final String resourceName;

        DateLibFormat(String resourceName) {
            this.resourceName = resourceName;
        }

        public String getResourceName() {
            return resourceName;
        }
    }

    private DateLib() {

    }

    /**
     * Date moved by amount units; unit is a TimeToleranceUnit value: 0 days, 1 hours, 2 minutes.
     */
    public static Date add(Date date, int unit, int amount) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        switch (unit) {
            case 1:
                c.add(Calendar.HOUR_OF_DAY, amount);
                break;
            case 2:
                c.add(Calendar.MINUTE, amount);
                break;
            default:
                c.add(Calendar.DAY_OF_MONTH, amount);
                break;
        }
        return c.getTime();
    }

    /**
     * Midnight of the given day; month is 1-based.
     */
    public static Date getDate(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day);
        return c.getTime();
    }

    /**
     * Text of a date in DATE_PATTERN; null for null.
     */
    public static String format(Date date) {
        if (date == null) {
            return null;
        }
        return new SimpleDateFormat(DATE_PATTERN, Locale.US).format(date);
    }

    /**
     * Date of a text in DATE_PATTERN.
     */
    public static Date parse(String text) throws java.text.ParseException {
        return new SimpleDateFormat(DATE_PATTERN, Locale.US).parse(text);
    }

    /**
     * end - start, in the given unit.
     */
    public static long getDateDiff(Date start, Date end, TimeUnit unit) {
        return unit.convert(end.getTime() - start.getTime(), TimeUnit.MILLISECONDS);
    }

    /**
     * Text of a date in the pattern of the given display format.
     */
    public static String formatDate(Context context, Date date, DateLibFormat format) {
        String pattern = ResourcesLib.findStringByName(context, format.getResourceName());
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }
}
