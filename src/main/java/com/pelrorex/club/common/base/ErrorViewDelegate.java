/*
 * Shows one placeholder view at a time inside a ViewGroup supplied by the caller: an error, empty
 * or loading view. Each show method first calls removeViews, then inflates its layout and adds it
 * to the root. The three view fields record which placeholder is present, and their null checks
 * decide whether a call rebuilds it. Taps on an error view go to the RetryCallback given at
 * construction.
 */
package com.pelrorex.club.common.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrorex.club.common.R;

public class ErrorViewDelegate implements View.OnClickListener {

    public interface RetryCallback {
        void onRetry();
    }

    private ViewGroup rootView;

    private RetryCallback retryCallback;

    /**
     * Both arguments are required, and the view must be a ViewGroup because placeholders are added
     * to it as children. If either rule is broken, construction throws.
     */
    public ErrorViewDelegate(View contentView, RetryCallback retryCallback) {
        if (contentView == null) {
            throw new NullPointerException("ErrorViewDelegate rootView 不能为空");
        }
        if (retryCallback == null) {
            throw new NullPointerException("ErrorViewDelegate retryCallback 不能为空");
        }
        if (!(contentView instanceof ViewGroup)) {
            throw new IllegalStateException("ErrorViewDelegate rootView 必须为ViewGroup");
        }
        this.rootView = (ViewGroup) contentView;
        this.retryCallback = retryCallback;
    }

    private View  errorView;

    private View  emptyView;

    private View  loadingView;

    @Override
    public void onClick(View v) {
    }

    /**
     * If an error view is already showing, this call does nothing and the first one stays. An
     * empty or loading view is replaced.
     */
    public final void showError() {
        //默认错误页，内部能重试
        if (errorView == null) {
            removeViews();
            // The root is passed as parent but not attached here, so the view takes the root's
            // layout params and addView below is the only attachment.
            errorView = LayoutInflater.from(rootView.getContext()).inflate(R.layout.view_error, rootView, false);
            rootView.addView(errorView);
            errorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (retryCallback != null) {
                        retryCallback.onRetry();
                    }
                }
            });
        }
    }

    /**
     * Unlike the no-argument form, this always rebuilds the error view, so the new message
     * replaces any current one. The layout must contain a TextView with the id tv_error_msg.
     */
    public final void showError(String errortext) {
        //默认错误页，内部能重试
        removeViews();
        errorView = LayoutInflater.from(rootView.getContext()).inflate(R.layout.view_error, rootView, false);
        TextView tv = ((TextView) errorView.findViewById(R.id.tv_error_msg));
        tv.setText(errortext);
        rootView.addView(errorView);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (retryCallback != null) {
                    retryCallback.onRetry();
                }
            }
        });
    }

    /**
     * If an empty view is already present, it is kept and the new text is ignored.
     */
    public final void showEmpty(String emptytext) {
        //默认空页
        if (emptyView == null) {
            removeViews();
            emptyView = LayoutInflater.from(rootView.getContext()).inflate(R.layout.view_empty, rootView, false);
            TextView tv = ((TextView) emptyView.findViewById(R.id.tv_error_msg));
            tv.setText(emptytext);
            rootView.addView(emptyView);
        }
    }

    public final void showEmpty() {
        //默认空页
        if (emptyView == null) {

            removeViews();
            emptyView = LayoutInflater.from(rootView.getContext()).inflate(R.layout.view_empty, rootView, false);
            rootView.addView(emptyView);
        }
    }

    public final void showLoading() {
        //默认loading页
        if (loadingView == null) {

            removeViews();
            loadingView = LayoutInflater.from(rootView.getContext()).inflate(R.layout.view_loading, rootView, false);

            final ImageView pbLoad = (ImageView) loadingView.findViewById(R.id.pb_load);
            // 360 * 100 is 100 full turns over 100000 ms, so the spinner makes one turn per
            // second. The linear interpolator keeps the speed constant.
            pbLoad.animate().setInterpolator(new LinearInterpolator()).rotation(360 * 100).setDuration(100000).start();

            com.scwang.smart.drawable.ProgressDrawable backDrawable = new com.scwang.smart.drawable.ProgressDrawable();
            backDrawable.setColor(0xFF666666);
            pbLoad.setImageDrawable(backDrawable);

            rootView.addView(loadingView);
        }
    }

    /**
     * All three fields are cleared, so the next show call of any kind passes its null check and
     * inflates a fresh view.
     */
    public final void removeViews() {
        //移除所有页
        if (errorView != null)
            rootView.removeView(errorView);
        if (emptyView != null)
            rootView.removeView(emptyView);
        if (loadingView != null)
            rootView.removeView(loadingView);

        errorView = null;
        emptyView = null;
        loadingView = null;
    }

    /**
     * Works like showLoading, but clears the background of loading_layout so the content behind
     * the root stays visible.
     */
    public final void showLoadingWithoutBackground() {
        //默认loading页
        if (loadingView == null) {
            removeViews();
            loadingView = LayoutInflater.from(rootView.getContext()).inflate(R.layout.view_loading, rootView, false);
            RelativeLayout layout = (RelativeLayout) loadingView.findViewById(R.id.loading_layout);
            layout.setBackgroundResource(0);

            final ImageView pbLoad = (ImageView) loadingView.findViewById(R.id.pb_load);
            pbLoad.animate().setInterpolator(new LinearInterpolator()).rotation(360 * 100).setDuration(100000).start();

            com.scwang.smart.drawable.ProgressDrawable backDrawable = new com.scwang.smart.drawable.ProgressDrawable();
            backDrawable.setColor(0xFF666666);
            pbLoad.setImageDrawable(backDrawable);

            rootView.addView(loadingView);
        }
    }
}
