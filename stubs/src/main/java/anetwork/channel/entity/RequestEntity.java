// Stand-in for Alibaba anet's request config (anetwork.channel.entity.RequestEntity): the request, its timeout and statistic.
package anetwork.channel.entity;

import anet.channel.request.Request;
import anet.channel.statist.RequestStatistic;

public class RequestEntity {
    private Request request;
    private final int timeout;
    private final RequestStatistic statistic = new RequestStatistic();

    public RequestEntity(Request request, int timeoutMillis) {
        this.request = request;
        this.timeout = timeoutMillis;
    }

    public Request getRequest() {
        return request;
    }

    public void setRequest(Request request) {
        this.request = request;
    }

    public String getUrlString() {
        return request.getUrlString();
    }

    /** Responses are cached by URL. */
    public String getCacheKey() {
        return request.getUrlString();
    }

    public int getTimeout() {
        return timeout;
    }

    public RequestStatistic getStatistic() {
        return statistic;
    }

    public String getSeqNo() {
        return request.getSeq();
    }
}
