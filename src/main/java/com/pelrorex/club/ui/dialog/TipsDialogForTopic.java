/*
 * Configurable prompt dialog. In onCreate it reads a Builder to show an optional icon, an optional
 * title bar with a close button, a main line, an optional second line, and one or two buttons. The
 * left button reports onConfirm to the listener and leaves the dialog open. The right button and
 * the close button dismiss it. A tap outside also cancels it. The Builder must be set before the
 * first show, because onCreate reads it without a null check.
 */
package com.pelrorex.club.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrorex.club.common.view.CommonDialog;
import com.pelrorex.club.ui.R;

public class TipsDialogForTopic extends CommonDialog implements View.OnClickListener {

	protected Builder	config;
	private OnConfirmListener listener;
	private Activity			activity;
	private ImageView			tipImage;
	private TextView			titleView;
	private TextView			mainTitleView;
	private TextView			secondTitleView;
	private RelativeLayout			titleLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tips_dialog_various);
		// A tap outside closes the dialog without calling the listener, just as the right and
		// close buttons do.
		setCanceledOnTouchOutside(true);

		titleView = (TextView) findViewById(R.id.tips_dialog_title);
		mainTitleView = (TextView) findViewById(R.id.tips_main_title);
		secondTitleView = (TextView) findViewById(R.id.tips_second_title);
		titleLayout = (RelativeLayout) findViewById(R.id.tips_dialog_title_layout);
		tipImage = (ImageView) findViewById(R.id.iv_tip_img);
		TextView leftView = (TextView) findViewById(R.id.tips_dialog_leftView);
		TextView rightView = (TextView) findViewById(R.id.tips_dialog_rightView);
		titleView.setText(config.getTitle());
		mainTitleView.setText(config.getMainTitle());
		// TextUtils.isEmpty is true for both null and the empty string, so either one hides the
		// second line instead of leaving a blank row.
		if (TextUtils.isEmpty(config.getSecondTitle())) {
			secondTitleView.setVisibility(View.GONE);
		} else {
			secondTitleView.setVisibility(View.VISIBLE);
			secondTitleView.setText(config.getSecondTitle());
		}
		leftView.setText(config.getLeftText());
		rightView.setText(config.getRightText());
	
		init(activity);

		getWindow().setBackgroundDrawableResource(R.drawable.round_border);
		// The close view gets its listener only when the title bar is shown. When hideCloseButton
		// was called, the view is GONE, so it cannot be tapped even though it has a listener.
		if (config.isTitleLayoutVisible()) {
			titleLayout.setVisibility(View.VISIBLE);
			View closeView = findViewById(R.id.tips_dialog_close);
			closeView.setVisibility(config.isCloseButtonVisible() ? View.VISIBLE : View.GONE);
			closeView.setOnClickListener(this);
		} else {
			titleLayout.setVisibility(View.GONE);
		}

		// imageResId stays 0 when setIcon is never called, so 0 means the dialog has no icon and
		// the image view is hidden.
		if (config.getImageResId()==0) {
			tipImage.setVisibility(View.GONE);
		} else {
			tipImage.setBackgroundResource(0);
			tipImage.setBackgroundResource(config.getImageResId());
		}
		// buttonType 2 is the default and shows both buttons. hideCancelButton sets it to 1, which
		// hides the right layout and leaves only the left confirm button. Here the listeners are
		// attached to the text views, so onClick compares the text view ids.
		if (config.getButtonType() == 2) {
			findViewById(R.id.tips_dialog_leftLayout).setVisibility(View.VISIBLE);
			findViewById(R.id.tips_dialog_rightLayout).setVisibility(View.VISIBLE);
			findViewById(R.id.tips_dialog_leftView).setOnClickListener(this);
			findViewById(R.id.tips_dialog_rightView).setOnClickListener(this);
		} else if (config.getButtonType() == 1) {
			findViewById(R.id.tips_dialog_leftLayout).setVisibility(View.VISIBLE);
			findViewById(R.id.tips_dialog_rightLayout).setVisibility(View.GONE);
			findViewById(R.id.tips_dialog_leftView).setOnClickListener(this);
		}
	}

	public TipsDialogForTopic(Activity activity, int theme, Builder config) {
		super(activity, theme);
		this.activity = activity;
		this.config = config;
	}

	public final void setOnConfirmListener(OnConfirmListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// Confirm does not dismiss the dialog. Whether to close it is up to the listener.
		if (v.getId() == R.id.tips_dialog_leftView) {
			if (listener != null) {
				listener.onConfirm();
			}
		} else if (v.getId() == R.id.tips_dialog_close || v.getId() == R.id.tips_dialog_rightView) {
			dismiss();
		}
	}

	/**
	 * title: the title bar; content: the main line; detail: the second line; the confirm (left)
	 * button's text; one button or two; the icon; whether the title bar and its close button show.
	 */
	public final static class Builder {
		/**
		 * Only hideCancelButton changes this, setting it to 1.
		 */
		private int		buttonType			= 2;
		private String	title;
		private int		imageResId;
		private String	mainTitle;
		private String	secondTitle;
		private String	leftText;
		private String	rightText;
		/**
		 * Both start visible, and the hide methods turn them off. The close button's flag only has
		 * an effect while the title bar is shown.
		 */
		private boolean	titleLayoutVisible	= true;
		private boolean	closeButtonVisible	= true;

		public final String getTitle() {
			return title;
		}

		public final void setTitle(String title) {
			this.title = title;
		}

		public final String getMainTitle() {
			return mainTitle;
		}

		public final void setContent(String mainTitle) {
			this.mainTitle = mainTitle;
		}

		public final String getLeftText() {
			return leftText;
		}

		public final void setConfirmText(String leftText) {
			this.leftText = leftText;
		}

		public final String getRightText() {
			return rightText;
		}

		public final int getButtonType() {
			return buttonType;
		}

		public final void hideCancelButton() {
			this.buttonType = 1;
		}

		public final int getImageResId() {
			return imageResId;
		}

		public final void setIcon(int imageResId) {
			this.imageResId = imageResId;
		}

		public final boolean isTitleLayoutVisible() {
			return titleLayoutVisible;
		}

		public final void hideTitle() {
			titleLayoutVisible = false;
		}

		public final boolean isCloseButtonVisible() {
			return closeButtonVisible;
		}

		public final void hideCloseButton() {
			closeButtonVisible = false;
		}

		public final String getSecondTitle() {
			return secondTitle;
		}

		public final void setDetail(String secondTitle) {
			this.secondTitle = secondTitle;
		}
	}

	public static interface OnConfirmListener {
		void onConfirm();
	}

}
