// Stand-in for Alibaba anet's anet.channel.appmonitor.AppMonitor: commitStat only; each committed statistic is logged.
package anet.channel.appmonitor;

import android.util.Log;

public class AppMonitor {
    private static final AppMonitor INSTANCE = new AppMonitor();

    public static AppMonitor getInstance() {
        return INSTANCE;
    }

    /** Hands one statistic to monitoring; here it goes to the log. */
    public void commitStat(Object stat) {
        Log.i("anet.AppMonitor", String.valueOf(stat));
    }
}
