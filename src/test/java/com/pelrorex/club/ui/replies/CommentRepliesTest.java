/*
 * Exercises an item's comment list and a comment's replies page against the local backend. host
 * embeds CommentSinglePageFragment in a bare, logged-in FragmentActivity, and the row helpers skip
 * the list's header and footer views so that indices count adapter rows. The replies tests read
 * bound items from the RecyclerView's on-screen children. They drive likes, deletes and reports
 * through view clicks, EventBus posts and the confirm dialogs. Server state such as reply counts
 * changes within a test, so each test's steps depend on their order.
 */
package com.pelrorex.club.ui.replies;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrorex.club.test.LocalBackend;
import com.pelrorex.club.test.Screens;
import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.dialog.TipsDialogForTopic;
import com.pelrorex.club.ui.fragment.CommentSinglePageFragment;
import com.pelrorex.club.ui.topic.activity.TopicCommentsActivity;
import com.pelrorex.club.ui.topic.bean.PostCommentItem;
import com.pelrorex.club.ui.topic.bean.PostHeaderItem;
import com.pelrorex.club.ui.topic.view.PostCommentHeader;

import io.nlopez.smartadapters.adapters.RecyclerMultiAdapter;
import io.nlopez.smartadapters.views.BindableFrameLayout;

import org.greenrobot.eventbus.EventBus;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.pelrorex.club.test.PlayerEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An item's comment list (CommentSinglePageFragment, which nothing in the app opens: hosted
 * here) loads, pages and posts; a row's reply link opens the comment's replies
 * (TopicCommentsActivity -> CommentsReplyFragment), which reply, like once and delete an own reply.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommentRepliesTest {

    @BeforeClass
    public static void backend() throws Exception {
        LocalBackend.start();
    }

    private static FragmentActivity host(String sourceId) throws Exception {
        // logIn runs before the fragment is added, so the fragment's first request is made as the
        // logged-in user.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LocalBackend.logIn(activity);
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, CommentSinglePageFragment.newInstance(sourceId, "test")).commitNow();
        return activity;
    }

    /** The comment rows of the list (without its pull header and its footer). */
    private static int rows(ListView list) {
        // Removes the header and footer views from the count, e.g. getCount 23 with one header and
        // one footer gives 21 rows.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static View row(ListView list, int i) {
        // Offsets by the header count so that i=0 is the latest-comments row. The view is built
        // fresh from the adapter, detached from the screen.
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Opens the replies page the way the reply link of the comment row does. */
    private static Activity replies(Activity from) {
        // Takes the intent the reply link recorded on the source activity, and fails unless it
        // targets TopicCommentsActivity.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(TopicCommentsActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(TopicCommentsActivity.class, next).setup().get();
    }

    /** The item the list shows in its i-th row on screen. */
    private static Object item(RecyclerView recycler, int i) {
        // Returns null while fewer than i+1 rows are laid out, so waitFor conditions can poll
        // without an index error.
        return recycler.getChildCount() > i ? ((BindableFrameLayout<?>) recycler.getChildAt(i)).getItem() : null;
    }

    private static void send(Activity page, String text) {
        ((EditText) page.findViewById(R.id.input_send_edittext)).setText(text);
        page.findViewById(R.id.tv_comment_send).performClick();
    }

    @Test
    public void commentListLoadsPagesAndPosts() throws Exception {
        FragmentActivity page = host("1004_news_Captain signs a two-year extension");
        ListView list = page.findViewById(R.id.lv_topiclist_match);
        waitFor("first page", () -> rows(list) == 21);   // the latest-comments row, then 20
        // The footer tap loads the next page, which adds two comments: 21 rows become 23.
        page.findViewById(R.id.xlistview_footer_content).performClick();
        waitFor("second page", () -> rows(list) == 23);
        // Index 22 is the last row once both pages are loaded.
        assertEquals("Well deserved, captain! (1)", text(row(list, 22), R.id.tv_comment_content));

        page.findViewById(R.id.input_send_edittext).performClick();
        ((EditText) page.findViewById(R.id.emoji_input_edit)).setText("Legend");
        page.findViewById(R.id.emoji_send_btn).performClick();
        // After the post the list returns to a first page of 21 rows, with the new comment at
        // index 1, just after the latest-comments row.
        waitFor("posted comment listed first", () -> rows(list) == 21 && "Legend".equals(text(row(list, 1), R.id.tv_comment_content)));
        Screens.save(page, "comment_single_page");
    }

    @Test
    public void replyLinkOpensRepliesThatReplyAndLikeOnce() throws Exception {
        FragmentActivity page = host("201_news_Derby preview");
        ListView list = page.findViewById(R.id.lv_topiclist_match);
        // Three rows: the latest-comments row, then the comments.
        waitFor("comments", () -> rows(list) == 3);
        // The first comment shows its first two replies and the link to all three.
        View first = row(list, 1);
        assertEquals("View all 3 replies", text(first, R.id.tv_more_comments));
        first.findViewById(R.id.tv_comment_reply).performClick();

        Activity thread = replies(page);
        RecyclerView recycler = thread.findViewById(R.id.recycler_view);
        RecyclerMultiAdapter adapter = (RecyclerMultiAdapter) recycler.getAdapter();
        // Four items: the comment as header plus its three replies, matching "View all 3 replies".
        waitFor("comment and its replies", () -> adapter.getItemCount() == 4);
        // The adapter count and the laid-out children are awaited separately, because item() only
        // sees children on screen.
        waitFor("rows", () -> recycler.getChildCount() > 1);
        PostHeaderItem header = (PostHeaderItem) item(recycler, 0);
        assertEquals("Can't wait for Sunday!", header.getContent());

        send(thread, "Count me in");
        // The reply goes right after the header, and the header's comment count rises from 3 to 4.
        waitFor("reply listed first", () -> adapter.getItemCount() == 5
                && item(recycler, 1) instanceof PostCommentItem
                && "Count me in".equals(((PostCommentItem) item(recycler, 1)).getContent()));
        assertEquals(4, header.getComment_count());

        // The like icon is on the header row, child 0.
        recycler.getChildAt(0).findViewById(R.id.iv_like).performClick();
        waitFor("liked", () -> header.isLiked());
        Screens.save(thread, "comment_replies");
        // A second like of the same user is refused by the server: the page says so.
        EventBus.getDefault().post(header);
        waitFor("already liked", () -> "You already liked this".equals(ShadowToast.getTextOfLatestToast()));

        // The own reply is deleted and leaves the thread.
        recycler.getChildAt(1).findViewById(R.id.tv_del).performClick();
        // The delete link opens a confirm dialog, and its tv_operation button confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_operation).performClick();
        // Back to four items and four rows, and the reply at index 1 is no longer the one just
        // sent.
        waitFor("own reply deleted", () -> adapter.getItemCount() == 4 && recycler.getChildCount() == 4
                && !"Count me in".equals(((PostCommentItem) item(recycler, 1)).getContent()));
    }

    /** Another user's comment cannot be deleted but is reported; a user barred from the item cannot reply. */
    @Test
    public void foreignCommentIsNotDeletedAndBarredUserCannotReply() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        LocalBackend.logIn(from);
        // Opens the replies page for comment 5003 directly from a bare activity, without going
        // through the list.
        TopicCommentsActivity.start(from, 5003, false, "news", "Club statement", 1, "comment");
        Activity thread = replies(from);
        RecyclerView recycler = thread.findViewById(R.id.recycler_view);
        // One item only: the comment header, with no replies.
        waitFor("comment", () -> recycler.getAdapter().getItemCount() == 1 && recycler.getChildCount() == 1);

        PostCommentHeader header = (PostCommentHeader) recycler.getChildAt(0);
        // The delete request is an EventBus post of the header's inner DeletePostEventMessage. The
        // tips dialog's right layout confirms it, and the server refuses because the comment
        // belongs to another user.
        EventBus.getDefault().post(header.new DeletePostEventMessage());
        ShadowDialog.getLatestDialog().findViewById(R.id.tips_dialog_rightLayout).performClick();
        waitFor("refused", () -> "Deleting the comment failed".equals(ShadowToast.getTextOfLatestToast()));
        // The same link on another user's comment reports it, and the toast is the app's
        // report_post_succ string.
        header.findViewById(R.id.tv_delete_or_report).performClick();
        waitFor("reported", () -> thread.getString(R.string.report_post_succ).equals(ShadowToast.getTextOfLatestToast()));

        // The user is barred from this item, so the reply brings up the ban dialog, with the
        // reason as its second title.
        send(thread, "Unfair!");
        waitFor("ban dialog", () -> ShadowDialog.getLatestDialog() instanceof TipsDialogForTopic);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("You are banned from commenting on this page",
                ((TextView) dialog.findViewById(R.id.tips_second_title)).getText().toString());
    }
}
