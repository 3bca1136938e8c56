/*
 * Static helpers for the player. They convert pixel distances and millisecond durations for
 * display, build a cast WebItem from a match's extra streams, pick a definition, and inflate view
 * stubs on demand. They also hold two process-wide settings, the saved definition title and the
 * mobile-network play flag. Both settings are plain static fields with no locking, shared by every
 * caller.
 */
package com.pelrorex.club.player.cloud.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;

import com.pelrorex.club.common.bean.BaseMatch;
import com.pelrorex.club.common.bean.DefinitionDisplay;
import com.pelrorex.club.common.bean.MatchMoreStream;
import com.pelrorex.club.common.bean.WebItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public final class PlayerUtils {
    public static String domainUaJsonKey = "domain_ua_json";

    /**
     * 数值除以屏幕密度后四舍五入
     * (PlayGestureLayout: a horizontal drag in px gives this many seek units.)
     */
    public static int getSeekUnits(Context context, float dip) {
        if (context == null) {
            return 0;
        }
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest unit. Example: 300 at density 2.0
        // gives 150.5, which truncates to 150, while 301 gives 151.0, which becomes 151.
        return (int) (dip / scale + 0.5f);
    }


    public static String formatTime(long duration) {
        String time = "00:00";
        // Zero or negative durations show 00:00.
        if (duration <= 0) {
            return time;
        }
        long seconds = duration / 1000;
        SimpleDateFormat sdf;
        // Hours appear only from one hour up. Example: 3,725,000 ms is 3725 s and formats as
        // 01:02:05, while 125,000 ms formats as 02:05.
        if (seconds / 3600 > 0) {
            sdf = new SimpleDateFormat("HH:mm:ss", Locale.CHINESE);
        } else {
            sdf = new SimpleDateFormat("mm:ss", Locale.CHINESE);
        }
        // GMT keeps the local offset out of the clock fields, since the duration is formatted as a
        // time after the epoch.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        time = sdf.format(duration);
        return time;
    }


    public static WebItem createWebItem(
            BaseMatch baseMatch, List<MatchMoreStream> moreStreams) {

        if (moreStreams == null || moreStreams.size() == 0) {
            return null;
        }
        boolean hasVid = false;
        Iterator<MatchMoreStream> iterator = moreStreams.iterator();
        while (iterator.hasNext()) {
            // One stream with a non-empty final URL is enough for the whole list to be used.
            if (!TextUtils.isEmpty(iterator.next().getFinalUrl())) {
                hasVid = true;
                break;
            }
        }

        if (!hasVid) {
            return null;
        }

        WebItem CastItem = new WebItem();
        if (CastItem.getLiveStreams() == null ||
                CastItem.getLiveStreams().size() == 0) {
            // The full moreStreams list is passed on, including entries without a URL.
            CastItem.setLiveStreams(moreStreams);
        }

        // baseMatch must be non-null. Its id becomes the video id as a string.
        CastItem.setVideoId(baseMatch.getId() + "");
        CastItem.setTitle(baseMatch.getTitle());
        CastItem.setLive(true);
        return CastItem;
    }

    public static DefinitionDisplay selectDefinition(ArrayList<DefinitionDisplay> definitions) {

        if (definitions == null || definitions.size() == 0) {
            return null;
        }

        DefinitionDisplay def = null;
        DefinitionDisplay defaultDef = null;

        for (int i = 0; i < definitions.size(); i++) {
            def = definitions.get(i);
            // The first definition whose title equals the saved title wins. Otherwise the first
            // one seen becomes the fallback.
            if (definitionTitle != null && definitionTitle.equals(def.getTitle())) {
                return def;
            }
            if (defaultDef == null) {
                defaultDef = def;
            }
        }

        // On API 22 and above the fallback is the first definition. Below that, def still holds
        // the last one from the loop. Example: titles SD, HD, FHD with no match give SD on API 22
        // and FHD on API 21.
        boolean autoFirst = Build.VERSION.SDK_INT >= 22;

        if (autoFirst) {
            def = defaultDef;
        }

        return def;
    }

    /**
     * The definition BfPlayerView shows first: chosen from the server rates like selectDefinition.
     */
    public static DefinitionDisplay findDefinitionDisplay(ArrayList<DefinitionDisplay> definitions) {
        return selectDefinition(definitions);
    }

    /**
     * Process-wide preferred title, set through saveDefinitionTitle and read by selectDefinition.
     */
    private static String definitionTitle;

    /**
     * Passing null clears the preference, so selectDefinition falls back by position.
     */
    public static void saveDefinitionTitle(String definitionTitle) {
        PlayerUtils.definitionTitle = definitionTitle;
    }

    /**
     * Looks for viewId first so an already inflated view is reused, and only then inflates the
     * stub stubId. Whatever is found is made visible. The result is null when rootView is null or
     * neither id resolves.
     */
    public static View inflateStub(View rootView, int stubId, int viewId) {
        if (rootView == null) {
            return null;
        }
        View view = rootView.findViewById(viewId);
        if (view == null) {
            ViewStub stub = (ViewStub) rootView.findViewById(stubId);
            if (stub != null) {
                view = stub.inflate();
            }
        }
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
        return view;
    }

    /**
     * Process-wide flag shared by every caller of PlayerUtils: play on the mobile network is
     * allowed (the checkbox on the mobile network layer).
     */
    private static boolean mobileNetPlayChecked;

    public static boolean canMobileNetConnect() {
        return mobileNetPlayChecked;
    }

    /**
     * BasePlayPresenter shows the mobile network prompt when this is false.
     */
    public static boolean isPlayBlocked() {
        // Returns the same field as canMobileNetConnect.
        return mobileNetPlayChecked;
    }

    public static void setMobileNetPlayChecked(boolean mobileNetPlayChecked) {
        PlayerUtils.mobileNetPlayChecked = mobileNetPlayChecked;
    }
}
