/*
 * Holds one calendar whose entries are keyed by the day numbers 1 to 31. Each day maps onto its
 * own MatchTeam field through Gson's SerializedName keys. Callers read the nested CalendarInfo
 * from getCalendar, then look up a single day with getMatchInfoById, which turns the integer into
 * the matching field. The only order the code needs is that calendar is filled before it is read.
 */
package com.pelrorex.club.ui.bean;

import com.google.gson.annotations.SerializedName;
import com.pelrorex.club.common.bean.MatchTeam;

public class CalendarItem {

    /**
     * Stays null until setCalendar assigns it or a deserializer fills it, so
     * getCalendar().getMatchInfoById(...) throws NullPointerException when there is no calendar
     * object.
     */
    private CalendarInfo calendar;

    public CalendarInfo getCalendar() {
        return calendar;
    }

    public void setCalendar(CalendarInfo calendar) {
        this.calendar = calendar;
    }

    /**
     * A non-static inner class, so each instance belongs to an enclosing CalendarItem. It has one
     * field per day key, and a day missing from the source object leaves its field null.
     */
    public class CalendarInfo {
        /**
         * Each field takes the bare day number as its serialized key, so key "1" fills day_1 and
         * so on up to "31" into day_31. Renaming a field does not change the key it reads.
         */
        @SerializedName("1")
        private MatchTeam day_1;
        @SerializedName("2")
        private MatchTeam day_2;
        @SerializedName("3")
        private MatchTeam day_3;
        @SerializedName("4")
        private MatchTeam day_4;
        @SerializedName("5")
        private MatchTeam day_5;
        @SerializedName("6")
        private MatchTeam day_6;
        @SerializedName("7")
        private MatchTeam day_7;
        @SerializedName("8")
        private MatchTeam day_8;
        @SerializedName("9")
        private MatchTeam day_9;
        @SerializedName("10")
        private MatchTeam day_10;
        @SerializedName("11")
        private MatchTeam day_11;
        @SerializedName("12")
        private MatchTeam day_12;
        @SerializedName("13")
        private MatchTeam day_13;
        @SerializedName("14")
        private MatchTeam day_14;
        @SerializedName("15")
        private MatchTeam day_15;
        @SerializedName("16")
        private MatchTeam day_16;
        @SerializedName("17")
        private MatchTeam day_17;
        @SerializedName("18")
        private MatchTeam day_18;
        @SerializedName("19")
        private MatchTeam day_19;
        @SerializedName("20")
        private MatchTeam day_20;
        @SerializedName("21")
        private MatchTeam day_21;
        @SerializedName("22")
        private MatchTeam day_22;
        @SerializedName("23")
        private MatchTeam day_23;
        @SerializedName("24")
        private MatchTeam day_24;
        @SerializedName("25")
        private MatchTeam day_25;
        @SerializedName("26")
        private MatchTeam day_26;
        @SerializedName("27")
        private MatchTeam day_27;
        @SerializedName("28")
        private MatchTeam day_28;
        @SerializedName("29")
        private MatchTeam day_29;
        @SerializedName("30")
        private MatchTeam day_30;
        @SerializedName("31")
        private MatchTeam day_31;

        /**
         * Maps a day number to the stored MatchTeam with a plain switch: for example, id 5 returns
         * day_5, which came from key "5". Any id outside 1 to 31, such as 0 or 32, matches no case
         * and returns null, the same result as a day that had no entry.
         */
        public MatchTeam getMatchInfoById(int id) {
            MatchTeam result = null;
            switch (id) {
                case 1:
                    result = day_1;
                    break;
                case 2:
                    result = day_2;
                    break;
                case 3:
                    result = day_3;
                    break;
                case 4:
                    result = day_4;
                    break;
                case 5:
                    result = day_5;
                    break;
                case 6:
                    result = day_6;
                    break;
                case 7:
                    result = day_7;
                    break;
                case 8:
                    result = day_8;
                    break;
                case 9:
                    result = day_9;
                    break;
                case 10:
                    result = day_10;
                    break;
                case 11:
                    result = day_11;
                    break;
                case 12:
                    result = day_12;
                    break;
                case 13:
                    result = day_13;
                    break;
                case 14:
                    result = day_14;
                    break;
                case 15:
                    result = day_15;
                    break;
                case 16:
                    result = day_16;
                    break;
                case 17:
                    result = day_17;
                    break;
                case 18:
                    result = day_18;
                    break;
                case 19:
                    result = day_19;
                    break;
                case 20:
                    result = day_20;
                    break;
                case 21:
                    result = day_21;
                    break;
                case 22:
                    result = day_22;
                    break;
                case 23:
                    result = day_23;
                    break;
                case 24:
                    result = day_24;
                    break;
                case 25:
                    result = day_25;
                    break;
                case 26:
                    result = day_26;
                    break;
                case 27:
                    result = day_27;
                    break;
                case 28:
                    result = day_28;
                    break;
                case 29:
                    result = day_29;
                    break;
                case 30:
                    result = day_30;
                    break;
                case 31:
                    result = day_31;
                    break;
            }

            // result starts as null, so null here means either an out-of-range id or an empty day,
            // and callers must check for it.
            return result;
        }
    }
}
