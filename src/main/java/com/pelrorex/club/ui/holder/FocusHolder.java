/*
 * Drives a paging focus carousel with a title, page dots and a five-second auto-advance.
 * refreshView builds a new FocusAdapter for the item list on each call. With zero or one item it
 * hides the dots and shows at most one title. With more it sets the dot count and selects page 0
 * by hand. onPageSelected updates the dot and title and re-arms the timer. handlerCallback steps
 * to the next page when message 1 fires, unless the adapter reports it is at the end. A tapped
 * page comes back through onFocusAdapterCallback and is navigated to.
 */
package com.pelrorex.club.ui.holder;

import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelrorex.club.common.bean.BaseItem;
import com.pelrorex.club.common.handler.IHandlerMessage;
import com.pelrorex.club.common.handler.WeakMessageHandler;
import com.pelrorex.club.common.holder.BaseHolder;
import com.pelrorex.club.common.view.FocusViewPager;
import com.pelrorex.club.common.view.PageDotLayout;
import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.adapter.FocusAdapter;
import com.pelrorex.club.ui.bean.HomeFocus;
import com.pelrorex.club.ui.error.ItemNavigator;

import java.util.List;

public class FocusHolder extends BaseHolder implements ViewPager.OnPageChangeListener ,IHandlerMessage,FocusAdapter.OnFocusAdapterCallback{
    @BindView(R.id.fvp_focus)
    FocusViewPager fvpFocus;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.pdl_dot)
    PageDotLayout pdlDot;
    private View rootView;
    @BindView(R.id.iv_shader)
    View iv_shader;

    @BindView(R.id.rl_container)
    RelativeLayout rlContainer;

    private FocusAdapter adapter;
    /**
     * scheduleAutoScroll posts message 1 through this handler, and handlerCallback acts on message
     * 1.
     */
    private WeakMessageHandler<FocusHolder> handler = new WeakMessageHandler<>(this);
    private List<BaseItem> items;

    public FocusHolder(View itemView) {
        super(itemView);
    }

    @Override
    public final void initView(View view) {
        rootView = view;
        ButterKnife.bind(this, view);
        // ViewPager keeps three pages on each side of the current one alive.
        fvpFocus.setOffscreenPageLimit(3);
        fvpFocus.addOnPageChangeListener(this);
    }

    @Override
    protected final void refreshView() {
        HomeFocus focusList = (HomeFocus) data;
        List<BaseItem> items = focusList.getItems();
        if(items != null){
            this.items = items;
            // The holder is passed as the adapter callback, so page taps reach
            // onFocusAdapterCallback.
            adapter = new FocusAdapter(rootView.getContext(),this);

            fvpFocus.setAdapter(adapter);

            adapter.setItems(items);

            // Zero items hides the dots and clears the title to "". One item shows item 0's title.
            // No auto-scroll is scheduled in either case.
            if (items.size() <= 1) {
                pdlDot.setVisibility(View.GONE);
                String title = "";
                if (items.size() == 1) {
                    BaseItem item = adapter.getItem(0);
                    if (null != item) {
                        title = item.getTitle();
                    }
                }
                tvTitle.setText(title);
            } else {
                pdlDot.setCount(items.size());
                pdlDot.setVisibility(View.VISIBLE);
                // Calling onPageSelected(0) directly sets the first dot, the title and the first
                // timer.
                onPageSelected(0);
            }
        }
    }

    // 循环轮播
    @Override
    public void handlerCallback(Message msg) {
        // Only message 1 counts, and only once an adapter with pages and the pager exist.
        if (msg.what == 1 && adapter != null && adapter.getCount() > 0 && fvpFocus!= null) {
            // At the end the page stays put and the timer is simply re-armed.
            if (adapter.isAtEnd()) {
                scheduleAutoScroll();
            } else {
                try {
                    int cur = fvpFocus.getCurrentItem();
                    // Moving one page on fires onPageSelected, which schedules the next tick. If
                    // setCurrentItem throws, the exception is ignored and no tick is queued.
                    fvpFocus.setCurrentItem(cur + 1, true);
                } catch (Exception e) {
                }
            }
        }
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        scheduleAutoScroll();
        // The dots use the adapter's real position, while getItem is given the raw pager position.
        pdlDot.generatePageControl(adapter.getRealPosition(position));
        BaseItem item = adapter.getItem(position);
        if(null != item){
            tvTitle.setText(item.getTitle());
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
    private void scheduleAutoScroll() {
        if (handler != null) {
            // Removing pending ticks first keeps at most one queued. A swipe three seconds in
            // restarts the full five-second wait.
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, 5000);
        }
    }

    @Override
    public void onFocusAdapterCallback(BaseItem item) {
        // A tapped item is navigated to using the root view's context.
        ItemNavigator.navigate(rootView.getContext(),item);
    }
}
