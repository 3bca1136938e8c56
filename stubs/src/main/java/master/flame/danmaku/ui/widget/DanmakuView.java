// Stand-in for DanmakuFlameMaster's DanmakuView (renderer not served): a plain View that loads the parser's danmakus on prepare, reports prepared() to its callback, drops them on release, and draws nothing.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuView extends View implements IDanmakuView {

    private DrawHandler.Callback mCallback;
    private DanmakuContext mContext;
    private IDanmakus mDanmakus;

    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DanmakuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setCallback(DrawHandler.Callback callback) {
        mCallback = callback;
    }

    /**
     * Calls prepared() at once on the caller's thread; the library's DanmakuView prepares on its
     * drawing thread and reports prepared() from there afterwards.
     */
    @Override
    public void prepare(BaseDanmakuParser parser, DanmakuContext config) {
        mContext = config;
        mDanmakus = parser.getDanmakus();
        if (mCallback != null) {
            mCallback.prepared();
        }
    }

    @Override
    public void start() {
        invalidate();
    }

    @Override
    public void clearDanmakusOnScreen() {
        invalidate();
    }

    @Override
    public void release() {
        mCallback = null;
        mContext = null;
        mDanmakus = null;
    }
}
