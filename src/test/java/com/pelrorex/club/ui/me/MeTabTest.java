/*
 * Tests the Me tab of MainActivity in both login states and the screens its rows open; each tap is
 * checked only by the intent it starts, read back from the Robolectric shadow. Login state lives
 * in LoginHelper storage: LocalBackend.logIn saves a session, saveValue edits one field, and
 * logout clears it. After each change the test pauses and resumes the controller so the tab shows
 * it. The other tests follow a news item collected on its page into MyCollectionActivity, and
 * check the settings screen's push switch (stored as msg_notify and mirrored to PushAgent) and its
 * Glide image cache.
 */
package com.pelrorex.club.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelrorex.club.common.utils.PrefUtil;
import com.pelrorex.club.test.LocalBackend;
import com.pelrorex.club.test.Screens;
import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.activity.MainActivity;
import com.pelrorex.club.ui.activity.MyCollectionActivity;
import com.pelrorex.club.ui.activity.MyMessageActivity;
import com.pelrorex.club.ui.activity.MyTopicActivity;
import com.pelrorex.club.ui.activity.SettingActivity;
import com.pelrorex.club.ui.activity.WebNewsActivity;
import com.pelrorex.club.ui.bean.NewsItem;
import com.pelrorex.club.ui.home.ItemParser;
import com.pelrorex.club.ui.login.LoginActivity;
import com.pelrorex.club.ui.login.ModifyDataActivity;
import com.pelrorex.club.ui.login.utils.LoginHelper;
import com.umeng.message.PushAgent;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static com.pelrorex.club.test.PlayerEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Me tab logged out and in, my collections, settings (push switch, image cache).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeTabTest {

    @BeforeClass
    public static void backend() throws Exception {
        LocalBackend.start();
    }

    /** MainActivity on its fifth tab, Me. */
    private static MainActivity meTab(ActivityController<MainActivity> controller) {
        // The controller is passed in so that the login test can pause and resume this same
        // activity later.
        MainActivity main = controller.setup().get();
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.main_tabs);
        // Checks the fifth tab's label before tapping it, so a change in tab order fails here and
        // not on a later missing view.
        assertEquals(main.getString(R.string.tab_me), ((TextView) tabs.getChildAt(4)).getText().toString());
        tabs.getChildAt(4).performClick();
        return main;
    }

    /** Taps a view and returns the screen it opened. */
    private static Intent tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // getNextStartedActivity takes the oldest intent from the shadow's queue, so each tap is
        // paired with the intent it produced; if nothing was started it returns null and the
        // caller fails on getComponent.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void meTabFollowsLoginAndOpensEachRow() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        MainActivity main = meTab(controller);
        assertTrue(main.findViewById(R.id.unlogin_user_layout).isShown());
        assertFalse(main.findViewById(R.id.login_user_layout).isShown());
        Screens.save(main, "me-logged-out");
        assertOpens(LoginActivity.class, tap(main, R.id.iv_phone_login));
        // The platform icons are told apart only by the platform extra on the intent they start.
        assertEquals("QQ", tap(main, R.id.iv_qq_login).getStringExtra("platform"));
        assertEquals("SinaWeibo", tap(main, R.id.iv_sina_login).getStringExtra("platform"));
        assertEquals("Wechat", tap(main, R.id.iv_wechat_login).getStringExtra("platform"));
        // Logged out, the topics, notification and feedback rows all lead to the login screen,
        // while collections and settings open directly.
        for (int row : new int[]{R.id.rl_my_topics, R.id.rl_my_notification, R.id.feedback_entrance}) {
            assertOpens(LoginActivity.class, tap(main, row));
        }
        assertOpens(MyCollectionActivity.class, tap(main, R.id.rl_collect));
        assertOpens(SettingActivity.class, tap(main, R.id.rl_setting));

        // Back from a login through the stand-in server: the user's header and screens.
        LocalBackend.logIn(main);
        // Pausing and resuming makes the tab show the stored session: the logged-in layout, the
        // user name and the male icon.
        controller.pause().resume();
        assertTrue(main.findViewById(R.id.login_user_layout).isShown());
        assertFalse(main.findViewById(R.id.unlogin_user_layout).isShown());
        assertEquals("ClubFan8000", ((TextView) main.findViewById(R.id.tv_user_name)).getText().toString());
        ImageView sex = (ImageView) main.findViewById(R.id.iv_user_sex);
        // getCreatedFromResId tells which drawable resource the ImageView was given.
        assertEquals(R.drawable.icon_male, shadowOf(sex.getDrawable()).getCreatedFromResId());
        Screens.save(main, "me-logged-in");
        assertOpens(MyTopicActivity.class, tap(main, R.id.rl_my_topics));
        assertOpens(MyMessageActivity.class, tap(main, R.id.rl_my_notification));
        assertOpens(ModifyDataActivity.class, tap(main, R.id.feedback_entrance));

        // Another user without a sex drops the icon; a logout brings back the login entries.
        LoginHelper.saveValue(main, "user_sex", "unknown");
        controller.pause().resume();
        assertNull(sex.getDrawable());
        LoginHelper.logout(main);
        controller.pause().resume();
        assertTrue(main.findViewById(R.id.unlogin_user_layout).isShown());
    }

    @Test
    public void newsCollectedOnItsPageIsListedAndOpens() throws Exception {
        MainActivity main = meTab(Robolectric.buildActivity(MainActivity.class));
        // The NewsItem is parsed from a JSON news object and then handed to WebNewsActivity.start.
        NewsItem news = ItemParser.parseNews(new JSONObject("{\"type\":\"news\",\"id\":201,\"title\":\"Derby preview\","
                + "\"image\":\"https://img.club.example/news/201.jpg\"}"));
        WebNewsActivity.start(main, news);
        Activity page = Robolectric.buildActivity(WebNewsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The collect icon on the article page saves the item; the page is finished before the
        // collection list is opened.
        page.findViewById(R.id.iv_collection).performClick();
        page.finish();

        Activity list = Robolectric.buildActivity(MyCollectionActivity.class, tap(main, R.id.rl_collect)).setup().get();
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.collection_list);
        assertEquals(1, rows.getAdapter().getItemCount());
        View row = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Derby preview", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        Screens.save(list, "my-collections");
        row.performClick();
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertOpens(WebNewsActivity.class, opened);
        // The row reopens the article with the same NewsItem as the serializable news_item extra,
        // id 201.
        assertEquals(201, ((NewsItem) opened.getSerializableExtra("news_item")).getId());
    }

    @Test
    public void pushSwitchPersistsAndImageCacheClears() throws Exception {
        MainActivity main = meTab(Robolectric.buildActivity(MainActivity.class));
        // A 3072-byte file is written into Glide's photo cache directory so the cache holds a
        // known file to remove.
        File cached = new File(Glide.getPhotoCacheDir(main), "cached.0");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[3072]);
        }
        Intent intent = tap(main, R.id.rl_setting);
        Activity setting = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        CheckBox push = (CheckBox) setting.findViewById(R.id.setting_push_switch);
        TextView size = (TextView) setting.findViewById(R.id.setting_cache_size);
        assertTrue(push.isChecked());
        // The feed's images are in the cache too.
        assertTrue(size.getText().toString(), size.getText().toString().matches("\\d+\\.\\d\\d[KM]B"));
        Screens.save(setting, "settings");

        // Turning the switch off must store msg_notify false and disable PushAgent; the default
        // passed is true, so only a stored false passes.
        push.performClick();
        assertFalse(PrefUtil.getBoolean(main, "msg_notify", true));
        assertFalse(PushAgent.getInstance(main).isEnabled());
        // A second SettingActivity built from the same intent reads the stored value, so the
        // unchecked state must survive reopening.
        Activity again = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        CheckBox push2 = (CheckBox) again.findViewById(R.id.setting_push_switch);
        assertFalse(push2.isChecked());
        push2.performClick();
        // The default here is false, so only a stored true passes.
        assertTrue(PrefUtil.getBoolean(main, "msg_notify", false));
        assertTrue(PushAgent.getInstance(main).isEnabled());

        setting.findViewById(R.id.setting_clear_cache).performClick();
        // The cleared size appears as "0K", a different format from the one above; once the text
        // changes, the file must be gone.
        waitFor("cache cleared", () -> "0K".equals(size.getText().toString()));
        assertFalse(cached.exists());
    }

}
