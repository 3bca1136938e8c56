/*
 * Gives month layout figures for the calendar grid: getDaysInMonth returns a month's length, and
 * getFirstWeekday returns the Sunday-based column of the month's first day. Each method also
 * stores its last result in a field before returning it.
 */
package com.pelrorex.club.ui.calendar;

import java.util.Calendar;

/**
 * calculate day numbers and first weekday of any month
 */
public final class CalendarMath {
    private int monthDays = 0;
    private int firstWeekday = 0;

    public final int getDaysInMonth(boolean isLeapYear, int month) {
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                monthDays = 31;
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                monthDays = 30;
                break;
            case 2:
                if (isLeapYear) {
                    monthDays = 29;
                } else {
                    monthDays = 28;
                }
                break;
        }
        return monthDays;
    }

    /**
     * Calendar numbers months from 0, hence month - 1. DAY_OF_WEEK runs from Sunday = 1 to
     * Saturday = 7, so subtracting 1 gives 0-6. A month starting on Wednesday therefore gets 3
     * leading blanks.
     */
    public final int getFirstWeekday(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, 1);
        // 该月1日是星期几（周日为0）
        firstWeekday = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        return firstWeekday;
    }
}
