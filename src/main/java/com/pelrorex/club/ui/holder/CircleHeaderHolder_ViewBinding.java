/*
 * Assigns CircleHeaderHolder's post count text, head image and club name fields by view id when it
 * is constructed. unbind nulls all three and drops the target, so any later unbind throws.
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

public class CircleHeaderHolder_ViewBinding<T extends CircleHeaderHolder> implements Unbinder {
  protected T target;

  @UiThread
  public CircleHeaderHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, if the id is missing or the view is not the expected
    // type.
    target.post_count_tv = Utils.findRequiredViewAsType(source, R.id.post_count_tv, "field 'post_count_tv'", TextView.class);
    target.head_iv = Utils.findRequiredViewAsType(source, R.id.head_iv, "field 'head_iv'", ImageView.class);
    target.club_name_tv = Utils.findRequiredViewAsType(source, R.id.club_name_tv, "field 'club_name_tv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a double unbind by throwing once the target is cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.post_count_tv = null;
    target.head_iv = null;
    target.club_name_tv = null;

    this.target = null;
  }
}
