// Stand-in for ijkplayer's IjkMediaPlayer (native FFmpeg decoder): hands playback on to Android's MediaPlayer; options and log level are accepted, only "start-on-prepared" acts.
package tv.danmaku.ijk.media.player;

public class IjkMediaPlayer extends AndroidMediaPlayer {
    // ijkplayer starts playing as soon as it is prepared unless "start-on-prepared" is set to 0.
    private boolean mStartOnPrepared = true;

    public static void native_setLogLevel(int level) {
    }

    public void setOption(int category, String name, String value) {
    }

    public void setOption(int category, String name, long value) {
        if (category == 4 && "start-on-prepared".equals(name))
            mStartOnPrepared = value != 0;
    }

    @Override
    protected void notifyOnPrepared() {
        if (mStartOnPrepared)
            start();
        super.notifyOnPrepared();
    }
}
