/*
 * Drives the app under Robolectric against the local backend and checks the post page end to end,
 * from the home feed through comments, deletion, reporting, a ban and logout. Each step acts on
 * real views and then waits with waitFor until the fragment's items list shows the result, since
 * network replies arrive later. In that list, index 0 is the post's header and comments follow,
 * newest first. Calls made with raw HTTP reuse the logged-in user's token to check what the server
 * allows, outside the UI.
 */
package com.pelrorex.club.ui.topic;

import static com.pelrorex.club.test.PlayerEnv.run;
import static com.pelrorex.club.test.PlayerEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pelrorex.club.common.base.ListAdapter;
import com.pelrorex.club.common.holder.HolderItem;
import com.pelrorex.club.common.net.HttpClient;
import com.pelrorex.club.test.LocalBackend;
import com.pelrorex.club.test.Screens;
import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.activity.MainActivity;
import com.pelrorex.club.ui.bean.GraphicPost;
import com.pelrorex.club.ui.dialog.TipsDialogForTopic;
import com.pelrorex.club.ui.login.LoginActivity;
import com.pelrorex.club.ui.login.utils.LoginHelper;
import com.pelrorex.club.ui.topic.activity.TopicCommentsActivity;
import com.pelrorex.club.ui.topic.bean.PostCommentItem;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The home feed's post row opens the post page; its comments page to the end; the user
 * comments, replies, deletes an own comment and the own post; reports another's post, is refused
 * there as banned, and is sent to login when logged out. The server deletes only one's own.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class PostPageTest {

    /**
     * Logs in through the backend and returns the token the app stored under "user_token", so raw
     * calls made later act as the same user.
     */
    private static String logIn(Activity activity) throws Exception {
        LocalBackend.logIn(activity);
        return LoginHelper.getValue(activity, "user_token");
    }

    /**
     * Sends a GET when post is null and a POST with that body otherwise, and returns the whole
     * response body as text. It blocks until the reply has been read.
     */
    private static String call(String url, RequestBody post) throws Exception {
        Request.Builder request = new Request.Builder().url(url);
        return HttpClient.getClient().newCall((post == null ? request : request.post(post)).build()).execute().body().string();
    }

    /**
     * Reads form as name/value pairs, so ("id", "5101") becomes id=5101. An odd count throws
     * ArrayIndexOutOfBoundsException on the missing value. If the JSON reply has no errno member,
     * get returns null and getAsInt throws.
     */
    private static int errno(String url, String... form) throws Exception {
        FormBody.Builder body = new FormBody.Builder();
        for (int i = 0; i < form.length; i += 2) {
            body.add(form[i], form[i + 1]);
        }
        return new Gson().fromJson(call(url, body.build()), JsonObject.class).get("errno").getAsInt();
    }

    /**
     * The fragment is found by the tag "TopicCommentsActivity". The cast fails if the page is any
     * other activity.
     */
    private static TopicCommentsFragment fragment(Activity page) {
        return (TopicCommentsFragment) ((TopicCommentsActivity) page).getSupportFragmentManager().findFragmentByTag("TopicCommentsActivity");
    }

    /**
     * The list only has holders for rows it has laid out, so it scrolls to the row before looking
     * it up. A row that is still not bound gives null here, and reading itemView then throws.
     */
    private static View row(Activity page, int position) throws Exception {
        RecyclerView list = page.findViewById(R.id.recycler_view);
        list.scrollToPosition(position);
        run(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The user scrolls the comments from the top to the last one, which asks for the next page. */
    private static void scrollToEnd(Activity page) throws Exception {
        RecyclerView list = page.findViewById(R.id.recycler_view);
        // Going back to the top first means every call makes a real scroll to the end, even when
        // the list already sits there, so each call can ask for another page.
        list.scrollToPosition(0);
        run(100);
        // The last adapter position is itemCount - 1: with 21 items this scrolls to index 20.
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        run(1500);
    }

    /**
     * Only types the text and taps send; callers wait for the outcome themselves.
     */
    private static void send(Activity page, String text) {
        ((EditText) page.findViewById(R.id.input_send_edittext)).setText(text);
        page.findViewById(R.id.tv_comment_send).performClick();
    }

    @Test
    public void postPageFromTheHomeFeed() throws Exception {
        LocalBackend.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String token = logIn(main);
        RecyclerView hot = main.findViewById(R.id.home_vp).findViewById(R.id.common_list);
        // The adapter is set and filled asynchronously, so both the null check and the count are
        // needed before the rows are read.
        waitFor("feed", () -> hot.getAdapter() != null && hot.getAdapter().getItemCount() > 0);
        ListAdapter<HolderItem> rows = (ListAdapter<HolderItem>) hot.getAdapter();
        int at = 0;
        // Skips rows whose data is not a GraphicPost. If the feed has none, at keeps growing past
        // the last row.
        while (!(rows.getItem(at).getData() instanceof GraphicPost)) {
            at++;
        }
        hot.scrollToPosition(at);
        run(100);
        hot.findViewHolderForAdapterPosition(at).itemView.performClick();
        // The click only records the Intent on main's shadow. The test then builds the activity
        // from it, so the page gets exactly the extras the feed row sent.
        Intent open = shadowOf(main).getNextStartedActivity();
        // The default 0 makes a missing postId fail the check instead of throwing.
        assertEquals(1002L, open.getLongExtra("postId", 0));

        Activity page = Robolectric.buildActivity(TopicCommentsActivity.class, open).setup().get();
        TopicCommentsFragment post = fragment(page);
        // 21 is the header plus a first page of 20 comments; the second page adds 2 more, for 23.
        waitFor("header and first page", () -> post.items.size() == 21);
        Screens.save(page, "post-page");
        scrollToEnd(page);
        waitFor("second page", () -> post.items.size() == 23);
        // With every page loaded, scrolling to the end again asks once more, and the server has
        // nothing left. The check reads only the latest toast, so nothing may toast after the
        // no-more-data message.
        scrollToEnd(page);
        scrollToEnd(page);
        assertEquals(page.getString(R.string.no_more_data), ShadowToast.getTextOfLatestToast());

        send(page, "See you at the gate");
        // A new comment is placed at index 1, just under the header, not at the end of the list.
        waitFor("comment listed first", () -> "See you at the gate".equals(((PostCommentItem) post.items.get(1)).getContent()));
        // After the new comment took index 1, index 2 holds the first comment that was loaded,
        // which belongs to another user.
        row(page, 2).findViewById(R.id.tv_reply).performClick();   // another user's comment: reply to them
        // The name is read before sending, because the reply will push this comment down to index
        // 3.
        String to = ((PostCommentItem) post.items.get(2)).getOwner_name();
        send(page, "Count me in");
        waitFor("reply listed first", () -> "Count me in".equals(((PostCommentItem) post.items.get(1)).getContent()));
        // The row shows the formatted replay_to prefix directly followed by the text, with no
        // separator added.
        assertEquals(page.getString(R.string.replay_to, to) + "Count me in",
                ((TextView) row(page, 1).findViewById(R.id.tv_content)).getText().toString());

        row(page, 1).findViewById(R.id.tv_del).performClick();
        // The delete confirmation is the latest dialog; its tv_operation confirms. Once the reply
        // is gone, the first comment sent is back at index 1.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_operation).performClick();
        waitFor("own reply deleted", () -> "See you at the gate".equals(((PostCommentItem) post.items.get(1)).getContent()));

        // The own post: delete, confirm, the page closes and the post is gone.
        row(page, 0).findViewById(R.id.tv_delete_or_report).performClick();
        // In the tips dialog, the right button confirms the delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.tips_dialog_rightLayout).performClick();
        // The page finishes only after the delete succeeds, so isFinishing marks completion.
        waitFor("post deleted", page::isFinishing);
        // The deleted post now answers 10001, the same errno the server gives for the refused
        // deletions below.
        assertEquals(10001, new Gson().fromJson(call("https://api.club.example/lboard/post/detail?id=1002", null),
                JsonObject.class).get("errno").getAsInt());

        // Another's post: no delete for it or its comments, and the server refuses them.
        assertEquals(10001, errno("https://api.forum.example/lboard/comment/delete", "id", "5101", "user_id", "2001", "token", token));
        // Post 3003 belongs to another user, so deleting it with this token is refused.
        assertEquals(10001, errno("https://api.club.example/lboard/post/delete", "id", "3003", "token", token));
        TopicCommentsActivity.start(main, 3003, false);
        // start() only records the Intent on main, so the page is built from that recorded Intent.
        Activity other = Robolectric.buildActivity(TopicCommentsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // 2 is the header plus this post's single comment.
        waitFor("other post", () -> fragment(other).items.size() == 2);
        // Comments by others have their delete control hidden, not just disabled.
        assertEquals(View.GONE, row(other, 1).findViewById(R.id.tv_del).getVisibility());
        TextView report = row(other, 0).findViewById(R.id.tv_delete_or_report);
        // On another user's post, the header's delete button turns into report.
        assertEquals(other.getString(R.string.text_report), report.getText().toString());
        report.performClick();
        waitFor("reported", () -> other.getString(R.string.report_post_succ).equals(ShadowToast.getTextOfLatestToast()));
        send(other, "Two for me");
        // The backend refuses this user on this post, and the page answers with a
        // TipsDialogForTopic instead of listing the comment.
        waitFor("banned", () -> ShadowDialog.getLatestDialog() instanceof TipsDialogForTopic);
        LoginHelper.logout(other);
        send(other, "Two for me");
        // The check runs right after the click with no wait, so a logged-out send starts login at
        // once, without a server call.
        assertEquals(LoginActivity.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
    }
}
