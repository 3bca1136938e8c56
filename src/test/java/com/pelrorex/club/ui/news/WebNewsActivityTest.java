/*
 * Drives the news detail page under Robolectric against a local backend. Each test logs a bare
 * activity in, opens the page from a parsed news item, and fires the web view's page-finished
 * callback by hand, because Robolectric's WebView loads nothing. The main test chains several
 * steps, and each depends on server and store state left by the one before: posting with a
 * picture, reading the comments back through CommentPresenter, collecting, leaving a draft, and
 * reopening the item. The other two tests check the login cookie with the share values, and the
 * ban dialog for an item whose comments the backend refuses.
 */
package com.pelrorex.club.ui.news;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrorex.club.ui.login.utils.LoginHelper;
import com.pelrorex.club.test.LocalBackend;
import com.pelrorex.club.test.Screens;
import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.activity.WebNewsActivity;
import com.pelrorex.club.ui.bean.CommentPostBean;
import com.pelrorex.club.ui.cache.CollectionStore;
import com.pelrorex.club.ui.dialog.TipsDialogForTopic;
import com.pelrorex.club.ui.fragment.WebNewsFragment;
import com.pelrorex.club.ui.home.ItemParser;
import com.pelrorex.club.ui.presenter.CommentPresenter;

import cn.sharesdk.onekeyshare.OnekeyShare;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.pelrorex.club.test.PlayerEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A news card opens WebNewsActivity; its comment bar shows the count, posts a comment with a
 * picture, collects the item and keeps an unsent draft for the next visit.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebNewsActivityTest {

    /**
     * Starts the backend once for the class. Logging in, comment counts, posting, picture upload
     * and the ban answer all come from it.
     */
    @BeforeClass
    public static void backend() throws Exception {
        LocalBackend.start();
    }

    /** The feed's news card, parsed as the home list parses it, opened as ItemNavigator does. */
    private static Activity open(Activity from, long id, String title) throws Exception {
        // Builds the item from the JSON shape the feed uses, e.g.
        // {"type":"news","id":201,"title":"Derby preview"}. start only records an intent on the
        // source activity, and the next line builds the real page from that intent.
        WebNewsActivity.start(from, ItemParser.parseNews(new JSONObject("{\"type\":\"news\",\"id\":" + id + ",\"title\":\"" + title + "\"}")));
        Activity page = Robolectric.buildActivity(WebNewsActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        WebView web = page.findViewById(R.id.common_webview);
        // The detail URL is derived from the id alone, so id 201 must load .../news/detail/201.
        assertEquals("https://web.example/news/detail/" + id, shadowOf(web).getLastLoadedUrl());
        // No load ever finishes in Robolectric, so the test calls the client's onPageFinished
        // itself with the loaded URL, as a finished load would.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        return page;
    }

    /**
     * Reads a TextView's current text as a String, so waitFor conditions can poll it.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Tapping the bar opens the emoji input panel, and the text goes into that panel's edit field
     * rather than the bar. Typing before the tap would therefore miss the field.
     */
    private static void write(Activity page, String text) {
        page.findViewById(R.id.input_send_edittext).performClick();
        ((EditText) page.findViewById(R.id.emoji_input_edit)).setText(text);
    }

    @Test
    public void newsPageCommentsWithPictureCollectsAndKeepsTheDraft() throws Exception {
        // The bare Activity acts as launcher, so the intents started from it can be read from its
        // shadow.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        LocalBackend.logIn(from);
        Activity page = open(from, 201, "Derby preview");
        // Item 201 starts with two comments. The count arrives asynchronously, so it is polled
        // instead of read once.
        waitFor("count", () -> "2".equals(text(page, R.id.tv_comment_count)));

        // A comment with a picture from the album.
        write(page, "Three points on Sunday");
        page.findViewById(R.id.emoji_album_btn).performClick();
        // The album button starts a pick-for-result. No gallery exists here, so the test answers
        // the request itself a few lines below.
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File picture = new File(page.getCacheDir(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // Writes a real 40x30 PNG into the cache dir, so the Uri returned to the page points
            // at a readable image.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The picture strip showing proves the picked result was taken in before the send.
        assertTrue(page.findViewById(R.id.emoji_pic_layout).isShown());
        page.findViewById(R.id.emoji_send_btn).performClick();
        // The count moves from 2 to 3 only after the server answers the post.
        waitFor("count after posting", () -> "3".equals(text(page, R.id.tv_comment_count)));
        assertEquals("Comment posted", ShadowToast.getTextOfLatestToast());

        // Reads the comments back through the presenter the app uses, with a page limit of 2, to
        // see what the server actually stored.
        List<CommentPostBean> list = new ArrayList<>();
        Map<String, String> item = new HashMap<>();
        item.put("ref_id", "201");
        item.put("ref_type", "news");
        Map<String, String> pageParams = new HashMap<>();
        pageParams.put("limit", "2");
        new CommentPresenter(page).requestComments(page, item, pageParams, new Comments(list), "news");
        waitFor("list", () -> list.size() == 3);   // the latest-comments row, then the page
        // Index 0 is the latest-comments row, so index 1 is the first comment of the page, the one
        // just posted.
        assertEquals("Three points on Sunday", list.get(1).getContent());
        // The image comes back as a server URL under the comment image path, not the local file.
        // The value is passed as the assert message so a failure shows it.
        assertTrue(list.get(1).getImage(), list.get(1).getImage().startsWith("http://static.club.example/comment/"));

        // Collect; then a draft left unsent.
        page.findViewById(R.id.iv_collection).performClick();
        // The collected state lives in CollectionStore, keyed by type and id, not in the page.
        assertTrue(CollectionStore.getInstance(page).isCollected("news", 201));
        write(page, "Half a thought");
        // Tapping the mask closes the panel without sending, which leaves the text as an unsent
        // draft for item 201.
        page.findViewById(R.id.emoticon_panel_mask).performClick();
        page.finish();

        // A fresh page for the same id: the draft and the collected icon can only come from
        // stores, because the first page has finished.
        Activity again = open(from, 201, "Derby preview");
        assertEquals("[Draft] Half a thought", text(again, R.id.input_send_edittext));
        assertTrue(again.findViewById(R.id.iv_collection).isSelected());
        // A second tap un-collects, so the store flips back to false.
        again.findViewById(R.id.iv_collection).performClick();
        assertFalse(CollectionStore.getInstance(again).isCollected("news", 201));
        // The draft goes with the comment that sends it; another item has none.
        again.findViewById(R.id.input_send_edittext).performClick();
        // Opening the editor restores the draft text without its "[Draft] " prefix.
        assertEquals("Half a thought", text(again, R.id.emoji_input_edit));
        Activity other = open(from, 202, "Club statement");
        // Item 202 shows an empty bar, so drafts are kept per item, not per page.
        assertEquals("", text(other, R.id.input_send_edittext));

        // The page asks for a comment's like state (webplay) after liking it: kept in LikeStore.
        WebNewsFragment news = (WebNewsFragment) ((FragmentActivity) other).getSupportFragmentManager()
                .findFragmentById(R.id.web_news_content);
        // Records a like for comment "7", then asks for its state. The answer goes back to the
        // page as a javascript: URL.
        news.updateCommentLikeState("7");
        news.getCommentLikeState("7");
        // The answer is posted to the main looper, so the looper is idled before the last loaded
        // URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:window.setCommentLikeState(\"7\",true)",
                shadowOf((WebView) other.findViewById(R.id.common_webview)).getLastLoadedUrl());
    }

    /** Logged in, the news page has the user's token as its cookie, and shares its own link. */
    @Test
    public void newsPageHasTheLoginCookieAndSharesItsLink() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        LocalBackend.logIn(from);
        Activity page = open(from, 201, "Derby preview");
        String url = "https://web.example/news/detail/201";
        // The cookie for the detail URL must carry exactly the user_token that logIn stored.
        assertTrue(CookieManager.getInstance().getCookie(url).contains("coplay_utoken=" + LoginHelper.getValue(page, "user_token")));

        page.findViewById(R.id.chat_share).performClick();
        // The share button opens a dialog. The QQ friends button records one share, so the last
        // entry of OnekeyShare's list is this one.
        ShadowDialog.getLatestDialog().findViewById(R.id.qq_friends_btn).performClick();
        OnekeyShare.Shared shared = OnekeyShare.shares().get(OnekeyShare.shares().size() - 1);
        assertEquals("QQ", shared.platform);
        // The title is derived from the item title plus " | Sports Club", e.g. "Derby preview"
        // gives "Derby preview | Sports Club".
        assertEquals("Derby preview | Sports Club", shared.title);
        assertEquals(url, shared.url);
    }

    /** The server bars the user from this item: the ban dialog shows its text. */
    @Test
    public void refusedCommentShowsTheBanDialog() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        LocalBackend.logIn(from);
        Activity page = open(from, 202, "Club statement");
        // Item 202 starts with one comment. Waiting for that count makes sure the page is loaded
        // before the screenshot is saved.
        waitFor("count", () -> "1".equals(text(page, R.id.tv_comment_count)));
        Screens.save(page, "web_news");
        write(page, "Unfair!");
        page.findViewById(R.id.emoji_send_btn).performClick();
        // For item 202 the refusal shows as a TipsDialogForTopic, not as a toast. The dialog
        // appears asynchronously, so it is polled.
        waitFor("ban dialog", () -> ShadowDialog.getLatestDialog() instanceof TipsDialogForTopic);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(R.id.tips_main_title)).getText().toString().contains("banned"));
    }

    /** Collects the first page. */
    private static final class Comments implements CommentPresenter.CommentPostView {
        /**
         * List owned by the test, filled from the callback, which the test polls by size.
         */
        private final List<CommentPostBean> into;

        Comments(List<CommentPostBean> into) {
            this.into = into;
        }

        /**
         * With limit 2 the list still holds 3 entries, because the latest-comments row comes
         * first. latestCount must be 3, and hasNext true because more comments remain.
         */
        @Override public void onSuccess(List<CommentPostBean> list, int latestCount, boolean hasNext) {
            assertEquals(3, latestCount);
            assertTrue(hasNext);
            into.addAll(list);
        }
        /**
         * The remaining callbacks do nothing in this test.
         */
        @Override public void onLoadMoreAllTopics(List<CommentPostBean> list, boolean hasNext) { }
        @Override public void replySucc() { }
        @Override public void replyFailed(boolean isBan, String cause) { }
        @Override public void uploadPicSucc(String picPath) { }
        @Override public void uploadPicFailed() { }
        @Override public void onFailure(int error) { }
    }
}
