/*
 * Holds the holders for community rows, which are plain objects and not BaseHolder subclasses.
 * ItemHolder stores a body and a position in bind and then calls render. TeamHolder finds its
 * views by id, draws the team at that position (name, post count, round icon) and opens
 * TopicListActivity when the grid layout is tapped.
 */
package com.pelrorex.club.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrorex.club.common.utils.imageloader.ImageLoaderManager;
import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.activity.TopicListActivity;
import com.pelrorex.club.ui.bean.CommunityList;
import com.pelrorex.club.ui.bean.TeamItem;

public final class CommunityHolder {
    public static abstract class ItemHolder {

        protected CommunityList.BodyBean body;
        protected int position;

        /**
         * Both fields are set before render because render and onClick read them.
         */
        public final void bind(CommunityList.BodyBean body, int position) {
            this.body = body;
            this.position = position;
            render();
        }

        abstract void render();
    }

    public static class TeamHolder extends ItemHolder implements View.OnClickListener{
        TextView titleTv;
        ImageView iconIv;
        TextView contentTv;
        LinearLayout gridLayout;

        public TeamHolder(final View itemView) {
            titleTv = (TextView) itemView.findViewById(R.id.tv_category_title);
            iconIv = (ImageView) itemView.findViewById(R.id.iv_grid);
            contentTv = (TextView) itemView.findViewById(R.id.tv_category_content);
            gridLayout = (LinearLayout)itemView.findViewById(R.id.ll_team_grid);
            // Only the grid layout gets this listener, so onClick sees only that id.
            gridLayout.setOnClickListener(this);
        }

        @Override
        final void render() {
            // Null or empty data skips drawing. A non-empty list still needs position below its
            // size, or get throws IndexOutOfBoundsException.
            if (null != body && null != body.getData() && body.getData().size() != 0) {
                // The element at this position must be a TeamItem, or the cast fails.
                TeamItem item = (TeamItem) body.getData().get(position);
                titleTv.setText(item.getName());
                contentTv.setText(contentTv.getContext().getString(R.string.has_post_numbers, String.valueOf(item.getPost_count())));
                ImageLoaderManager.getInstance().displayRoundImage(item.getIcon(), R.drawable.common_round_bg, iconIv);
            }
        }

        @Override
        public void onClick(View v) {
            if( R.id.ll_team_grid == v.getId() ){
                // The activity receives the whole body plus the bound position. Before any bind
                // call these are null and 0.
                TopicListActivity.start(v.getContext(), body, position);
            }
        }
    }
}
