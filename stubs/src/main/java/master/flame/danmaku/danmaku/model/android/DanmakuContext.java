// Stand-in for DanmakuFlameMaster's DanmakuContext (renderer not served): the display settings PlayFullScreenController sets, kept as given.
package master.flame.danmaku.danmaku.model.android;

import java.util.Map;

/**
 * Each setter here only stores its value and returns this; DanmakuFlameMaster's setters also apply
 * the change to the displayer and notify config listeners.
 */
public class DanmakuContext {

    public int danmakuStyle;
    public float[] danmakuStyleValues;
    public boolean duplicateMergingEnabled;
    public float scrollSpeedFactor = 1.0f;
    public float scaleTextSize = 1.0f;
    public Map<Integer, Integer> maximumLines;
    public Map<Integer, Boolean> overlappingEnabled;

    public static DanmakuContext create() {
        return new DanmakuContext();
    }

    public DanmakuContext setDanmakuStyle(int style, float... values) {
        danmakuStyle = style;
        danmakuStyleValues = values;
        return this;
    }

    public DanmakuContext setDuplicateMergingEnabled(boolean enable) {
        duplicateMergingEnabled = enable;
        return this;
    }

    public DanmakuContext setScrollSpeedFactor(float p) {
        scrollSpeedFactor = p;
        return this;
    }

    public DanmakuContext setScaleTextSize(float p) {
        scaleTextSize = p;
        return this;
    }

    public DanmakuContext setMaximumLines(Map<Integer, Integer> pairs) {
        maximumLines = pairs;
        return this;
    }

    public DanmakuContext preventOverlapping(Map<Integer, Boolean> pairs) {
        overlappingEnabled = pairs;
        return this;
    }
}
