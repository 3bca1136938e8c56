/*
 * Plays one VideoItem in a VodPlayerFragment. start passes the item as an extra. onCreate converts
 * it with buildWebItem into the WebItem the fragment takes, and adds the fragment only on a fresh
 * start. onKeyDown offers keys to the player view inside the fragment before the default handling.
 */
package com.pelrorex.club.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.pelrorex.club.common.bean.WebItem;
import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.bean.VideoItem;
import com.pelrorex.club.ui.fragment.VodPlayerFragment;

/**
 * 视频播放页: hosts VodPlayerFragment with the video item it was started with (an item whose
 * playCode2 the in-app player plays; see VideoPlayHelper.tryPlayVideo).
 */
public class PlayActivity extends BaseActivity {

    private static final String EXTRA_VIDEO_ITEM = "video_item";

    public static void start(Context context, VideoItem item) {
        Intent i = new Intent(context, PlayActivity.class);
        i.putExtra(EXTRA_VIDEO_ITEM, item);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);
        // Horizontal drags on the player seek, so they must not close the page.
        setSwipeBackEnable(false);

        if (savedInstanceState == null) {
            VodPlayerFragment fragment = new VodPlayerFragment();
            // The fragment gets a WebItem, not the VideoItem, and it is set before the fragment is
            // added.
            fragment.setWebItem(buildWebItem((VideoItem) getIntent().getSerializableExtra(EXTRA_VIDEO_ITEM)));
            getSupportFragmentManager().beginTransaction().add(R.id.play_content, fragment).commit();
        }
    }

    /**
     * The player view handles the back key itself: in landscape it returns to portrait, in
     * portrait it stops and closes the page.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Looked up by id on each key, because the view belongs to the fragment's layout. Before
        // that layout exists the lookup returns null, and keys go to the default handling.
        View playerView = findViewById(R.id.view_vod_player);
        if (playerView != null && playerView.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private static WebItem buildWebItem(VideoItem item) {
        WebItem webItem = new WebItem();
        // The item's playCode2, not a separate play url, becomes the url the fragment plays.
        webItem.setPlayUrl(item.getPlayCode2());
        webItem.setTitle(item.getTitle());
        webItem.setVideoId(String.valueOf(item.getId()));
        // Only isvr == 1 counts as VR; any other value means plain video.
        webItem.setVR(item.getIsvr() == 1);
        // The render mode is copied only when VR arguments are present; otherwise the WebItem
        // keeps whatever it had.
        if (item.getVrArgs() != null) {
            webItem.setVrRenderMode(item.getVrArgs().getRender_mode());
        }
        webItem.setServerDefinitionRates(item.getRates());
        return webItem;
    }
}
