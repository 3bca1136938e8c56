/*
 * Drives a swipeable month calendar inside a ViewFlipper. show() builds a grid and a
 * CalendarAdapter for the month at the stored offset from today. Horizontal flings pass through a
 * GestureDetector to showNextMonth or showPreviousMonth. Each of these builds a fresh grid and
 * adapter, animates the flipper to it and drops the old grid, so only one grid remains. Every
 * month change is reported through onMonthChanged, and taps report a day of month through
 * onDaySelected.
 */
package com.pelrorex.club.ui.calendar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.bean.CalendarItem;
import com.pelrorex.club.ui.view.LineGridView;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class CalendarView {

    private Context context;
    private GestureDetector gestureDetector = null;
    private CalendarAdapter adapter = null;
    private ViewFlipper flipper = null;
    private LineGridView gridView = null;
    /**
     * This field is static, so the offset survives across CalendarView instances and a new view's
     * show() opens the month last navigated to. It counts months and is passed as the adapter's
     * monthOffset.
     */
    private static int yearOffset = 0;
    private static int monthOffset = 0;
    private int todayYear = 0;
    private int todayMonth = 0;
    private int todayDay = 0;
    private String todayText = "";
    private int flipperIndex = 0;
    private CalendarListener listener;

    public interface CalendarListener {

        void onMonthChanged(String year, String month);

        void onDaySelected(int day);

    }

    public CalendarView(Context context, View rootView) {
        this.context = context;
        this.gestureDetector = new GestureDetector(context, new FlingListener());
        this.flipper = ((ViewFlipper) rootView.findViewById(R.id.flipper));
        // The flipper starts empty; show() adds the first grid.
        this.flipper.removeAllViews();
    }

    public final void setListener(CalendarListener listener) {
        this.listener = listener;
    }

    /**
     * Today's date, parsed as ints from "yyyy-M-d", becomes the base for every adapter built
     * later. Each month is then expressed as an offset from this date.
     */
    public final void show() {
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-M-d");
        todayText = dateFormat.format(date);
        this.todayYear = Integer.parseInt(this.todayText.split("-")[0]);
        this.todayMonth = Integer.parseInt(this.todayText.split("-")[1]);
        this.todayDay = Integer.parseInt(this.todayText.split("-")[2]);
        this.adapter = new CalendarAdapter(this.context, this.context.getResources(), yearOffset, this.todayYear, this.todayMonth, this.todayDay);
        buildGridView();
        gridView.setAdapter(this.adapter);
        this.flipper.addView(this.gridView, 0);
        notifyListener();
    }

    /**
     * show() must have run first, because adapter is null until then.
     */
    public final void setCalendarItem(CalendarItem calendarItem) {
        this.adapter.setCalendarItem(calendarItem);
    }

    private final class FlingListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public final boolean onFling(MotionEvent motionEvent1, MotionEvent motionEvent2, float velocityX, float velocityY) {
            // Only horizontal distance matters and velocity is ignored. Moving more than 120 px
            // leftward shows the next month, and more than 120 px rightward shows the previous
            // one.
            int next = 120;
            if (motionEvent1.getX() - motionEvent2.getX() > next) {
                showNextMonth();
                return true;
            } else if (motionEvent1.getX() - motionEvent2.getX() < -next) {
                showPreviousMonth();
                return true;
            }
            return false;
        }

    }

    /**
     * The new grid is added at index 1, behind the current one, and the flipper animates to it.
     * Removing index 0 after showNext leaves the new grid as the only child, at index 0, ready for
     * the next swipe.
     */
    public final void showNextMonth() {
        this.flipperIndex = 0;
        buildGridView();
        yearOffset++;
        adapter = new CalendarAdapter(this.context, this.context.getResources(), yearOffset, this.todayYear, this.todayMonth, this.todayDay);
        gridView.setAdapter(adapter);
        notifyListener();
        flipperIndex++;
        flipper.addView(gridView, flipperIndex);
        flipper.setInAnimation(AnimationUtils.loadAnimation(context,
                R.anim.push_left_in));
        flipper.setOutAnimation(AnimationUtils.loadAnimation(context,
                R.anim.push_left_out));
        flipper.showNext();
        flipper.removeViewAt(0);
    }

    /**
     * This mirrors showNextMonth with right-side animations. With two children, showPrevious from
     * index 0 wraps to index 1, the new grid, before index 0 is removed.
     */
    public final void showPreviousMonth() {
        this.flipperIndex = 0;
        buildGridView();
        yearOffset--;
        adapter = new CalendarAdapter(this.context, this.context.getResources(), yearOffset, this.todayYear, this.todayMonth, this.todayDay);
        gridView.setAdapter(adapter);
        flipperIndex++;
        notifyListener();
        flipper.addView(gridView, flipperIndex);
        flipper.setInAnimation(AnimationUtils.loadAnimation(context,
                R.anim.push_right_in));
        flipper.setOutAnimation(AnimationUtils.loadAnimation(context,
                R.anim.push_right_out));
        flipper.showPrevious();
        flipper.removeViewAt(0);
    }

    /**
     * The listener receives the current adapter's year and month strings.
     */
    private void notifyListener() {
        if (null != listener) {
            listener.onMonthChanged(adapter.getYear(), adapter.getMonth());
        }
    }

    private void buildGridView() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        // context must be an Activity, or this cast throws.
        WindowManager windowManager = ((Activity) this.context).getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        int displayWidth = display.getWidth();
        int displayHeight = display.getHeight();
        gridView = new LineGridView(this.context);
        // The 7 columns, one per weekday, match the adapter's Sunday-first layout.
        gridView.setNumColumns(7);
        gridView.setColumnWidth(40);
        gridView.setPadding(0, 0, 0, 5);
        if (displayWidth == 720 && displayHeight == 1280) {
            gridView.setColumnWidth(40);
        }
        gridView.setGravity(Gravity.CENTER_VERTICAL);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setVerticalSpacing(1);
        gridView.setHorizontalSpacing(1);
        gridView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view,
                                   MotionEvent event) {

                // Every touch goes to the gesture detector. When it handles a fling the event is
                // consumed; otherwise item clicks proceed.
                return CalendarView.this.gestureDetector
                        .onTouchEvent(event);
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parentView,
                                    View itemView, int position,
                                    long id) {
                // This reads the adapter field at click time, which is the adapter of the month on
                // screen. Blank cells yield -1.
                int day = adapter.positionToDay(position);
                if (listener != null) {
                    listener.onDaySelected(day);
                }
            }
        });
        gridView.setLayoutParams(params);
    }

}
