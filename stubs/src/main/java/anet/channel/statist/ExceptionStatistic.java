// Stand-in for Alibaba anet's anet.channel.statist.ExceptionStatistic: an error code with its message, request statistic and cause.
package anet.channel.statist;

public class ExceptionStatistic {
    public final int resultCode;
    public final String errorMsg;
    public final RequestStatistic requestStatistic;
    public final Throwable exception;

    public ExceptionStatistic(int code, String msg, RequestStatistic rs, Throwable e) {
        this.resultCode = code;
        this.errorMsg = msg;
        this.requestStatistic = rs;
        this.exception = e;
    }

    @Override
    public String toString() {
        return "ExceptionStatistic{resultCode=" + resultCode + ", errorMsg=" + errorMsg + ", " + requestStatistic + "}";
    }
}
