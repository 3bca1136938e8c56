/*
 * Finds tv_time once and, on each call, converts seconds to milliseconds before handing them to
 * TimeUtils.formatTime.
 */
package com.pelrorex.club.ui.time;

import android.view.View;
import android.widget.TextView;

import com.pelrorex.club.common.utils.TimeUtils;
import com.pelrorex.club.ui.R;

/**
 * The publish-time label of a feed row: the row's tv_time, showing a time given in epoch seconds
 * as TimeUtils words it ("刚刚", "N分钟前", "MM-dd HH:mm" ...). A row without tv_time shows nothing.
 */
public class TimeView {

    private final TextView timeText;

    public TimeView(View itemView) {
        timeText = (TextView) itemView.findViewById(R.id.tv_time);
    }

    /**
     * @param publishTime seconds since the epoch; 0 or less (unknown) clears the label
     */
    public void setTimeText(long publishTime) {
        if (timeText == null) {
            return;
        }
        // Example: a publishTime of 90 reaches formatTime as 90000 milliseconds.
        timeText.setText(publishTime > 0 ? TimeUtils.formatTime(publishTime * 1000L) : "");
    }
}
