// Stand-in for DanmakuFlameMaster's BaseDanmaku (renderer not served): the type constants, with the library's values.
package master.flame.danmaku.danmaku.model;

public abstract class BaseDanmaku {

    public final static int TYPE_SCROLL_RL = 1;

    public final static int TYPE_FIX_TOP = 5;
}
