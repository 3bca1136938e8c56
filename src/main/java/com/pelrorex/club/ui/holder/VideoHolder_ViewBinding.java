/*
 * Wires the four @BindView fields of a VideoHolder (container, title, cover and duration) to views
 * in its layout, and nulls them in unbind. Each lookup fails if its id is missing from the layout.
 * unbind may be called only once per binding.
 */
package com.pelrorex.club.ui.holder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelrorex.club.ui.R;

public class VideoHolder_ViewBinding<T extends VideoHolder> implements Unbinder {
    protected T target;

    @UiThread
    public VideoHolder_ViewBinding(T target, View source) {
        this.target = target;

        // The container is taken as a plain View with no type check, since the holder only changes
        // its layout params.
        target.rlContainer = Utils.findRequiredView(source, R.id.rl_container, "field 'rlContainer'");
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.ivCover = Utils.findRequiredViewAsType(source, R.id.iv_cover, "field 'ivCover'", ImageView.class);
        target.tvDuration = Utils.findRequiredViewAsType(source, R.id.tv_duration, "field 'tvDuration'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A repeated unbind throws, because the target reference is cleared at the end of the
        // first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.rlContainer = null;
        target.tvTitle = null;
        target.ivCover = null;
        target.tvDuration = null;

        this.target = null;
    }
}
