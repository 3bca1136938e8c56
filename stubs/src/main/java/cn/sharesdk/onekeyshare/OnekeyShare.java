// Stand-in for ShareSDK's cn.sharesdk.onekeyshare.OnekeyShare: show() records what was given (platform, title, text, url, image) and reports completion to the callback; tests read shares().
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OnekeyShare {

    /** One share as the app handed it over. */
    public static final class Shared {
        public final String platform, title, text, url, titleUrl, siteUrl, site, image;
        public final boolean silent;

        Shared(OnekeyShare s) {
            platform = s.platform;
            title = s.title;
            text = s.text;
            url = s.url;
            titleUrl = s.titleUrl;
            siteUrl = s.siteUrl;
            site = s.site;
            image = s.imagePath != null ? s.imagePath : s.imageUrl;
            silent = s.silent;
        }

        @Override
        public String toString() {
            return platform + ": " + title + " | " + text + " | " + url + " | " + image;
        }
    }

    private static final List<Shared> shares = new ArrayList<Shared>();

    private String platform, title, text, url, titleUrl, siteUrl, site, imagePath, imageUrl;
    private boolean silent;
    private PlatformActionListener callback;

    /** Test accessor: a copy of every share so far, oldest first. */
    public static synchronized List<Shared> shares() {
        return new ArrayList<Shared>(shares);
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    /** Shares at once (no editor or picker here): records it, then tells the callback it completed. */
    public void show(Context context) {
        synchronized (OnekeyShare.class) {
            shares.add(new Shared(this));
        }
        // With no platform set, ShareSDK shows a picker; here the callback just gets a null
        // platform.
        Platform p = platform == null ? null : ShareSDK.getPlatform(platform);
        if (callback != null) {
            // The callback hears onComplete at once with an empty result map; ShareSDK reports
            // onError or onCancel too, after the share ends.
            callback.onComplete(p, Platform.ACTION_SHARE, new HashMap<String, Object>());
        }
    }
}
