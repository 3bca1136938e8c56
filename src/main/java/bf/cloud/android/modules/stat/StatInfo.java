/*
 * Holds one play's counters, time points and durations, and turns them into GET urls. Every url
 * shares the base parameters: ids, modes, error code and file time. Process urls add the query,
 * local http and first-buffer flags and times. Experience urls add buffering, play, break, seek
 * and pause figures. Vod and live differ only in the script path.
 */
package bf.cloud.android.modules.stat;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Statistics of one play, filled by the stream controllers and sent by StatReporter as GET urls:
 * process (query, local http, first buffer) and experience (buffering, seeks, pauses, play time),
 * each for vod (xplay.php / xplayfeel.php) and live (xliveplay.php / xliveplayfeel.php).
 */
public class StatInfo {

    // 每种统计只上报一次
    public boolean reportFlagProcess = false;
    /**
     * Neither flag is read or set in this class; they are for the sender to check.
     */
    public boolean reportFlagXfeel = false;

    // query成功, 本地http连接成功, 首缓冲完成
    public boolean stchflg = false;
    public boolean chttpflg = false;
    public boolean fstbufflg = false;

    public int errcode = 0;
    public int pmode = 0;
    public int qfrom = 0;
    public int dcode = 0;
    public int pausetms = 0;
    public int sektms = 0;
    public int breaktms = 0;

    // 时间点 (ms)
    public long sysTimeWhenStartClick = 0;
    public long sysTimeWhenQuerySuccess = 0;
    public long sysTimeWhenConnectLocalHttp = 0;
    public long sysTimeWhenStartSeek = 0;
    public long sysTimeWhenStartPause = 0;
    public long sysTimeWhenStartPauseForBuffering = 0;
    public long sysTimePauseAndBufferingCrossTime = 0;
    public long sysTimeWhenBufferingStart = 0;
    public long sysTimeWhenStartShowing = 0;
    public long sysTimeWhenStartWatching = 0;

    // 耗时 (ms)
    public long stchtm = 0;
    public long chttptm = 0;
    public long fstbuftm = 0;
    public long fbuftm = 0;
    public long sekbuftm = 0;
    public long pausetm = 0;
    public long breaktm = 0;
    public long fstplaytm = 0;
    public long playtm = 0;
    public long fbufqtm = 0;
    public long filetm = 0;

    public String uid = "";
    public String gcid = "";
    public String user = "";

    /**
     * The context is not used.
     */
    public StatInfo(Context context) {
    }

    public String makeVodProUrl() {
        // Each maker builds a fresh string from the current field values, so it can be called
        // again after fields change.
        return getBaseUrl() + "/xplay.php?" + makeProParams();
    }

    public String makeVodExpUrl() {
        return getBaseUrl() + "/xplayfeel.php?" + makeExpParams();
    }

    public String makeLiveProUrl() {
        return getBaseUrl() + "/xliveplay.php?" + makeProParams();
    }

    public String makeLiveExpUrl() {
        return getBaseUrl() + "/xliveplayfeel.php?" + makeExpParams();
    }

    private static String getBaseUrl() {
        // The server comes from the club.server system property, with a fixed fallback when it is
        // unset.
        return System.getProperty("club.server", "http://stat.bfcloud.example");
    }

    private String makeBaseParams() {
        // Text fields are url-encoded; numbers go in as they are.
        return "uid=" + encode(uid)
                + "&user=" + encode(user)
                + "&gcid=" + encode(gcid)
                + "&pmode=" + pmode
                + "&dcode=" + dcode
                + "&errcode=" + errcode
                + "&filetm=" + filetm;
    }

    private String makeProParams() {
        return makeBaseParams()
                + "&qfrom=" + qfrom
                + "&stchflg=" + (stchflg ? 1 : 0)
                + "&stchtm=" + stchtm
                + "&chttpflg=" + (chttpflg ? 1 : 0)
                + "&chttptm=" + chttptm
                + "&fstbufflg=" + (fstbufflg ? 1 : 0)
                + "&fstbuftm=" + fstbuftm;
    }

    private String makeExpParams() {
        return makeBaseParams()
                + "&fbuftm=" + fbuftm
                + "&fbufqtm=" + fbufqtm
                + "&fstplaytm=" + fstplaytm
                + "&playtm=" + playtm
                + "&breaktms=" + breaktms
                + "&breaktm=" + breaktm
                + "&sektms=" + sektms
                + "&sekbuftm=" + sekbuftm
                + "&pausetms=" + pausetms
                + "&pausetm=" + pausetm;
    }

    private static String encode(String value) {
        // A null field becomes an empty value, so a literal null never appears in the url.
        if (value == null) {
            return "";
        }
        try {
            // URLEncoder gives form encoding, so a user "a b" goes out as a+b.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
