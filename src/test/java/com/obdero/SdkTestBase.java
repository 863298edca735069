/*
 * Base for the SDK's Robolectric tests: before each test the static PayPlatServer is started on
 * first use and reset. startGame builds the example GameActivity, and a game still alive after the
 * test is destroyed. Helpers act for the player: they open the screen the SDK asked for, type and
 * click in it, and find its floating windows. await polls, alternating main-looper runs with short
 * real sleeps for work on other threads, while advance moves the looper's fake clock.
 */
package com.obdero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.obdero.example.GameActivity;
import com.obdero.sdk.R;
import com.obdero.sdk.api.D9SDK;
import com.obdero.sdk.user.AccountMgr;
import com.obdero.sdk.user.UserActivity;
import com.obdero.stubs.PayPlatServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The example game as the host, the stand-in server started once, and the player's hands. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    /**
     * Set by startGame to the last game built; null before the first call.
     */
    protected ActivityController<GameActivity> controller;
    protected GameActivity game;

    @Before
    public void startServer() throws Exception {
        PayPlatServer.start();
        PayPlatServer.reset();
    }

    @After
    public void stopGame() {
        // Tests often destroy the game themselves, so only a live one is destroyed here.
        if (controller != null && !game.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /** Starts the game; its login() has then asked for the login screen. */
    protected GameActivity startGame() {
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        game = controller.get();
        AccountMgr.getInstance().load();
        return game;
    }

    /** Builds the screen the SDK asked for last, checking it is the one expected. */
    protected <T extends Activity> T open(Class<T> screen) {
        // Fails with a NullPointerException if no start was recorded; the same intent is reused so
        // its extras reach the screen.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Registers through the login screen the SDK opened last; returns the account name. */
    protected String register(String pwd) {
        UserActivity screen = open(UserActivity.class);
        // The screen may open on either tab; the registration tab is clicked only when its view is
        // hidden, and the account name is the one the screen filled in.
        if (!shown(screen, R.id.d9_user_reg_view)) {
            click(screen, R.id.d9_user_main_tab_reg);
        }
        String name = text(screen, R.id.d9_user_edittext_reg_account);
        type(screen, R.id.d9_user_edittext_reg_pwd, pwd);
        click(screen, R.id.d9_user_reg_btn);
        awaitLogin(D9SDK.CODE_USER_LOGIN_SUCCESS);
        // Registration is done once the game hears the success code and the floating icon window
        // exists.
        await(() -> window(R.id.d9_float_icon) != null);
        return name;
    }

    /** The SDK's floating window that holds the view with this id, or null. */
    protected static View window(int id) {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // Returns the first view held by the shadowed window manager whose tree contains the id.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v.findViewById(id) != null) {
                return v;
            }
        }
        return null;
    }

    protected void awaitLogin(int code) {
        await(() -> game.loginCode == code);
    }

    /** Lets the SDK's threads and the main looper run until cond holds (5 s at most). */
    protected static void await(BooleanSupplier cond) {
        // At most 500 rounds of idle and a 10 ms sleep, about 5 s of real time; the final idle and
        // assert turn a timeout into a test failure.
        for (int i = 0; i < 500 && !cond.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        idle();
        assertTrue(cond.getAsBoolean());
    }

    protected static void idle() {
        // Runs main-looper tasks already due without moving the fake clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static void awaitToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        // performClick is true only when a click listener ran, so a view without one fails the
        // test.
        assertTrue(a.findViewById(id).performClick());
    }

    protected static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
