package com.obdero.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.obdero.sdk.R;
import com.obdero.sdk.user.UserActivity;
import com.obdero.stubs.PayPlatServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, not a test: runs the example game under Robolectric against the stand-in server
 * (mvn -B test -Dtest=Start), opens the SDK's first screen and registers there as a player would.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() throws Exception {
        PayPlatServer.start();
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        Intent screen = shadowOf(game).getNextStartedActivity();
        System.out.println("SDK screen opened: " + screen.getComponent().getClassName());

        UserActivity user = Robolectric.buildActivity(UserActivity.class, screen).setup().get();
        EditText name = (EditText) user.findViewById(R.id.d9_user_edittext_reg_account);
        System.out.println("suggested account: " + name.getText());
        ((EditText) user.findViewById(R.id.d9_user_edittext_reg_pwd)).setText("secret1");
        user.findViewById(R.id.d9_user_reg_btn).performClick();
        for (int i = 0; i < 500 && game.loginCode == -1; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
