/*
 * Keeps the login session in LoginPreferences, with a static in-memory map in front of it, and
 * handles the side effects of logging in and out. saveValue writes through to both the preferences
 * and the map, while getValue reads the map first and fills it from preferences on a miss.
 * saveLoginData stores a token response and then posts a login event. logout clears third-party
 * auth, the preferences, the map and the shop SDK session. The two animation methods switch the
 * login button image between a spinning loading state and its normal state.
 */
package com.pelrorex.club.ui.login.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.pelrorex.club.common.utils.PrefUtil;
import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.bean.TokenInfo;
import com.pelrorex.club.ui.bean.TokenItem;
import com.pelrorex.club.ui.listener.OnEventBusInterface;
import com.youzan.androidsdk.YouzanSDK;

import java.util.HashMap;
import java.util.Map;

public final class LoginHelper {
    /**
     * Process-wide cache of preference values. It must be cleared whenever the preference file is
     * cleared, or stale values would keep being served.
     */
    private static Map<String, String> cache = new HashMap<>();

    public static boolean isLoggedIn(Context context) {
        // Logged in only when token, id and name are all non-empty. A value of "" from a missing
        // key counts as logged out.
        return !TextUtils.isEmpty(LoginHelper.getValue(context, "user_token"))
                && !TextUtils.isEmpty(LoginHelper.getValue(context, "user_id"))
                && !TextUtils.isEmpty(LoginHelper.getValue(context, "user_name"));
    }

    public static void logout(Context context) {
        ThirdLoginUtil.logoutAll();
        LoginPreferences.getInstance(context).clear2();
        PrefUtil.putBoolean(context, "activity_has_show_login", false);
        // The cache is cleared after the preferences, so later getValue calls reload the now-empty
        // values from storage.
        cache.clear();
        YouzanSDK.userLogout(context);
    }

    public static void saveValue(Context context, String key, String value) {
        LoginPreferences.getInstance(context).putString2(key, value);

        cache.put(key, value);
    }

    /**
     * A missing key is cached as "", so the next lookup for it skips storage until saveValue or
     * logout changes it.
     */
    public static String getValue(Context context, String key) {
        String value;
        if (cache.containsKey(key)) {
            value = cache.get(key);
        } else {
            value = LoginPreferences.getInstance(context).getString(key, "");

            cache.put(key, value);
        }
        return value;
    }

    /**
     * Empty arguments are skipped, which leaves any stored name or sex unchanged.
     */
    public static void saveUserInfo(Context context, String name, String sex) {
        if (!TextUtils.isEmpty(name)) {
            LoginHelper.saveValue(context, "user_name", name);
        }
        if (!TextUtils.isEmpty(sex)) {
            LoginHelper.saveValue(context, "user_sex", sex);
        }
    }

    /**
     * Nothing is saved or posted when the item or its profile is null.
     */
    public static void saveLoginData(Context context, TokenItem item) {
        if (item != null && item.getProfile() != null) {
            TokenInfo user = item.getProfile();

            saveValue(context, "user_id", String.valueOf(user.getId()));
            saveValue(context, "user_name", user.getName());
            saveValue(context, "user_avatar", user.getAvatar());
            saveValue(context, "user_sex", user.getGender());

            saveValue(context, "user_token", item.getToken());
            saveValue(context, "refresh_token", item.getRefresh_token());

            saveValue(context, "value_salt", item.getSalt());
            // The salt is written twice: under "value_salt" in the login preferences and under
            // "salt" through PrefUtil. logout clears only the first.
            PrefUtil.putString(context, "salt", item.getSalt());

            // The event is posted after all values are stored, so subscribers that call isLoggedIn
            // or getValue see the new session.
            org.greenrobot.eventbus.EventBus.getDefault().post(new OnEventBusInterface.LoginEvent(true));
        }
    }

    public static void startLoadingAnimation(ImageView imageView) {
        if (imageView != null) {
            // Turns from 0 to 359 degrees around the view's centre, once per second, with a linear
            // interpolator so the speed stays even, and repeats until stopLoadingAnimation clears
            // it.
            RotateAnimation animation = new RotateAnimation(0f, 359f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            LinearInterpolator interpolator = new LinearInterpolator();
            animation.setInterpolator(interpolator);
            animation.setDuration(1000);
            animation.setRepeatCount(Animation.INFINITE);

            imageView.setImageResource(R.drawable.login_go_loading);
            imageView.startAnimation(animation);
        }
    }

    public static void stopLoadingAnimation(ImageView imageView) {
        if (imageView != null) {
            imageView.clearAnimation();
            imageView.setImageResource(R.drawable.login_go_btn);
        }
    }
}
