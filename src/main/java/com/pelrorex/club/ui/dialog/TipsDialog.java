/*
 * Two-button prompt built from a Builder of texts. onCreate fills in the title, the message and
 * both labels, and it hides the title bar when the title is null. Taps on the left or right area
 * go to an OnButtonClickListener as cancel or confirm. The type field chooses two buttons (2) or
 * only the left one (1). It is private and only ever set to 2, so the two-button layout is the one
 * used. The dialog never dismisses itself.
 */
package com.pelrorex.club.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelrorex.club.common.view.CommonDialog;
import com.pelrorex.club.ui.R;

public class TipsDialog extends CommonDialog implements View.OnClickListener {

	/**
	 * Must be non-null before the dialog is first shown, because onCreate calls every getter on it
	 * without a check.
	 */
	protected Builder	content;
	private Activity			activity;
	private int	type	= 2;
	private TextView			titleView;
	private TextView			contentView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tips_dialog);

		titleView = (TextView) findViewById(R.id.tips_dialog_title);
		contentView = (TextView) findViewById(R.id.tips_dialog_content);
		TextView leftView = (TextView) findViewById(R.id.tips_dialog_leftView);
		TextView rightView = (TextView) findViewById(R.id.tips_dialog_rightView);
		titleView.setText(content.getTitle());
		contentView.setText(content.getContent());
		leftView.setText(content.getLeftText());
		rightView.setText(content.getRightText());
		// Only null hides the title bar and its divider. An empty string keeps the bar visible
		// with blank text.
		if (content.getTitle() == null) {
			// 不显示title
			findViewById(R.id.tips_dialog_title_layout).setVisibility(View.GONE);
			findViewById(R.id.divider_up).setVisibility(View.GONE);
		}
		init(activity);

		// With 2, both areas are clickable and the middle divider shows. With 1, the right area is
		// hidden and its handler is cleared. Any other value keeps the layout's defaults and wires
		// no click handlers.
		if (type == 2) {
			getWindow().setBackgroundDrawableResource(R.drawable.round_border);
			findViewById(R.id.tips_dialog_leftLayout).setOnClickListener(this);
			findViewById(R.id.tips_dialog_rightLayout).setOnClickListener(this);
			findViewById(R.id.divider_middle).setVisibility(View.VISIBLE);
			findViewById(R.id.tips_dialog_rightLayout).setVisibility(View.VISIBLE);
		} else if (type == 1) {
			getWindow().setBackgroundDrawableResource(R.drawable.round_border);
			findViewById(R.id.tips_dialog_leftLayout).setOnClickListener(this);
			findViewById(R.id.tips_dialog_rightLayout).setOnClickListener(null);
			findViewById(R.id.tips_dialog_rightLayout).setVisibility(View.GONE);
			findViewById(R.id.divider_middle).setVisibility(View.GONE);
		}
	}

	/**
	 * Null until setOnButtonClickListener is called. Until then, taps do nothing.
	 */
	private OnButtonClickListener clickListener;

	public TipsDialog(Activity activity, int theme, Builder content) {
		super(activity, theme);
		this.activity = activity;
		this.content = content;
	}

	public final void setOnButtonClickListener(OnButtonClickListener listener) {
		this.clickListener = listener;
	}

	@Override
	public void onClick(View v) {
		// Handlers are attached to the layout containers, not to the text views inside them, so
		// the layout ids are what get compared here.
		if (v.getId() == R.id.tips_dialog_leftLayout) {
			if (clickListener != null) {
				clickListener.onCancel();
			}
		} else if (v.getId() == R.id.tips_dialog_rightLayout) {
			if (clickListener != null) {
				clickListener.onConfirm();
			}
		}
	}

	/** The dialog's texts: title (null hides the title bar), content, cancel (left) and confirm (right). */
	public final static class Builder {
		private String	title;
		private String	content;
		private String	leftText;
		private String	rightText;
		public final String getTitle() {
			return title;
		}
		public final void setTitle(String title) {
			this.title = title;
		}
		public final String getContent() {
			return content;
		}
		public final void setContent(String content) {
			this.content = content;
		}
		public final String getLeftText() {
			return leftText;
		}
		public final void setCancelText(String leftText) {
			this.leftText = leftText;
		}
		public final String getRightText() {
			return rightText;
		}
		public final void setConfirmText(String rightText) {
			this.rightText = rightText;
		}
		
	}

	/** Left (cancel) and right (confirm) button taps; the dialog stays up until the caller dismisses it. */
	public static interface OnButtonClickListener {
		void onCancel();
		void onConfirm();
	}

}
