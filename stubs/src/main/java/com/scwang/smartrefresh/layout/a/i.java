// Stand-in for SmartRefreshLayout 1.x's com.scwang.smartrefresh.layout.a.i (api.ScrollBoundaryDecider, obfuscated): may the content refresh / load more.
package com.scwang.smartrefresh.layout.a;

import android.view.View;

public interface i {
    /** Whether the content may be pulled down to refresh. */
    boolean a(View content);

    /** Whether the content may be pulled up to load more. */
    boolean b(View content);
}
