/*
 * Reads named parameters out of '&'-joined play urls.
 */
package bf.cloud.android.utils;

/**
 * Helpers on SDK play urls ("servicetype=..&uid=..&fid=..").
 */
public class BFYSysUtils {

    /**
     * Returns the uid parameter of a play url, or "" when it has none.
     */
    public static String getUidFromVk(String url) {
        for (String param : url.split("&")) {
            if (param.startsWith("uid=")) {
                // The first whole parameter starting with uid= wins: "servicetype=1&uid=abc&fid=x"
                // gives "abc".
                return param.substring(4);
            }
        }
        return "";
    }
}
