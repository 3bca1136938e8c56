// Stand-in for Alibaba anet's task context (anetwork.channel.entity.TaskContext): the finish callback and the sequence number.
package anetwork.channel.entity;

import anetwork.channel.interceptor.Interceptor;

public class TaskContext {
    private final Interceptor callback;
    private String seqNo;

    public TaskContext(Interceptor callback) {
        this.callback = callback;
    }

    public Interceptor getCallback() {
        return callback;
    }

    public void setSeqNo(String seqNo) {
        this.seqNo = seqNo;
    }

    public String getSeqNo() {
        return seqNo;
    }
}
