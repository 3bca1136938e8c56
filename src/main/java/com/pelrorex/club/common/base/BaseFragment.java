/*
 * Gives every fragment shared hooks: a delegate that overlays error, empty and loading views on a
 * root view, a retry chain, and page-shown notices for fragments living as tabs or ViewPager
 * pages. Visibility reaches onFragmentPageShow two ways: from setUserVisibleHint when the page is
 * already resumed, and from a parent's dispatchPageResume. A parent also passes its hidden changes
 * to its visible, resumed children.
 */
package com.pelrorex.club.common.base;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

/**
 * 所有Fragment的基类: error/empty/loading views over a root view (ErrorViewDelegate), the
 * page-shown hook for fragments inside a tab or a ViewPager, and click handling.
 */
public class BaseFragment extends Fragment implements View.OnClickListener {

    private ErrorViewDelegate errorViewDelegate;

    /**
     * The error, empty and loading views are added to this ViewGroup.
     */
    protected void setErrorRootView(View rootView) {
        // Call this before any show method, since they use the delegate without a null check.
        // dismissCommonErrorView does tolerate its absence.
        errorViewDelegate = new ErrorViewDelegate(rootView, new ErrorViewDelegate.RetryCallback() {
            @Override
            public void onRetry() {
                // Routes through the overridable onRetry, so the subclass's chosen hook runs.
                BaseFragment.this.onRetry();
            }
        });
    }

    protected void showCommonErrorView() {
        errorViewDelegate.showError();
    }

    protected void showCommonErrorView(String message) {
        errorViewDelegate.showError(message);
    }

    protected void showCommonEmptyView() {
        errorViewDelegate.showEmpty();
    }

    protected void showCommonLoadingView() {
        errorViewDelegate.showLoading();
    }

    protected void dismissCommonErrorView() {
        if (errorViewDelegate != null) {
            errorViewDelegate.removeViews();
        }
    }

    /**
     * The error view was tapped. Subclasses name this hook onRetry, reload, refreshComments or
     * refreshPage; each default hands on to the next, so whichever one a subclass overrides runs.
     */
    protected void onRetry() {
        // With no overrides the chain ends in the empty refreshPage, so a tap does nothing.
        reload();
    }

    protected void reload() {
        refreshComments();
    }

    protected void refreshComments() {
        refreshPage();
    }

    protected void refreshPage() {
    }

    /**
     * Reload the page's data, e.g. when its tab is tapped again.
     */
    public void refreshFragment() {
    }

    /**
     * The fragment's page became the one the user sees (its tab or ViewPager page was selected).
     */
    public void onFragmentPageShow() {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A hint that arrives before the fragment is resumed, such as for a ViewPager's first
        // page, does not fire here.
        if (isVisibleToUser && isResumed()) {
            onFragmentPageShow();
        }
    }

    /**
     * 0 until a subclass tracks the user's state for its page.
     */
    public int getFragmentUserStatus() {
        return 0;
    }

    /**
     * The selected page of a ViewPager this fragment holds changed.
     */
    protected void onPageChanged(int position) {
    }

    /**
     * A fragment that holds pages tells the page the user sees that it is shown again.
     */
    protected void dispatchPageResume() {
        // A detached or hidden parent does not notify its pages.
        if (!isAdded() || isHidden()) {
            return;
        }
        for (Fragment child : getChildFragmentManager().getFragments()) {
            // Only BaseFragment children that are resumed and marked visible to the user are told.
            if (child instanceof BaseFragment && child.getUserVisibleHint() && child.isResumed()) {
                ((BaseFragment) child).onFragmentPageShow();
            }
        }
    }

    /**
     * A fragment that holds pages hands its hidden change on to the page the user sees.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        for (Fragment child : getChildFragmentManager().getFragments()) {
            // Any child type is forwarded to here, not just BaseFragment, as long as it is resumed
            // and marked visible.
            if (child.getUserVisibleHint() && child.isResumed()) {
                child.onHiddenChanged(hidden);
            }
        }
    }

    protected void dispatchPagePause() {
    }

    /**
     * Key events handed on by the activity; true when the fragment used it.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onClick(View v) {
    }
}
