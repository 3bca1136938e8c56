/*
 * Connects a MatchHolder to its views: the constructor looks up eight views by id in the source
 * view and stores each in the holder's matching field, and unbind clears them again. Binding must
 * happen on the UI thread before the holder reads those fields, and each binding can be unbound
 * only once.
 */
package com.pelrorex.club.ui.holder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelrorex.club.ui.R;

public class MatchHolder_ViewBinding<T extends MatchHolder> implements Unbinder {
  protected T target;

  @UiThread
  public MatchHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup fails with an exception naming the field when the id is missing from source or
    // the view is not of the requested class, so a layout lacking any of these eight ids cannot be
    // bound.
    target.ivLeftTerm = Utils.findRequiredViewAsType(source, R.id.iv_left_term, "field 'ivLeftTerm'", ImageView.class);
    target.tvLeftName = Utils.findRequiredViewAsType(source, R.id.tv_left_name, "field 'tvLeftName'", TextView.class);
    target.ivRightTerm = Utils.findRequiredViewAsType(source, R.id.iv_right_term, "field 'ivRightTerm'", ImageView.class);
    target.tvRightName = Utils.findRequiredViewAsType(source, R.id.tv_right_name, "field 'tvRightName'", TextView.class);
    target.tvMatchRound = Utils.findRequiredViewAsType(source, R.id.tv_match_round, "field 'tvMatchRound'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
    target.tvStatus = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'tvStatus'", TextView.class);
    target.tvVs = Utils.findRequiredViewAsType(source, R.id.tv_vs, "field 'tvVs'", TextSwitcher.class);
  }

  /**
   * Subclasses that override unbind must call this version so these fields still get cleared.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws, so repeated unbinding is reported
    // instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivLeftTerm = null;
    target.tvLeftName = null;
    target.ivRightTerm = null;
    target.tvRightName = null;
    target.tvMatchRound = null;
    target.tvTime = null;
    target.tvStatus = null;
    target.tvVs = null;

    this.target = null;
  }
}
