// Stand-in for Alibaba anet's anetwork.channel.interceptor.Interceptor in the shape its copied task uses: intercept() with the next chain, and the finish callback.
package anetwork.channel.interceptor;

import java.util.concurrent.Future;

import anet.channel.request.Request;
import anetwork.channel.aidl.DefaultFinishEvent;

public interface Interceptor {
    Future intercept(Chain chain);

    void onFinish(DefaultFinishEvent event);

    /** The rest of a request's chain: an interceptor hands the request on through proceed. */
    interface Chain {
        Request request();

        Interceptor callback();

        Future proceed(Request request, Interceptor callback);
    }
}
