/*
 * Routes SDK debug and error logs to android.util.Log under the caller's tag.
 */
package bf.cloud.android.utils;

import android.util.Log;

/**
 * SDK logging.
 */
public class Utils {

    public static void LOGD(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void LOGE(String tag, String msg) {
        Log.e(tag, msg);
    }
}
