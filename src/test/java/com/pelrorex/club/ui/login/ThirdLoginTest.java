/*
 * Drives third-party login end to end under Robolectric: a host activity calls
 * LoginActivity.startWithPlatform, and the intent it started is replayed into a real
 * LoginActivity. The test then polls the main looper until the expected toast or finish appears. A
 * local backend is started once for the class. The session kept by LoginHelper is shared across
 * steps, so the test logs out before starting and again in a finally block. ShareSDK.giveAccount
 * provides the QQ account before that login and is reset with nulls afterwards.
 */
package com.pelrorex.club.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.pelrorex.club.test.LocalBackend;
import com.pelrorex.club.ui.login.utils.LoginHelper;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/**
 * LoginActivity.startWithPlatform authorizes with the platform (ShareSDK) and then logs in to
 * the backend with the platform's token and user id.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdLoginTest {

    @BeforeClass
    public static void backend() throws Exception {
        LocalBackend.start();
    }

    /**
     * Polls up to 200 times, draining pending main-looper tasks and sleeping 25 ms between checks,
     * so about 5 seconds pass before the final assertion fails; work posted from other threads
     * gets time to reach the main thread.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** As the "me" tab does: startWithPlatform from the tab's activity. */
    private static LoginActivity startWith(String platform) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // startWithPlatform only starts an activity from the host; the intent it started is
        // captured next and used to build the LoginActivity, so its extras reach onCreate.
        LoginActivity.startWithPlatform(host, platform);
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    @Test
    public void platformLogin() throws Exception {
        LoginHelper.logout(RuntimeEnvironment.getApplication());

        // No WeChat app here: the authorization fails and says so; later taps are not blocked.
        LoginActivity noApp = startWith(Wechat.NAME);
        waitFor(() -> "WeChat is not installed".equals(ShadowToast.getTextOfLatestToast()));
        // One assertion covers three outcomes: the screen did not finish, the in-progress flag was
        // cleared after the failure, and no session was stored.
        assertFalse(noApp.isFinishing() || noApp.thirdLoginInProgress || LoginHelper.isLoggedIn(noApp));

        // The user agrees in QQ: the backend login finishes and the session is kept.
        ShareSDK.giveAccount(QQ.NAME, "qq-openid-5521", "qq-access-token", "Penguin");
        try {
            LoginActivity login = startWith(QQ.NAME);
            waitFor(login::isFinishing);
            assertTrue(LoginHelper.isLoggedIn(login));
            assertEquals("qq user 5521", LoginHelper.getValue(login, "user_name"));
            assertEquals("qq-access-token", LoginHelper.getValue(login, "third_token"));
        } finally {
            // Clears the QQ account and the session even when an assertion above fails, so later
            // tests in the same process do not start logged in.
            ShareSDK.giveAccount(QQ.NAME, null, null, null);
            LoginHelper.logout(RuntimeEnvironment.getApplication());
        }
    }
}
