// Stand-in for Alibaba anet's anetwork.channel.unified.IUnifiedTask (here in package task): a running network or cache task that can be cancelled.
package anetwork.channel.task;

interface IUnifiedTask extends Runnable {
    void cancel();
}
