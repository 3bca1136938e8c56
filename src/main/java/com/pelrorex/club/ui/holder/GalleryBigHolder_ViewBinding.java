/*
 * Assigns GalleryBigHolder's title, platter container, number and column tip fields by view id
 * when it is constructed. unbind nulls all four fields and drops the target.
 */
package com.pelrorex.club.ui.holder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.view.PlatterView;

public class GalleryBigHolder_ViewBinding<T extends GalleryBigHolder> implements Unbinder {
  protected T target;

  @UiThread
  public GalleryBigHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    // The container must be a PlatterView, or the typed lookup throws with the field name.
    target.rlContainer = Utils.findRequiredViewAsType(source, R.id.rl_container, "field 'rlContainer'", PlatterView.class);
    target.tv_num = Utils.findRequiredViewAsType(source, R.id.tv_num, "field 'tv_num'", TextView.class);
    target.columnTipsTv = Utils.findRequiredViewAsType(source, R.id.column_tips_tv, "field 'columnTipsTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws instead of nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvTitle = null;
    target.rlContainer = null;
    target.tv_num = null;
    target.columnTipsTv = null;

    this.target = null;
  }
}
