/*
 * Shows the logo layout, then after LOGO_DELAY milliseconds (1.5 s) starts MainActivity and
 * finishes itself. Any extras it was launched with, such as a push's, are passed on to the main
 * screen.
 */
package com.pelrorex.club.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.pelrorex.club.ui.R;

/**
 * 启动页: the launcher (also opened by push notifications). Shows the logo for a moment, then
 * opens the main screen with what it was handed.
 */
public class LogoActivity extends BaseActivity {

    private static final long LOGO_DELAY = 1500;

    /**
     * This is created while the activity is being constructed, so openMain runs on that same
     * thread.
     */
    private final Handler handler = new Handler();

    private final Runnable openMain = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(LogoActivity.this, MainActivity.class);
            // A running main screen comes to the front and gets the push's extras in onNewIntent.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            if (getIntent().getExtras() != null) {
                intent.putExtras(getIntent().getExtras());
            }
            startActivity(intent);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logo);
        setSwipeBackEnable(false);
        handler.postDelayed(openMain, LOGO_DELAY);
    }

    @Override
    protected void onDestroy() {
        // Removing the pending callback means a logo screen closed early, for example with back,
        // does not still open the main screen once the delay ends.
        handler.removeCallbacks(openMain);
        super.onDestroy();
    }
}
