/*
 * Wires a PostViewHolder to its fifteen views: the constructor finds each by id in source and
 * writes it into the holder field of the same role, and unbind sets all of them, then its own
 * target reference, to null. Binding has to happen on the UI thread before refreshView or onClick
 * read these fields, and after unbind those fields are null.
 */
package com.pelrorex.club.ui.holder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelrorex.club.ui.R;

public class PostViewHolder_ViewBinding<T extends PostViewHolder> implements Unbinder {
  /**
   * Holder being bound; null once unbind has run, which is how a repeated unbind is detected.
   */
  protected T target;

  @UiThread
  public PostViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Every lookup is required: a missing id or a view of another class ends binding with an
    // exception that names the field.
    target.layout_container = Utils.findRequiredViewAsType(source, R.id.layout_container, "field 'layout_container'", LinearLayout.class);
    target.ivIcon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'ivIcon'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
    target.ivPostImage = Utils.findRequiredViewAsType(source, R.id.iv_post_image, "field 'ivPostImage'", ImageView.class);
    target.ivLike = Utils.findRequiredViewAsType(source, R.id.iv_like, "field 'ivLike'", ImageView.class);
    target.tvLikeNum = Utils.findRequiredViewAsType(source, R.id.tv_like_num, "field 'tvLikeNum'", TextView.class);
    target.tvLikeAnim = Utils.findRequiredViewAsType(source, R.id.tv_like_anim, "field 'tvLikeAnim'", TextView.class);
    target.tvCommentNum = Utils.findRequiredViewAsType(source, R.id.tv_comment_num, "field 'tvCommentNum'", TextView.class);
    target.ivShare = Utils.findRequiredViewAsType(source, R.id.iv_share, "field 'ivShare'", ImageView.class);
    target.commentLayout = Utils.findRequiredViewAsType(source, R.id.comment_layout, "field 'commentLayout'", LinearLayout.class);
    target.tvCommentFirst = Utils.findRequiredViewAsType(source, R.id.tv_comment_first, "field 'tvCommentFirst'", TextView.class);
    // The id is tv_comment_Second with a capital S, so the layout must declare it with exactly
    // that spelling.
    target.tvCommentSecond = Utils.findRequiredViewAsType(source, R.id.tv_comment_Second, "field 'tvCommentSecond'", TextView.class);
    target.tvCommentMore = Utils.findRequiredViewAsType(source, R.id.tv_comment_more, "field 'tvCommentMore'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Calling unbind twice throws here instead of clearing an already cleared holder again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.layout_container = null;
    target.ivIcon = null;
    target.tvName = null;
    target.tvTime = null;
    target.tvContent = null;
    target.ivPostImage = null;
    target.ivLike = null;
    target.tvLikeNum = null;
    target.tvLikeAnim = null;
    target.tvCommentNum = null;
    target.ivShare = null;
    target.commentLayout = null;
    target.tvCommentFirst = null;
    target.tvCommentSecond = null;
    target.tvCommentMore = null;

    this.target = null;
  }
}
