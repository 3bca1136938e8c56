// Stand-in for Alibaba anet's anet.channel.util.ALog: tagged log lines with the request's sequence number and key/value pairs.
package anet.channel.util;

import android.util.Log;

public class ALog {
    /** Levels as anet numbers them: 0 verbose, 1 debug, 2 info, 3 warn, 4 error. */
    private static final int PRINT_LEVEL = 1;

    public static boolean isPrintLog(int level) {
        return level >= PRINT_LEVEL;
    }

    public static void i(String tag, String msg, String seq, Object... kv) {
        if (isPrintLog(2)) {
            Log.i(tag, line(msg, seq, kv));
        }
    }

    public static void e(String tag, String msg, String seq, Object... kv) {
        if (isPrintLog(4)) {
            Log.e(tag, line(msg, seq, kv));
        }
    }

    private static String line(String msg, String seq, Object... kv) {
        StringBuilder sb = new StringBuilder();
        sb.append('[').append(seq).append("] ").append(msg);
        for (int i = 0; i + 1 < kv.length; i += 2) {
            sb.append(' ').append(kv[i]).append('=').append(kv[i + 1]);
        }
        return sb.toString();
    }
}
