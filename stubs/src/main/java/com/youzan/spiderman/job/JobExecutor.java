// Stand-in for the Youzan SDK's com.youzan.spiderman.job.JobExecutor: runs jobs one after another on a background thread.
package com.youzan.spiderman.job;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class JobExecutor {
    private static final JobExecutor INSTANCE = new JobExecutor();

    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "spiderman-job");
        t.setDaemon(true);
        return t;
    });

    public static JobExecutor getInstance() {
        return INSTANCE;
    }

    /** Queues the job; anything it throws goes to its onError. */
    public void submit(final Job job) {
        executor.execute(() -> {
            try {
                job.execute();
            } catch (Throwable t) {
                job.onError(t);
            }
        });
    }
}
