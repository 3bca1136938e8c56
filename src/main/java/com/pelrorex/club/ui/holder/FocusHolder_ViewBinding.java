/*
 * Assigns FocusHolder's pager, title, dot layout, shader view and container fields by view id when
 * it is constructed. unbind nulls all five fields and drops the target.
 */
package com.pelrorex.club.ui.holder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelrorex.club.common.view.FocusViewPager;
import com.pelrorex.club.common.view.PageDotLayout;
import com.pelrorex.club.ui.R;

public class FocusHolder_ViewBinding<T extends FocusHolder> implements Unbinder {
  protected T target;

  @UiThread
  public FocusHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.fvpFocus = Utils.findRequiredViewAsType(source, R.id.fvp_focus, "field 'fvpFocus'", FocusViewPager.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.pdlDot = Utils.findRequiredViewAsType(source, R.id.pdl_dot, "field 'pdlDot'", PageDotLayout.class);
    // iv_shader is a plain View field, so it uses findRequiredView with no type check.
    target.iv_shader = Utils.findRequiredView(source, R.id.iv_shader, "field 'iv_shader'");
    target.rlContainer = Utils.findRequiredViewAsType(source, R.id.rl_container, "field 'rlContainer'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A repeated unbind throws because the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.fvpFocus = null;
    target.tvTitle = null;
    target.pdlDot = null;
    target.iv_shader = null;
    target.rlContainer = null;

    this.target = null;
  }
}
