// Stand-in for Alibaba anet's anetwork.channel.interceptor.InterceptorManager: the registered interceptors, in order.
package anetwork.channel.interceptor;

import java.util.concurrent.CopyOnWriteArrayList;

public class InterceptorManager {
    private static final CopyOnWriteArrayList<Interceptor> INTERCEPTORS = new CopyOnWriteArrayList<>();

    public static void addInterceptor(Interceptor interceptor) {
        INTERCEPTORS.add(interceptor);
    }

    public static int getSize() {
        return INTERCEPTORS.size();
    }

    public static Interceptor getInterceptor(int index) {
        return INTERCEPTORS.get(index);
    }
}
