/*
 * Tests a web page inside WebActivity, the JavaScript bridge the page uses, the feedback screen
 * and the prompt before HD images on a mobile network. Bridge methods are called straight on the
 * fragment from the test thread. Their work is posted to the main looper, so each call is followed
 * by idle() before its effect is checked. Opened screens are read one by one from the Intents the
 * application records. The network type must be set before the page opens, and all tests share one
 * StubServer.
 */
package com.pelrorex.club.ui.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.pelrorex.club.common.utils.PrefUtil;
import com.pelrorex.club.test.LocalBackend;
import com.pelrorex.club.test.Screens;
import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.activity.FeedBackActivity;
import com.pelrorex.club.ui.activity.ImageViewerActivity;
import com.pelrorex.club.ui.activity.WebActivity;
import com.pelrorex.club.ui.activity.WebNewsActivity;
import com.pelrorex.club.ui.bean.WebViewItem;
import com.pelrorex.club.ui.dialog.TipsDialog;
import com.pelrorex.club.ui.fragment.WebCommonFragment;
import com.pelrorex.club.ui.login.LoginActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;
import java.util.Map;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.tencent.qq.QQ;
import club.server.StubServer;

/**
 * A web page in WebActivity and its `webplay` bridge, called the way the page's JS calls it
 * (on the bridge thread, the work posted to the main thread); the feedback screen: feedback kept by the
 * server; the non-Wi-Fi HD prompt (TipsDialog).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebPageTest {

    /**
     * Used both as the loaded URL and as the share URL; links on its host web.example stay inside
     * the WebView.
     */
    private static final String PAGE = "http://web.example/app/match/7.html";
    /**
     * Started once for the class, so feedback counts go on across tests; feedbackIsSentAndKept
     * counts relative to the number before it.
     */
    private static StubServer server;

    @BeforeClass
    public static void backend() throws Exception {
        server = LocalBackend.start();
    }

    private static void idle() {
        // Runs everything queued on the main looper. Without it, work posted by a bridge call
        // would not have happened yet when it is checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent nextStarted() {
        // Removes the Intent it returns and gives null when none is left, so each call checks the
        // next started screen and a repeat finds nothing new.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes the given type the connected active network. TYPE_WIFI lets images open directly;
        // TYPE_MOBILE brings up the HD prompt.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static WebCommonFragment open(String name) throws Exception {
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                WebActivity.class).putExtra("webview_item", new WebViewItem(PAGE, "Match 7"))).setup().get();
        // Lets the fragment's posted setup and page load run before the screenshot and the
        // fragment lookup.
        idle();
        if (name != null) {
            Screens.save(activity, name);
        }
        // The fragment is found by the container id web_content.
        return (WebCommonFragment) activity.getSupportFragmentManager().findFragmentById(R.id.web_content);
    }

    @Test
    public void pageLoadsAndBridgeOpensScreens() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        WebCommonFragment page = open("web-page");
        WebView webView = (WebView) page.getView().findViewById(R.id.common_webview);
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
        // assertSame shows that the fragment object itself is registered as the interface named
        // webplay.
        assertSame(page, shadowOf(webView).getJavascriptInterface("webplay"));
        assertTrue(CookieManager.getInstance().getCookie("http://web.example").contains("coplay_version="));

        // A link to another site opens in the browser, away from the bridge; one on the page's host stays.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://elsewhere.example/promo");
        // Leaving for another host is posted, so the main looper is idled before the ACTION_VIEW
        // Intent can be read.
        idle();
        assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://web.example/app/match/8.html");
        // A link on the same host is loaded into the WebView itself, and no Intent is started.
        assertEquals("http://web.example/app/match/8.html", shadowOf(webView).getLastLoadedUrl());

        // A type of "news" in this JSON opens WebNewsActivity.
        page.jumpTo("{\"type\":\"news\",\"data\":{\"id\":31,\"type\":\"news\",\"title\":\"Derby\"}}");
        idle();
        assertEquals(WebNewsActivity.class.getName(), nextStarted().getComponent().getClassName());

        page.login();
        idle();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        // The list is one comma-separated string; showImageList opens the viewer at the URL's
        // index in it. b.jpg is second, so seq is 1.
        page.loadImageList("http://img.example/a.jpg,http://img.example/b.jpg");
        page.showImageList("http://img.example/b.jpg");
        idle();
        Intent viewer = nextStarted();
        assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, viewer.getIntExtra("seq", -1));

        // The shares list lives across tests, so the count before this share gives the index where
        // the new one lands.
        int shares = OnekeyShare.shares().size();
        page.share("{\"title\":\"Derby day\",\"content\":\"Read it\",\"images\":\"\",\"url\":\"" + PAGE + "\"}");
        idle();
        // In the share dialog, the QQ friends button records a share to QQ with the title taken
        // from the JSON.
        ShadowDialog.getLatestDialog().findViewById(R.id.qq_friends_btn).performClick();
        idle();
        List<OnekeyShare.Shared> all = OnekeyShare.shares();
        assertEquals(shares + 1, all.size());
        assertEquals(QQ.NAME, all.get(shares).platform);
        assertEquals("Derby day", all.get(shares).title);

        page.startFeed();
        idle();
        assertEquals(FeedBackActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void feedbackIsSentAndKept() throws Exception {
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        int before = server.feedbacks().size();
        // An empty field sends nothing. The count below grows by exactly one, which shows that
        // this first click added no entry.
        activity.findViewById(R.id.feedback_send).performClick();   // nothing typed: nothing sent
        ((EditText) activity.findViewById(R.id.feedback_content)).setText("Please add live tables");
        Screens.save(activity, "feedback");
        activity.findViewById(R.id.feedback_send).performClick();
        // The reply arrives asynchronously. The loop checks up to 100 times, 50 ms apart (about 5
        // s), and idles the main looper each round so the posted finish can run.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(activity.isFinishing());
        List<Map<String, String>> kept = server.feedbacks();
        assertEquals(before + 1, kept.size());
        // The new entry is at index before, with the typed text under "content".
        assertEquals("Please add live tables", kept.get(before).get("content"));
    }

    @Test
    public void nonWifiHdPromptAsksOnceAndKeepsTheChoice() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        WebCommonFragment page = open(null);
        // Before any list is loaded, showing an image does nothing, and no viewer opens.
        page.showImageList("http://img.example/b.jpg");   // before the page sent its list
        idle();
        assertNull(nextStarted());

        page.loadImageList("http://img.example/a.jpg,http://img.example/b.jpg");
        page.showImageList("http://img.example/b.jpg");
        idle();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt instanceof TipsDialog && prompt.isShowing());
        // Cancel closes the prompt, opens no viewer and leaves ALLOW_NON_WIFI_HD reading false, so
        // the next image asks again.
        prompt.findViewById(R.id.tips_dialog_leftLayout).performClick();   // cancel
        assertFalse(prompt.isShowing());
        assertNull(nextStarted());
        assertFalse(PrefUtil.getBoolean(RuntimeEnvironment.getApplication(), "ALLOW_NON_WIFI_HD"));

        page.showImageList("http://img.example/b.jpg");
        idle();
        prompt = ShadowDialog.getLatestDialog();
        // Confirm closes the prompt, opens the viewer and stores ALLOW_NON_WIFI_HD as true.
        prompt.findViewById(R.id.tips_dialog_rightLayout).performClick();  // confirm
        assertFalse(prompt.isShowing());
        assertEquals(ImageViewerActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(PrefUtil.getBoolean(RuntimeEnvironment.getApplication(), "ALLOW_NON_WIFI_HD"));

        page.showImageList("http://img.example/a.jpg");   // the choice is kept: no second prompt
        idle();
        // The latest dialog is still the one confirmed above, so no new prompt was made; a.jpg is
        // first in the list, so seq is 0.
        assertSame(prompt, ShadowDialog.getLatestDialog());
        assertEquals(0, nextStarted().getIntExtra("seq", -1));
    }
}
