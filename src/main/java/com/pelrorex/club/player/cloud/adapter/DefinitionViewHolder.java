/*
 * Binds one definition row. The label is the title, plus the resolution when one is given. An HD
 * badge shows if either the H.264 or the H.265 rate reports isPlus. The row whose title matches
 * the selected title is tinted, and a click hands the definition to the listener.
 */
package com.pelrorex.club.player.cloud.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrorex.club.common.bean.DefinitionDisplay;
import com.pelrorex.club.common.bean.DefinitionRate;
import com.pelrorex.club.player.R;
import com.pelrorex.club.player.cloud.controller.IPlayController;

public final class DefinitionViewHolder extends RecyclerView.ViewHolder {
    private final TextView titleText;
    private final ImageView hdImage;

    public DefinitionViewHolder(View itemView) {
        super(itemView);
        titleText = (TextView) itemView.findViewById(R.id.play_ctrl_definition_item_text);
        hdImage = (ImageView) itemView.findViewById(R.id.play_ctrl_definition_item_hdcloud_img);
    }

    public void bind(final DefinitionDisplay definition, String selectedTitle, final IPlayController.OnControllerListener listener) {
        String title = "";
        // Example: title "HD" with resolution "720P" shows "HD 720P". An empty or null resolution
        // shows just "HD".
        if (TextUtils.isEmpty(definition.getResolution())) {
            title  = definition.getTitle();
        } else {
            title = definition.getTitle() + " " + definition.getResolution();
        }
        titleText.setText(title);
        DefinitionRate h264 = definition.getH264();
        DefinitionRate h265 = definition.getH265();

        if (h264 != null && h264.isPlus()) {
            hdImage.setVisibility(View.VISIBLE);
        } else  if (h265 != null && h265.isPlus()) {
            hdImage.setVisibility(View.VISIBLE);
        } else {
            hdImage.setVisibility(View.GONE);
        }

        // Matching is by title only, so every definition sharing the selected title is tinted.
        if (selectedTitle.equals(definition.getTitle())) {
            titleText.setTextColor(titleText.getResources().getColor(R.color.definition_selected));
        } else {
            titleText.setTextColor(titleText.getResources().getColor(R.color.white));
        }

        // Each bind sets a new listener, replacing the one left from the row's previous item when
        // the view is recycled.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClickDefinitionItem(definition);
                }
            }
        });
    }
}
