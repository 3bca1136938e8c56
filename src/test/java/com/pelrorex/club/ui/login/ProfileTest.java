/*
 * Edits a logged-in profile through ModifyDataActivity and checks each change on screen and in the
 * values LoginHelper stores after the backend replies. session creates the login state directly by
 * posting a login request through the app's HttpClient and saving the returned token, so no login
 * screen is needed. The first test changes the nickname via EditActivity, the gender via a dialog
 * and the avatar via a permission request and an album pick, then closes the screen and logs out.
 * The second test plants a token the backend rejects and checks that one request ends the session.
 */
package com.pelrorex.club.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelrorex.club.common.bean.BaseNet;
import com.pelrorex.club.common.net.HttpClient;
import com.pelrorex.club.test.LocalBackend;
import com.pelrorex.club.test.Screens;
import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.activity.EditActivity;
import com.pelrorex.club.ui.bean.TokenItem;
import com.pelrorex.club.ui.login.utils.LoginHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * ModifyDataActivity changes the nickname (through EditActivity), the gender and the avatar
 * on the backend, closes, and logs out; an expired session (10005) logs out and opens LoginActivity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

    @BeforeClass
    public static void backend() throws Exception {
        // Started once for the class, before either test creates a session.
        LocalBackend.start();
    }

    /**
     * Up to 200 rounds of idling the main looper and sleeping 25 ms, about five seconds, then
     * fails with a fixed message.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** The session a (Weibo) login leaves: the server's TokenItem saved by LoginHelper. */
    private static void session(String uid) throws Exception {
        // A Weibo-shaped login body; only oauth_uid differs between the two tests.
        String json = "{\"from\":\"weibo\",\"data\":{\"access_token\":\"t\",\"oauth_uid\":\"" + uid + "\"}}";
        Request request = new Request.Builder().url("https://gateway.example/api.example/user/login")
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build();
        // The call runs synchronously on the test thread, and try-with-resources closes the
        // response.
        try (Response response = HttpClient.getClient().newCall(request).execute()) {
            // The TypeToken keeps the generic BaseNet<TokenItem> type that a plain class literal
            // would lose to erasure.
            BaseNet<TokenItem> net = new Gson().fromJson(response.body().string(),
                    new TypeToken<BaseNet<TokenItem>>() { }.getType());
            // Saved as a login would be, so LoginHelper.isLoggedIn and the stored token reflect
            // this session.
            LoginHelper.saveLoginData(RuntimeEnvironment.getApplication(), net.getData());
        }
    }

    private static void pick(Activity activity, int row, int choice) {
        activity.findViewById(row).performClick();
        // Taps the row, then the choice in the dialog that row opened, which is the latest one
        // shown.
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
    }

    @Test
    public void nicknameGenderAvatarAndLogout() throws Exception {
        session("profile-7001");
        ModifyDataActivity profile = Robolectric.buildActivity(ModifyDataActivity.class).setup().get();
        Screens.save(profile, "20-profile");

        profile.findViewById(R.id.nickname_layout).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(profile).getNextStartedActivityForResult();
        // The nickname editor is started for a result with request code 2010, and the result is
        // later delivered under the same intent.
        assertEquals(2010, edit.requestCode);
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, edit.intent).setup().get();
        ((EditText) editor.findViewById(R.id.edit_text)).setText("Striker Nine");
        Screens.save(editor, "20-edit-nickname");
        editor.findViewById(R.id.edit_save).performClick();
        // Robolectric does not pass results between separately built activities, so the editor's
        // result code and intent are handed to the profile by hand.
        shadowOf(profile).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // The stored name changes only after the backend accepts the new nickname.
        waitFor(() -> "Striker Nine".equals(LoginHelper.getValue(profile, "user_name")));

        pick(profile, R.id.gender_layout, R.id.gender_choose_female);
        waitFor(() -> "female".equals(LoginHelper.getValue(profile, "user_sex")));
        // The stored value is lower case, while the label shows the display text.
        assertEquals("Female", ((TextView) profile.findViewById(R.id.tv_gender)).getText().toString());

        // The first tap asks for the storage permission; once granted the album opens.
        pick(profile, R.id.head_layout, R.id.login_choose_photo);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(profile).getLastRequestedPermission().requestedPermissions[0]);
        // Granted on the application, so the second tap finds the permission held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        pick(profile, R.id.head_layout, R.id.login_choose_photo);
        ShadowActivity.IntentForResult album = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        // Writes a 400 by 300 blue JPEG into the cache directory, and its file Uri is returned as
        // the album's result.
        File photo = new File(profile.getCacheDir(), "picked.jpg");
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(profile).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The stored avatar becomes a URL under the backend's avatar path once the upload is
        // accepted.
        waitFor(() -> LoginHelper.getValue(profile, "user_avatar").startsWith("http://static.club.example/avatar/"));
        // The gender already sent is not sent again after the upload.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Avatar updated", ShadowToast.getTextOfLatestToast());

        // A fresh screen is used for the close button, so the first one stays open for the logout.
        ModifyDataActivity closed = Robolectric.buildActivity(ModifyDataActivity.class).setup().get();
        closed.findViewById(R.id.close_btn).performClick();
        assertTrue(closed.isFinishing());

        // Logout finishes the screen and clears the stored session.
        profile.findViewById(R.id.tv_logout).performClick();
        assertTrue(profile.isFinishing());
        assertFalse(LoginHelper.isLoggedIn(profile));
    }

    @Test
    public void expiredSessionLogsOutAndOpensLogin() throws Exception {
        session("rules-7002");
        // Replaces the saved token with one the backend does not accept, so the next profile
        // request is refused.
        LoginHelper.saveValue(RuntimeEnvironment.getApplication(), "user_token", "expired-token");
        ModifyDataActivity profile = Robolectric.buildActivity(ModifyDataActivity.class).setup().get();
        // Changing the gender is the request that meets the rejected token.
        pick(profile, R.id.gender_layout, R.id.gender_choose_male);
        waitFor(() -> !LoginHelper.isLoggedIn(profile));
        assertEquals("Your session has expired, please log in again", ShadowToast.getTextOfLatestToast());
        // After clearing the session, the screen opens LoginActivity.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }
}
