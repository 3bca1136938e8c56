/*
 * Runs once per process, before any activity. It sets up, in order, the network helper, the cached
 * screen width, statistics, third-party login and push.
 */
package com.pelrorex.club.ui;

import android.app.Application;

import com.pelrorex.club.common.AppConfig;
import com.pelrorex.club.common.utils.AppUtil;
import com.pelrorex.club.common.utils.NetworkUtils;
import com.pelrorex.club.common.utils.PrefUtil;
import com.pelrorex.club.statistics.BaofengStatistics;
import com.pelrorex.club.ui.push.PushHelper;

/**
 * The app's process start: what the common layer reads without a Context of its own, and the SDK
 * set-up that no screen starts.
 */
public class ClubApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        NetworkUtils.init(this);
        // Stored once in a static field so code without a Context can read it.
        AppConfig.screenWidth = AppUtil.getScreenWidth(this);
        BaofengStatistics.init(this, "");
        com.pelrorex.club.ui.login.utils.ThirdLoginUtil.getInstance().init(this);
        // Push follows the saved msg_notify preference and defaults to on when it was never set.
        PushHelper.setPushEnabled(this, PrefUtil.getBoolean(this, "msg_notify", true));
    }
}
