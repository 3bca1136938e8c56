// Stand-in for Alibaba anet's anetwork.channel.aidl.DefaultFinishEvent: how a request ended (code, description, statistics).
package anetwork.channel.aidl;

import anetwork.channel.statist.StatisticData;

public class DefaultFinishEvent {
    private final int code;
    private final String desc;
    private final StatisticData statisticData;

    public DefaultFinishEvent(int code, String desc, StatisticData statisticData) {
        this.code = code;
        this.desc = desc;
        this.statisticData = statisticData;
    }

    public int getHttpCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public StatisticData getStatisticData() {
        return statisticData;
    }
}
