// Stand-in for Alibaba anet's task executor (anet.channel.executor.TaskExecutor): submit and schedule on one shared scheduled pool.
package anet.channel.executor;

import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {
    private static final ScheduledThreadPoolExecutor POOL = new ScheduledThreadPoolExecutor(2, r -> {
        Thread t = new Thread(r, "anet-task");
        t.setDaemon(true);
        return t;
    });

    /** Runs the task as soon as a thread is free; the pool keeps no priorities, so priority is not used. */
    public static Future submit(Runnable task, int priority) {
        return POOL.submit(task);
    }

    /** Runs the task once after the delay. */
    public static Future schedule(Runnable task, long delay, TimeUnit unit) {
        return POOL.schedule(task, delay, unit);
    }
}
