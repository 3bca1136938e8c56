/*
 * Fills a circle header from a CircleHeadItem: a round head image, the club title and a formatted
 * post count. ButterKnife binds the three views in initView, and refreshView hands non-null data
 * to showData.
 */
package com.pelrorex.club.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelrorex.club.common.holder.BaseHolder;
import com.pelrorex.club.common.utils.imageloader.ImageLoaderManager;
import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.bean.CircleHeadItem;

public class CircleHeaderHolder extends BaseHolder {

    @BindView(R.id.post_count_tv)
    TextView post_count_tv;
    @BindView(R.id.head_iv)
    ImageView head_iv;
    @BindView(R.id.club_name_tv)
    TextView club_name_tv;

    public CircleHeaderHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected final void refreshView() {
        // With null data nothing is written, so the views keep whatever they showed before.
        if (null != data) {
            CircleHeadItem headItem = (CircleHeadItem) data;
            // fill data
            showData(headItem);
        }
    }

    @Override
    public final void initView(View view) {
        ButterKnife.bind(this, view);
    }

    private void showData(CircleHeadItem item) {
        ImageLoaderManager.getInstance().displayRoundImage(item.getImage(), R.drawable.common_round_bg, head_iv);
        club_name_tv.setText(item.getTitle());
        // The count is turned into a string before formatting. For example, a comment count of 12
        // passes "12" into the post_count string resource.
        post_count_tv.setText(itemView.getContext().getString(R.string.post_count, String.valueOf(item.getCommentCount())));
    }
}
