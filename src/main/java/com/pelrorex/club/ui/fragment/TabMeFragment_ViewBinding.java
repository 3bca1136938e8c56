/*
 * Binds and clears TabMeFragment's annotated view fields. The constructor finds each id in the
 * source view and assigns it to the matching field; a view that is missing or of the wrong type
 * makes the lookup fail, and the quoted field name is used in the error text. unbind sets every
 * one of those fields to null so the fragment stops holding the view tree, and it may be called
 * only once.
 */
package com.pelrorex.club.ui.fragment;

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

public class TabMeFragment_ViewBinding<T extends TabMeFragment> implements Unbinder {
  /**
   * Holds the fragment until unbind; null afterwards marks the binding as cleared.
   */
  protected T target;

  @UiThread
  public TabMeFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup is required, so the layout must contain every one of these ids with a matching
    // view type.
    target.cvUserHead = Utils.findRequiredViewAsType(source, R.id.cv_user_head, "field 'cvUserHead'", ImageView.class);
    target.ivUserSex = Utils.findRequiredViewAsType(source, R.id.iv_user_sex, "field 'ivUserSex'", ImageView.class);
    target.tvUserName = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'tvUserName'", TextView.class);
    target.rlCollect = Utils.findRequiredViewAsType(source, R.id.rl_collect, "field 'rlCollect'", RelativeLayout.class);
    target.tvMyNotificationCount = Utils.findRequiredViewAsType(source, R.id.tv_my_notification_count, "field 'tvMyNotificationCount'", ImageView.class);
    target.rlMyMsg = Utils.findRequiredViewAsType(source, R.id.rl_my_notification, "field 'rlMyMsg'", RelativeLayout.class);
    target.rlSetting = Utils.findRequiredViewAsType(source, R.id.rl_setting, "field 'rlSetting'", RelativeLayout.class);
    target.rlMyTopics = Utils.findRequiredViewAsType(source, R.id.rl_my_topics, "field 'rlMyTopics'", RelativeLayout.class);
    target.feedback_entrance = Utils.findRequiredViewAsType(source, R.id.feedback_entrance, "field 'feedback_entrance'", LinearLayout.class);
    target.loginUserLayout = Utils.findRequiredViewAsType(source, R.id.login_user_layout, "field 'loginUserLayout'", RelativeLayout.class);
    target.unloginUserLayout = Utils.findRequiredViewAsType(source, R.id.unlogin_user_layout, "field 'unloginUserLayout'", RelativeLayout.class);
    target.ivPhoneLogin = Utils.findRequiredViewAsType(source, R.id.iv_phone_login, "field 'ivPhoneLogin'", ImageView.class);
    target.ivSinaLogin = Utils.findRequiredViewAsType(source, R.id.iv_sina_login, "field 'ivSinaLogin'", ImageView.class);
    target.ivWeChatLogin = Utils.findRequiredViewAsType(source, R.id.iv_wechat_login, "field 'ivWeChatLogin'", ImageView.class);
    target.ivQQLogin = Utils.findRequiredViewAsType(source, R.id.iv_qq_login, "field 'ivQQLogin'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clears the same fields the constructor set, so none keeps a reference to a discarded view.
    target.cvUserHead = null;
    target.ivUserSex = null;
    target.tvUserName = null;
    target.rlCollect = null;
    target.tvMyNotificationCount = null;
    target.rlMyMsg = null;
    target.rlSetting = null;
    target.rlMyTopics = null;
    target.feedback_entrance = null;
    target.loginUserLayout = null;
    target.unloginUserLayout = null;
    target.ivPhoneLogin = null;
    target.ivSinaLogin = null;
    target.ivWeChatLogin = null;
    target.ivQQLogin = null;

    // Marks the binding as cleared, so the null check above catches any later call.
    this.target = null;
  }
}
