/*
 * Holds the single picture view of a title row, found once in the constructor; it is null if the
 * layout has no iv_title_icon.
 */
package com.pelrorex.club.ui.holder.comment;

import android.view.View;
import android.widget.ImageView;

import com.pelrorex.club.ui.R;

/**
 * A section title drawn as a picture (item_image_title).
 */
public class ImageTitleHolder extends BaseCommentHolder {

    public ImageView icon;

    public ImageTitleHolder(View itemView) {
        super(itemView);
        icon = (ImageView) itemView.findViewById(R.id.iv_title_icon);
    }
}
