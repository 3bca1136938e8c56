/*
 * Wires the title view and the three image views of a ThreePicNewsHolder to views found by id in
 * its layout, and clears them again in unbind. The constructor writes the holder's fields
 * directly. findRequiredViewAsType fails when an id is absent or the view has the wrong type, so
 * the layout must contain all four views.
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

public class ThreePicNewsHolder_ViewBinding<T extends ThreePicNewsHolder> implements Unbinder {
    protected T target;

    @UiThread
    public ThreePicNewsHolder_ViewBinding(T target, View source) {
        this.target = target;

        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.ivLeft = Utils.findRequiredViewAsType(source, R.id.iv_left, "field 'ivLeft'", ImageView.class);
        target.ivMiddle = Utils.findRequiredViewAsType(source, R.id.iv_middle, "field 'ivMiddle'", ImageView.class);
        target.ivRight = Utils.findRequiredViewAsType(source, R.id.iv_right, "field 'ivRight'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // Once the target has been set to null at the end of unbind, any second call stops here
        // with an exception.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.tvTitle = null;
        target.ivLeft = null;
        target.ivMiddle = null;
        target.ivRight = null;

        // Dropping the reference lets the holder be released independently of this binding.
        this.target = null;
    }
}
