// Stand-in for Alibaba anet's anet.channel.request.Request: a GET of one URL with its headers and sequence number.
package anet.channel.request;

import java.util.HashMap;
import java.util.Map;

public class Request {
    private final String url;
    private final String seq;
    private final Map<String, String> headers = new HashMap<>();

    public Request(String url, String seq, Map<String, String> headers) {
        this.url = url;
        this.seq = seq;
        if (headers != null) {
            this.headers.putAll(headers);
        }
    }

    public String getUrlString() {
        return url;
    }

    public String getSeq() {
        return seq;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}
