/*
 * Checks liking a post from a feed row, first as a logged-in user and then as a guest, against the
 * local backend. row rebuilds a holder from the seed feed's first post on every call, so each row
 * starts from the seeded count of 3. What changes from one row to the next is only what the app
 * keeps outside the row: the server's record for a user, the device's record for a guest. The
 * steps run in a fixed order (tap, stale row, logout, guest tap), so the guest part runs after the
 * user's like is already on the server.
 */
package com.pelrorex.club.ui.holder;

import android.app.Activity;
import android.widget.FrameLayout;

import com.pelrorex.club.common.holder.HolderItem;
import com.pelrorex.club.test.LocalBackend;
import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.adapter.HolderFactory;
import com.pelrorex.club.ui.home.ItemParser;
import com.pelrorex.club.ui.login.utils.LoginHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

import static com.pelrorex.club.test.PlayerEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A post row's like: a user's counts once, a guest's is remembered on the device. */
@RunWith(RobolectricTestRunner.class)
public class PostLikeTest {

    /**
     * A plain Activity whose content view is list; row adds each holder's view to list so it has a
     * parent.
     */
    private Activity activity;
    private FrameLayout list;

    /** A fresh feed row of the seeded post, parsed as the feed parses it. */
    private PostViewHolder row() throws Exception {
        // Reads the same seed the local backend serves from the test resources, so the row gets
        // the post the server knows.
        JSONArray contents = new JSONObject(new String(getClass().getResourceAsStream("/club/server/seed.json")
                .readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("feed").getJSONArray("contents");
        // Stops at the first item typed post; if there is none, getJSONObject throws once the
        // index passes the end.
        for (int i = 0; ; i++) {
            if ("post".equals(contents.getJSONObject(i).getString("type"))) {
                HolderItem item = ItemParser.parseItem(contents.getJSONObject(i));
                // item.position holds the view type that HolderFactory turns into a
                // PostViewHolder.
                PostViewHolder row = (PostViewHolder) HolderFactory.createHolder(item.position, list, activity);
                list.addView(row.itemView);
                row.setData(item.getData());
                return row;
            }
        }
    }

    @Test
    public void likeCountsOncePerUserAndGuestLikeIsKept() throws Exception {
        LocalBackend.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new FrameLayout(activity);
        activity.setContentView(list);
        LocalBackend.logIn(activity);

        PostViewHolder row = row();
        assertEquals("3", row.tvLikeNum.getText().toString());
        // The count only rises to 4 after the server's reply, hence the wait.
        row.ivLike.performClick();
        waitFor("liked", () -> "4".equals(row.tvLikeNum.getText().toString()));
        assertEquals("4", row.tvLikeNum.getText().toString());
        // The row now knows of its like, so a second tap is answered with the local tip and no new
        // count.
        row.ivLike.performClick();
        assertEquals(activity.getString(R.string.has_liked_tips), ShadowToast.getTextOfLatestToast());

        // A row that does not know of the like (the post as first listed) is refused by the server.
        PostViewHolder stale = row();
        stale.ivLike.performClick();
        waitFor("refused", () -> "You already liked this post".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(stale.ivLike.isSelected());
        assertEquals("3", stale.tvLikeNum.getText().toString());

        // After logout, likes are kept on the device instead of per user.
        LoginHelper.logout(activity);
        PostViewHolder guest = row();
        assertFalse(guest.ivLike.isSelected());
        guest.ivLike.performClick();
        // A second tap before the reply sends nothing more.
        guest.ivLike.performClick();
        assertEquals(activity.getString(R.string.has_liked_tips), ShadowToast.getTextOfLatestToast());
        waitFor("guest liked", () -> "4".equals(guest.tvLikeNum.getText().toString()));
        // A new row built from the same seed data comes up selected, so the guest's like is read
        // from the device, not from the row.
        assertTrue(row().ivLike.isSelected());
    }
}
