// Stand-in for the Youzan shop SDK's com.youzan.androidsdk.basic.YouzanBrowser: a plain WebView that loads the page it is given.
package com.youzan.androidsdk.basic;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** The shop's browser view; the stand-in adds nothing to WebView (no shop login, no JS bridge). */
public class YouzanBrowser extends WebView {

    public YouzanBrowser(Context context) {
        super(context);
    }

    public YouzanBrowser(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
