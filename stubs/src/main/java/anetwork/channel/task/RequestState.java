// Stand-in for Alibaba anet's anetwork.channel.unified.RequestContext (here task.RequestState): one request's shared state.
package anetwork.channel.task;

import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import anet.channel.statist.RequestStatistic;
import anetwork.channel.aidl.DefaultFinishEvent;
import anetwork.channel.entity.RequestEntity;
import anetwork.channel.entity.TaskContext;
import anetwork.channel.interceptor.Interceptor;
import anetwork.channel.statist.StatisticData;

final class RequestState {
    final AtomicBoolean isDone = new AtomicBoolean(false);
    final String seqNo;
    final RequestEntity requestEntity;
    final StatisticData statisticData = new StatisticData();
    Interceptor callback;
    volatile IUnifiedTask runningTask;
    volatile Future timeoutFuture;

    RequestState(RequestEntity requestEntity, TaskContext context) {
        this.requestEntity = requestEntity;
        this.seqNo = requestEntity.getSeqNo();
        this.callback = context.getCallback();
    }

    void cancelRunningTask() {
        IUnifiedTask task = runningTask;
        if (task != null) {
            task.cancel();
        }
    }

    void cancelTimeoutTask() {
        Future future = timeoutFuture;
        if (future != null) {
            future.cancel(true);
        }
    }

    /** Ends the request with this code unless a timeout or cancel ended it first. */
    void finish(int code, String desc) {
        if (isDone.compareAndSet(false, true)) {
            cancelTimeoutTask();
            statisticData.resultCode = code;
            RequestStatistic stat = requestEntity.getStatistic();
            stat.statusCode = code;
            stat.msg = desc;
            callback.onFinish(new DefaultFinishEvent(code, desc, statisticData));
        }
    }
}
