/*
 * Picker wheel. Touch moves feed totalScrollY directly, while flings start a timer task that
 * decays the speed, and every gesture ends in smoothScroll, which snaps to the nearest row through
 * InertiaScrollTask. Tasks run on the view's own Timer thread and reach the UI through
 * WheelHandler; at most one runs at a time, tracked in scrollTask. onDraw maps totalScrollY to
 * indexes the same way getCurrentItem does, wrapping when isLoop is set and clamping otherwise.
 */
package com.pelrorex.club.pickview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A vertical wheel of items: dragging or flinging turns it, and it always settles with one item in
 * the middle. totalScrollY is measured from initPosition, one item per itemHeight.
 */
public class WheelView extends View {

    public enum ACTION {
        FLING, DAGGLE
    }

    /** Told the index of the item the wheel has settled on. */
    public interface OnItemSelectedListener {
        void onItemSelected(int index);
    }

    private static final int VISIBLE_ITEMS = 7;

    final WheelHandler handler;
    OnItemSelectedListener onItemSelectedListener;

    /**
     * Offset in px from the row of initPosition. A positive value brings later items to the
     * middle, and 0 means initPosition is centred.
     */
    float totalScrollY;
    boolean isLoop = true;
    int initPosition;
    float itemHeight;

    private final List<Object> items = new ArrayList<>();
    private final GestureDetector gestureDetector;
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final Timer timer = new Timer(true);
    private volatile TimerTask scrollTask;
    private float previousY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new WheelHandler(this);
        gestureDetector = new GestureDetector(context, new WheelFlingListener(this));
        gestureDetector.setIsLongpressEnabled(false);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        centerPaint.setTextSize(textSize);
        centerPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setColor(Color.parseColor("#212121"));
        outerPaint.setTextSize(textSize);
        outerPaint.setTextAlign(Paint.Align.CENTER);
        outerPaint.setColor(Color.parseColor("#9E9E9E"));
        linePaint.setColor(Color.parseColor("#BDBDBD"));
        // Each row is 2.2 text heights: at 16 sp and density 3 the text is 48 px and a row is
        // 105.6 px.
        itemHeight = textSize * 2.2f;
    }

    public final void setItems(List<?> newItems) {
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        invalidate();
    }

    public final int getItemsCount() {
        return items.size();
    }

    /** The item in the middle of the wheel; 0 when the wheel is empty. */
    public final int getCurrentItem() {
        int count = getItemsCount();
        if (count == 0) {
            return 0;
        }
        // Rounds to the nearest row. With initPosition 2, itemHeight 100 and totalScrollY -260,
        // the index is 2 + round(-2.6) = -1. With 5 looping items, -1 % 5 = -1, which is adjusted
        // to 4; without looping it clamps to 0.
        int index = initPosition + Math.round(totalScrollY / itemHeight);
        if (isLoop) {
            index %= count;
            return index < 0 ? index + count : index;
        }
        return Math.max(0, Math.min(count - 1, index));
    }

    /** Stops whatever fling or settling scroll is running. */
    final void cancelScroll() {
        // The field is copied to a local because it is volatile and the timer thread may clear it
        // between the check and the cancel.
        TimerTask task = scrollTask;
        if (task != null) {
            task.cancel();
            scrollTask = null;
        }
    }

    /** Turns the wheel to the nearest item; a fling or drag ends here. */
    final void smoothScroll(ACTION action) {
        cancelScroll();
        // Takes the positive remainder within the current row even for a negative scroll. With
        // itemHeight 100 and totalScrollY -130, (-30 + 100) % 100 = 70; since that is past half a
        // row, the offset becomes 30, the distance to the boundary at -100. Otherwise the offset
        // is -offset.
        int offset = (int) ((totalScrollY % itemHeight + itemHeight) % itemHeight);
        offset = offset > itemHeight / 2 ? (int) (itemHeight - offset) : -offset;
        startScroll(new InertiaScrollTask(this, offset));
    }

    /**
     * Spins the wheel from a fling's vertical speed (px/s), slowing down each 10 ms tick; once slow
     * it asks the handler (2000) to settle on the nearest item.
     */
    final void scrollByVelocity(final float velocityY) {
        cancelScroll();
        startScroll(new TimerTask() {
            float velocity = velocityY;

            @Override
            public void run() {
                // Each 10 ms tick moves velocity × 0.01, then the speed is multiplied by 0.92. At
                // 2000 px/s the first tick moves 20 px, and the speed drops below 50 after 45
                // ticks.
                if (Math.abs(velocity) < 50f) {
                    cancelScroll();
                    handler.sendEmptyMessage(2000);
                    return;
                }
                totalScrollY -= velocity * 0.01f;
                if (!isLoop) {
                    float top = -initPosition * itemHeight;
                    float bottom = (getItemsCount() - 1 - initPosition) * itemHeight;
                    if (totalScrollY < top || totalScrollY > bottom) {
                        // Reaching either end of a non-looping wheel pins the scroll there and
                        // zeroes the speed, so the next tick ends the fling.
                        totalScrollY = Math.max(top, Math.min(bottom, totalScrollY));
                        velocity = 0f;
                    }
                }
                velocity *= 0.92f;
                handler.sendEmptyMessage(1000);
            }
        });
    }

    private void startScroll(TimerTask task) {
        scrollTask = task;
        // Starts at once and repeats every 10 ms on the timer thread until cancelled.
        timer.schedule(task, 0, 10);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first. When it reports the event as handled, which depends
        // on its listener's return, the snap on release is skipped.
        boolean flung = gestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                cancelScroll();
                previousY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                totalScrollY += previousY - event.getRawY();
                previousY = event.getRawY();
                if (!isLoop) {
                    float top = -initPosition * itemHeight;
                    float bottom = (getItemsCount() - 1 - initPosition) * itemHeight;
                    totalScrollY = Math.max(top, Math.min(bottom, totalScrollY));
                }
                invalidate();
                break;
            // UP, CANCEL and any other action end a drag by snapping to a row, unless the detector
            // handled the event.
            default:
                if (!flung) {
                    smoothScroll(ACTION.DAGGLE);
                }
                break;
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize((int) (itemHeight * VISIBLE_ITEMS), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getItemsCount();
        float centerY = getHeight() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);
        if (count == 0) {
            return;
        }
        // floor keeps base at or below the scroll even when it is negative, so shift stays in [0,
        // itemHeight). For example, -130 with a row of 100 gives base -2 and shift 70.
        int base = (int) Math.floor(totalScrollY / itemHeight);
        float shift = totalScrollY - base * itemHeight;
        // The drawn rows cover half the view plus one spare on each side, with one more below so
        // the row sliding in is drawn too.
        int half = (int) (getHeight() / itemHeight) / 2 + 1;
        for (int i = -half; i <= half + 1; i++) {
            int index = initPosition + base + i;
            if (isLoop) {
                // The double modulo maps negatives into range: -1 with 5 items gives 4.
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            float y = centerY + i * itemHeight - shift;
            Paint paint = Math.abs(y - centerY) < itemHeight / 2 ? centerPaint : outerPaint;
            // Shifting the baseline by half of ascent plus descent centres the text vertically on
            // y.
            canvas.drawText(String.valueOf(items.get(index)), getWidth() / 2f, y - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }
}
