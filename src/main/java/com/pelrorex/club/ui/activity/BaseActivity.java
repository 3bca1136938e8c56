/*
 * Base activity that layers three things on AllActivity: error, empty and loading views through
 * ErrorViewDelegate, key dispatch to an optional fragment first, and statistics calls in onResume
 * and onPause. Subclasses must call setErrorRootView before any show or hide call, because the
 * delegate is null until then.
 */
package com.pelrorex.club.ui.activity;

import android.view.KeyEvent;
import android.view.View;

import com.pelrorex.club.common.base.AllActivity;
import com.pelrorex.club.common.base.BaseFragment;
import com.pelrorex.club.common.base.ErrorViewDelegate;
import com.pelrorex.club.statistics.BaofengStatistics;

/**
 * 所有页面的基类: swipe-to-close (AllActivity), error/empty/loading views over a root view
 * (ErrorViewDelegate), and the statistics page calls.
 */
public class BaseActivity extends AllActivity {

    private ErrorViewDelegate errorViewDelegate;

    /**
     * The error, empty and loading views are added to this ViewGroup.
     */
    protected void setErrorRootView(View rootView) {
        errorViewDelegate = new ErrorViewDelegate(rootView, new ErrorViewDelegate.RetryCallback() {
            @Override
            public void onRetry() {
                // Retry taps are forwarded to the overridable onRetry, so subclasses never deal
                // with the delegate.
                BaseActivity.this.onRetry();
            }
        });
    }

    protected void showNetError() {
        errorViewDelegate.showError();
    }

    protected void showEmpty() {
        errorViewDelegate.showEmpty();
    }

    protected void showLoading() {
        errorViewDelegate.showLoading();
    }

    protected void hideError() {
        errorViewDelegate.removeViews();
    }

    /**
     * 点击错误页重试
     */
    protected void onRetry() {
    }

    /**
     * The fragment that sees key events first (a web page goes back in its history on the back
     * key); none by default.
     */
    protected BaseFragment getKeyFragment() {
        return null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        BaseFragment fragment = getKeyFragment();
        // Only a true from the fragment consumes the key; otherwise normal handling runs, such as
        // Back finishing the activity.
        if (fragment != null && fragment.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaofengStatistics.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BaofengStatistics.onPause(this);
    }
}
