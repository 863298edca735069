/*
 * Plays the host game: at creation it sets up the login SDK, the update checker and the payment
 * helper with the app id and key, and registers itself as the callback for each of them. It asks
 * for a login only at the end, after its login callback is in place. Lifecycle events are passed
 * on to the SDK, and activity results go to the payment helper first. Every callback is printed
 * and added to heard, while user and loginCode keep the latest login result for code that polls
 * the activity.
 */
package com.obdero.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;

import com.obdero.d9app.D9App;
import com.obdero.platform.gp.GGPay;
import com.obdero.sdk.api.D9SDK;

/**
 * The game's part: an Activity that embeds the SDK as a game does, and prints what it gets back.
 */
public class GameActivity extends Activity implements D9SDK.LoginCallback, D9App.UpdateCallback, GGPay.GGPayListener {
    public static final String APP_ID = "1001";
    public static final String APP_KEY = "example-app-key";
    public static final String NOTIFY_URL = "http://payplat.example:8988/game/ggpay_notify";

    public volatile D9SDK.UserInfo user;
    /**
     * -1 means no login callback has arrived yet; Start keeps pumping the main looper until this
     * value changes.
     */
    public volatile int loginCode = -1;
    /** every callback the game got, as printed */
    public final List<String> heard = new CopyOnWriteArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        D9SDK.getInstance().init(this, APP_ID, APP_KEY);
        D9SDK.getInstance().setLoginCallback(this);
        D9App.getInstance().init(this, APP_ID, APP_KEY, this);
        GGPay.getInstance().init("example-public-key", NOTIFY_URL, this);
        GGPay.getInstance().setupAndHandlePaid(this);
        D9SDK.getInstance().login();
    }

    @Override
    protected void onStart() {
        super.onStart();
        D9SDK.getInstance().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        D9SDK.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        D9SDK.getInstance().onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        D9SDK.getInstance().onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Shuts the three helpers down in the reverse of the order onCreate set them up, before
        // the activity itself is torn down.
        GGPay.getInstance().destroy();
        D9App.getInstance().destroy();
        D9SDK.getInstance().destroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results that the payment helper does not claim go on to the default handling.
        if (!GGPay.getInstance().handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onLoginResult(int code, D9SDK.UserInfo u) {
        // user is written before the volatile loginCode, so a thread that sees the new code also
        // sees this user.
        user = u;
        loginCode = code;
        hear("login callback: code=" + code + (u == null ? "" : " uid=" + u.uid + " account=" + u.account + " new=" + u.isnew));
    }

    public void onUpdateAvailable(int code) {
        hear("update available: code=" + code);
    }

    public void onUpdateStarted() {
        hear("update started");
    }

    public void onUpdateCanceled(int code) {
        hear("update canceled: code=" + code);
    }

    public void onResult(int result, String orderId) {
        hear("payment result: " + result + " order=" + orderId);
    }

    private void hear(String line) {
        System.out.println(line);
        heard.add(line);
    }
}
