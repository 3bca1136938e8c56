/*
 * Links web pages with the app. handleJsMessage reads a JSON message with a type and data from a
 * page and opens the matching screen: news, activity, a plain url, or a video. syncCookies writes
 * the web host's cookies with the user token, app version and device id. isSameHost tells whether
 * a link stays on the page's host.
 */
package com.pelrorex.club.ui.error;

import android.content.Context;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.pelrorex.club.common.utils.CameraUtils;
import com.pelrorex.club.common.utils.JsonUtils;
import com.pelrorex.club.common.utils.PackageUtils;
import com.pelrorex.club.ui.activity.PlayActivity;
import com.pelrorex.club.ui.activity.WebActivity;
import com.pelrorex.club.ui.activity.WebNewsActivity;
import com.pelrorex.club.ui.bean.VideoItem;
import com.pelrorex.club.ui.bean.WebViewItem;
import com.pelrorex.club.ui.home.ItemParser;
import com.pelrorex.club.ui.login.utils.LoginHelper;

import java.net.URI;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class WebBridge {
	private static final String TAG = WebBridge.class.getSimpleName();

	public static void handleJsMessage(Fragment fragment, String jsMsg) throws JSONException {
		// Messages for a fragment that is detached or has no activity are dropped before any
		// parsing, because every branch needs the activity to start a screen.
		if (fragment == null || fragment.isAdded() == false || fragment.getActivity() == null) {
			return;
		}

		// A malformed message, or one missing "type" or "data", throws JSONException to the
		// caller. Unknown types are silently ignored.
		JSONObject json = new JSONObject(jsMsg);

		// type
		String type = json.getString("type");

		// data
		JSONObject jsonData = json.getJSONObject("data");

		// news 和 activity
		if ("news".equals(type)) {
			WebNewsActivity.start(fragment.getActivity(), ItemParser.parseNews(jsonData));
		} else if ("activity".equals(type)) {
			WebNewsActivity.start(fragment.getActivity(), ItemParser.parseActivity(jsonData));
		} else if ("html".equals(type)) {
			FragmentActivity activity = fragment.getActivity();

			if (jsonData != null) {
				try {
					// Only the url field is used. It is wrapped in a WebViewItem and opened in
					// WebActivity.
					String url = JsonUtils.optString(jsonData, "url");
					WebViewItem item = new WebViewItem();
					item.setUrl(url);
					WebActivity.start(activity, item);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if ("video".equals(type)) {
			final FragmentActivity activity = fragment.getActivity();
			final VideoItem item = ItemParser.parseVideo(jsonData);

			// Same flow as the feed: an external viewer or a toast first, and the in-app player
			// only when tryPlayVideo returns false.
			if (!VideoPlayHelper.tryPlayVideo(activity, item)) {
				PlayActivity.start(activity, item);
			}
		}
	}

	/**
	 * 同步cookie
	 */
	public static void syncCookies(Context context, boolean isSycAccessToken) {
		try {
			// createInstance must run before setCookie calls CookieSyncManager.getInstance(),
			// which throws if no instance has been created.
			CookieSyncManager.createInstance(context);
			CookieManager cm = CookieManager.getInstance();

			cm.setAcceptCookie(true);

			// If the web host already has any cookie, the whole WebView cookie store is cleared,
			// not just that host's cookies, before the new ones are written.
			if (cm.getCookie("http://web.example") != null) {
				cm.removeAllCookie();
				CookieSyncManager.getInstance().sync();
			}

			// After such a clear, a call with false leaves no token cookie at all.
			if (isSycAccessToken) {
			    setCookie(cm, String.format("coplay_utoken=%s", LoginHelper.getValue(context, "user_token")));
			}

			setCookie(cm, String.format("coplay_version=%s", PackageUtils.getVersionName(context, context.getPackageName())));

			setCookie(cm, String.format("coplay_cid=%s", CameraUtils.getDeviceId(context)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Whether target is on pageUrl's host, where the page's bridge may follow it; a url without a
	 * host (tel:, mailto:) or a missing page is not.
	 */
	public static boolean isSameHost(String pageUrl, String target) {
		// Hosts are compared ignoring case, so two hosts that differ only in letter case match. A
		// subdomain does not match its parent. A null host on either side gives false.
		String host = pageUrl == null ? null : Uri.parse(pageUrl).getHost();
		return host != null && host.equalsIgnoreCase(Uri.parse(target).getHost());
	}

	private static void setCookie(CookieManager mgr, String s) {
		// The cookie is keyed by the bare host and carries an explicit domain attribute set to the
		// URL-encoded host. Sync runs after each cookie.
		String webHost = URI.create("http://web.example").getHost();
		mgr.setCookie(webHost, s + String.format(";domain=%s", URLEncoder.encode(webHost)));
		CookieSyncManager.getInstance().sync();
	}
}
