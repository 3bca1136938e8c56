// Stand-in for Alibaba anet's anetwork.channel.statist.StatisticData: the result code a finished request reports.
package anetwork.channel.statist;

public class StatisticData {
    public int resultCode;
}
