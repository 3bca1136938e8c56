/*
 * Drives refresh and paging from two flags, refreshing and loading, which the start methods set
 * and only restListView clears; while a flag is set, its trigger is ignored. The header's open
 * height is the layout height of headerContent, grown by onTouchEvent during a pull and fixed at
 * refreshHeight while refreshing. The footer shows only while both pullLoadEnable and pullEnable
 * are on, and onScrollStateChanged, registered on the list itself, starts a load when auto load is
 * on. Listener calls run synchronously inside these methods.
 */
package com.pelrorex.club.ui.view.xlistView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrorex.club.ui.R;

/**
 * A ListView that refreshes when its header is pulled down past a mark and loads the next page
 * from its footer: on a tap, or by itself when the list comes to rest at its last row (auto load).
 * The listener gets onRefresh / onLoadMore; restListView() ends either.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /** What the list asks its screen to do. */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /** A finger move of this many pixels opens the header by one. */
    private static final float DRAG_RATE = 1.8f;

    /**
     * May be null; the start methods still change the views and flags without it.
     */
    private IXListViewListener listener;

    private View headerContent;
    private TextView headerHint;
    private View headerProgress;
    private View footerContent;
    private TextView footerHint;
    private View footerProgress;

    /** The header height past which a release refreshes. */
    private int refreshHeight;

    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable = true;
    private boolean autoLoadEnable = false;
    /** Off while the screen has nothing more to page (it turns the footer off without forgetting the setting). */
    private boolean pullEnable = true;

    private boolean refreshing;
    private boolean loading;
    private float lastY = -1;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // 60 dp truncated to pixels, for example 120 px at density 2.
        refreshHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        // Auto load depends on this registration, and AbsListView keeps a single scroll listener,
        // so a later outside setOnScrollListener call replaces it.
        super.setOnScrollListener(this);

        View header = LayoutInflater.from(context).inflate(R.layout.xlistview_header, this, false);
        headerContent = header.findViewById(R.id.xlistview_header_content);
        headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
        headerProgress = header.findViewById(R.id.xlistview_header_progressbar);
        // The header is added in the constructor, before any adapter is set, and is not
        // selectable; it stays in the list at height 0 while closed.
        addHeaderView(header, null, false);
        setHeaderHeight(0);

        View footer = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, this, false);
        footerContent = footer.findViewById(R.id.xlistview_footer_content);
        footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
        footerProgress = footer.findViewById(R.id.xlistview_footer_progressbar);
        footerContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the footer passes the same guards as auto load.
                startLoadMore();
            }
        });
        addFooterView(footer, null, false);
        // Sets the initial footer visibility from the two flags, which both start on.
        updateFooter();
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
        // During a refresh the header stays open; restListView closes it later.
        if (!enable && !refreshing) {
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        updateFooter();
    }

    public void setAutoLoadEnable(boolean enable) {
        autoLoadEnable = enable;
    }

    /** Turns paging from the footer on or off for now (e.g. off while the list is empty). */
    public void setPullEnable(boolean enable) {
        // pullLoadEnable keeps the caller's setting, so turning pullEnable back on restores the
        // footer only when paging is enabled.
        pullEnable = enable;
        updateFooter();
    }

    /** Shows the header refreshing and asks the listener to refresh, as a pull would. */
    public void autoRefresh() {
        if (pullRefreshEnable && !refreshing) {
            startRefresh();
        }
    }

    /** Ends a refresh or a page load: the header closes and the footer offers more again. */
    public void restListView() {
        // Clears both flags and resets both header and footer whichever was running, so one call
        // ends a refresh and a load alike.
        refreshing = false;
        loading = false;
        setHeaderHeight(0);
        headerHint.setText(R.string.xlistview_header_hint_normal);
        headerProgress.setVisibility(View.GONE);
        footerHint.setText(R.string.xlistview_footer_hint_normal);
        footerProgress.setVisibility(View.GONE);
    }

    private void startRefresh() {
        // The flag is set before the listener runs, so a refresh requested from inside onRefresh
        // is ignored.
        refreshing = true;
        // While refreshing, the header is held at exactly refreshHeight, whatever height the pull
        // reached.
        setHeaderHeight(refreshHeight);
        headerHint.setText(R.string.xlistview_header_hint_loading);
        headerProgress.setVisibility(View.VISIBLE);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    private void startLoadMore() {
        // A load never starts during a refresh or another load, nor while the footer is hidden.
        if (loading || refreshing || !pullLoadEnable || !pullEnable) {
            return;
        }
        loading = true;
        footerHint.setText(R.string.xlistview_header_hint_loading);
        footerProgress.setVisibility(View.VISIBLE);
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    private void updateFooter() {
        footerContent.setVisibility(pullLoadEnable && pullEnable ? View.VISIBLE : View.GONE);
    }

    private int headerHeight() {
        return headerContent.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = headerContent.getLayoutParams();
        // The clamp keeps a push back from making the height negative.
        params.height = Math.max(0, height);
        headerContent.setLayoutParams(params);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // getAction is not masked, so multi-touch pointer actions fall into the default branch and
        // are treated like a release.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen y is used because the growing header shifts the list's own
                // coordinates under the finger.
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // When no down was recorded (lastY is -1), the first move only sets the baseline
                // and gives dy 0.
                if (lastY == -1) {
                    lastY = ev.getRawY();
                }
                float dy = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // At the top, a pull opens the header; pushing back closes it again.
                if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0 && (headerHeight() > 0 || dy > 0)) {
                    // Example: an 18 px finger move opens the header by 10 px; at density 2
                    // refreshHeight is 120 px, so about 216 px of finger travel reaches the mark.
                    setHeaderHeight(headerHeight() + (int) (dy / DRAG_RATE));
                    headerHint.setText(headerHeight() >= refreshHeight
                            ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
                    // Keeps the list pinned at the top while the header changes; returning true
                    // stops the move from also scrolling the list.
                    setSelection(0);
                    return true;
                }
                break;
            default:
                lastY = -1;
                // On release, an open header at or past the mark starts a refresh, and any smaller
                // opening snaps shut.
                if (!refreshing && headerHeight() > 0) {
                    if (pullRefreshEnable && headerHeight() >= refreshHeight) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        // Every event except the handled pull moves still reaches ListView.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Auto load: the list came to rest with its last row (the footer) in view.
        if (autoLoadEnable && scrollState == SCROLL_STATE_IDLE && getCount() > getHeaderViewsCount() + getFooterViewsCount()
                && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
