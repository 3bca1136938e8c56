// Stand-in for DanmakuFlameMaster's IDisplayer (renderer not served): the stroke style constant, with the library's value.
package master.flame.danmaku.danmaku.model;

public interface IDisplayer {

    int DANMAKU_STYLE_STROKEN = 2;
}
