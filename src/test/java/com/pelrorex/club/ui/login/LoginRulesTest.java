/*
 * Checks the input rules of the login screens. PasswordValidator's static checks are called
 * directly, and LoginActivity's phone check is read from the Boolean tag its Go button carries as
 * the phone field changes.
 */
package com.pelrorex.club.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.login.utils.PasswordValidator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The input rules the login screens rest on: PasswordValidator and LoginActivity's phone check. */
@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest {

    @Test
    public void validators() {
        // SMS code: at least 6 characters; password: 8-20 letters, digits or _.
        assertTrue(PasswordValidator.isValidPassword("123456"));
        assertFalse(PasswordValidator.isValidPassword("12345"));
        assertFalse(PasswordValidator.isValidPassword(null));
        // Nine characters with an underscore pass; seven characters, a space, and 21 characters
        // each fail.
        assertTrue(PasswordValidator.isValidAccount("club_2024"));
        assertFalse(PasswordValidator.isValidAccount("short12"));
        assertFalse(PasswordValidator.isValidAccount("with space1"));
        assertFalse(PasswordValidator.isValidAccount("abcdefghij0123456789x"));

        // Phone: 11 digits, 1 then 0, 1 or 3-9; Go stays off otherwise.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText phone = (EditText) login.findViewById(R.id.telephone_area);
        // Second digits 3 and 0 pass and 2 fails; ten digits and a leading 2 also fail.
        String[] numbers = {"13812345678", "10012345678", "12812345678", "1381234567", "23812345678"};
        boolean[] valid = {true, true, false, false, false};
        for (int i = 0; i < numbers.length; i++) {
            phone.setText(numbers[i]);
            // The tag is compared as a boxed Boolean, and the number serves as the failure
            // message.
            assertEquals(numbers[i], valid[i], login.findViewById(R.id.go_btn).getTag());
        }
        // The last number set is invalid, so this tap shows the toast instead of moving on.
        login.findViewById(R.id.go_btn).performClick();
        assertEquals("Please enter a valid phone number", ((TextView) ShadowToast.getLatestToast()
                .getView().findViewById(R.id.show_msg)).getText().toString());
    }
}
