/*
 * Reads six wheels into a year-month-day hour:minute:second string, turning each wheel index into
 * a calendar value. The year is always minYear plus the index. Hours, minutes and seconds are the
 * raw indexes. No part is zero-padded, so the string can read like 2024-3-5 7:4:9.
 */
package com.pelrorex.club.pickview.view;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public final class WheelDatePicker {
    private WheelView yearWheel;
    private WheelView monthWheel;
    private WheelView dayWheel;
    private WheelView hourWheel;
    private WheelView minuteWheel;
    private WheelView secondWheel;
    /**
     * minYear, minMonth and minDay are the lower bound. In the first year the month wheel starts
     * at minMonth, and in that first month the day wheel starts at minDay.
     */
    private int minYear;
    private int minMonth;
    private int minDay;
    private int startYear;

    /**
     * Shared static formatter. SimpleDateFormat keeps internal state, so callers on several
     * threads need their own locking.
     */
    public static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public final String getSelectedTime() {
        StringBuffer sb = new StringBuffer();
        // Month and day offsets depend on the lower bound only when startYear equals minYear
        // and the selected year is that first year.
        if (startYear == minYear && yearWheel.getCurrentItem() == 0) {
            // The index plus minMonth equals minMonth only at index 0, which is the first allowed
            // month, where days start at minDay. Example: minMonth 3, minDay 15, month index 0 and
            // day index 4 give 3-19.
            if (monthWheel.getCurrentItem() + minMonth == minMonth) {
                sb.append(yearWheel.getCurrentItem() + minYear)
                        .append("-")
                        .append(monthWheel.getCurrentItem() + minMonth)
                        .append("-")
                        .append(dayWheel.getCurrentItem() + minDay)
                        .append(" ")
                        .append(hourWheel.getCurrentItem())
                        .append(":")
                        .append(minuteWheel.getCurrentItem())
                        .append(":")
                        .append(secondWheel.getCurrentItem());
            } else {
                // Later months of the first year begin at day 1. Example: minMonth 3 with month
                // index 2 and day index 0 gives 5-1.
                sb.append(yearWheel.getCurrentItem() + minYear)
                        .append("-")
                        .append(monthWheel.getCurrentItem() + minMonth)
                        .append("-")
                        .append(dayWheel.getCurrentItem() + 1)
                        .append(" ")
                        .append(hourWheel.getCurrentItem())
                        .append(":")
                        .append(minuteWheel.getCurrentItem())
                        .append(":")
                        .append(secondWheel.getCurrentItem());
            }
        } else {
            // Without a lower bound, or in a later year, month and day wheels are zero-based, so both get +1.
            sb.append(yearWheel.getCurrentItem() + minYear)
                    .append("-")
                    .append(monthWheel.getCurrentItem() + 1)
                    .append("-")
                    .append(dayWheel.getCurrentItem() + 1)
                    .append(" ")
                    .append(hourWheel.getCurrentItem())
                    .append(":")
                    .append(minuteWheel.getCurrentItem())
                    .append(":")
                    .append(secondWheel.getCurrentItem());
        }
        return sb.toString();
    }
}
