// Stand-in for DanmakuFlameMaster's BaseDanmakuParser (renderer not served): subclasses parse the danmakus; the view reads them once through getDanmakus.
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.IDanmakus;

public abstract class BaseDanmakuParser {

    protected IDanmakus mDanmakus;

    public IDanmakus getDanmakus() {
        if (mDanmakus != null) {
            return mDanmakus;
        }
        mDanmakus = parse();
        return mDanmakus;
    }

    protected abstract IDanmakus parse();
}
