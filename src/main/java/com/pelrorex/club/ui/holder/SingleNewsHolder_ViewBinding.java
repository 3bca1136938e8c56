/*
 * Binds a SingleNewsHolder's picture, title, time and content views by id from source in the
 * constructor, and clears them in unbind. Each lookup is required and typed, so a missing id or
 * wrong view class fails at bind time; unbinding twice throws because target is already null.
 */
package com.pelrorex.club.ui.holder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelrorex.club.ui.R;

public class SingleNewsHolder_ViewBinding<T extends SingleNewsHolder> implements Unbinder {
  protected T target;

  @UiThread
  public SingleNewsHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.ivPic = Utils.findRequiredViewAsType(source, R.id.iv_pic, "field 'ivPic'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
    target.rlContent = Utils.findRequiredViewAsType(source, R.id.rl_content, "field 'rlContent'", RelativeLayout.class);
  }

  /**
   * Overrides must call through so the four fields are cleared.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivPic = null;
    target.tvTitle = null;
    target.tvTime = null;
    target.rlContent = null;

    this.target = null;
  }
}
