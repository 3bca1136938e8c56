/*
 * Singleton callback for ShareSDK third-party login. It stores the platform token and user id
 * through LoginHelper and reports success, cancel or a typed failure to one AuthorizeListener.
 * init must run before any callback arrives, because the callbacks use the context it stores. Both
 * onError and logoutAll remove the stored authorization of every registered platform, so a failed
 * attempt leaves no partial login behind.
 */
package com.pelrorex.club.ui.login.utils;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.mob.MobSDK;
import com.pelrorex.club.common.utils.PackageUtils;

import java.util.HashMap;

/**
 * 类描述：第三方登录相关
 **/

public class ThirdLoginUtil implements PlatformActionListener {
    /**
     * Application context set by init and used by the callbacks for storage and for the package
     * check.
     */
    private Context context;
    /**
     * Only one listener is held, and setAuthListener replaces it. Without a listener, results are
     * still stored but nobody is notified.
     */
    private AuthorizeListener authListener;
    private static volatile ThirdLoginUtil instance = null;


    private ThirdLoginUtil() {
    }


    public static ThirdLoginUtil getInstance() {
        if (instance == null) {
            synchronized (ThirdLoginUtil.class) {
                if (instance == null) {
                    instance = new ThirdLoginUtil();
                }
            }
        }
        return instance;
    }


    public final void setAuthListener(AuthorizeListener listener) {
        this.authListener = listener;
    }

    public final void init(Context context) {
        this.context = context.getApplicationContext();
        MobSDK.init(context.getApplicationContext());
    }


    /* 保存第三方平台返回的token和用户id */
    public static void saveLoginInfo(Context context, Platform platform) {
        // Only the token and user id are saved, under "third_token" and "third_user_id".
        if (platform != null) {
            String token = platform.getDb().getToken();
            String uid = platform.getDb().getUserId();
            platform.getDb().getUserName();
            platform.getDb().getPlatformNname();
            platform.getDb().getTokenSecret();
            platform.getDb().getUserIcon();
            LoginHelper.saveValue(context, "third_token", token);
            LoginHelper.saveValue(context, "third_user_id", uid);
        }
    }

    @Override
    public void onComplete(final Platform platform, int i, HashMap<String, Object> hashMap) {
        // Only the user-info action counts as completion. Results from other actions are ignored.
        if (i == Platform.ACTION_USER_INFOR) {
            saveLoginInfo(context, platform);
            if (authListener != null) {
                authListener.onSuccess();
            }
        }
    }

    @Override
    public void onError(final Platform platform, int i, Throwable throwable) {
        // For the Wechat platform, the failure is reported as WECHAT_NOT when the client app
        // package is not installed, and as AUTHOR_CERTIFICATE_FAIL otherwise. Every other platform
        // gets AUTHOR_CERTIFICATE_FAIL.
        if (Wechat.NAME.equals(platform.getName())) {
            if (!PackageUtils.isPackageInstalled(context, "com.tencent.mm")) {
                if (authListener != null) {
                    authListener.onResult(AuthorizeResultType.WECHAT_NOT);
                }
            } else {
                if (authListener != null) {
                    authListener.onResult(AuthorizeResultType.AUTHOR_CERTIFICATE_FAIL);
                }
            }
        } else {
            if (authListener != null) {
                authListener.onResult(AuthorizeResultType.AUTHOR_CERTIFICATE_FAIL);
            }
        }

        // 删除授权的token数据
        Platform[] platforms = ShareSDK.getPlatformList();
        // The listener is told about the failure before the stored accounts are removed.
        if (platforms != null) {
            for (Platform p : platforms) {
                PlatformDb db = p.getDb();
                if (db.isValid()) {
                    db.removeAccount();
                }
                // The platform's account is removed even when its database is not valid.
                p.removeAccount(true);
            }
        }

        throwable.printStackTrace();
    }

    @Override
    public void onCancel(Platform platform, int i) {
        // As in onComplete, only a cancelled user-info action reaches the listener.
        if (i == Platform.ACTION_USER_INFOR) {
            if (authListener != null) {
                authListener.onCancel2();
            }
        }
    }


    /**
     * onSuccess runs after the token and user id are stored, so the listener can read them through
     * LoginHelper.
     */
    public interface AuthorizeListener {
        void onSuccess();

        void onCancel2();

        void onResult(AuthorizeResultType resultType);
    }


    /**
     * In this class, onResult is only ever given WECHAT_NOT or AUTHOR_CERTIFICATE_FAIL.
     */
    public enum AuthorizeResultType {
        WECHAT_NOT, // 微信客户端未安装
        AUTHOR_CERTIFICATE_FAIL,// 授权认证失败
        AUTHOR_CERTIFICATE_SUC,// 授权并认证成功
        AUTHOR_CERTIFICATE_CANCEL // 授权并认证取消登录
    }


    /**
     * 删除全部授权信息
     */
    public static void logoutAll() {
        // 删除授权的token数据
        Platform[] platforms = ShareSDK.getPlatformList();
        // Same removal loop as in onError, but with no listener call. LoginHelper.logout calls
        // this.
        if (platforms != null) {
            for (Platform p : platforms) {
                PlatformDb db = p.getDb();
                if (db.isValid()) {
                    db.removeAccount();
                }
                p.removeAccount(true);
            }
        }
    }
}
