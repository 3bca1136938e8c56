// Stand-in for DanmakuFlameMaster's DanmakuTimer (renderer not served): the drawing clock handed to DrawHandler.Callback.updateTimer.
package master.flame.danmaku.danmaku.model;

public class DanmakuTimer {

    public long currMillisecond;
}
