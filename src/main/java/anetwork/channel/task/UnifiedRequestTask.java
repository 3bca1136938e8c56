/*
 * Runs a network request through the registered interceptors, then through a cached or direct
 * network task. execute() queues a ChainStarter and returns a CancelableFuture at once. Each
 * interceptor gets a new chain one index further on. The step past the last interceptor stores the
 * final request and callback in the shared RequestState, starts the network task and schedules a
 * TimeoutTask. Timeout and cancel() both finish through compareAndSet on state.isDone, so only the
 * first of them reports.
 */
package anetwork.channel.task;

import anet.channel.appmonitor.AppMonitor;
import anet.channel.executor.TaskExecutor;
import anet.channel.request.Request;
import anet.channel.statist.ExceptionStatistic;
import anet.channel.util.ALog;

import anetwork.channel.aidl.DefaultFinishEvent;
import anetwork.channel.cache.Cache;
import anetwork.channel.cache.CacheFactory;
import anetwork.channel.config.CacheConfig;
import anetwork.channel.entity.RequestEntity;
import anetwork.channel.entity.TaskContext;
import anetwork.channel.interceptor.Interceptor;
import anetwork.channel.interceptor.InterceptorManager;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

final class UnifiedRequestTask {
  final class InterceptorChain implements Interceptor.Chain {
    
    /**
     * Index of the interceptor this step runs; at InterceptorManager.getSize() the chain reaches
     * the network stage.
     */
    private int index       = 0;
    private Request request = null;
    private Interceptor callback = null;

    InterceptorChain(int index, Request request, Interceptor callback) {
      this.index = index;
      this.request = request;
      this.callback = callback;
    }

    public final Request request() {
        return request;
    }

    public final Interceptor callback() {
        return callback;
    }

    public final Future proceed(Request request, Interceptor callback) {
        // A cancel or timeout while interceptors are still running ends the chain here with null.
        if (state.isDone.get()) {
            ALog.i("anet.UnifiedRequestTask", "request canneled or timeout in processing interceptor", request.getSeq());
            return null;
        }

        Future future = null;
        // With two interceptors, chains 0 and 1 run them in turn, and only chain 2 takes the else
        // branch.
        if (index < InterceptorManager.getSize()) {
            // The interceptor at this index gets the next chain, which it proceeds through; the
            // returned Future comes straight from it.
            future = InterceptorManager.getInterceptor(index).intercept(new InterceptorChain(index + 1, request, callback));
            return future;
        } else {
            Cache cache = null;
            state.requestEntity.setRequest(request);
            state.callback = callback;

            // A cache lookup needs caching enabled and a Cache-Control header other than no-cache;
            // a null cache means a direct task.
            if (CacheConfig.isCacheEnabled()) {
                String reqMethod = request.getHeaders().get("Cache-Control");
                if (!"no-cache".equals(reqMethod)) {
                    state.requestEntity.getUrlString();
                    cache = CacheFactory.getCache(state.requestEntity.getCacheKey());
                }
            }

            state.runningTask = cache != null ? new CachedNetworkTask(state, cache) : new DirectNetworkTask(state, null, null);
            TaskExecutor.submit(state.runningTask, 0);
            // The timeout counts from here, after submission, and its Future lets cancel() stop
            // it.
            state.timeoutFuture = TaskExecutor.schedule(new TimeoutTask(UnifiedRequestTask.this), state.requestEntity.getTimeout(),
                    TimeUnit.MILLISECONDS);
        }

        return future;
    }
  }

  RequestState state;

  /**
   * Sets the context's sequence number and the statistic start time before anything is queued.
   */
  public UnifiedRequestTask(final RequestEntity request, TaskContext context) {

    context.setSeqNo(request.getSeqNo());
    state = new RequestState(request, context);

    request.getStatistic().start = System.currentTimeMillis();
  }

  public final Future execute() {
    if (ALog.isPrintLog(2)) {
      ALog.i("anet.UnifiedRequestTask", "request", state.seqNo, "Url", state.requestEntity.getUrlString());
    }
    TaskExecutor.submit(new ChainStarter(this), 0);

    return new CancelableFuture(this);
  }

  final void cancel() {
    if (state.isDone.compareAndSet(false, true)) {
        if (ALog.isPrintLog(2)) {
            ALog.i("anet.UnifiedRequestTask", "task cancelled", state.seqNo);
        }
        state.cancelRunningTask();
        state.cancelTimeoutTask();

        state.statisticData.resultCode = -204;
        state.callback.onFinish(new DefaultFinishEvent(-204, null, state.statisticData));

        AppMonitor.getInstance().commitStat(new ExceptionStatistic(-204, null, state.requestEntity.getStatistic(), null));
    }
  }
}
