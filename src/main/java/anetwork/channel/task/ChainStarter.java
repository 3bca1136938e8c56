/*
 * Starts the task's interceptor chain at index 0 with the request and callback from its state, off
 * the caller's thread.
 */
package anetwork.channel.task;

final class ChainStarter implements Runnable {
  final UnifiedRequestTask task;

  ChainStarter(UnifiedRequestTask task) {
    this.task = task;
  }

  @Override
  public final void run() {
    task.new InterceptorChain(0, task.state.requestEntity.getRequest(), task.state.callback).proceed(task.state.requestEntity.getRequest(), task.state.callback);
  }
}
