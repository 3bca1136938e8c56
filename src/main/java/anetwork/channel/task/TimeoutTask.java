/*
 * Runs once the request's timeout has passed, as scheduled by the interceptor chain's final step.
 * If it is the first to mark the task done, it stops the running network task and finishes the
 * callback with result code -202. It then commits that code, with its message, as a request
 * statistic and as an exception statistic.
 */
package anetwork.channel.task;

import anet.channel.appmonitor.AppMonitor;
import anet.channel.statist.ExceptionStatistic;
import anet.channel.statist.RequestStatistic;
import anet.channel.util.ALog;
import anet.channel.util.ErrorConstant;

import anetwork.channel.aidl.DefaultFinishEvent;

final class TimeoutTask implements Runnable {
  final UnifiedRequestTask task;

  TimeoutTask(UnifiedRequestTask task) {
    this.task = task;
  }

  @Override
  public final void run() {
    // If cancel() or other code has already set the flag, the timeout reports nothing, so the
    // callback never finishes twice.
    if (task.state.isDone.compareAndSet(false, true)) {
        ALog.e("anet.UnifiedRequestTask", "task time out", task.state.seqNo);
        task.state.cancelRunningTask();
        task.state.statisticData.resultCode = -202;
        task.state.callback.onFinish(new DefaultFinishEvent(-202, null, task.state.statisticData));

        RequestStatistic stat = task.state.requestEntity.getStatistic();
        stat.statusCode = -202;
        stat.msg = ErrorConstant.getErrMsg(stat.statusCode);
        AppMonitor.getInstance().commitStat(stat);

        AppMonitor.getInstance().commitStat(new ExceptionStatistic(-202, null, stat, null));
    }
  }
}
