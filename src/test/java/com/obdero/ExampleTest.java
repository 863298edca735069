/*
 * Checks that the login screen the SDK opens at game start shows the registration view, not the
 * login view, with an account name of mg plus six digits already filled in.
 */
package com.obdero;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obdero.sdk.R;
import com.obdero.sdk.user.UserActivity;

import org.junit.Test;

public class ExampleTest extends SdkTestBase {

    @Test
    public void gameStartWithNothingSavedOpensRegisterView() {
        startGame();
        UserActivity screen = open(UserActivity.class);
        assertTrue(shown(screen, R.id.d9_user_reg_view));
        assertFalse(shown(screen, R.id.d9_user_login_view));
        assertTrue(text(screen, R.id.d9_user_edittext_reg_account).matches("mg\\d{6}"));
    }
}
