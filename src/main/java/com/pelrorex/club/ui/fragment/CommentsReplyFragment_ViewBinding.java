/*
 * Looks up CommentsReplyFragment's reply-bar, input and container views in a source view by
 * resource id and assigns them to the fragment's fields, after the superclass binds its own.
 * findRequiredViewAsType throws if a view is missing or has the wrong type. unbind calls the
 * superclass first and then nulls each of these fields, so the fragment keeps no view references.
 */
package com.pelrorex.club.ui.fragment;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.topic.BaseRecyclerFragment_ViewBinding;

public class CommentsReplyFragment_ViewBinding<T extends CommentsReplyFragment> extends BaseRecyclerFragment_ViewBinding<T> {

	@UiThread
	public CommentsReplyFragment_ViewBinding(T target, View source) {
		super(target, source);
		target.layout_bototm_edit = Utils.findRequiredViewAsType(source, R.id.layout_bototm_edit, "field 'layout_bototm_edit'", LinearLayout.class);
		target.layout_bototm_opt = Utils.findRequiredViewAsType(source, R.id.layout_bototm_opt, "field 'layout_bototm_opt'", RelativeLayout.class);
		target.input_send_edittext = Utils.findRequiredViewAsType(source, R.id.input_send_edittext, "field 'input_send_edittext'", EditText.class);
		target.tv_comment_send = Utils.findRequiredViewAsType(source, R.id.tv_comment_send, "field 'tv_comment_send'", TextView.class);
		target.view_mask = Utils.findRequiredView(source, R.id.view_mask, "field 'view_mask'");
		target.chatInputLayout = Utils.findRequiredViewAsType(source, R.id.chat_input_layout, "field 'chatInputLayout'",
				RelativeLayout.class);
		target.layoutContainer = Utils.findRequiredViewAsType(source, R.id.layout_container, "field 'layoutContainer'",
				RelativeLayout.class);
	}

	@Override
	public void unbind() {
		// The target is held locally so its fields can still be cleared after the superclass has
		// unbound.
		T target = this.target;
		super.unbind();

		target.layout_bototm_edit = null;
		target.layout_bototm_opt = null;
		target.input_send_edittext = null;
		target.tv_comment_send = null;
		target.view_mask = null;
		target.chatInputLayout = null;
		target.layoutContainer = null;
	}
}
