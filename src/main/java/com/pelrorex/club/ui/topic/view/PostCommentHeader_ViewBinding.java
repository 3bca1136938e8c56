/*
 * Assigns each of PostCommentHeader's annotated view fields from the inflated layout by id, and
 * sets them all back to null on unbind. ButterKnife.bind in the header finds this class by its
 * name and runs the constructor.
 */
package com.pelrorex.club.ui.topic.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelrorex.club.ui.R;

public class PostCommentHeader_ViewBinding<T extends PostCommentHeader> implements Unbinder {
  protected T target;

  /**
   * Each typed lookup throws if its id is missing or the view is not of the field's type, so the
   * layout must contain all eighteen ids.
   */
  @UiThread
  public PostCommentHeader_ViewBinding(T target, View source) {
    // The target is kept only so unbind can reach its fields.
    this.target = target;

    target.layout_container = Utils.findRequiredViewAsType(source, R.id.layout_container, "field 'layout_container'", LinearLayout.class);
    target.ivIcon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'ivIcon'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
    target.ivPostImage = Utils.findRequiredViewAsType(source, R.id.iv_post_image, "field 'ivPostImage'", ImageView.class);
    target.ivLike = Utils.findRequiredViewAsType(source, R.id.iv_like, "field 'ivLike'", ImageView.class);
    target.tvLikeNum = Utils.findRequiredViewAsType(source, R.id.tv_like_num, "field 'tvLikeNum'", TextView.class);
    target.layout_empty_view = Utils.findRequiredViewAsType(source, R.id.layout_empty_view, "field 'layout_empty_view'", RelativeLayout.class);
    target.tvDeleteOrReport = Utils.findRequiredViewAsType(source, R.id.tv_delete_or_report, "field 'tvDeleteOrReport'", TextView.class);
    // rl_item_rank is a plain View field, so it is found without a type check.
    target.rl_item_rank = Utils.findRequiredView(source, R.id.rl_item_rank, "field 'rl_item_rank'");
    // The seven rank images are read by the header's onViewInflated right after binding, which
    // adds them to likeViews in this same order.
    target.iv_rank_1 = Utils.findRequiredViewAsType(source, R.id.iv_rank_1, "field 'iv_rank_1'", ImageView.class);
    target.iv_rank_2 = Utils.findRequiredViewAsType(source, R.id.iv_rank_2, "field 'iv_rank_2'", ImageView.class);
    target.iv_rank_3 = Utils.findRequiredViewAsType(source, R.id.iv_rank_3, "field 'iv_rank_3'", ImageView.class);
    target.iv_rank_4 = Utils.findRequiredViewAsType(source, R.id.iv_rank_4, "field 'iv_rank_4'", ImageView.class);
    target.iv_rank_5 = Utils.findRequiredViewAsType(source, R.id.iv_rank_5, "field 'iv_rank_5'", ImageView.class);
    target.iv_rank_6 = Utils.findRequiredViewAsType(source, R.id.iv_rank_6, "field 'iv_rank_6'", ImageView.class);
    target.iv_rank_7 = Utils.findRequiredViewAsType(source, R.id.iv_rank_7, "field 'iv_rank_7'", ImageView.class);
  }

  /**
   * Clears every field and then the target; calling unbind twice throws IllegalStateException, and
   * any later use of the header's fields meets null.
   */
  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.layout_container = null;
    target.ivIcon = null;
    target.tvName = null;
    target.tvTime = null;
    target.tvContent = null;
    target.ivPostImage = null;
    target.ivLike = null;
    target.tvLikeNum = null;
    target.layout_empty_view = null;
    target.tvDeleteOrReport = null;
    target.rl_item_rank = null;
    target.iv_rank_1 = null;
    target.iv_rank_2 = null;
    target.iv_rank_3 = null;
    target.iv_rank_4 = null;
    target.iv_rank_5 = null;
    target.iv_rank_6 = null;
    target.iv_rank_7 = null;

    this.target = null;
  }
}
