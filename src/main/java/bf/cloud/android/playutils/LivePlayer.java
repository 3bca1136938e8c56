/*
 * Binds the base view to a BFCloudLivePlayer and hands that player the surface view built during
 * BasePlayer construction.
 */
package bf.cloud.android.playutils;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 直播和轮播播放控制器。提供了操作视频播放的接口；
 */
public class LivePlayer extends BasePlayer {

    public LivePlayer(Context context) {
        // Both shorter constructors chain to the three-argument one, so the player is created in
        // one place.
        this(context, null);
    }

    public LivePlayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LivePlayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        // Assigned after super() has run init(), so mVideoView already exists when setVideoView
        // receives it.
        mBFCloudPlayer = new BFCloudLivePlayer(context);
        mBFCloudPlayer.setVideoView(this.mVideoView);
    }


    /**
     * 设置延时时间范围
     *
     * @param min 最小时间间隔
     * @param max 最大时间间隔
     */
    public void setDelayTimeRange_S(long min, long max) {
        ((BFCloudLivePlayer) mBFCloudPlayer).setDelayTimeRange_S(min, max);
    }
}
