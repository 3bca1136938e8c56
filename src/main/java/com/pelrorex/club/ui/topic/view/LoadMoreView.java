/*
 * Paging footer row: getLayoutId names item_load_more as the row's layout, the two @BindView
 * fields are ButterKnife targets in it, and bind has nothing to set, so the row keeps no state of
 * its own.
 */
package com.pelrorex.club.ui.topic.view;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import butterknife.BindView;

import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.topic.bean.LoadViewEntity;

/**
 * The list's last row while the next page loads: a spinner.
 */
public class LoadMoreView extends BaseAdapterItemView<LoadViewEntity> {

    @BindView(R.id.load_progress_bar)
    ProgressBar loadProgressBar;
    @BindView(R.id.footer_layout)
    FrameLayout footerLayout;

    public LoadMoreView(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_load_more;
    }

    @Override
    public void bind(LoadViewEntity item) {
    }
}
