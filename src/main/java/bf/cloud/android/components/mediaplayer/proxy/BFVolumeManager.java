/*
 * Raises, lowers and reads the music-stream volume through one process-wide AudioManager holder.
 */
package bf.cloud.android.components.mediaplayer.proxy;

import android.content.Context;
import android.media.AudioManager;

/**
 * Music stream volume, one step at a time.
 */
public class BFVolumeManager {

    private static BFVolumeManager sInstance = null;
    private AudioManager mAudioManager = null;

    private BFVolumeManager(Context context) {
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static synchronized BFVolumeManager getInstance(Context context) {
        if (sInstance == null) {
            // The application context is kept so the singleton never holds on to an Activity. The
            // context passed on later calls is ignored.
            sInstance = new BFVolumeManager(context.getApplicationContext());
        }
        return sInstance;
    }

    public void incVolume() {
        // Flags 0 means no volume panel and no sound. The system moves one index and stops at the
        // stream's bounds.
        mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
    }

    public void decVolume() {
        mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0);
    }

    public int getCurrentVolume() {
        return mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public int getMaxVolume() {
        return mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }
}
