// Stand-in for the Youzan SDK's com.youzan.spiderman.job.Job: background work run by JobExecutor, with its own error handler.
package com.youzan.spiderman.job;

public abstract class Job {
    public abstract void execute() throws Throwable;

    public abstract void onError(Throwable throwable);
}
