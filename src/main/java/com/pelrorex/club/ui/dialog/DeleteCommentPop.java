/*
 * Bottom-anchored dialog with a delete action and a cancel action. The constructor inflates its
 * layout, and show() stretches it to the screen width. Any tap closes it, and only a tap on the
 * operation row first tells the listener.
 */
package com.pelrorex.club.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelrorex.club.common.AppConfig;
import com.pelrorex.club.ui.R;

public class DeleteCommentPop extends Dialog implements View.OnClickListener{
	private OnDeleteCommentListener listener;
	private TextView operationView;
	
	public DeleteCommentPop(Context context,OnDeleteCommentListener listener) {
		super(context, R.style.DialogNoFullTheme);
		this.listener = listener;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.delete_comment_item_layout, null);
		operationView = (TextView) contentView.findViewById(R.id.tv_operation);
		setContentView(contentView);
		operationView.setOnClickListener(this);
		contentView.findViewById(R.id.delete_topic_cancle).setOnClickListener(this);
	}

	@Override
	public void show() {
		// The window attributes are set before super.show(), so the dialog first appears already
		// at the bottom, with the slide animation and at full screen width.
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.AnimBottom);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.width = AppConfig.screenWidth;
		window.setAttributes(lp);
		super.show();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Only the operation row reaches the listener. The cancel view, or any other clicked view,
		// goes straight to dismiss.
		if(R.id.tv_operation == id){
			if(listener != null){
				listener.onDeleteCommentItem();
			}
		}
		// Dismissal comes after the callback, so the listener runs while the dialog is still
		// showing.
		dismiss();
	}
	
	public interface OnDeleteCommentListener{
		void onDeleteCommentItem();
	}
}
