/*
 * Runs the phone login, registration and password reset flows in sequence against one local
 * backend shared by the class. precheck builds LoginActivity, submits a number and turns the
 * intent it started into the next screen. logsIn taps a screen's go button, waits until the screen
 * finishes, checks the session and logs out again, so every step begins logged out. The steps
 * depend on each other: the phone registered in the second part is reset in the third and used in
 * the fourth, where only the new password works.
 */
package com.pelrorex.club.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.pelrorex.club.test.LocalBackend;
import com.pelrorex.club.test.Screens;
import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.login.utils.LoginHelper;

import club.server.StubServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/**
 * The phone number is prechecked on LoginActivity, which opens TelephoneLoginRegisterActivity
 * in login mode (registered phone) or register mode (new phone, SMS code); FindPasswordActivity
 * resets the password with a new code.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneLoginTest {

    /**
     * Started once for the class; the test reads the SMS codes the backend issued through it.
     */
    private static StubServer server;

    @BeforeClass
    public static void backend() throws Exception {
        server = LocalBackend.start();
    }

    @Before
    public void loggedOut() {
        // Clears any session left by earlier tests in the same process, so precheck starts logged
        // out.
        LoginHelper.logout(RuntimeEnvironment.getApplication());
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of draining the main looper and sleeping 25 ms, about five seconds,
        // before the final assert reports a timeout.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** LoginActivity with the number pasted in and Go tapped: the screen the precheck opens. */
    private TelephoneLoginRegisterActivity precheck(String phone, String screen) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.telephone_area, phone);
        login.findViewById(R.id.go_btn).performClick();
        // The precheck answers asynchronously, and LoginActivity finishing shows it has started
        // the next screen.
        waitFor(login::isFinishing);
        // A null name skips the screenshot.
        if (screen != null) {
            Screens.save(login, screen);
        }
        Intent next = shadowOf(login).getNextStartedActivity();
        // The number carries over under number_value, so the next screen works on the same phone.
        assertEquals(phone, next.getStringExtra("number_value"));
        return Robolectric.buildActivity(TelephoneLoginRegisterActivity.class, next).setup().get();
    }

    private void logsIn(Activity screen, int goId) throws Exception {
        screen.findViewById(goId).performClick();
        waitFor(screen::isFinishing);
        // Finishing alone is not enough; a session must also be stored.
        assertTrue(LoginHelper.isLoggedIn(screen));
        // Logs out so the next precheck sees a logged-out app.
        LoginHelper.logout(screen);
    }

    @Test
    public void loginRegisterAndResetPassword() throws Exception {
        // Registered phone: login mode; a wrong password shows the server's message.
        TelephoneLoginRegisterActivity login = precheck("13800138000", "18-login");
        // type_value true marks login mode; with the default false, a missing extra would fail
        // here.
        assertTrue(login.getIntent().getBooleanExtra("type_value", false));
        Screens.save(login, "18-login-password");
        // In login mode the password is typed into the telephone_area field.
        type(login, R.id.telephone_area, "wrongpass1");
        login.findViewById(R.id.go_btn).performClick();
        waitFor(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()));
        // A refused password keeps the screen open and stores no session.
        assertFalse(login.isFinishing() || LoginHelper.isLoggedIn(login));
        type(login, R.id.telephone_area, "club2024pass");
        logsIn(login, R.id.go_btn);

        // New phone: register mode with the code the precheck sent.
        String phone = "13912345678";
        TelephoneLoginRegisterActivity register = precheck(phone, null);
        // The default is true here, so the extra must be present and false for register mode.
        assertFalse(register.getIntent().getBooleanExtra("type_value", true));
        Screens.save(register, "18-register");
        // In register mode telephone_area takes the SMS code and login_password_area takes the new
        // password.
        type(register, R.id.telephone_area, server.smsCode(phone));
        type(register, R.id.login_password_area, "firstpass1");
        logsIn(register, R.id.register_go_btn);

        // Forgot password: a new code, a new password, then a login with it.
        TelephoneLoginRegisterActivity again = precheck(phone, null);
        again.findViewById(R.id.forget_password).performClick();
        FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class,
                shadowOf(again).getNextStartedActivity()).setup().get();
        find.findViewById(R.id.retry_send_identify).performClick();
        // Resending is asynchronous, so the loop waits until the backend holds a code for the
        // number.
        waitFor(() -> server.smsCode(phone) != null);
        Screens.save(find, "18-find-password");
        type(find, R.id.sms_identify_area, server.smsCode(phone));
        type(find, R.id.login_password_area, "secondpass2");
        logsIn(find, R.id.go_btn);
        // The latest toast after finishing is the reset confirmation.
        assertEquals("Password changed", ShadowToast.getTextOfLatestToast());

        TelephoneLoginRegisterActivity relogin = precheck(phone, null);
        type(relogin, R.id.telephone_area, "firstpass1");
        relogin.findViewById(R.id.go_btn).performClick();
        // The old password is refused after the reset.
        waitFor(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()));
        type(relogin, R.id.telephone_area, "secondpass2");
        logsIn(relogin, R.id.go_btn);
    }
}
