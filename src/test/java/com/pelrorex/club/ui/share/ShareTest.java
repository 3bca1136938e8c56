/*
 * Shares one post through ShareHelper's sheet and checks what OnekeyShare records for each
 * platform button. shareVia opens the sheet, taps one button and requires the sheet to be closed
 * afterwards. The recorded list is static and outlives a single share, so the test counts shares
 * relative to the list's size before it started.
 */
package com.pelrorex.club.ui.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;

import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.bean.GraphicPost;
import com.pelrorex.club.ui.error.ShareHelper;

import cn.sharesdk.onekeyshare.OnekeyShare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** A post shared through the share sheet (ui.error.ShareHelper, ShareDialog, ShareManager). */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private static void shareVia(Activity activity, GraphicPost post, int button) {
        ShareHelper.share(activity, post);
        ShareDialog dialog = (ShareDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
        // Every button closes the sheet, whether or not a share is recorded.
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void sheetPlatformsReachShareSdk() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GraphicPost post = new GraphicPost();
        post.setId(42);
        post.setContent("Derby day photos");
        post.setImage("http://img.club.example/p/42.jpg");
        String url = "http://share.example/post/detail/42";

        // WeChat targets need the WeChat app.
        int before = OnekeyShare.shares().size();
        // Without the package installed, the WeChat button only shows a toast and records no
        // share.
        shareVia(activity, post, R.id.wechat_friend_btn);
        assertEquals("WeChat is not installed", ShadowToast.getTextOfLatestToast());
        assertEquals(before, OnekeyShare.shares().size());

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Registering a package of this name with the package manager is enough for both WeChat
        // buttons to go through.
        shadowOf(activity.getPackageManager()).installPackage(wechat);
        int[] buttons = {R.id.wechat_friend_btn, R.id.wechat_friend_circle_btn, R.id.qq_zone_btn,
                R.id.qq_friends_btn, R.id.sina_weibo_btn};
        for (int button : buttons) {
            shareVia(activity, post, button);
        }
        List<OnekeyShare.Shared> shares = OnekeyShare.shares().subList(before, OnekeyShare.shares().size());
        String[] platforms = {"Wechat", "WechatMoments", "QZone", "QQ", "SinaWeibo"};
        assertEquals(platforms.length, shares.size());
        // The first four platforms carry the fixed title, the post text, the detail link and the
        // image with "/96/96" appended, e.g. .../p/42.jpg/96/96.
        for (int i = 0; i < 4; i++) {
            OnekeyShare.Shared s = shares.get(i);
            assertEquals(platforms[i], s.platform);
            assertEquals("Sports Club", s.title);
            assertEquals("Derby day photos", s.text);
            assertEquals(url, s.url);
            assertEquals("http://img.club.example/p/42.jpg/96/96", s.image);
        }
        // Weibo takes the link inside the text.
        assertEquals("SinaWeibo", shares.get(4).platform);
        // Weibo gets the link appended straight to the text, with no separator.
        assertEquals("Derby day photos" + url, shares.get(4).text);

        // A post without a picture shares the stock logo as it is.
        post.setImage(null);
        shareVia(activity, post, R.id.qq_friends_btn);
        // Without an image the stock logo URL is used, with no size suffix.
        assertEquals("http://static.share-icons.example/stock/icons/logo.png",
                OnekeyShare.shares().get(OnekeyShare.shares().size() - 1).image);
    }
}
