// Stand-in for DanmakuFlameMaster's IDanmakuView (renderer not served): the members PlayFullScreenController calls.
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public interface IDanmakuView {

    void setVisibility(int visibility);

    void setCallback(DrawHandler.Callback callback);

    void prepare(BaseDanmakuParser parser, DanmakuContext config);

    void start();

    void clearDanmakusOnScreen();

    void release();
}
