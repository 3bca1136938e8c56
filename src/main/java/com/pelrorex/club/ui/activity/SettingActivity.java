/*
 * Shows and edits two settings: the push switch and the image cache. The switch starts from the
 * stored msg_notify value, true when unset. Each change writes that value and updates push through
 * PushHelper. The cache row shows the size ImageLoaderManager reports. A tap clears the cache on a
 * worker thread, then shows the new size and a toast on the UI thread.
 */
package com.pelrorex.club.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.pelrorex.club.common.utils.PrefUtil;
import com.pelrorex.club.common.utils.ToastUtils;
import com.pelrorex.club.common.utils.imageloader.ImageLoaderManager;
import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.push.PushHelper;

/**
 * 设置: the push switch (PrefUtil "msg_notify", which PushNotifier reads, on by default; turning it
 * registers or disables push through PushHelper) and the image cache (its size; a tap clears it).
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    private TextView cacheSizeView;

    public static void start(Context context) {
        context.startActivity(new Intent(context, SettingActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        findViewById(R.id.setting_back).setOnClickListener(this);
        findViewById(R.id.setting_clear_cache).setOnClickListener(this);
        cacheSizeView = (TextView) findViewById(R.id.setting_cache_size);
        CheckBox pushSwitch = (CheckBox) findViewById(R.id.setting_push_switch);
        // The listener is attached after setChecked, so showing the stored value neither writes it
        // back nor calls PushHelper.
        pushSwitch.setChecked(PrefUtil.getBoolean(this, "msg_notify", true));
        pushSwitch.setOnCheckedChangeListener(this);
        cacheSizeView.setText(ImageLoaderManager.getInstance().getCacheSize(this));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        PrefUtil.putBoolean(this, "msg_notify", isChecked);
        PushHelper.setPushEnabled(this, isChecked);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.setting_back) {
            finish();
        } else if (v.getId() == R.id.setting_clear_cache) {
            // The cache calls on the worker thread are given the application context.
            final Context context = getApplicationContext();
            // Off the main looper the disk cache is cleared before clearCache returns, so the size
            // read afterwards is the new one.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ImageLoaderManager.getInstance().clearCache(context);
                    final String size = ImageLoaderManager.getInstance().getCacheSize(context);
                    // The size string is worked out on the worker, but the view and the toast are
                    // only touched on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cacheSizeView.setText(size);
                            ToastUtils.show(SettingActivity.this, R.string.setting_cache_cleared);
                        }
                    });
                }
            }).start();
        }
    }
}
