/*
 * Drives the account side of the SDK end to end under Robolectric. Each test starts the example
 * game, registers or logs in through the SDK's screens, and then checks what shows up in the
 * game's callbacks, the saved account store, the preferences, the floating windows and the toasts.
 * PayPlatServer answers the requests, and its sms map holds the code sent to each phone, so tests
 * read codes from it instead of typing fixed ones. Static settings in Config are changed only
 * inside try/finally, so the tests that follow see the old values again.
 */
package com.obdero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.obdero.browser.D9Browser;
import com.obdero.example.GameActivity;
import com.obdero.sdk.R;
import com.obdero.sdk.api.D9SDK;
import com.obdero.sdk.user.AccountMgr;
import com.obdero.sdk.user.BindPhoneActivity;
import com.obdero.sdk.user.ChgPwdActivity;
import com.obdero.sdk.user.LoginMgr;
import com.obdero.sdk.user.ResetPwdActivity;
import com.obdero.sdk.user.UserActivity;
import com.obdero.sdk.user.UserCenterActivity;
import com.obdero.sdk.util.Config;
import com.obdero.sdk.util.D9Preference;
import com.obdero.sdk.util.UiUtil;
import com.obdero.sdk.util.Util;
import com.obdero.sdk.widget.AccountSelectPop;
import com.obdero.stubs.PayPlatServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class AccountTest extends SdkTestBase {
    /**
     * The one mobile number used for every code request, bind and reset; PayPlatServer.sms is
     * looked up by it.
     */
    private static final String PHONE = "13812345678";

    private D9SDK sdk() {
        return D9SDK.getInstance();
    }

    /**
     * Looks up the floating window that holds the view and reads that view's text; it throws a
     * NullPointerException when no such window is showing.
     */
    private static String windowText(int id) {
        return ((android.widget.TextView) window(id).findViewById(id)).getText().toString();
    }

    /**
     * Builds an event with down time 0 and the current uptime, and hands it straight to the view
     * rather than through a window's input queue.
     */
    private static void touch(View v, int action, float x, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /**
     * A down and an up at the same point, with no move between them, count as a tap on the float
     * icon rather than a drag.
     */
    private static void tapIcon() {
        View icon = window(R.id.d9_float_icon).findViewById(R.id.d9_float_icon);
        touch(icon, MotionEvent.ACTION_DOWN, 10, 10);
        touch(icon, MotionEvent.ACTION_UP, 10, 10);
    }

    /** A registered player, logged out, on the login screen that switchAccount opened. */
    private UserActivity loginScreenFor(String pwd) {
        startGame();
        register(pwd);
        // switchAccount logs the new player out and starts UserActivity, which open then builds.
        sdk().switchAccount();
        return open(UserActivity.class);
    }

    @Test
    public void initReadsChannelAndConfigAndLifecycleDrivesFloatIcon() {
        // The manifest meta-data is set before startGame so that init can read D9_CHANNEL_ID; the
        // end of this test shows the id falling back to Default.
        Bundle meta = new Bundle();
        meta.putString("D9_CHANNEL_ID", "ch42");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData = meta;
        startGame();
        assertEquals("ch42", sdk().getChannelId());
        sdk().setDbgLogEnabled(false);
        sdk().setOrientation(D9SDK.ORIENTATION_LANDSCAPE);
        assertEquals(D9SDK.ORIENTATION_LANDSCAPE, sdk().getOrientation());

        register("secret1");
        // Pausing the game removes the float icon window, and resuming adds it back with the
        // game-center item visible.
        controller.pause();
        assertNull(window(R.id.d9_float_icon));
        controller.resume();
        assertTrue(window(R.id.d9_float_icon) != null);
        assertTrue(window(R.id.d9_float_icon).findViewById(R.id.d9_float_icon_item_homepage).getVisibility() == View.VISIBLE);

        // destroy also removes the icon window and resets the channel id.
        sdk().destroy();
        assertNull(window(R.id.d9_float_icon));
        assertEquals("Default", sdk().getChannelId());
    }

    @Test
    public void loginWithTypedPasswordCallsBackSavesAndWelcomes() {
        UserActivity screen = loginScreenFor("secret1");
        // The login view opens with the last account already filled in, so the name is read from
        // it rather than passed in.
        String name = text(screen, R.id.d9_user_edittext_account);
        assertTrue(shown(screen, R.id.d9_user_login_view));
        type(screen, R.id.d9_user_edittext_pwd, "secret1");
        click(screen, R.id.d9_user_login_btn);
        awaitLogin(D9SDK.CODE_USER_LOGIN_SUCCESS);

        assertEquals(name, game.user.account);
        assertTrue(game.user.uid.matches("\\d+"));
        assertTrue(screen.isFinishing());
        // The saved password is the md5 of the password followed by the account name, for example
        // md5 of secret1mg123456.
        assertEquals(Util.md5("secret1" + name), AccountMgr.getInstance().getDefault().md5Pwd);
        assertTrue(sdk().isLogined());
        await(() -> window(R.id.d9_float_icon) != null);
        // The welcome text appears only once the icon is up and 600 ms of clock have been
        // advanced; a returning player gets the welcome-back line.
        advance(600);
        assertEquals(name + ",欢迎回来", windowText(R.id.d9_user_welcome_text));
    }

    @Test
    public void registerSuggestsNameAndLogsInNewPlayer() {
        startGame();
        String name = register("secret1");
        // Suggested names are mg followed by six digits, such as mg123456.
        assertTrue(name.matches("mg\\d{6}"));
        assertTrue(game.user.isnew);
        assertEquals(name, AccountMgr.getInstance().getDefault().name);
        advance(600);
        assertEquals(name + ",欢迎加入游戏", windowText(R.id.d9_user_welcome_text));

        sdk().switchAccount();
        UserActivity screen = open(UserActivity.class);
        click(screen, R.id.d9_user_main_tab_reg);
        // Registering a name that is already taken is refused with a toast, and the screen stays
        // open.
        type(screen, R.id.d9_user_edittext_reg_account, name);
        type(screen, R.id.d9_user_edittext_reg_pwd, "other12");
        click(screen, R.id.d9_user_reg_btn);
        awaitToast("该账号已被注册");
        assertFalse(screen.isFinishing());
    }

    @Test
    public void autoLoginUsesSavedPasswordAndForgetsItWhenChangedElsewhere() {
        startGame();
        String name = register("secret1");
        sdk().logOut();
        sdk().login();
        awaitLogin(D9SDK.CODE_USER_LOGIN_SUCCESS);
        assertEquals(name, game.user.account);
        // With a saved password, login logs in directly and starts no screen, which the null
        // next-activity check proves.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        final int[] changed = {0};
        // The password is changed through LoginMgr, not through the SDK screens, and the old md5
        // stays saved. The next automatic login therefore fails with PWD_INVALID, which clears
        // both the saved password and the direct-login flag.
        LoginMgr.getInstance().doChgPwd(name, "secret1", "secret2", (code, u) -> changed[0] = code);
        await(() -> changed[0] == LoginMgr.CODE_CHGPWD_SUCCESS);
        sdk().logOut();
        sdk().login();
        awaitLogin(LoginMgr.CODE_LOGIN_FAIL_PWD_INVALID);
        assertEquals("", D9Preference.readString(game, D9Preference.D9_PREF_PWD));
        assertEquals(0, D9Preference.readInt(game, D9Preference.D9_PREF_LOGIN_DIRECTLY, -1));
    }

    private ListView openPicker(UserActivity screen) {
        // Returns the list inside the newest PopupWindow, so the picker must be the last popup
        // shown.
        click(screen, R.id.d9_user_select_account);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return (ListView) pop.getContentView().findViewById(R.id.listview);
    }

    @Test
    public void savedAccountPickerSelectsAndDeletes() {
        startGame();
        String first = register("secret1");
        sdk().switchAccount();
        String second = register("secret2");

        sdk().switchAccount();
        UserActivity screen = open(UserActivity.class);
        ListView list = openPicker(screen);
        assertEquals(2, list.getAdapter().getCount());
        // The most recently used account comes first, so after two registrations second is in row
        // 0.
        assertEquals(second, ((java.util.Map<?, ?>) list.getAdapter().getItem(0)).get("account"));
        // Picking row 1 makes first the default and fills the password field with a mask of seven
        // spaces; logging in then uses the saved md5.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals(first, AccountMgr.getInstance().getDefault().name);
        assertEquals(first, text(screen, R.id.d9_user_edittext_account));
        assertEquals("       ", text(screen, R.id.d9_user_edittext_pwd));
        click(screen, R.id.d9_user_login_btn);
        awaitLogin(D9SDK.CODE_USER_LOGIN_SUCCESS);
        assertEquals(first, game.user.account);

        sdk().switchAccount();
        screen = open(UserActivity.class);
        type(screen, R.id.d9_user_edittext_account, second);
        // Typing an empty string first clears the masked field, so the password typed next is the
        // one sent.
        type(screen, R.id.d9_user_edittext_pwd, "");
        type(screen, R.id.d9_user_edittext_pwd, "secret2");
        click(screen, R.id.d9_user_login_btn);
        awaitLogin(D9SDK.CODE_USER_LOGIN_SUCCESS);
        // load rereads the stored list, so the checks see what was saved: logging in as second
        // moved it back to the front.
        AccountMgr.getInstance().load();
        assertEquals(2, AccountMgr.getInstance().getAccCnt());
        assertEquals(second, AccountMgr.getInstance().getDefault().name);
        assertEquals(first, AccountMgr.getInstance().getAt(1).name);

        sdk().switchAccount();
        list = openPicker(open(UserActivity.class));
        // The delete button in row 1 removes first from storage, and second stays the default.
        list.getAdapter().getView(1, null, list).findViewById(R.id.d9_account_selector_item_btn).performClick();
        AccountMgr.getInstance().load();
        assertEquals(1, AccountMgr.getInstance().getAccCnt());
        assertEquals(second, AccountMgr.getInstance().getDefault().name);
        AccountSelectPop.getInstance().hide();
    }

    @Test
    public void logOutAndSwitchAccount() {
        startGame();
        register("secret1");
        sdk().logOut();
        // logOut reports CODE_USER_LOGOUT to the game at once and clears the user; the icon window
        // goes away only after idle runs the queued main-thread work.
        assertEquals(D9SDK.CODE_USER_LOGOUT, game.loginCode);
        assertFalse(sdk().isLogined());
        assertNull(sdk().getUserInfo());
        idle();
        assertNull(window(R.id.d9_float_icon));

        sdk().switchAccount();
        assertTrue(shown(open(UserActivity.class), R.id.d9_user_login_view));
    }

    @Test
    public void floatIconMenuOpensUserCenterAndGameCenterAndSnapsToLeftEdge() {
        startGame();
        register("secret1");
        tapIcon();
        View menu = window(R.id.d9_float_icon);
        assertTrue(menu.findViewById(R.id.d9_float_icon_items).getVisibility() == View.VISIBLE);
        // The menu's logout item opens the user center and closes the menu.
        menu.findViewById(R.id.d9_float_icon_item_logout).performClick();
        open(UserCenterActivity.class);
        assertTrue(menu.findViewById(R.id.d9_float_icon_items).getVisibility() == View.GONE);

        sdk().setShowGameCenter(false);
        tapIcon();
        // With the game center turned off, the menu hides its homepage item; the second tap closes
        // the menu again.
        assertTrue(menu.findViewById(R.id.d9_float_icon_item_homepage).getVisibility() == View.GONE);
        tapIcon();

        View icon = menu.findViewById(R.id.d9_float_icon);
        touch(icon, MotionEvent.ACTION_DOWN, 10, 10);
        // The window moves by the drag offset: a drag from (10,10) to (200,300) puts it at x 190
        // and y 290.
        touch(icon, MotionEvent.ACTION_MOVE, 200, 300);
        assertEquals(190, ((WindowManager.LayoutParams) menu.getLayoutParams()).x);
        touch(icon, MotionEvent.ACTION_UP, 200, 300);
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) menu.getLayoutParams();
        // On release, x snaps to the left edge at 0 while y keeps 290.
        assertEquals(0, lp.x);
        assertEquals(290, lp.y);
        controller.pause();
        controller.resume();
        // The y position survives pause and resume, so the icon comes back at the same height.
        assertEquals(290, ((WindowManager.LayoutParams) window(R.id.d9_float_icon).getLayoutParams()).y);
    }

    @Test
    public void gameCenterOpensSignedUrlAndNavigates() {
        startGame();
        register("secret1");
        String uid = game.user.uid;
        sdk().addGameCenterExtra("zone", "3");
        tapIcon();
        window(R.id.d9_float_icon).findViewById(R.id.d9_float_icon_item_homepage).performClick();
        D9Browser browser = open(D9Browser.class);
        // The url carries appid, platformid, uid and each extra, in that order. sign is the md5 of
        // those values joined in the same order and followed by APP_KEY, for example 1001 then
        // Default then uid then 3 then the key.
        String url = game.getString(R.string.d9_string_game_homepage) + "?appid=1001&platformid=Default&uid=" + uid
                + "&zone=3&sign=" + Util.md5("1001Default" + uid + "3" + GameActivity.APP_KEY);
        ShadowWebView web = shadowOf((android.webkit.WebView) browser.findViewById(R.id.d9_browser_webview));
        assertEquals(url, web.getLastLoadedUrl());
        assertEquals("游戏中心", text(browser, R.id.d9_header_inc_title));

        web.pushEntryToHistory(url);
        web.pushEntryToHistory(url + "#next");
        // With two history entries, the first back press goes back in the WebView and keeps the
        // browser open.
        browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(browser.isFinishing());
        // The second back press finds no history left to go back through and finishes the browser.
        browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(browser.isFinishing());

        tapIcon();
        window(R.id.d9_float_icon).findViewById(R.id.d9_float_icon_item_homepage).performClick();
        browser = open(D9Browser.class);
        // The header's close button finishes the browser without going through the history.
        click(browser, R.id.d9_header_close);
        assertTrue(browser.isFinishing());
    }

    private UserCenterActivity userCenter() {
        tapIcon();
        // The menu's logout item leads to the user center; it does not log the player out.
        window(R.id.d9_float_icon).findViewById(R.id.d9_float_icon_item_logout).performClick();
        return open(UserCenterActivity.class);
    }

    @Test
    public void userCenterShowsAccountAndOpensItsScreens() {
        startGame();
        String name = register("secret1");
        UserCenterActivity center = userCenter();
        assertEquals(name, text(center, R.id.d9_ucenter_name));
        assertEquals("用户中心", text(center, R.id.d9_header_inc_title));
        click(center, R.id.d9_ucenter_chgpwd);
        open(ChgPwdActivity.class);
        assertTrue(shown(center, R.id.d9_ucenter_item_bind_phone));
        click(center, R.id.d9_ucenter_item_bind_phone);
        open(BindPhoneActivity.class);

        // Setting phonebound on the live UserInfo is enough for a newly opened user center to show
        // the bound state.
        sdk().getUserInfo().phonebound = true;
        UserCenterActivity bound = userCenter();
        assertTrue(shown(bound, R.id.d9_ucenter_phone_bound));
        assertFalse(shown(bound, R.id.d9_ucenter_bind_phone));
        click(bound, R.id.d9_ucenter_item_bind_phone);
        // Once the phone is bound, the bind item starts no screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Switch user, pressed in the first center, finishes that center, reports a logout and
        // turns off direct login, so the next login shows the screen.
        click(center, R.id.d9_ucenter_switch_user);
        assertTrue(center.isFinishing());
        assertEquals(D9SDK.CODE_USER_LOGOUT, game.loginCode);
        assertEquals(0, D9Preference.readInt(game, D9Preference.D9_PREF_LOGIN_DIRECTLY, -1));
        click(bound, R.id.d9_header_close);
        assertTrue(bound.isFinishing());
    }

    @Test
    public void changePasswordSavesNewPasswordOrToastsFailure() {
        startGame();
        String name = register("secret1");
        userCenter().findViewById(R.id.d9_ucenter_chgpwd).performClick();
        ChgPwdActivity screen = open(ChgPwdActivity.class);
        // A wrong old password gives the failure toast and keeps the screen open, so the same
        // screen can retry with the right one.
        type(screen, R.id.d9_ucenter_chgpwd_old, "wrong12");
        type(screen, R.id.d9_ucenter_chgpwd_new, "secret2");
        click(screen, R.id.d9_ucenter_chgpwd_btn);
        awaitToast("密码修改失败");
        type(screen, R.id.d9_ucenter_chgpwd_old, "secret1");
        click(screen, R.id.d9_ucenter_chgpwd_btn);
        awaitToast("密码修改成功");
        // The screen finishes only after the success answer, so the test waits for it.
        await(screen::isFinishing);
        assertEquals(Util.md5("secret2" + name), AccountMgr.getInstance().getDefault().md5Pwd);

        // no answer from the server, then a log out while the screen is open: both fail
        userCenter().findViewById(R.id.d9_ucenter_chgpwd).performClick();
        ChgPwdActivity again = open(ChgPwdActivity.class);
        type(again, R.id.d9_ucenter_chgpwd_old, "secret2");
        type(again, R.id.d9_ucenter_chgpwd_new, "secret3");
        String url = Config.USER_CHG_URL;
        // The change url is pointed where the request cannot succeed, so the failure toast appears
        // and the saved md5 stays the secret2 one. The finally block puts the url back even if the
        // wait fails.
        Config.USER_CHG_URL = "http://payplat.example:1/D9PayPlat/changepwd.action";
        try {
            click(again, R.id.d9_ucenter_chgpwd_btn);
            awaitToast("密码修改失败");
        } finally {
            Config.USER_CHG_URL = url;
        }
        assertEquals(Util.md5("secret2" + name), AccountMgr.getInstance().getDefault().md5Pwd);
        sdk().logOut();
        // After logOut, the same open screen also fails; resetting the toasts first means the
        // earlier failure toast cannot satisfy the wait.
        ShadowToast.reset();
        click(again, R.id.d9_ucenter_chgpwd_btn);
        awaitToast("密码修改失败");
    }

    private BindPhoneActivity bindScreen() {
        userCenter().findViewById(R.id.d9_ucenter_item_bind_phone).performClick();
        return open(BindPhoneActivity.class);
    }

    private void getCode(BindPhoneActivity screen, String phone) {
        type(screen, R.id.d9_bind_phone_edit, phone);
        click(screen, R.id.d9_bind_phone_get_code_btn);
    }

    private void bind(BindPhoneActivity screen, String code) {
        type(screen, R.id.d9_bind_phone_code_edit, code);
        click(screen, R.id.d9_bind_phone_bind_btn);
    }

    @Test
    public void bindPhoneSendsCodeCountsDownAndBinds() {
        startGame();
        register("secret1");
        BindPhoneActivity screen = bindScreen();
        getCode(screen, PHONE);
        awaitToast("验证码已发送");
        Button getCode = (Button) screen.findViewById(R.id.d9_bind_phone_get_code_btn);
        // After a code is sent, the button is disabled and counts down from 60 seconds.
        assertFalse(getCode.isEnabled());
        assertEquals("60秒后重新获取", getCode.getText().toString());
        // The right code is the one the server recorded for PHONE.
        bind(screen, PayPlatServer.sms.get(PHONE));
        awaitToast("绑定成功");
        assertTrue(shown(screen, R.id.d9_bind_bound_1));
        assertFalse(shown(screen, R.id.d9_bind_tobind_2));
        assertTrue(sdk().getUserInfo().phonebound);
    }

    @Test
    public void resetPasswordFromForgetLink() {
        startGame();
        String name = register("secret1");
        // Resetting a password needs a bound phone, so PHONE is bound first.
        BindPhoneActivity bindScreen = bindScreen();
        getCode(bindScreen, PHONE);
        awaitToast("验证码已发送");
        bind(bindScreen, PayPlatServer.sms.get(PHONE));
        awaitToast("绑定成功");

        sdk().switchAccount();
        UserActivity login = open(UserActivity.class);
        assertTrue(shown(login, R.id.d9_user_login_forget));
        click(login, R.id.d9_user_login_forget);
        ResetPwdActivity screen = open(ResetPwdActivity.class);
        click(screen, R.id.d9_ucenter_resetpwd_btn);
        // With empty fields, a prompt for the account and phone appears.
        awaitToast("请输入正确的账号和手机号码");
        type(screen, R.id.d9_ucenter_resetpwd_acc, name);
        type(screen, R.id.d9_ucenter_resetpwd_phonenum, "13900000000");
        click(screen, R.id.d9_ucenter_resetpwd_btn);
        // A phone that differs from the bound one gets the server's phone-parameter error.
        awaitToast("重置密码失败：手机号码参数错误");
        type(screen, R.id.d9_ucenter_resetpwd_phonenum, PHONE);
        click(screen, R.id.d9_ucenter_resetpwd_btn);
        // Success turns the button into a confirm button and hides the form; pressing it once more
        // finishes the screen.
        await(() -> "确定".equals(text(screen, R.id.d9_ucenter_resetpwd_btn)));
        assertEquals("重置成功，新密码已通过短信发送到您的手机", text(screen, R.id.d9_resetpwd_hint));
        assertFalse(shown(screen, R.id.d9_resetpwd_main));
        click(screen, R.id.d9_ucenter_resetpwd_btn);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void nameAndPasswordRules() {
        // A bare Activity is enough here, because the checks only need getString for their hint
        // texts.
        Activity a = Robolectric.buildActivity(Activity.class).get();
        // The rules are checked in order: empty, shorter than 6, longer than 20, then the pattern.
        // Names allow letters, digits and underscore. Passwords allow printable ASCII without
        // spaces, so p@ss-w0rd! passes and abc 123 fails on the space. A null password counts as
        // empty.
        String[][] cases = {
            {"", "secret1", "账号不能为空"}, {"mg123", "secret1", "账号不能少于6位"},
            {"mg12345678901234567890", "secret1", "账号不能多于20位"}, {"mg 12345", "secret1", "账号只能包含字母、数字和下划线"},
            {"mg123456", null, "密码不能为空"}, {"mg123456", "abc12", "密码不能少于6位"},
            {"mg123456", "abcdefghij0123456789x", "密码不能多于20位"}, {"mg123456", "abc 123", "密码只能包含字母、数字和符号"},
            {"mg_12345", "ppppppp", null}, {"mg123456", "p@ss-w0rd!", null}};
        for (String[] c : cases) {
            assertEquals(c[0] + "/" + c[1], c[2], Util.checkNamePwd(a, c[0], c[1]));
        }
        // The old password is checked first: abc is reported as too short even though the new
        // password is fine.
        assertEquals("密码不能少于6位", Util.checkInputPwd(a, "abc", "secret2"));
        assertEquals("密码只能包含字母、数字和符号", Util.checkInputPwd(a, "secret1", "new pwd"));
        assertNull(Util.checkInputPwd(a, "secret1", "secret2"));
    }

    @Test
    public void loginErrorsToastAndLeavingCancels() throws Exception {
        UserActivity screen = loginScreenFor("secret1");
        type(screen, R.id.d9_user_edittext_pwd, "");
        // An empty password is caught locally and gives the empty-password toast.
        click(screen, R.id.d9_user_login_btn);
        awaitToast("密码不能为空");
        type(screen, R.id.d9_user_edittext_pwd, "wrong12");
        click(screen, R.id.d9_user_login_btn);
        // After the wrong-password toast, the saved pwdLen is 0.
        awaitToast("密码错误");
        assertEquals(0, AccountMgr.getInstance().getDefault().pwdLen);
        type(screen, R.id.d9_user_edittext_account, "nobody1");
        type(screen, R.id.d9_user_edittext_pwd, "secret1");
        click(screen, R.id.d9_user_login_btn);
        // An unknown account gets its own toast, and the screen stays open after all three errors.
        awaitToast("账号不存在");
        assertFalse(screen.isFinishing());

        // the loading shown twice, then dismissed by two answers from worker threads
        UiUtil.showLoading(screen, "1");
        Dialog first = ShadowDialog.getLatestDialog();
        UiUtil.showLoading(screen, "2");
        Thread answers = new Thread(() -> {
            // Both dismissals come from a worker thread; after idle, neither of the two stacked
            // dialogs is still showing.
            UiUtil.dissmissLoading(screen);
            UiUtil.dissmissLoading(screen);
        });
        answers.start();
        answers.join();
        idle();
        assertFalse(first.isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        sdk().switchAccount();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Destroying UserActivity without a login reports CODE_USER_LOGIN_CANCEL to the game.
        Robolectric.buildActivity(UserActivity.class, intent).create().destroy();
        assertEquals(D9SDK.CODE_USER_LOGIN_CANCEL, game.loginCode);
    }

    @Test
    public void loginV2AnswerCarriesBindingAndErrors() {
        startGame();
        String name = register("secret1");
        final int[] code = {0};
        LoginMgr.getInstance().requestSmsCode(PHONE, (c, info) -> code[0] = c);
        await(() -> code[0] == LoginMgr.CODE_GET_SMSCODE_SUCCESS);
        LoginMgr.getInstance().requestBind(PHONE, PayPlatServer.sms.get(PHONE), (c, info) -> code[0] = c);
        await(() -> code[0] == LoginMgr.CODE_BIND_PHONE_SUCCESS);

        final D9SDK.UserInfo[] user = {null};
        // With D9_VERSION at 2, the login answer carries the phone binding made just above, and
        // errors map to the same codes as before.
        Config.D9_VERSION = 2;
        try {
            // doLogin takes the md5 of the password followed by the name, the same form the
            // account store keeps.
            LoginMgr.getInstance().doLogin(name, Util.md5("secret1" + name), (c, u) -> { code[0] = c; user[0] = u; });
            await(() -> user[0] != null);
            assertEquals(LoginMgr.CODE_LOGIN_SUCCESS, code[0]);
            assertEquals(game.user.uid, user[0].uid);
            assertTrue(user[0].phonebound);
            LoginMgr.getInstance().doLogin(name, Util.md5("wrong12" + name), (c, u) -> code[0] = c);
            await(() -> code[0] == LoginMgr.CODE_LOGIN_FAIL_PWD_INVALID);
            LoginMgr.getInstance().doLogin("nobody1", Util.md5("secret1nobody1"), (c, u) -> code[0] = c);
            await(() -> code[0] == LoginMgr.CODE_LOGIN_FAIL_USER_INEXISTS);
        } finally {
            Config.D9_VERSION = 1;
        }
    }

    @Test
    public void bindPhoneRulesCountdownAndServerErrors() {
        startGame();
        register("secret1");
        BindPhoneActivity screen = bindScreen();
        // Empty, ten digits, and two eleven-digit numbers with other leading digits are each
        // refused with the invalid-number toast.
        for (String bad : new String[] {"", "1381234567", "15412345678", "23812345678"}) {
            getCode(screen, bad);
            awaitToast("手机号码无效");
            // Resetting the toasts means each pass must raise a new toast.
            ShadowToast.reset();
        }
        // Binding before any code has been requested is refused.
        bind(screen, "123456");
        awaitToast("请先获取并输入验证码");
        getCode(screen, PHONE);
        awaitToast("验证码已发送");
        // A second request during the countdown is refused with a wait toast.
        click(screen, R.id.d9_bind_phone_get_code_btn);
        awaitToast("请稍后再获取验证码");
        advance(59000);
        // At 59 seconds the button is still disabled; at 60 it is enabled again and shows its
        // first label.
        assertFalse(screen.findViewById(R.id.d9_bind_phone_get_code_btn).isEnabled());
        advance(1000);
        assertTrue(screen.findViewById(R.id.d9_bind_phone_get_code_btn).isEnabled());
        assertEquals("获取验证码", text(screen, R.id.d9_bind_phone_get_code_btn));

        // Picks a code that is sure to differ from the one the server sent.
        bind(screen, "000000".equals(PayPlatServer.sms.get(PHONE)) ? "111111" : "000000");
        awaitToast("绑定失败：验证码错误");
        type(screen, R.id.d9_bind_phone_edit, "13800000000");
        bind(screen, PayPlatServer.sms.get(PHONE));
        // Changing the phone after the code was sent is refused, even with the right code.
        awaitToast("手机号码与获取验证码时不同");
        type(screen, R.id.d9_bind_phone_edit, PHONE);
        bind(screen, PayPlatServer.sms.get(PHONE));
        awaitToast("绑定成功");

        sdk().switchAccount();
        register("secret2");
        BindPhoneActivity other = bindScreen();
        getCode(other, PHONE);
        // A second account cannot get a code for a phone that is already bound.
        awaitToast("获取验证码失败：该手机号码已被使用");
    }
}
