// Stand-in for ijkplayer's ExoPlayer-based IjkExoMediaPlayer (kept in the package the code imports): hands playback on to Android's MediaPlayer and reports the last buffered percentage.
package tv.danmaku.ijk.media.player;

public class IjkExoMediaPlayer extends AndroidMediaPlayer {
    private int mBufferedPercentage = 0;

    public int getBufferedPercentage() {
        return mBufferedPercentage;
    }

    @Override
    protected void notifyOnBufferingUpdate(int percent) {
        mBufferedPercentage = percent;
        super.notifyOnBufferingUpdate(percent);
    }
}
