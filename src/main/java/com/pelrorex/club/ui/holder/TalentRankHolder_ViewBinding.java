/*
 * Binds TalentRankHolder's single container field from the talent_container id, failing with an
 * exception if that view is missing or not a LinearLayout, and clears it in unbind, which throws
 * if called a second time.
 */
package com.pelrorex.club.ui.holder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelrorex.club.ui.R;

public class TalentRankHolder_ViewBinding<T extends TalentRankHolder> implements Unbinder {
  protected T target;

  @UiThread
  public TalentRankHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.layout_container = Utils.findRequiredViewAsType(source, R.id.talent_container, "field 'layout_container'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.layout_container = null;

    this.target = null;
  }
}
