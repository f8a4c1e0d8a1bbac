package com.mimevex.ts.app.drshah.util;

import java.util.HashMap;

/**
 * Utility to convert the milliseconds to a more user-friendly format, like "5d 4h 1m 23s".
 * <p>
 * This util converts a long indicating milliseconds into a String with the specified format specifier
 * for period. The constants supported in here go upto Seconds.
 */
public class TimeUtils {

    public final static long ONE_SECOND = 1000;
    public final static long ONE_MINUTE = ONE_SECOND * 60;
    public final static long ONE_HOUR = ONE_MINUTE * 60;
    public final static long ONE_DAY = ONE_HOUR * 24;
    public final static long ONE_WEEK = ONE_DAY * 7;
    /**
     * Months are a fixed 30 days and years a fixed 365 days, so no calendar or leap-year rules
     * apply. For example, 365 days gives "1yr", not "12mo 5d".
     */
    public final static long ONE_MONTH = ONE_DAY * 30;
    public final static long ONE_YEAR = ONE_DAY * 365;

    public final static long SECONDS = 60;
    public final static long MINUTES = 60;
    public final static long HOURS = 24;
    /**
     * This goes from largest to smallest and matches FORMAT_YEAR..FORMAT_SECOND index for index.
     * The breakdown takes each period greedily in array order, so the largest unit must come
     * first.
     */
    public final static long[] PERIOD_MASTER = new long[]{ONE_YEAR, ONE_MONTH, ONE_WEEK, ONE_DAY, ONE_HOUR, ONE_MINUTE, ONE_SECOND};
    public final static String LOWEST_MOMENT = "now";

    public final static String FORMAT_YEAR = "yr";
    public final static String FORMAT_MONTH = "mo";
    public final static String FORMAT_WEEK = "wk";
    public final static String FORMAT_DAY = "d";
    public final static String FORMAT_HOUR = "h";
    public final static String FORMAT_MINUTE = "m";
    public final static String FORMAT_SECOND = "s";

    // Prevents instantiation.
    private TimeUtils() {
    }

    /**
     * Converts the milliseconds using all the default periods, from years down to seconds.
     * <pre>
     *     5123 == 5s
     *     446483123 == 5d 4h 1m 23s
     * </pre>
     * Durations below one second give {@link #LOWEST_MOMENT}.
     */
    public static String millisToLongDHMS(long duration) {
        return millisToLongDHMS(duration, false);
    }
    public static String millisToLongDHMS(long duration, boolean pluralise) {
        // This must stay in the same order and length as PERIOD_MASTER, because label i is printed
        // for period i.
        String labels[] = new String[]{FORMAT_YEAR, FORMAT_MONTH, FORMAT_WEEK, FORMAT_DAY, FORMAT_HOUR, FORMAT_MINUTE, FORMAT_SECOND};
        return millisToLongDHMS(duration, PERIOD_MASTER, labels, pluralise);
    }

    /**
     * Method takes in unit indicators as an array of Strings and uses the default labels for them.
     * The method is internally delegated to
     * <pre>
     *     {@link #millisToLongDHMS(long, String[], String[], boolean)}
     * </pre>
     *
     * @param duration  --> the Time in milliseconds
     * @param periods   --> the Unit indicators as Strings
     * @param pluralise --> indicator to auto pluralise or not.
     * @return Human readable formatted String.
     * @throws Exception --> propagated from {@link #millisToLongDHMS(long, String[], String[], boolean)}.
     */
    public static String millisToLongDHMS(long duration, String[] periods, boolean pluralise) throws Exception {
        // Each key maps to itself, so the labels shown are the period keys themselves.
        HashMap<String, String> periodMasterCustLabels = new HashMap<>();
        periodMasterCustLabels.put(FORMAT_YEAR, FORMAT_YEAR);
        periodMasterCustLabels.put(FORMAT_MONTH, FORMAT_MONTH);
        periodMasterCustLabels.put(FORMAT_WEEK, FORMAT_WEEK);
        periodMasterCustLabels.put(FORMAT_DAY, FORMAT_DAY);
        periodMasterCustLabels.put(FORMAT_HOUR, FORMAT_HOUR);
        periodMasterCustLabels.put(FORMAT_MINUTE, FORMAT_MINUTE);
        periodMasterCustLabels.put(FORMAT_SECOND, FORMAT_SECOND);

        String[] labels = new String[periods.length];
        for (int i = 0; i < periods.length; i++) {
            // A key missing from the map gives a null label, and StringBuffer prints it as "null".
            labels[i] = periodMasterCustLabels.get(periods[i]);
        }

        return millisToLongDHMS(duration, periods, labels, pluralise);
    }

    /**
     * Method takes in unit indicators as an array of Strings and maps them to
     * the corresponding period lengths in milliseconds. The method is internally delegated to
     * <pre>
     *     {@link #millisToLongDHMS(long, long[], String[], boolean)}
     * </pre>
     *
     * @param duration      --> the Time in milliseconds
     * @param periods       --> the Unit indicators as Strings
     * @param customWords   --> the Words which we want to show to the User, one for each period at the
     *                      same index.
     * @param pluralise     --> indicator to auto pluralise or not.
     * @return Human readable formatted String.
     * @throws Exception --> This exception is thrown when fewer custom words than periods are provided.
     */
    public static String millisToLongDHMS(long duration, String[] periods, String[] customWords, boolean pluralise) throws Exception {
        // Extra custom words beyond the number of periods are ignored. Only too few are rejected.
        if (periods.length > customWords.length) {
            throw new Exception("Custom Labels for all the periods not Provided");
        }
        HashMap<String, Long> periodMasterLongWise = new HashMap<>();
        periodMasterLongWise.put(FORMAT_YEAR, ONE_YEAR);
        periodMasterLongWise.put(FORMAT_MONTH, ONE_MONTH);
        periodMasterLongWise.put(FORMAT_WEEK, ONE_WEEK);
        periodMasterLongWise.put(FORMAT_DAY, ONE_DAY);
        periodMasterLongWise.put(FORMAT_HOUR, ONE_HOUR);
        periodMasterLongWise.put(FORMAT_MINUTE, ONE_MINUTE);
        periodMasterLongWise.put(FORMAT_SECOND, ONE_SECOND);

        // Map all the periods to correct long values.
        long[] longPeriods = new long[periods.length];
        for (int i = 0; i < periods.length; i++) {
            // An unknown period key gets null here, and unboxing it into the long array throws
            // NullPointerException.
            longPeriods[i] = periodMasterLongWise.get(periods[i]);
        }

        return millisToLongDHMS(duration, longPeriods, customWords, pluralise);
    }

    /**
     * The method converts duration from milliseconds to a human readable
     * String by breaking it down into the given periods, e.g. "5d 4h 1m 23s".
     * Durations shorter than the last period give {@link #LOWEST_MOMENT}.
     *
     * @param duration    --> the Time in milliseconds
     * @param periods     --> the period lengths in milliseconds
     * @param customWords --> the Words shown for the periods at the same index.
     * @param addS        --> indicator if the millis has to be pluralised (by adding "s" ahead).
     * @return the Human readable String which is the translated version of the milliseconds.
     */
    public static String millisToLongDHMS(long duration, long[] periods, String[] customWords, boolean addS) {

        /* Holds the millis breakup. */
        StringBuffer builder = new StringBuffer();
        // Durations below the smallest (last) period return "now" and skip the breakdown. This
        // includes zero and negative values. The smallest period must therefore be last.
        if (duration >= periods[periods.length - 1]) {

            long value;
            for (int i = 0; i < periods.length; i++) {
                // Integer division takes the whole units of this period, and the remainder carries
                // on to smaller periods. For example, 446483123 ms gives 5d (432000000), then 4h
                // (14400000), then 1m (60000), then 23s (23000). The leftover 123 ms is dropped.
                value = duration / periods[i];
                // Periods with zero units are skipped entirely, so 86402000 ms gives "1d 2s" with
                // no "0h 0m".
                if (value > 0) {
                    duration = duration - (value * periods[i]);
                    builder.append(value);
                    builder.append(customWords[i]);
                    if (addS) {
                        // Only values above one get the "s", so a single unit stays singular, e.g.
                        // "1d" but "2ds".
                        builder.append((value > 1) ? "s" : "");
                    }
                    // After the subtraction, the remainder is always below this period, so a
                    // separator follows each printed part.
                    builder.append((duration < periods[i]) ? " " : "");
                }
            }

            if (builder.charAt(builder.length() - 1) != ' ') {
                builder.deleteCharAt(builder.length() - 1);
            }

            if (builder.charAt(builder.length() - 1) != ',') {
                builder.deleteCharAt(builder.length() - 1);
            }
        } else {
            return LOWEST_MOMENT;
        }
        return builder.toString();
    }

    /* UTILITY MAIN  */
    public static void main(String[] args) {

        String[] periods = new String[]{FORMAT_YEAR, FORMAT_MONTH, FORMAT_HOUR};
        String[] customLabels = new String[]{"Year", "Months ", "Hours"};

        try {
            System.out.println(" 1165 A : " + millisToLongDHMS(30762143000l, periods, true));
            System.out.println(" 1165 A : " + millisToLongDHMS(30762143000l, periods, false));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            System.out.println(" 1165 B : " + millisToLongDHMS(100746143000l, periods, customLabels, false));
        } catch (Exception e) {
            e.printStackTrace();
        }

        System.out.println(" 123 : " + millisToLongDHMS(123));

        System.out.println(" 5 : " + millisToLongDHMS(5123));

        System.out.println(" ONE_DAY : " + millisToLongDHMS(90000000l));

        System.out.println(" ONE_DAY : " + millisToLongDHMS((1000l * 60 * 60 * 24) + 2000));

        System.out.println(" ONE_DAY : " + millisToLongDHMS(90143000));

        System.out.println(" 4 : " + millisToLongDHMS(356521000));

        System.out.println(" 5 : " + millisToLongDHMS(446483123));

        System.out.println(" ONE_HOUR : " + millisToLongDHMS(ONE_HOUR));

        System.out.println(" 1 : " + millisToLongDHMS(ONE_DAY));

        System.out.println(" 2 : " + millisToLongDHMS(ONE_DAY * 2));

        System.out.println(" 6 : " + millisToLongDHMS(ONE_DAY * 6));

        System.out.println(" 7 : " + millisToLongDHMS(ONE_DAY * 7));

        System.out.println(" 8 : " + millisToLongDHMS(ONE_DAY * 8));

        System.out.println(" 14 : " + millisToLongDHMS(ONE_DAY * 14));

        System.out.println(" 15 : " + millisToLongDHMS(ONE_DAY * 15));

        System.out.println(" 16 : " + millisToLongDHMS(ONE_DAY * 16));

        System.out.println(" 17 : " + millisToLongDHMS(ONE_DAY * 17));

        System.out.println(" 29 : " + millisToLongDHMS(ONE_DAY * 29));

        System.out.println(" 30 : " + millisToLongDHMS(ONE_DAY * 30));

        System.out.println(" 31 : " + millisToLongDHMS(ONE_DAY * 31));

        System.out.println(" 32 : " + millisToLongDHMS(ONE_DAY * 32));

        System.out.println(" 41 : " + millisToLongDHMS(ONE_DAY * 41));

        System.out.println(" 51 : " + millisToLongDHMS(ONE_DAY * 51));

        System.out.println(" 59 : " + millisToLongDHMS(ONE_DAY * 59));

        System.out.println(" 60 : " + millisToLongDHMS(ONE_DAY * 60));

        System.out.println(" 61 : " + millisToLongDHMS(ONE_DAY * 61));

        System.out.println(" 70 : " + millisToLongDHMS(ONE_DAY * 70));

        System.out.println(" 89 : " + millisToLongDHMS(ONE_DAY * 89));

        System.out.println(" 90 : " + millisToLongDHMS(ONE_DAY * 90));

        System.out.println(" 91 : " + millisToLongDHMS(ONE_DAY * 91));

        System.out.println(" 180 : " + millisToLongDHMS(ONE_DAY * 180));

        System.out.println(" 364 : " + millisToLongDHMS(ONE_DAY * 364));

        System.out.println(" 365 : " + millisToLongDHMS(ONE_DAY * 365));

        System.out.println(" 365.1 : " + millisToLongDHMS(ONE_DAY * 365 + 1000));

        System.out.println(" 366 : " + millisToLongDHMS(ONE_DAY * 366));

        System.out.println(" 1165 : " + millisToLongDHMS(100746143000l));
    }

}
