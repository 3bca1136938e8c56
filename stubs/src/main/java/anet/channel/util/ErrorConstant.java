// Stand-in for Alibaba anet's anet.channel.util.ErrorConstant: the message for each result code the request task ends with.
package anet.channel.util;

public class ErrorConstant {
    public static String getErrMsg(int code) {
        switch (code) {
            case -202:
                return "request timed out";
            case -204:
                return "request cancelled";
            case -101:
                return "network error";
            default:
                return code >= 200 && code < 300 ? "ok" : "error " + code;
        }
    }
}
