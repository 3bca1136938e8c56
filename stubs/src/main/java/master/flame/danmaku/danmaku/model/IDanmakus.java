// Stand-in for DanmakuFlameMaster's IDanmakus (renderer not served): a set of danmakus.
package master.flame.danmaku.danmaku.model;

public interface IDanmakus {
}
