/*
 * Bottom sheet that lets the user get an image either from the gallery or from the camera. The
 * host activity launches the chosen picker and gets the result in onActivityResult with request
 * code 2000 for the album and 2001 for the camera. A touch released above the sheet's panel closes
 * it. Every button closes it after acting, including cancel.
 */
package com.pelrorex.club.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.pelrorex.club.common.AppConfig;
import com.pelrorex.club.common.utils.CameraUtils;
import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.login.utils.ImageCompressUtil;

import java.io.File;

public final class SelectPicDialog extends Dialog {
	private Activity activity;
	private View contentView;
	private int maxCount = 3;
	
	public SelectPicDialog(Activity activity) {
		super(activity, R.style.DialogNoFullTheme);
		this.activity = activity;
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.pop_select_add_pic, null);
		contentView.findViewById(R.id.tv_select_album).setOnClickListener(clickListener);
		contentView.findViewById(R.id.tv_select_camera).setOnClickListener(clickListener);
		contentView.findViewById(R.id.tv_cancel).setOnClickListener(clickListener);
		setContentView(contentView);
		// Returning true consumes every touch that reaches the root view, including touches over
		// the panel that no child handles.
		contentView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Dismiss when the touch is released above the popup layout
				int height = contentView.findViewById(R.id.pop_layout).getTop();
				// Example: if the panel's top is at 400 px, a release at y=120 dismisses the
				// dialog and a release at y=450 does not. Down and move events never dismiss.
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP && y < height) {
					dismiss();
				}
				return true;
			}
		});
	}
	
	@Override
	public void show() {
		// The window is set up before super.show(), so the sheet opens at the bottom, at full
		// screen width, with the bottom animation.
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.AnimBottom);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.width = AppConfig.screenWidth;
		window.setAttributes(lp);
		super.show();
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.tv_select_album){
				Intent picIntent = new Intent(Intent.ACTION_PICK, null);        
        		picIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");    
        		activity.startActivityForResult(picIntent, 2000);
			}else if(v.getId() == R.id.tv_select_camera){
				// On a device without a camera, only a toast is shown and no activity starts. The
				// dialog still dismisses below.
				if(CameraUtils.hasCamera(activity)){
                    Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
                    // With EXTRA_OUTPUT, the camera writes the full photo to the file at
                    // ImageCompressUtil.getUpdateImagePath instead of into the result intent. The
                    // activity reads that file when it handles result 2001.
                    it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(ImageCompressUtil.getUpdateImagePath(activity))));
        			it.putExtra("orientation", 0);
                    activity.startActivityForResult(it, 2001);
                }else{
                	Toast.makeText(activity, activity.getResources().getString(R.string.user_no_camera), Toast.LENGTH_SHORT).show();
                }
			}
			// Runs for every button, after any picker has been launched.
			SelectPicDialog.this.dismiss();
		}
	};
}
