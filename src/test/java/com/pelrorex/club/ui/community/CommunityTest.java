/*
 * Exercises the community screens against LocalBackend: the community tab in MainActivity, the
 * team pages of TopicListActivity with like, share, ranking and load-more, and ReplyTopicActivity
 * posting text with a picture. Activities are not launched for real; each step clicks a view,
 * takes the intent the shadow recorded and builds the next activity from it, so the order of
 * clicks and intent reads matters. The community list is fetched directly through the app's
 * HttpClient, so pages open with the same objects the app would pass. Row counts come from the
 * backend's data, and a team page lists a header, then a ranking row, then its posts.
 */
package com.pelrorex.club.ui.community;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelrorex.club.common.bean.BaseNet;
import com.pelrorex.club.common.net.HttpClient;
import com.pelrorex.club.test.LocalBackend;
import com.pelrorex.club.test.Screens;
import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.activity.MainActivity;
import com.pelrorex.club.ui.activity.TopManActivity;
import com.pelrorex.club.ui.activity.TopicListActivity;
import com.pelrorex.club.ui.adapter.HolderListAdapter;
import com.pelrorex.club.ui.bean.CommunityList;
import com.pelrorex.club.ui.bean.GraphicPost;
import com.pelrorex.club.ui.login.LoginActivity;
import com.pelrorex.club.ui.login.utils.LoginHelper;
import com.pelrorex.club.ui.topic.activity.ReplyTopicActivity;
import com.pelrorex.club.ui.topic.activity.TopicCommentsActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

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

import cn.sharesdk.onekeyshare.OnekeyShare;
import okhttp3.Request;
import okhttp3.RequestBody;

import static com.pelrorex.club.test.PlayerEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Communities (list, a team's posts, like, share, ranking, paging) and a new post with a picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommunityTest {

    /**
     * Started once, before any test builds an activity or calls the backend.
     */
    @BeforeClass
    public static void backend() throws Exception {
        LocalBackend.start();
    }

    /**
     * Sends a GET when post is null and a POST with that body otherwise, through the app's shared
     * client, and unwraps the BaseNet envelope with Gson. The TypeToken carries the full generic
     * type that erasure would otherwise lose, and the method returns the envelope's data.
     */
    private static <T> T call(String url, RequestBody post, TypeToken<BaseNet<T>> type) throws Exception {
        Request.Builder b = new Request.Builder().url(url);
        return new Gson().<BaseNet<T>>fromJson(HttpClient.getClient().newCall(post == null ? b.build() : b.post(post).build())
                .execute().body().string(), type.getType()).getData();
    }

    /** A community's page as CommunityHolder opens it, on the team at position. */
    private static Activity topics(Activity from, int community, int position) throws Exception {
        // community picks the entry in the fetched list; position picks the team tab inside it.
        CommunityList list = call("https://api.example/lboard/community/list", null, new TypeToken<BaseNet<CommunityList>>() { });
        TopicListActivity.start(from, list.getBody().get(community), position);
        return Robolectric.buildActivity(TopicListActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** The team page shown (a TabTopicFragment's view). */
    private static View tab(Activity page) {
        ViewPager pager = page.findViewById(R.id.topic_list_pager);
        // Takes the adapter's fragment for the current pager item and returns its view, which is
        // null until that fragment has a view.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }

    private static RecyclerView posts(Activity page) {
        return tab(page).findViewById(R.id.common_list);
    }

    private static View row(RecyclerView list, int position) {
        // Returns null while the row is not laid out, so waits can poll on it.
        RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(position);
        return h == null ? null : h.itemView;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void communityTabOpensTeamPostsLikeShareAndRanking() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Logs in before opening the tab, so the ranking page below has the user's own row.
        LocalBackend.logIn(main);
        ViewGroup tabs = main.findViewById(R.id.main_tabs);
        // Finds the community tab by its label text rather than by its index.
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (main.getString(R.string.tab_community).equals(((TextView) tabs.getChildAt(i)).getText().toString())) {
                tabs.getChildAt(i).performClick();
            }
        }
        ExpandableListView communities = main.findViewById(R.id.content_listview);
        // At least three rows must be laid out before child 1 is read.
        waitFor("communities", () -> communities.getChildCount() >= 3);
        View team = communities.getChildAt(1);
        assertEquals("North Stand", text(team, R.id.tv_category_title));
        assertEquals("3 posts", text(team, R.id.tv_category_content));
        Screens.save(main, "community_tab");
        team.performClick();

        // The click only recorded an intent on main's shadow; the page is built from it here.
        Activity page = Robolectric.buildActivity(TopicListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = posts(page);
        // Five items means the header at 0, the ranking row at 1 and the three posts from 2,
        // matching "3 posts"; row 2 must also have a view holder before it is read.
        waitFor("header, ranking, posts", () -> list.getAdapter().getItemCount() == 5 && row(list, 2) != null);
        View post = row(list, 2);
        assertEquals("New scarf design is out, the club shop has them from Monday.", text(post, R.id.tv_content));
        post.findViewById(R.id.iv_like).performClick();
        // Liking must raise the post's count to 10 and leave the icon selected.
        waitFor("liked", () -> "10".equals(text(post, R.id.tv_like_num)));
        assertTrue(post.findViewById(R.id.iv_like).isSelected());

        post.findViewById(R.id.iv_share).performClick();
        // The share dialog is the latest dialog, and its qq_friends_btn adds an entry to
        // OnekeyShare.shares(); the last entry must carry the post's share url.
        ShadowDialog.getLatestDialog().findViewById(R.id.qq_friends_btn).performClick();
        assertEquals("http://share.example/post/detail/3003",
                OnekeyShare.shares().get(OnekeyShare.shares().size() - 1).url);
        Screens.save(page, "topic_list");

        post.performClick();
        // Tapping the post body starts the comments page; reading that intent here removes it, so
        // the next read gets the one the ranking row starts.
        assertEquals(TopicCommentsActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        row(list, 1).performClick();
        Activity top = Robolectric.buildActivity(TopManActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        ListView ranking = top.findViewById(R.id.top_man_list);
        // Three users are ranked, and the mine row must show the user's place, 3, after the two
        // users with more likes.
        waitFor("ranking", () -> ranking.getAdapter().getCount() == 3);
        // LenaScarf 10 likes, MarcoUltra 5, the user 2.
        assertEquals("3", text(top.findViewById(R.id.top_man_mine), R.id.iv_ranking));
        Screens.save(top, "top_man");
    }

    @Test
    public void loadMoreStopsAtTheLastPostAndOnATeamWithoutPosts() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Each triple holds a community index, a team position and the expected item count: {0, 0,
        // 5} is a team with three posts, and {1, 1, 2} has only the header and ranking rows, a
        // team without posts.
        for (int[] team : new int[][]{{0, 0, 5}, {1, 1, 2}}) {
            Activity page = topics(from, team[0], team[1]);
            RecyclerView list = posts(page);
            waitFor("first page", () -> list.getAdapter().getItemCount() == team[2]);
            SmartRefreshLayout refresh = tab(page).findViewById(R.id.common_refresh_layout);
            // autoLoadMore returns true when it starts a load; the state going back to None marks
            // the end of the load, and the unchanged count shows that no rows were added.
            assertTrue(refresh.autoLoadMore());
            waitFor("load more ends", () -> refresh.getState() == RefreshState.None);
            assertEquals(team[2], list.getAdapter().getItemCount());
        }
    }

    @Test
    public void newPostWithPictureIsUploadedAndListedFirst() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        LocalBackend.logIn(from);
        Activity page = topics(from, 0, 1);   // Away Days: two posts
        RecyclerView list = posts(page);
        // Four items: header, ranking and the team's two posts.
        waitFor("posts", () -> list.getAdapter().getItemCount() == 4);
        tab(page).findViewById(R.id.send_post).performClick();
        // The send_post click recorded the reply page's intent on the team page's shadow.
        Activity reply = Robolectric.buildActivity(ReplyTopicActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        ((EditText) reply.findViewById(R.id.et_input)).setText("Derby banner is finished!");

        // An expired session sends the user to log in; back again, the post can be sent.
        LoginHelper.saveValue(from, "user_token", "expired");
        // With the stored token set to an expired value, sending shows the relogin toast and
        // starts LoginActivity instead of posting; logging in again gives a valid session for the
        // second send.
        reply.findViewById(R.id.tv_send).performClick();
        waitFor("login", () -> reply.getString(R.string.token_timeout_relogin_please).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(LoginActivity.class.getName(), shadowOf(reply).getNextStartedActivity().getComponent().getClassName());
        LocalBackend.logIn(from);

        // Tapping the cover opens a picker dialog, and choosing the album starts an ACTION_PICK
        // for a result.
        reply.findViewById(R.id.iv_cover).performClick();
        Dialog pick = ShadowDialog.getLatestDialog();
        pick.findViewById(R.id.tv_select_album).performClick();
        ShadowActivity.IntentForResult album = shadowOf(reply).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        // The test answers the album pick itself: it writes a 40 by 30 PNG of one colour to the
        // cache directory and returns that file's Uri as the result of the same intent.
        File picture = new File(reply.getCacheDir(), "banner.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap banner = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            banner.eraseColor(0xFF2E7D32);
            banner.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(reply).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Once a picture is attached, the add-picture label must read the delete text.
        assertEquals(reply.getString(R.string.delete_pic), text(reply.getWindow().getDecorView(), R.id.tv_add_pic));
        ImageView cover = reply.findViewById(R.id.iv_cover);
        // The wait ends when the cover holds a drawable other than a StateListDrawable, which the
        // test takes to mean the picked image has loaded.
        waitFor("picture shown", () -> cover.getDrawable() != null && !(cover.getDrawable() instanceof StateListDrawable));
        Screens.save(reply, "new_post");
        reply.findViewById(R.id.tv_send).performClick();
        // The reply page finishes once the post has been sent.
        waitFor("posted", reply::isFinishing);

        // The team page, still alive, must now list five items with the new post at row 2, right
        // after the header and the ranking row.
        waitFor("listed first", () -> list.getAdapter().getItemCount() == 5 && row(list, 2) != null
                && "Derby banner is finished!".equals(text(row(list, 2), R.id.tv_content)));
        GraphicPost mine = (GraphicPost) ((HolderListAdapter) list.getAdapter()).getItem(2).getData();
        // The post's stored image must be an address under the server's upload path, not the local
        // file; the image text is the failure message.
        assertTrue(mine.getImage(), mine.getImage().startsWith("http://static.club.example/upload/"));
    }
}
