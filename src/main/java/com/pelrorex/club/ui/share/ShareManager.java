/*
 * Shares a title, text, link and image to one ShareSDK platform through the OnekeyShare UI. The
 * static share() entry point checks that the needed app is installed, then routes by platform
 * name. Sina Weibo goes to shareToWeibo, after an authorization round trip when needed. The other
 * four platforms go through the singleton's shareContent, which builds a ShareContent, chooses a
 * local or remote image and opens the share UI. The singleton keeps the Activity from the latest
 * call as its context.
 */
package com.pelrorex.club.ui.share;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.mob.MobSDK;
import com.pelrorex.club.common.utils.Logger;
import com.pelrorex.club.common.utils.PackageUtils;
import com.pelrorex.club.common.utils.ToastUtils;
import com.pelrorex.club.statistics.BaofengStatistics;
import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.login.utils.ThirdLoginUtil;

import java.io.File;
import java.util.HashMap;

/**
 * Lazily created singleton. The most recent Activity passed in becomes the stored context.
 */
public final class ShareManager {

    /**
     * It is created on first use and afterwards only has its context replaced, so it holds a
     * reference to the last Activity passed to share().
     */
    private static ShareManager instance;
    private Context             context;

    private ShareManager(Context ctx) {
        this.context = ctx;
    }

    /**
     * Later calls replace the stored context with their argument and return the same instance.
     */
    private static synchronized ShareManager getInstance(Context context) {
        if (instance == null) {
            instance = new ShareManager(context);
        }
        instance.context = context;
        return instance;
    }

    /**
     * Any platform name other than the five handled here, including null, does nothing beyond the
     * statistics event. The title is not used on the Weibo path.
     */
    public static void share(final Activity activity, String title, final String text,
            final String url, final String imagePath, String platform,
            final String source) {

        Logger.debug("ShareSingleTon", "dev imagePath=" + imagePath + ",title=" + title);

        // This is counted before any check, so it also records attempts that then stop because
        // WeChat is missing or the platform is unknown.
        BaofengStatistics.onUmengEvent(activity, "tryshare");

        if (Wechat.NAME.equals(platform)) {
            if (!PackageUtils.isPackageInstalled(activity, "com.tencent.mm")) {
                ToastUtils.show(activity, R.string.wechat_not_installed);
            } else {
                ShareManager.getInstance(activity)
                        .shareContent(title, text, url, imagePath, Wechat.NAME,
                                source);
            }
        } else if (WechatMoments.NAME.equals(platform)) {
            if (!PackageUtils.isPackageInstalled(activity, "com.tencent.mm")) {
                ToastUtils.show(activity, R.string.wechat_not_installed);
            } else {
                ShareManager.getInstance(activity)
                        .shareContent(title, text, url, imagePath, WechatMoments.NAME,
                                source);
            }
        } else if (QZone.NAME.equals(platform)) {
            ShareManager.getInstance(activity).shareContent(title, text, url, imagePath,
                    QZone.NAME, source);
        } else if (QQ.NAME.equals(platform)) {
            ShareManager.getInstance(activity)
                    .shareContent(title, text, url, imagePath, QQ.NAME, source);
        } else if (SinaWeibo.NAME.equals(platform)) {
            final Platform weibo;
            // The Weibo path starts the SDK itself because it does not pass through shareContent,
            // which is where the other platforms call MobSDK.init.
            MobSDK.init(activity);
            weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
            if (weibo != null) {
                boolean isAppInstalled = PackageUtils.isPackageInstalled(activity,
                        "com.sina.weibo");
                // Shares at once when Weibo is already authorized or its app is absent. Otherwise
                // it first authorizes through showUser and shares from the callback. The last
                // argument makes the share silent only when the app is installed.
                if (weibo.isAuthValid() || !isAppInstalled) {
                    shareToWeibo(activity, text, url, imagePath, source,
                            isAppInstalled);
                } else {
                    weibo.SSOSetting(false);
                    weibo.setPlatformActionListener(
                            new PlatformActionListener() {
                                public void onComplete(Platform platform,
                                        int action,
                                        HashMap<String, Object> res) {
                                    // 8: 获取用户信息完成
                                    if (action == 8) {
                                        ThirdLoginUtil.getInstance()
                                                .saveLoginInfo(activity, platform);
                                    }
                                    // The share UI is posted to the UI thread, whichever thread
                                    // delivers this callback.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override public void run() {
                                            shareToWeibo(activity, text, url,
                                                    imagePath, source, true);
                                        }
                                    });
                                }

                                public void onError(Platform platform, int action,
                                        Throwable t) {
                                    t.printStackTrace();
                                }

                                public void onCancel(Platform platform, int action) {
                                }
                            });
                    // Starts the authorization and user-info request; its outcome arrives in the
                    // listener set above. An error is only printed, so the share is then dropped.
                    weibo.showUser(null);
                }
            }
        }
    }

    private static void shareToWeibo(Activity activity, String text, String url,
                String imagePath, String source, boolean isAppInstalled) {
        OnekeyShare oks = new OnekeyShare();
        oks.setPlatform(SinaWeibo.NAME);
        oks.setText(text + url);
        oks.setImageUrl(imagePath);
        oks.setSilent(isAppInstalled);
        if (!TextUtils.isEmpty(source)) {
            oks.setCallback(new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i,
                        HashMap<String, Object> hashMap) {
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                }

                @Override
                public void onCancel(Platform platform, int i) {
                }
            });
        }
        oks.show(activity);
    }

    /**
     * The same text fills the subtitle, text and summary, and text + url fills the content. The
     * URL fills the title link, site link and main link.
     */
    private void shareContent(String title, String text, String url, String imagePath, String platform,
            String source) {

        MobSDK.init(context);
        ShareContent shareContent = new ShareContent();
        shareContent.setTitle(title);

        shareContent.setSubtitle(text);
        shareContent.setText(text);
        shareContent.setSummary(text);
        shareContent.setContent(text + url);
        shareContent.setTitleUrl(url);
        shareContent.setSiteUrl(url);
        shareContent.setUrl(url);

        String newStr;
        if ("http://static.share-icons.example/stock/icons/logo.png".
                equals(imagePath) || TextUtils.isEmpty(imagePath)
                || !imagePath.startsWith("http")) {
            newStr = "http://static.share-icons.example/stock/icons/logo.png";
        } else {
            newStr = imagePath + "/96/96";
        }
        shareContent.setImageUrl(newStr);
        // A non-http path such as "/sdcard/a.png" is kept as the local path. An empty or http path
        // becomes the same value as the image URL.
        shareContent.setImagePath(TextUtils.isEmpty(imagePath) || imagePath.startsWith("http")
                ? newStr : imagePath);

        // When no context was stored, nothing is shown and the share ends silently after this log
        // line.
        if (context == null) {
            Logger.error("ShareSingleton", "context is null");
            return;
        }

        OnekeyShare oks = new OnekeyShare();

        // Only cancellations produce a trace (tagged with source); completion and errors have no
        // effect.
        oks.setCallback(new ShareCancelListener(this, source));
        oks.setSilent(true);

        oks.setTitle(shareContent.getTitle());
        oks.setText(shareContent.getText());
        oks.setUrl(shareContent.getUrl());

        oks.setTitleUrl(shareContent.getTitleUrl());
        oks.setSiteUrl(shareContent.getSiteUrl());

        oks.setSite(context.getString(R.string.app_name));

        String imagePathLocal = shareContent.getImagePath();
        // 本地图片存在时分享本地图片，否则分享网络图片
        if ((!TextUtils.isEmpty(imagePathLocal) && !imagePathLocal.startsWith("http"))
                && (new File(imagePathLocal).exists())) {
            oks.setImagePath(imagePathLocal);
        } else {
            oks.setImageUrl(shareContent.getImageUrl());
        }
        // share() always passes a platform name here. If it were null, no platform would be set
        // and OnekeyShare would decide what to show.
        if (platform != null) {
            oks.setPlatform(platform);
        }
        // 启动分享
        oks.show(context);
    }
}
