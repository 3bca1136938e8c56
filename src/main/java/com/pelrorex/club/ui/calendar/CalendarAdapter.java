/*
 * Builds a six-week, 42-cell month grid for a GridView. The constructor works out the year and
 * month to show from a base date plus a month offset. It then fills dayLabels with "day.lunar"
 * strings: trailing days of the previous month, then the days of the shown month, then leading
 * days of the next month. getView reads the day number back out of those labels, shows the shown
 * month's days in white, overlays match data from the CalendarItem passed to setCalendarItem, and
 * highlights today's cell. positionToDay and the year/month getters let the owning view map cells
 * back to dates.
 */
package com.pelrorex.club.ui.calendar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrorex.club.common.bean.MatchTeam;
import com.pelrorex.club.common.bean.TeamInfo;
import com.pelrorex.club.common.utils.AppUtil;
import com.pelrorex.club.common.utils.TimeUtils;
import com.pelrorex.club.common.utils.imageloader.ImageLoaderManager;
import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.bean.CalendarItem;
import com.pelrorex.club.ui.error.MatchStatusUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class CalendarAdapter extends BaseAdapter {

    /**
     * These values are computed once in the constructor: the leap-year flag, the shown month's
     * length, the number of cells before day 1 (Sunday is column 0), and the previous month's
     * length used to fill those cells.
     */
    private boolean leapYear = false;
    private int currentMonthDays = 0;
    private int leadingBlanks = 0;
    private int previousMonthDays = 0;

    /**
     * 42 cells make 6 rows of 7, enough for a month whatever weekday it starts on.
     */
    private String[] dayLabels = new String[42];

    private Context context = null;
    private CalendarMath monthDaysHelper = null;
    private LunarHelper lunarHelper = null;

    private Drawable selectBackground = null;

    private String yearText = "";
    private String monthText = "";
    private String dayText = "";
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-M-d");
    /**
     * Holds the cell index of today's date, or -1 when the shown month is not today's month.
     * getView paints this cell with the selected background.
     */
    private int selectedIndex = -1;

    /**
     * The "yyyy-M-d" pattern leaves month and day unpadded. That way they compare equal to
     * String.valueOf of the ints in the constructor's today check.
     */
    public CalendarAdapter() {
        this.todayDate = dateFormat.format(new Date());
        this.todayYear = todayDate.split("-")[0];
        this.todayMonth = todayDate.split("-")[1];
        this.todayDay = todayDate.split("-")[2];
    }

    private int[] unusedArray = null;

    public CalendarAdapter(Context context, Resources resources,
                           int monthOffset, int baseYear, int baseMonth, int baseDay) {
        this();
        this.context = context;
        this.monthDaysHelper = new CalendarMath();
        this.lunarHelper = new LunarHelper();
        this.resources = resources;
        int year = 0;
        int month = 0;
        // totalMonths counts the target month from January of baseYear as 1. For example,
        // baseMonth 3 with offset 10 gives 13, which is month 1 of baseYear+1. Offset 9 gives 12,
        // which takes the %12 == 0 branch and yields month 12 of baseYear.
        int totalMonths = baseMonth + monthOffset;
        if (totalMonths > 0) {
            if (totalMonths % 12 == 0) {
                year = baseYear + totalMonths / 12 - 1;
                month = 12;
            } else {
                year = baseYear + totalMonths / 12;
                month = totalMonths % 12;
            }
        } else {
            // totalMonths <= 0
            year = (baseYear - 1) + totalMonths / 12;
            // For totals of zero or below, Java's truncating division and sign-keeping remainder
            // are shifted by one year and by 12 months. A total of 0 gives December of baseYear-1,
            // -1 gives November of baseYear-1, and -12 gives December of baseYear-2.
            month = totalMonths % 12 + 12;
        }
        this.yearText = String.valueOf(year);
        this.monthText = String.valueOf(month);
        this.dayText = String.valueOf(baseDay);

        // This applies the Gregorian rule: a year is leap if it is divisible by 400, or divisible
        // by 4 but not by 100.
        int showYear = Integer.parseInt(this.yearText);
        int showMonth = Integer.parseInt(this.monthText);
        if (showYear % 100 == 0 && showYear % 400 == 0) {
            this.leapYear = true;
        } else if (showYear % 100 != 0 && showYear % 4 == 0) {
            this.leapYear = true;
        } else {
            this.leapYear = false;
        }
        this.currentMonthDays = this.monthDaysHelper.getDaysInMonth(this.leapYear, showMonth);
        this.leadingBlanks = this.monthDaysHelper.getFirstWeekday(showYear, showMonth);
        this.previousMonthDays = this.monthDaysHelper.getDaysInMonth(this.leapYear, showMonth - 1);
        int day = 1;
        // The loop fills three ranges in turn. Example: a 30-day month with 3 leading blanks after
        // a 31-day month. Cells 0-2 read 29, 30 and 31. Cells 3-32 read 1-30. Cells 33-41 read 1-9
        // of the next month.
        for (int index = 0; index < this.dayLabels.length; index++) {
            if (index < this.leadingBlanks) {
                // previousStart is the previous month's day shown in cell 0, so cell index i shows
                // day previousStart+i.
                int previousStart = this.previousMonthDays - this.leadingBlanks + 1;
                String previousLunar = this.lunarHelper.getLunarText(showYear, showMonth - 1, previousStart + index);
                this.dayLabels[index] = (String.valueOf(previousStart + index) + "." + previousLunar);
            } else {
                if (index < this.currentMonthDays + this.leadingBlanks) {
                    String dayNumber = String.valueOf(index - this.leadingBlanks + 1);
                    String lunarText = this.lunarHelper.getLunarText(showYear, showMonth, index - this.leadingBlanks + 1);
                    this.dayLabels[index] = (String.valueOf(index - this.leadingBlanks + 1) + "." + lunarText);
                    // The strings only match when the shown year and month are today's. That is
                    // why selectedIndex stays -1 for every other month.
                    if (this.todayYear.equals(String.valueOf(showYear)) && this.todayMonth.equals(String.valueOf(showMonth)) && this.todayDay.equals(dayNumber)) {
                        this.selectedIndex = index;
                    }
                    // These header values are reassigned for every day of the shown month. They
                    // depend only on showYear and on lunarHelper's state after its latest call.
                    // leapMonthLabel is empty when leapMonth is 0.
                    this.gregorianYear = String.valueOf(showYear);
                    this.gregorianMonth = String.valueOf(showMonth);
                    this.ganZhiYear = LunarHelper.getGanZhiYear(showYear);
                    this.leapMonthLabel = (this.lunarHelper.leapMonth == 0 ? "" : String.valueOf(this.lunarHelper.leapMonth));
                    this.zodiacYear = LunarHelper.getZodiac(showYear);
                } else {
                    // The next month's days count up from 1 in the cells left after the shown
                    // month.
                    String label = this.lunarHelper.getLunarText(showYear, showMonth + 1, day);
                    this.dayLabels[index] = ("" + day + "." + label);
                    day++;
                }
            }
        }
        String joinedLabels = "";
        for (int labelIndex = 0; labelIndex < this.dayLabels.length; labelIndex++) {
            joinedLabels = joinedLabels + this.dayLabels[labelIndex].toString() + ":";
        }
        // The screen width is cached once here; getView derives every cell height from it.
        screenWidth = AppUtil.getScreenWidth(context);
    }

    @Override
    public final int getCount() {
        // The count is always 42, whatever the month's length.
        return this.dayLabels.length;
    }

    @Override
    public final Object getItem(int position) {
        return position;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    private Resources resources = null;
    private String gregorianYear = "";
    private String gregorianMonth = "";
    private String ganZhiYear = "";
    private String leapMonthLabel = "";
    private String zodiacYear = "";
    private CalendarItem calendarItem;
    private int screenWidth;
    private String todayDate = "";
    private String todayYear = "";
    private String todayMonth = "";
    private String todayDay = "";

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        CalendarItemHolder holder = null;
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.calendar_item, null);
            holder = new CalendarItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CalendarItemHolder) convertView.getTag();
        }
        // Only the text before the first "." is displayed, so the lunar part of each label is not
        // shown in the cell.
        String dayNumber = this.dayLabels[position].split("\\.")[0];
        SpannableString spannableString = new SpannableString(dayNumber);
        spannableString.setSpan(new RelativeSizeSpan(1.2F), 0, dayNumber.length(), 33);

        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) holder.dayView.getLayoutParams();
        // Cell height is (screen width - 30dp) / 7. For example, a 1080 px screen at density 3
        // gives (1080 - 90) / 7 = 141 px.
        int h = (screenWidth - AppUtil.dip2px(context, 30.0F)) / 7;
        param.height = h;
        holder.dayView.setLayoutParams(param);
        holder.dayView.setText(spannableString);
        // Recycled cells are first reset to gray text with no background. Cells outside the shown
        // month keep this look.
        holder.dayView.setTextColor(Color.GRAY);
        holder.container.setBackgroundResource(0);

        // This is the same shown-month range that positionToDay uses.
        if (position < this.currentMonthDays + this.leadingBlanks && position >= this.leadingBlanks) {
            holder.dayView.setTextColor(Color.WHITE);
            ImageView iconView = holder.iconView;
            TextView timeView = holder.timeView;
            TextView dayView = holder.dayView;
            // The default for a shown-month day is number visible and icon and time hidden. This
            // is overridden only when the day has a qualifying match.
            dayView.setVisibility(View.VISIBLE);
            iconView.setVisibility(View.GONE);
            timeView.setVisibility(View.GONE);
            if (null != calendarItem) {
                // Match data is looked up by day of month, for example position 5 with 3 leading
                // blanks is day 3.
                int day = position - leadingBlanks + 1;
                MatchTeam matchTeam = calendarItem.getCalendar().getMatchInfoById(day);
                // A day without a match has no entry, so both teams count as missing.
                TeamInfo teamInfo1 = matchTeam == null ? null : matchTeam.getTeam1();
                TeamInfo teamInfo2 = matchTeam == null ? null : matchTeam.getTeam2();
                if (null != teamInfo1 && null != teamInfo2) {
                    // 只显示主客队
                    if (teamInfo1.isHomeTeam() || teamInfo2.isHomeTeam()) {
                        dayView.setVisibility(View.INVISIBLE);
                        iconView.setVisibility(View.VISIBLE);
                        String badge = teamInfo1.isHomeTeam() ? teamInfo2.getBadge() : teamInfo1.getBadge();
                        ImageLoaderManager.getInstance().displayImage(badge, iconView);
                        timeView.setVisibility(View.VISIBLE);
                        // Status is checked in order: a finished match shows the score, otherwise
                        // a live match shows the live label, otherwise the start time is shown.
                        // getStartTm is treated as seconds, multiplied by 1000 to get milliseconds
                        // and formatted as HH:mm.
                        if (TextUtils.equals(matchTeam.getStatus(), "finished")) {
                            // 比赛结束显示比分
                            String score = teamInfo1.isHomeTeam() ? teamInfo1.getScore() + "-" + teamInfo2.getScore() : teamInfo2.getScore() + "-" + teamInfo1.getScore();
                            timeView.setText(score);
                        } else if (MatchStatusUtils.isMatchLive(matchTeam)) {
                            timeView.setText(context.getString(R.string.state_live));
                        } else {
                            timeView.setText(TimeUtils.formatTime(matchTeam.getStartTm() * 1000L, "HH:mm"));
                        }
                    }
                }
            }
        }
        // Today's highlight is applied last, so its red text overrides the gray or white set
        // above.
        if (this.selectedIndex == position) {
            holder.container.setBackgroundResource(R.drawable.calendar_select_bg);
            holder.dayView.setTextColor(Color.RED);
        }
        return convertView;
    }

    /**
     * This replaces the match data and redraws the grid. Before the first call, cells show only
     * day numbers.
     */
    public final void setCalendarItem(CalendarItem calendar) {
        calendarItem = calendar;
        notifyDataSetChanged();
    }

    private static final class CalendarItemHolder {
        public View container;
        public TextView dayView;
        public ImageView iconView;
        public TextView timeView;

        public CalendarItemHolder(View view) {
            this.container = view;
            // day
            this.dayView = (TextView) view.findViewById(R.id.calendar_number);
            this.iconView = (ImageView) view.findViewById(R.id.calendar_icon);
            this.timeView = (TextView) view.findViewById(R.id.calendar_time);
        }
    }

    public final String getYear() {
        return this.gregorianYear;
    }

    public final String getMonth() {
        return this.gregorianMonth;
    }

    // 将表格视图列索引转为日期 1-31日
    public final int positionToDay(int position) {
        // With 3 leading blanks and 30 days, position 3 maps to day 1 and position 32 to day 30.
        // Any other position returns -1, which CalendarView passes unchanged to onDaySelected.
        if (position < this.currentMonthDays + this.leadingBlanks && position >= this.leadingBlanks) {
            return position - leadingBlanks + 1;
        }
        return -1;
    }
}
