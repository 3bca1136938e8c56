/*
 * Connects a PostCommentView to its inflated layout: the constructor looks up seven views by id in
 * source and stores them in the target's fields, and unbind clears those fields and the target
 * again. The two calls pair up as one construction followed by at most one unbind.
 */
package com.pelrorex.club.ui.topic.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelrorex.club.ui.R;

/**
 * ButterKnife binder of a comment row's views; a missing id or a wrong view type fails here.
 */
public class PostCommentView_ViewBinding<T extends PostCommentView> implements Unbinder {
  protected T target;

  @UiThread
  public PostCommentView_ViewBinding(T target, View source) {
    // target is kept so unbind can reach the same object later; whether it is null also records
    // whether unbind has already run.
    this.target = target;

    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", ImageView.class);
    target.layoutContainer = Utils.findRequiredViewAsType(source, R.id.layout_container, "field 'layoutContainer'", LinearLayout.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
    target.tvReply = Utils.findRequiredViewAsType(source, R.id.tv_reply, "field 'tvReply'", TextView.class);
    target.tvDel = Utils.findRequiredViewAsType(source, R.id.tv_del, "field 'tvDel'", TextView.class);
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target null and throws, so clearing twice is reported rather than
    // ignored.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the fields drops the target's references to the views, so code that uses them after
    // unbind gets null.
    target.ivAvatar = null;
    target.layoutContainer = null;
    target.tvName = null;
    target.tvTime = null;
    target.tvReply = null;
    target.tvDel = null;
    target.tvContent = null;

    this.target = null;
  }
}
