/*
 * Converts a Gregorian date to lunar day or month text. It counts whole days from the table's
 * first day, then subtracts lunar years and then lunar months from that count. Every year and
 * month length comes only from LUNAR_INFO, so the covered range ends where the table ends. The
 * instance keeps the leap month of the last lunar year it reached in leapMonth, which is why
 * getLunarText is an instance method. The stem-branch and zodiac helpers use no table and are
 * static.
 */
package com.pelrorex.club.ui.calendar;

import java.util.Calendar;

/**
 * Gregorian to Chinese lunar date conversion for 1900-2100, from the usual table of lunar years
 * counted from 1900-01-31 (lunar new year 1900).
 */
public class LunarHelper {

    /**
     * One entry a lunar year from 1900: bits 15..4 tell whether months 1..12 have 30 days (else
     * 29), bits 3..0 are the leap month (0 for none), bit 16 whether the leap month has 30 days.
     */
    private static final int[] LUNAR_INFO = {
            0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2,
            0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x0ada2, 0x095b0, 0x14977,
            0x04970, 0x0a4b0, 0x0b4b5, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970,
            0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950,
            0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557,
            0x06ca0, 0x0b550, 0x15355, 0x04da0, 0x0a5b0, 0x14573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0,
            0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0,
            0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6,
            0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x0af46, 0x0ab60, 0x09570,
            0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096d5, 0x092e0,
            0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5,
            0x0a950, 0x0b4a0, 0x0baa4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x052b0, 0x0a930,
            0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4e0, 0x0d260, 0x0ea65, 0x0d530,
            0x05aa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45,
            0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0,
            0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4, 0x0aae0,
            0x0a2e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4,
            0x052d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0,
            0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160,
            0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252,
            0x0d520};

    private static final String[] GAN = {"甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸"};
    private static final String[] ZHI = {"子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥"};
    private static final String[] ZODIAC = {"鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡", "狗", "猪"};
    private static final String[] MONTHS = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    private static final String[] DIGITS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

    /** The leap month of the lunar year of the last date converted, 0 when it has none. */
    public int leapMonth = 0;

    /**
     * The lunar text of a Gregorian date: the month name ("正月", "闰四月") on the first day of a
     * lunar month, else the day ("初五", "十五", "廿三"). month may be 0 or 13 (the month before
     * January or after December); dates outside 1900-01-31 .. 2100 give "".
     */
    public String getLunarText(int year, int month, int day) {
        Calendar date = Calendar.getInstance();
        // clear() drops the current time of day, so both calendars sit at midnight and their
        // difference holds no stray hours.
        date.clear();
        // Calendar months start at 0, hence month - 1. The lenient default Calendar turns month 0
        // into December of the year before and month 13 into January of the next.
        date.set(year, month - 1, day);
        Calendar start = Calendar.getInstance();
        start.clear();
        start.set(1900, Calendar.JANUARY, 31);
        // Rounding the millisecond gap to whole days absorbs a daylight-saving hour, so a 23- or
        // 25-hour day still counts as one.
        long offset = Math.round((date.getTimeInMillis() - start.getTimeInMillis()) / 86400000.0);
        int lunarYear = 1900;
        // Strip whole lunar years until the remaining days fall inside one. For example, an offset
        // of 400 after a year of 354 days leaves 46 days into the next year.
        while (lunarYear <= 2100 && offset >= yearDays(lunarYear)) {
            offset -= yearDays(lunarYear);
            lunarYear++;
        }
        // A negative offset means the date falls before the table's first day. lunarYear above
        // 2100 means every table year was used up before the days ran out.
        if (offset < 0 || lunarYear > 2100) {
            return "";
        }
        // Taken from the low four bits of the year's entry, so 0 means the year has no leap month.
        leapMonth = LUNAR_INFO[lunarYear - 1900] & 0xf;
        boolean leap = false;
        int lunarMonth = 1;
        // Walks the months in order, with a leap month coming right after the regular month of the
        // same number: month n, then leap n, then n + 1. The loop ends because offset is below the
        // year's total, which includes every month.
        while (true) {
            int days = leap ? leapDays(lunarYear) : monthDays(lunarYear, lunarMonth);
            if (offset < days) {
                break;
            }
            offset -= days;
            // After regular month leapMonth comes its leap copy. After the leap copy, or any other
            // month, the month number advances. With leapMonth 0 no month matches, because months
            // start at 1.
            if (!leap && lunarMonth == leapMonth) {
                leap = true;
            } else {
                leap = false;
                lunarMonth++;
            }
        }
        // offset now counts days into the month from zero, so offset 0 is day 1.
        int lunarDay = (int) offset + 1;
        if (lunarDay == 1) {
            return (leap ? "闰" : "") + MONTHS[lunarMonth - 1] + "月";
        }
        // Days 10, 20 and 30 get their own words because the general rule below would index DIGITS
        // with -1 for them.
        if (lunarDay == 10) {
            return "初十";
        }
        if (lunarDay == 20) {
            return "二十";
        }
        if (lunarDay == 30) {
            return "三十";
        }
        // The tens digit picks the prefix and the units digit picks from DIGITS. For example, day
        // 17 gives the prefix at index 1 plus DIGITS[6].
        return new String[]{"初", "十", "廿"}[lunarDay / 10] + DIGITS[lunarDay % 10 - 1];
    }

    /** The sexagenary (stem-branch) name of a year, e.g. 2024 gives "甲辰". */
    public static String getGanZhiYear(int year) {
        // Year 4 maps to n = 0, the first stem and first branch. Adding 60 before the second
        // modulo keeps n non-negative for years below 4. Stems repeat every 10 and branches every
        // 12, so 2024 gives n = 40, GAN[0] and ZHI[4].
        int n = ((year - 4) % 60 + 60) % 60;
        return GAN[n % 10] + ZHI[n % 12];
    }

    /** The zodiac animal of a year, e.g. 2024 gives "龙". */
    public static String getZodiac(int year) {
        // Uses the same offset of 4 as the stem-branch year, taken modulo 12. For example, 2024
        // gives 2020 % 12 = 4, which is ZODIAC[4].
        return ZODIAC[((year - 4) % 12 + 12) % 12];
    }

    /**
     * Twelve regular months plus the leap month; leapDays adds 0 for years without a leap month.
     */
    private static int yearDays(int year) {
        int days = 0;
        for (int month = 1; month <= 12; month++) {
            days += monthDays(year, month);
        }
        return days + leapDays(year);
    }

    /**
     * month 1 tests 0x10000 >> 1 = 0x8000 (bit 15) and month 12 tests 0x10 (bit 4); a set bit
     * means 30 days. year must lie in 1900..2100, or the array index throws.
     */
    private static int monthDays(int year, int month) {
        return (LUNAR_INFO[year - 1900] & (0x10000 >> month)) != 0 ? 30 : 29;
    }

    /**
     * Checks for a leap month first, so a year without one counts 0 days, whatever bit 16 holds.
     */
    private static int leapDays(int year) {
        if ((LUNAR_INFO[year - 1900] & 0xf) == 0) {
            return 0;
        }
        return (LUNAR_INFO[year - 1900] & 0x10000) != 0 ? 30 : 29;
    }
}
