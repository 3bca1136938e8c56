/*
 * Wraps the Umeng MobclickAgent in static methods for app statistics, and adds a separate DT path
 * that turns event data into string maps. Callers run init first. It keeps the context in a shared
 * static field and turns off automatic page tracking. After that, lifecycle, event and page
 * start/end calls go straight to MobclickAgent, with a debug log line. Each DT entry point
 * (active, click, play) builds a parameter map and passes it to onDTEvent under a category from
 * BfCountConst.DTCount. There, a device whose CPU ABI string lacks "arm" is logged and skipped.
 * All state is static, so it is shared across the whole process.
 */
package com.pelrorex.club.statistics;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.pelrorex.club.statistics.util.StatisticLogHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 统计
 */

public class BaofengStatistics {
    private static final String TAG = "BaofengStatistics";
    /**
     * UMENG_EVENT and UMENG_PAGE are log tags that keep event lines and page lines apart from the
     * general TAG output.
     */
    private static final String UMENG_EVENT = "umengEvent";
    private static final String UMENG_PAGE = "umengPage";

    /**
     * Set by init and held in a static field, so the passed context stays referenced for as long
     * as the class is loaded.
     */
    private static Context mContext;


    /**
     * Launch attributes that onDTActiveEvent overwrites. They start as normal mode, empty source
     * strings and icon origin.
     */
    private static String start_mode = BfCountConst.DTActivePara.START_MODE_NORMAL;
    private static String source = "";
    private static String source_type = "";
    private static String sFrom = BfCountConst.DTActivePara.FROM_TYPE_ICON;

    private static boolean isDebug = false;

    /**
     * 初始化，以后统计接口调用放在其之后
     */
    public static void init(Context context, String appKey) {
        // Must run before the other statistics calls. It stores the context, then turns off
        // Umeng's automatic per-activity page tracking, which leaves page timing to
        // umengOnPageStart and umengOnPageEnd.
        mContext = context;
        //友盟page监控不要自动统计
        MobclickAgent.openActivityDurationTrack(false);
    }

    /**
     * Forwards an Activity's resume to Umeng for session timing. Call it from the Activity's
     * onResume, and call onPause from its onPause, so each resume has a matching pause.
     */
    public static void onResume(Context context) {
        //友盟
        MobclickAgent.onResume(context);

    }

    public static void onPause(Context context) {
        //友盟
        MobclickAgent.onPause(context);

    }

    public static void setDebugMode(boolean debug) {
        //友盟
        isDebug = debug;
        // The flag is recorded in isDebug, and Umeng's own debug logging is switched to match it.
        MobclickAgent.setDebugMode(debug);
    }

    public static void onUmengEvent(Context context, String label) {
        // A null context logs an error and returns, so no Umeng event is sent and no debug line is
        // written. The same guard repeats in all three overloads.
        if (context == null) {
            StatisticLogHelper.e(TAG, "context = null");
            return;
        }
        //友盟
        MobclickAgent.onEvent(context, label);
        StatisticLogHelper.d(UMENG_EVENT, "onUmengEvent ,label=" + label);

    }

    /**
     * Like the label-only form, but attaches one string value to the event.
     */
    public static void onUmengEvent(Context context, String label, String para) {
        if (context == null) {
            StatisticLogHelper.e(TAG, "context = null");
            return;
        }
        //友盟
        MobclickAgent.onEvent(context, label, para);
        StatisticLogHelper.d(UMENG_EVENT, "onUmengEvent ,label=" + label + ",para=" + para);

    }

    /**
     * Sends a map of attribute key/value pairs. The debug log shows the map through its toString.
     */
    public static void onUmengEvent(Context context, String label, HashMap<String, String> map) {
        if (context == null) {
            StatisticLogHelper.e(TAG, "context = null");
            return;
        }
        //友盟
        MobclickAgent.onEvent(context, label, map);
        StatisticLogHelper.d(UMENG_EVENT, "onUmengEvent ,label=" + label + ",para=" + map);

    }

    /**
     * Starts manual page timing. Pair it with umengOnPageEnd using the identical page string,
     * because Umeng matches the two by name.
     */
    public static void umengOnPageStart(String page){
        StatisticLogHelper.d(UMENG_PAGE, "umengOnPageStart ,page=" + page);
        MobclickAgent.onPageStart(page);
    }

    public static void umengOnPageEnd(String page){
        StatisticLogHelper.d(UMENG_PAGE, "umengOnPageEnd ,page=" + page);
        MobclickAgent.onPageEnd(page);
    }
    public static void updateDTUrl(String url){
    }
    public static void updateDTUserId(String s){
    }

    /**
     * Overwrites all four shared launch fields with the given values, then reports an active event
     * with an empty map. A later call replaces all four fields again.
     */
    public static void onDTActiveEvent(String mode_st, String source_st, String source_title, String from_st) {
        start_mode = mode_st;
        source = source_st;
        source_type = source_title;
        sFrom = from_st;
        StatisticLogHelper.d(TAG, "onDTActiveEvent ");
        onDTEvent(BfCountConst.DTCount.LTYPE_ACTIVE, new HashMap<String, String>());
    }

    public static void onDTEvent(String stat_cat, HashMap<String, String> params) {
        // Build.CPU_ABI holds the primary ABI. "arm64-v8a" passes this check, while an x86 value
        // fails it and the event is dropped with an error log. A null ABI skips the check.
        if (Build.CPU_ABI != null && !Build.CPU_ABI.contains("arm")) {
            StatisticLogHelper.e(TAG, "非arm架构不报DT");
            return;
        }
    }

    public static void onDTClickEvent(Context context, DTClickParaItem item) {
        // A null item sends nothing.
        if (item != null) {
            // Optional strings are replaced by "" when null or empty, so those keys always carry a
            // value. channel, page, firatype and secatype go in unchanged and may be null.
            HashMap<String, String> params = new HashMap<>();
            params.put("channel", item.getChannel());
            params.put("page", item.getPage());
            params.put("refresh_id", TextUtils.isEmpty(item.getRefresh_id())?"":item.getRefresh_id());
            params.put("renovate_id", TextUtils.isEmpty(item.getRenovate_id())?"":item.getRenovate_id());
            params.put("firatype", item.getFiratype());
            params.put("secatype", item.getSecatype());
            params.put("thiratype", TextUtils.isEmpty(item.getThiratype())?"":item.getThiratype());
            params.put("contenttype", TextUtils.isEmpty(item.getContenttype())?"":item.getContenttype());
            params.put("contentid", TextUtils.isEmpty(item.getContentid())?"":item.getContentid());
            params.put("location", TextUtils.isEmpty(item.getLocation())?"":item.getLocation());
            params.put("sub_page", TextUtils.isEmpty(item.getSub_page())?"":item.getSub_page());
            params.put("obj_id", TextUtils.isEmpty(item.getObj_id())?"":item.getObj_id());
            // Only negative counts become empty: 3 gives "3", 0 gives "0", and -1 gives "".
            params.put("refresh_num",item.getRefresh_num()<0?"":""+item.getRefresh_num());
            // fini_type is always sent, and it is "1" unless the item was changed.
            params.put("fini_type",""+item.getFini_type());
            params.put("fini_rate",TextUtils.isEmpty(item.getFini_rate())?"":item.getFini_rate());
            params.put("se_contenttype",TextUtils.isEmpty(item.getSe_contenttype())?"":item.getSe_contenttype());
            // Unlike refresh_num, a zero obj_ct becomes empty, and only positive counts are sent:
            // 5 gives "5", while 0 gives "".
            params.put("obj_ct",item.getObj_ct()>0?""+item.getObj_ct():"");
            params.put("relat_grp_type", TextUtils.isEmpty(item.getRelat_grp_type())?"":item.getRelat_grp_type());
            params.put("relat_grp_id", TextUtils.isEmpty(item.getRelat_grp_id())?"":item.getRelat_grp_id());
            // Only null is mapped here. An empty curstatus is passed through unchanged, which
            // gives the same empty value.
            params.put("curstatus", item.getCurstatus()==null?"":item.getCurstatus());

            onDTEvent(BfCountConst.DTCount.LTYPE_CLICK, params);

        }
    }

    public static void onDTPlayEvent(Context context, DTPlayParaItem item) {
        HashMap<String, String> params = new HashMap<>();
        // Reports under the LTYPE_VV category with a fresh empty map.
        onDTEvent(BfCountConst.DTCount.LTYPE_VV, params);
    }


    /**
     * Rounds a value down to a coarse bucket. Above 10000 everything becomes 12000. Above 5000 it
     * drops to a multiple of 1000 (7400 gives 7000). Below 100 it drops to a multiple of 10 (57
     * gives 50). Otherwise it drops to a multiple of 100 (3456 gives 3400). Boundaries fall to the
     * lower branch, so 10000 gives 10000 and 5000 gives 5000. Negative input takes the below-100
     * branch and truncates toward zero, so -57 gives -50.
     */
    public static long timeLevel(long l) {
        if (l > 1000 * 10) {
            return 12000L;
        } else if (l > 1000 * 5) {
            return (l / 1000L) * 1000L;
        } else if (l < 100) {
            return (l / 10L) * 10L;
        } else {
            return (l / 100L) * 100L;
        }
    }


}
