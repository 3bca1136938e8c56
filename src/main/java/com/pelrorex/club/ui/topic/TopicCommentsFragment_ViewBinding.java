/*
 * Adds the comment-screen views of TopicCommentsFragment to the base bindings and clears them
 * again on unbind.
 */
package com.pelrorex.club.ui.topic;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.pelrorex.club.ui.R;

public class TopicCommentsFragment_ViewBinding<T extends TopicCommentsFragment> extends BaseRecyclerFragment_ViewBinding<T> {
  @UiThread
  public TopicCommentsFragment_ViewBinding(T target, View source) {
    // The three base views are bound first, so the fragment's fields are fully set only after this
    // constructor returns.
    super(target, source);

    target.layout_bototm_edit = Utils.findRequiredViewAsType(source, R.id.layout_bototm_edit, "field 'layout_bototm_edit'", LinearLayout.class);
    target.layout_bototm_opt = Utils.findRequiredViewAsType(source, R.id.layout_bototm_opt, "field 'layout_bototm_opt'", RelativeLayout.class);
    target.input_send_edittext = Utils.findRequiredViewAsType(source, R.id.input_send_edittext, "field 'input_send_edittext'", EditText.class);
    target.tv_comment_send = Utils.findRequiredViewAsType(source, R.id.tv_comment_send, "field 'tv_comment_send'", TextView.class);
    target.iv_bottom_share = Utils.findRequiredViewAsType(source, R.id.iv_bottom_share, "field 'iv_bottom_share'", ImageView.class);
    // view_mask is fetched without a type, so any View type passes here.
    target.view_mask = Utils.findRequiredView(source, R.id.view_mask, "field 'view_mask'");
    target.chatInputLayout = Utils.findRequiredViewAsType(source, R.id.chat_input_layout, "field 'chatInputLayout'", RelativeLayout.class);
    target.layoutContainer = Utils.findRequiredViewAsType(source, R.id.layout_container, "field 'layoutContainer'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    // target must be read before super.unbind(), because that call sets this.target to null. It
    // also throws if the bindings were already cleared.
    T target = this.target;
    super.unbind();

    target.layout_bototm_edit = null;
    target.layout_bototm_opt = null;
    target.input_send_edittext = null;
    target.tv_comment_send = null;
    target.iv_bottom_share = null;
    target.view_mask = null;
    target.chatInputLayout = null;
    target.layoutContainer = null;
  }
}
