/*
 * A bottom-anchored dialog that offers five share targets: WeChat friends, WeChat Moments, QZone,
 * Sina Weibo and QQ. It inflates its layout in the constructor and wires every button to one click
 * handler. That handler passes the matching ShareSDK platform name to the caller's ShareListener
 * and then closes the dialog. A touch above the pop_layout panel also closes it. show() fixes the
 * window's gravity, animation and size just before it displays.
 */
package com.pelrorex.club.ui.share;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.pelrorex.club.ui.R;

public class ShareDialog extends Dialog {

    private static final String TAG = ShareDialog.class.getSimpleName();

    private ShareListener listener;

    private View       contentView;
    private ImageView  wechatFriendBtn;
    private ImageView  wechatCircleBtn;
    private ImageView  qzoneBtn;
    private ImageView  sinaWeiboBtn;
    private ImageView  qqFriendsBtn;
    private Context    context;

    /**
     * platformName is one of the ShareSDK `NAME` constants, for example `Wechat.NAME`, so it can
     * be passed straight to ShareManager.share.
     */
    public interface ShareListener {
        void onShare(String platformName);
    }

    public ShareDialog(Context context, ShareListener listener) {
        super(context, R.style.DialogNoFullTheme);

        this.listener = listener;

        // One handler instance serves all five buttons and tells them apart by view id.
        ShareClickListener clickListener = new ShareClickListener();

        this.context = context;
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with a null parent, so the root's XML layout params are not
        // applied; show() sets the window size instead.
        contentView = inflater
                .inflate(R.layout.share_dialog_layout, null);
        wechatFriendBtn = (ImageView) contentView.findViewById(
                R.id.wechat_friend_btn);
        wechatCircleBtn = (ImageView) contentView.findViewById(
                R.id.wechat_friend_circle_btn);
        qzoneBtn = (ImageView) contentView.findViewById(R.id.qq_zone_btn);
        sinaWeiboBtn = (ImageView) contentView.findViewById(
                R.id.sina_weibo_btn);
        qqFriendsBtn = (ImageView) contentView.findViewById(R.id.qq_friends_btn);

        wechatFriendBtn.setOnClickListener(clickListener);
        wechatCircleBtn.setOnClickListener(clickListener);
        qzoneBtn.setOnClickListener(clickListener);
        sinaWeiboBtn.setOnClickListener(clickListener);
        qqFriendsBtn.setOnClickListener(clickListener);

        setContentView(contentView);
        // Lets the user dismiss by tapping outside the panel. On ACTION_UP it compares the touch y
        // with the top of pop_layout. If the top is 400 and the finger lifts at y=250, the dialog
        // closes; at y=500 it stays open.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                int height = contentView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true consumes every touch on the root view, including the down and
                // move events that come before the ACTION_UP check.
                return true;
            }
        });
    }

    private class ShareClickListener implements View.OnClickListener {
        @Override public void onClick(View v) {
            if (v.getId() == R.id.wechat_friend_btn) {
                if (listener != null) {
                    listener.onShare(Wechat.NAME);
                }
            } else if (v.getId() == R.id.wechat_friend_circle_btn) {
                if (listener != null) {
                    listener.onShare(WechatMoments.NAME);
                }
            } else if (v.getId() == R.id.qq_zone_btn) {
                if (listener != null) {
                    listener.onShare(QZone.NAME);
                }
            } else if (v.getId() == R.id.sina_weibo_btn) {
                if (listener != null) {
                    listener.onShare(SinaWeibo.NAME);
                }
            } else if (v.getId() == R.id.qq_friends_btn) {
                if (listener != null) {
                    listener.onShare(QQ.NAME);
                }
            }

            // Runs after any click, so the dialog closes even when the listener is null or the id
            // matches no branch.
            ShareDialog.this.dismiss();
        }
    }

    /**
     * The window attributes are set before super.show() so the dialog first appears already docked
     * at the bottom, full width and wrap-content high, with the AnimBottom animation.
     */
    @Override public void show() {
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        // 设置显示动画
        window.setWindowAnimations(R.style.AnimBottom);
        WindowManager.LayoutParams p = window.getAttributes();
        p.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
        p.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(p);
        super.show();
    }
}
