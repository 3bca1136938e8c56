/*
 * Tests MyMessageActivity and MyTopicActivity for the seeded user, logged in through LocalBackend.
 * The Choreographer is paused when the messages screen opens. frames() then advances the main
 * looper 10 ms at a time and draws the list into a bitmap each step, so drawing and animations
 * move one step per call. swipe() feeds a synthetic touch drag to the list. Results are checked on
 * screen and against the user's full inbox, read from the server through the app's HttpClient.
 */
package com.pelrorex.club.ui.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.pelrorex.club.common.net.HttpClient;
import com.pelrorex.club.test.LocalBackend;
import com.pelrorex.club.test.Screens;
import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.activity.MyMessageActivity;
import com.pelrorex.club.ui.activity.MyTopicActivity;
import com.pelrorex.club.ui.login.utils.LoginHelper;
import com.pelrorex.club.ui.topic.activity.TopicCommentsActivity;
import com.pelrorex.club.ui.view.MsgItemView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import okhttp3.Request;

import static com.pelrorex.club.test.PlayerEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My messages (list, load more, swipe delete, the half-screen threshold, a failed first load)
 * and my posts, for the seeded user.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyMessagesAndPostsTest {

    @BeforeClass
    public static void backend() throws Exception {
        LocalBackend.start();
    }

    /** Logs in as the seeded user and stores the session as the login screen does. */
    private static Activity loggedIn() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        LocalBackend.logIn(from);
        return from;
    }

    /** Opens the messages screen; its frames are then drawn one by one (frames()), as a device draws them. */
    private static Activity messages(Activity from) {
        // With the choreographer paused, drawing happens when frame() advances the clock and draws
        // the list, so each test controls its frames.
        ShadowChoreographer.setPaused(true);
        MyMessageActivity.start(from);
        return Robolectric.buildActivity(MyMessageActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** The server's answer for the user's inbox (all of it). */
    private static String serverInbox(Activity a) throws Exception {
        // Asks for up to 100 entries with the stored user id and token, so a deleted message can
        // be searched for by its id in the raw JSON.
        String url = "https://club.example/lboard/broadcast/list?limit=100&id=" + LoginHelper.getValue(a, "user_id")
                + "&token=" + LoginHelper.getValue(a, "user_token");
        return HttpClient.getClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
    }

    private static int count(RecyclerView list) {
        return list.getAdapter().getItemCount();
    }

    private static long firstId(RecyclerView list) {
        // The first child is cast to MsgItemView, so this relies on the list's rows being those
        // views.
        return ((MsgItemView) list.getChildAt(0)).getItem().getId();
    }

    /** Runs the app's clock, drawing the list each frame (the swipe and its icons are drawn in onChildDraw). */
    private static void frames(RecyclerView list, String what, BooleanSupplier done) throws InterruptedException {
        // At most 300 frames, which is 3 s of app clock, plus a 5 ms sleep for each.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            frame(list);
        }
        assertTrue(what, done.getAsBoolean());
    }

    private static void frame(RecyclerView list) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        // Drawing is skipped until the list has a size, because a bitmap needs a positive width
        // and height.
        if (list.getWidth() > 0) list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));
        Thread.sleep(5);
    }

    /** Drags the first row left by fraction of the list's width and lets go; returns the row's largest x offset after. */
    private static float swipe(RecyclerView list, float fraction) throws InterruptedException {
        View row = list.getChildAt(0);
        // The drag starts 5.5 px inside the right edge at the row's vertical middle; on a 480 px
        // list with fraction 0.7 it ends at 474.5 - 336 = 138.5.
        float y = row.getTop() + row.getHeight() / 2f, x0 = list.getWidth() - 5.5f, x = x0;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        while (x > x0 - fraction * list.getWidth()) {
            // Moves in 7.3 px steps clamped to the target, drawing a frame after each, and the
            // last step lands exactly on the target, which ends the loop.
            x = Math.max(x - 7.3f, x0 - fraction * list.getWidth());
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
            frame(list);
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // After release, the largest translation over 60 frames is tracked; a row that leaves to
        // the left stays at or below 0, and any swing back to the right raises it.
        float[] right = {row.getTranslationX()};
        int[] n = {0};
        frames(list, "release", () -> {
            right[0] = Math.max(right[0], row.getTranslationX());
            return ++n[0] > 60;
        });
        return right[0];
    }

    @Test
    public void messagesListLoadMoreAndSwipeDelete() throws Exception {
        Activity page = messages(loggedIn());
        RecyclerView list = page.findViewById(R.id.common_list);
        // 20 is one page; after load more, the second page brings the total to at least 24.
        frames(list, "first page", () -> count(list) == 20 && list.getChildCount() > 0);
        ((SmartRefreshLayout) page.findViewById(R.id.common_refresh_layout)).autoLoadMore();
        frames(list, "second page", () -> count(list) >= 24);
        list.scrollToPosition(0);
        // Scrolls back so that child 0 is adapter position 0 before its id is read.
        frames(list, "back at the top", () -> list.getChildAdapterPosition(list.getChildAt(0)) == 0);

        long id = firstId(list);
        // Past the threshold the delete goes through: the success toast appears, the server no
        // longer lists the id, and the list refills to 20 with a different first row.
        assertTrue("the row leaves to the left", swipe(list, 0.7f) <= 0);
        frames(list, "deleted", () -> page.getString(R.string.msg_delete_succ).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(serverInbox(page).contains("\"id\":" + id + ","));
        frames(list, "first page again", () -> count(list) == 20 && firstId(list) != id);
        Screens.save(page, "my_messages");
    }

    @Test
    public void swipeDeletesOnlyPastHalfTheScreen() throws Exception {
        Activity page = messages(loggedIn());
        RecyclerView list = page.findViewById(R.id.common_list);
        frames(list, "list", () -> count(list) == 20 && list.getChildCount() > 0);
        long id = firstId(list);

        // 0.4 of the width stays under half, so the row returns to 0 and the message stays, both
        // in the list and on the server.
        swipe(list, 0.4f);
        assertEquals(0f, list.getChildAt(0).getTranslationX(), 0f);
        assertEquals(20, count(list));
        assertTrue(serverInbox(page).contains("\"id\":" + id + ","));

        // 0.553 of the width is just past half, so this swipe deletes the same message.
        swipe(list, 0.553f);
        frames(list, "deleted", () -> page.getString(R.string.msg_delete_succ).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(serverInbox(page).contains("\"id\":" + id + ","));
    }

    @Test
    public void failedFirstLoadShowsTheRetryViewNotASpinner() throws Exception {
        Activity from = loggedIn();
        // The token is replaced so the first load fails; the screen must then show the error view
        // with its message and no progress bar.
        LoginHelper.saveValue(from, "user_token", "expired");
        Activity page = messages(from);
        waitFor("error view", () -> page.findViewById(R.id.tv_error_msg) != null && page.findViewById(R.id.pb_load) == null);
    }

    @Test
    public void myPostsListTheUsersPostsAndOpenThePost() throws Exception {
        Activity from = loggedIn();
        MyTopicActivity.start(from);
        Activity page = Robolectric.buildActivity(MyTopicActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        RecyclerView list = page.findViewById(R.id.common_list);
        waitFor("my posts", () -> list.getAdapter() != null && count(list) == 3);
        // The extra idle lets the list lay out its rows before child 0 is read.
        shadowOf(Looper.getMainLooper()).idle();
        TextView first = list.getChildAt(0).findViewById(R.id.tv_content);
        assertEquals("What a match on Sunday, the whole stand was singing!", first.getText().toString());
        Screens.save(page, "my_posts");

        list.getChildAt(0).performClick();
        Intent post = shadowOf(page).getNextStartedActivity();
        assertEquals(TopicCommentsActivity.class.getName(), post.getComponent().getClassName());
        // The post opens by its id, 1002, and showKeyboard must be false; the default passed is
        // true, so only a stored false passes.
        assertEquals(1002L, post.getLongExtra("postId", 0));
        assertFalse(post.getBooleanExtra("showKeyboard", true));
    }
}
