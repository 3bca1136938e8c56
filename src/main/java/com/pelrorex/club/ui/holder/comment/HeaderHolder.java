/*
 * Finds the header row's title, badge and line views once, in the constructor. A view whose id the
 * layout lacks stays null.
 */
package com.pelrorex.club.ui.holder.comment;

import android.view.View;
import android.widget.TextView;

import com.pelrorex.club.ui.R;

/**
 * A section header row (match_before_header): its title, the NEW badge and the line under it.
 */
public class HeaderHolder extends BaseCommentHolder {

    public TextView title;
    public View newBadge;
    public View bottomLine;

    public HeaderHolder(View itemView) {
        super(itemView);
        // Only the title is cast; the badge and the line are kept as plain views.
        title = (TextView) itemView.findViewById(R.id.tv_header_title);
        newBadge = itemView.findViewById(R.id.tv_header_new);
        bottomLine = itemView.findViewById(R.id.view_header_line);
    }
}
