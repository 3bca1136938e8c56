// Stand-in for Alibaba anet's anet.channel.statist.RequestStatistic: the fields the request task writes.
package anet.channel.statist;

public class RequestStatistic {
    public int statusCode;
    public String msg;
    public long start;

    @Override
    public String toString() {
        return "RequestStatistic{statusCode=" + statusCode + ", msg=" + msg + ", start=" + start + "}";
    }
}
