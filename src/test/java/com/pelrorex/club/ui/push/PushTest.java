/*
 * Follows a push message from receipt to the page it opens. A broadcast carries the push service's
 * message JSON, which becomes a notification; its tap intent runs through LogoActivity and
 * MainActivity to WebNewsActivity with the pushed item. The main test runs its steps in order
 * within one method: the notification count accumulates, and msg_notify is switched off and back
 * on midway. payloadRules calls PushHelper.parsePushData directly to check how payload fields map
 * onto PushData and which payloads give null.
 */
package com.pelrorex.club.ui.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.pelrorex.club.common.bean.BaseItem;
import com.pelrorex.club.common.utils.PrefUtil;
import com.pelrorex.club.test.LocalBackend;
import com.pelrorex.club.test.PlayerEnv;
import com.pelrorex.club.ui.activity.LogoActivity;
import com.pelrorex.club.ui.activity.MainActivity;
import com.pelrorex.club.ui.activity.WebNewsActivity;
import com.pelrorex.club.ui.bean.PushData;
import com.umeng.message.PushAgent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;

/**
 * A push message reaches the app through the push service (the Umeng stand-in), becomes a
 * notification, and its tap opens the app at the pushed item.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private Application app;
    /**
     * Shadow of the app's NotificationManager, whose list of posted notifications the test counts.
     */
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        // Started before every test here, not once per class. The cover URL below is built to
        // point at this backend.
        LocalBackend.start();
        app = RuntimeEnvironment.getApplication();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** The push service's message JSON around the app's own payload. */
    private static String message(JSONObject custom) throws Exception {
        // Nests the app payload as a string, not as an object, under body.custom, e.g.
        // {"msg_id":"m1","display_type":"custom","body":{"custom":"{\"title\":\"Off\",...}"}}.
        return new JSONObject().put("msg_id", "m1").put("display_type", "custom")
                .put("body", new JSONObject().put("custom", custom.toString())).toString();
    }

    private static Intent tapIntent(Notification n) {
        // The intent saved in the notification's PendingIntent, which is what a tap would start.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    private void broadcast(String body) {
        // Sends the push action with the message in the "body" extra. It then idles the main
        // looper so the receiver has run before the next check.
        app.sendBroadcast(new Intent("com.baofeng.leopard.PUSH").putExtra("body", body));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** One method: the notifier keeps the first NotificationManager it gets for the process. */
    @Test
    public void messageWithItemOpensItsPage() throws Exception {
        // The app's start registered push (msg_notify is on by default) and kept the device token.
        PushAgent agent = PushAgent.getInstance(app);
        // Registration happens during app start. So before any message arrives there must be a
        // registration id, and the same value stored under umeng_token in default prefs.
        assertNotNull(agent.getRegistrationId());
        assertEquals(agent.getRegistrationId(),
                PreferenceManager.getDefaultSharedPreferences(app).getString("umeng_token", null));

        // A message that is not JSON, and any message while notifications are off, show nothing.
        broadcast("not json");
        // Notifications are off only for the next broadcast. That it and the non-JSON one posted
        // nothing is checked later by the count being exactly 1.
        PrefUtil.putBoolean(app, "msg_notify", false);
        broadcast(message(new JSONObject().put("title", "Off").put("push_id", "p0")));
        PrefUtil.putBoolean(app, "msg_notify", true);

        // A news payload whose data holds the item. The cover URL comes from the club.server
        // system property, so it resolves to the local backend.
        JSONObject custom = new JSONObject().put("type", "news").put("title", "Derby tonight").put("push_id", "p1")
                .put("desc", "Both sides at full strength")
                .put("cover", System.getProperty("club.server") + "/feed/image?id=201")
                .put("data", new JSONObject().put("id", 201).put("title", "Derby preview"));
        // deliver records a start of MyPushIntentService. Robolectric does not run started
        // services, so the test builds the service from that intent and runs one start command
        // itself.
        assertNotNull(PushAgent.deliver(app, message(custom)));
        Robolectric.buildService(MyPushIntentService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
        // Exactly one notification: the non-JSON message and the one sent while notifications were
        // off posted none.
        PlayerEnv.waitFor("notification", () -> notifications.size() == 1);

        Notification n = notifications.getAllNotifications().get(0);
        // On Android O and later a notification on a channel that does not exist is not shown, so
        // the channel must have been created.
        assertNotNull("posted on a channel that exists", ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel(n.getChannelId()));
        // A payload with a cover gets a custom contentView.
        assertNotNull("cover layout", n.contentView);
        Intent tap = tapIntent(n);
        // Taps always enter through LogoActivity. The style extra is "2" for a message carrying an
        // item and "3" for a title-only one, as the later assert shows.
        assertEquals(LogoActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("2", tap.getStringExtra("style"));

        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class, tap).setup().get();
        // LogoActivity moves on after a delay, so the looper is advanced two seconds before the
        // next started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent main = shadowOf(logo).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // MainActivity starts WebNewsActivity from the tap extras. The item's title comes from
        // data ("Derby preview"), not from the message title ("Derby tonight").
        Intent page = shadowOf(mainActivity).getNextStartedActivity();
        assertEquals(WebNewsActivity.class.getName(), page.getComponent().getClassName());
        BaseItem item = (BaseItem) page.getSerializableExtra("news_item");
        assertEquals(201, item.getId());
        assertEquals("news", item.getType());
        assertEquals("Derby preview", item.getTitle());

        // A title-only message (no item) shows with the default layout and opens the app only.
        broadcast(message(new JSONObject().put("title", "Kick-off at 8").put("push_id", "p2")));
        PlayerEnv.waitFor("title-only notification", () -> notifications.size() == 2);
        // The new notification is picked by identity against the first, so the order of the list
        // does not matter.
        for (Notification shown : notifications.getAllNotifications()) {
            if (shown != n) {
                tap = tapIntent(shown);
                assertNotNull("the app's icon beside the text", shown.getLargeIcon());
            }
        }
        assertEquals("3", tap.getStringExtra("style"));
        assertEquals("Kick-off at 8", ((PushData) tap.getSerializableExtra("data")).getTitle());
        MainActivity plain = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtras(tap.getExtras())).setup().get();
        // With style "3" and no item, MainActivity starts nothing further.
        assertNull(shadowOf(plain).getNextStartedActivity());
    }

    @Test
    public void payloadRules() {
        // Field mapping: push_id goes to task_id, desc to brief, cover to icon, and data becomes
        // the nested item with its own id and url.
        PushData full = PushHelper.parsePushData("{\"type\":\"video\",\"title\":\"T\",\"push_id\":\"9\",\"desc\":\"D\","
                + "\"cover\":\"c\",\"data\":{\"id\":7,\"url\":\"u\",\"title\":\"t\",\"image\":\"i\"}}");
        assertEquals("9", full.getTask_id());
        assertEquals("D", full.getBrief());
        assertEquals("c", full.getIcon());
        assertEquals(7, full.getData().getId());
        assertEquals("u", full.getData().getUrl());
        // data is optional. A payload with neither title nor desc, or text that is not JSON, gives
        // null rather than throwing.
        assertNull(PushHelper.parsePushData("{\"title\":\"T\"}").getData());
        assertNull("neither title nor desc", PushHelper.parsePushData("{\"push_id\":\"1\",\"data\":{\"id\":1}}"));
        assertNull("not JSON", PushHelper.parsePushData("hello"));
    }
}
