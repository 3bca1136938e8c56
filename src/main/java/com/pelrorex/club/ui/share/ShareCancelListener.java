/*
 * Logs each share the user cancels, tagged with where the share came from; completed and failed
 * shares are ignored.
 */
package com.pelrorex.club.ui.share;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.pelrorex.club.common.utils.Logger;

import java.util.HashMap;

final class ShareCancelListener implements PlatformActionListener {
    final ShareManager shareManager;
    final String source;

    ShareCancelListener(ShareManager shareManager, String str) {
        this.shareManager = shareManager;
        this.source = str;
    }

    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
    }

    public void onError(Platform platform, int i, Throwable th) {
    }

    /**
     * The log entry joins the fixed prefix with the stored source string, so a null source is
     * logged as the text "null".
     */
    public void onCancel(Platform platform, int i) {
        Logger.verbose("test", "share_cancel " + "来自" + this.source);
    }
}
