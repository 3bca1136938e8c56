/*
 * Connects LoadMoreView's progress bar and footer layout fields to views found by id in the
 * inflated layout, and clears them again on unbind.
 */
package com.pelrorex.club.ui.topic.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelrorex.club.ui.R;

public class LoadMoreView_ViewBinding<T extends LoadMoreView> implements Unbinder {
  protected T target;

  /**
   * Both lookups throw if their id is missing or the view has another type.
   */
  @UiThread
  public LoadMoreView_ViewBinding(T target, View source) {
    this.target = target;

    target.loadProgressBar = Utils.findRequiredViewAsType(source, R.id.load_progress_bar, "field 'loadProgressBar'", ProgressBar.class);
    target.footerLayout = Utils.findRequiredViewAsType(source, R.id.footer_layout, "field 'footerLayout'", FrameLayout.class);
  }

  /**
   * Nulls both fields and drops the target; a second call throws because the target is already
   * null.
   */
  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.loadProgressBar = null;
    target.footerLayout = null;

    this.target = null;
  }
}
