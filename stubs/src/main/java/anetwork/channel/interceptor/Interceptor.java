// Stand-in for Alibaba anet's anetwork.channel.interceptor.Interceptor in the shape its copied task uses: intercept() and the finish callback.
package anetwork.channel.interceptor;

import java.util.concurrent.Future;

import anetwork.channel.aidl.DefaultFinishEvent;

public interface Interceptor {
    Future intercept();

    void onFinish(DefaultFinishEvent event);
}
