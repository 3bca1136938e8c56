// Stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent): sends nothing, records every call in memory; tests read them with getRecorded().
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobclickAgent {

    /** One recorded call: the SDK method name, the event id or page, the label, and the event map (if any). */
    public static final class Call {
        public final String method;
        public final String id;
        public final String label;
        public final Map<String, String> map;

        Call(String method, String id, String label, Map<String, String> map) {
            this.method = method;
            this.id = id;
            this.label = label;
            this.map = map == null ? null : Collections.unmodifiableMap(new HashMap<String, String>(map));
        }

        @Override
        public String toString() {
            return method + "(" + id + (label != null ? ", " + label : "") + (map != null ? ", " + map : "") + ")";
        }
    }

    private static final List<Call> calls = new ArrayList<Call>();

    private static synchronized void record(String method, String id, String label, Map<String, String> map) {
        calls.add(new Call(method, id, label, map));
    }

    /** Test accessor: a copy of all calls recorded so far, oldest first. */
    public static synchronized List<Call> getRecorded() {
        return new ArrayList<Call>(calls);
    }

    /** Test accessor: forgets all recorded calls. */
    public static synchronized void clearRecorded() {
        calls.clear();
    }

    public static void openActivityDurationTrack(boolean track) {
        record("openActivityDurationTrack", null, String.valueOf(track), null);
    }

    public static void setDebugMode(boolean debug) {
        record("setDebugMode", null, String.valueOf(debug), null);
    }

    public static void onResume(Context context) {
        // Only the activity class name is recorded; Umeng also times the session from this call to
        // the matching onPause.
        record("onResume", context == null ? null : context.getClass().getName(), null, null);
    }

    public static void onPause(Context context) {
        record("onPause", context == null ? null : context.getClass().getName(), null, null);
    }

    public static void onPageStart(String page) {
        record("onPageStart", page, null, null);
    }

    public static void onPageEnd(String page) {
        record("onPageEnd", page, null, null);
    }

    public static void onEvent(Context context, String eventId) {
        record("onEvent", eventId, null, null);
    }

    public static void onEvent(Context context, String eventId, String label) {
        record("onEvent", eventId, label, null);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        record("onEvent", eventId, null, map);
    }
}
