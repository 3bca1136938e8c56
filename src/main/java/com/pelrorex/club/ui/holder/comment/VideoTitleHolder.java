/*
 * Keeps the title and time text views of the video title row, found once when the holder is built;
 * either is null if the layout lacks its id.
 */
package com.pelrorex.club.ui.holder.comment;

import android.view.View;
import android.widget.TextView;

import com.pelrorex.club.ui.R;

/**
 * The title row of the video the comments are about (item_video_title): title and time.
 */
public class VideoTitleHolder extends BaseCommentHolder {

    public TextView title;
    public TextView time;

    public VideoTitleHolder(View itemView) {
        super(itemView);
        title = (TextView) itemView.findViewById(R.id.tv_video_title);
        time = (TextView) itemView.findViewById(R.id.tv_video_time);
    }
}
