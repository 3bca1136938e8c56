/*
 * A view-level player for on-demand video. Its constructors all end in the three-argument form,
 * which creates a cloud VOD player and attaches the base view's video view to it. Each
 * VOD-specific method casts the shared player field to the VOD type and delegates to it, so it
 * depends on the player created in that constructor.
 */
package bf.cloud.android.playutils;

import android.content.Context;
import android.util.AttributeSet;

import java.util.List;

/**
 * 点播播放器
 * */
public class VodPlayer extends BasePlayer {

    public VodPlayer(Context context) {
        this(context, null);
    }

    public VodPlayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VodPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.mContext = context;
        // The player must be created here, before setVideoView, because the base class leaves the
        // field for subclasses to fill in.
        mBFCloudPlayer = new BFCloudVodPlayer(context);
        mBFCloudPlayer.setVideoView(mVideoView);
    }

    public void pause() {
        ((BFCloudVodPlayer)mBFCloudPlayer).pause();
    }

    public void resume() {
        ((BFCloudVodPlayer)mBFCloudPlayer).resume();
    }

    public void seekTo(int positionInMs) {
        ((BFCloudVodPlayer)mBFCloudPlayer).seekTo(positionInMs);
    }
    
    public void start(int positionInMs) {
        ((BFCloudVodPlayer)mBFCloudPlayer).start(positionInMs);
    }

    public long getCurrentPosition() {
        return ((BFCloudVodPlayer)mBFCloudPlayer).getCurrentPosition();
    }
    
    /**
	 * 获取已缓存百分比
	 * 
	 * @return 已缓存百分比
	 */
	public int getBufferPercentage(){
		// No cast is needed because the buffer percentage is available on the base player type.
		return mBFCloudPlayer.getBufferPercentage();
	}

    public long getDuration() {
        return ((BFCloudVodPlayer)mBFCloudPlayer).getDuration();
    }

    public void setIsDownload(boolean isDownload) {
        ((BFCloudVodPlayer)mBFCloudPlayer).setIsDownload(isDownload);
    }

    public boolean getIsDownload() {
        return ((BFCloudVodPlayer)mBFCloudPlayer).getIsDownload();
    }
    
    public void setDataSource(List<String> fileNameList) {
    	((BFCloudVodPlayer)mBFCloudPlayer).setDataSource(fileNameList);
    }
    
}
