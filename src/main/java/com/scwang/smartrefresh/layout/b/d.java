package com.scwang.smartrefresh.layout.b;

import android.view.MotionEvent;
import android.view.View;

import com.scwang.smartrefresh.layout.a.i;
import com.scwang.smartrefresh.layout.d.c;

/**
 * 触摸判断内容
 */
public final class d implements i {

    protected MotionEvent a;
    protected i b;
    protected boolean c_3;

    /**
     * A checker set here takes over both checks; while it is null, the event-based checks below
     * run.
     */
    final void a(i checker) {
        this.b = checker;
    }

    final void a(MotionEvent motionEvent) {
        this.a = motionEvent;
    }

    @Override
    public final boolean a(View content) {
        if (b != null) {
            return b.a(content);
        }
        return c.a(content, a);
    }

    @Override
    public final boolean b(View content) {
        if (b != null) {
            return b.b(content);
        }
        // The flag set by a(boolean) picks which of the two event-based checks is used.
        if (c_3) {
            return !c.c(content, a);
        } else {
            return c.b(content, a);
        }
    }

    public final void a(boolean inverted) {
        this.c_3 = inverted;
    }
}
