/*
 * Tests D9App's stats reports and update flow inside the example game against the in-process
 * PayPlatServer. Reports wait on a delay that sendNow or advance brings due by moving the main
 * looper's fake clock. awaitReport then polls the server's record for a /D9Stats/ path. Update
 * tests set the server's answer with offerUpdate, start the game and click in the dialog found
 * through ShadowAlertDialog. They fake a finished download by writing the expected file and
 * calling downloadComplete.
 */
package com.obdero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.obdero.d9app.D9App;
import com.obdero.d9app.D9AppUtil;
import com.obdero.sdk.R;
import com.obdero.stubs.PayPlatServer;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class D9AppTest extends SdkTestBase {
    private static final String STATS = "/D9Stats/";

    /**
     * Polls until at least count reports have arrived on that path and returns the count-th,
     * counting from 1, so count 2 gives the second; count 0 would throw.
     */
    private static Map<String, String> awaitReport(String name, int count) {
        await(() -> PayPlatServer.received(STATS + name).size() >= count);
        return PayPlatServer.received(STATS + name).get(count - 1);
    }

    /** Lets the send thread's delayed message come due. */
    private static void sendNow() {
        advance(600);
    }

    @Test
    public void startupAndInstallReportedOnceAndFailedSendRetried() throws Exception {
        // Without the phone-state permission, the startup report's deviceid must be the local MAC
        // address from D9AppUtil.
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setReadPhoneStatePermission(false);
        startGame();
        sendNow();
        Map<String, String> startup = awaitReport("confirmstartup", 1);
        assertEquals("startup", startup.get("eventid"));
        assertEquals("1001", startup.get("appid"));
        assertEquals("Default", startup.get("platformid"));
        assertEquals(D9AppUtil.getLocalMacAddress(game), startup.get("deviceid"));
        assertTrue(startup.containsKey("version"));
        shadowOf(tm).setReadPhoneStatePermission(true);
        Map<String, String> install = awaitReport("confirmdevice", 1);
        assertEquals("install", install.get("eventid"));
        assertEquals(game.getPackageName(), install.get("packagename"));

        // The server still records every stats report but answers fail, so the re-init's startup
        // report counts as received though refused.
        PayPlatServer.refuse = true;
        D9App.getInstance().destroy();
        D9App.getInstance().init(game, "1001", "k", null);
        // Up to 100 rounds of 600 ms fake time and 10 ms real sleep, ending once that second
        // startup report is in.
        for (int i = 0; i < 100 && PayPlatServer.received(STATS + "confirmstartup").size() < 2; i++) {
            sendNow();
            Thread.sleep(10);
        }
        PayPlatServer.refuse = false;
        int seconds = 0;
        // One fake second per round, at most 45 rounds, until the retry arrives as the third
        // startup report.
        while (seconds < 45 && PayPlatServer.received(STATS + "confirmstartup").size() < 3) {
            advance(1000);
            seconds++;
            Thread.sleep(50);
        }
        // Three reports in all: the first, the refused one and the retry, which came after at
        // least 20 fake seconds; install is still reported only once despite the re-init.
        assertEquals(3, PayPlatServer.received(STATS + "confirmstartup").size());
        assertTrue("retried after " + seconds + " s", seconds >= 20);
        assertEquals(1, PayPlatServer.received(STATS + "confirmdevice").size());
    }

    @Test
    public void roleMoneyAndEventReportsWithReservedIdsRefused() {
        startGame();
        D9App app = D9App.getInstance();
        app.setUserId("u7");
        app.reportRoleInfo("s1", "r1", "hero", 12, 3400L, 56);
        app.reportPay("s1", "r1", "6.00", "gem");
        app.reportEvent("open_shop");
        // pay and startup are expected to be refused as reserved event ids, so only open_shop and
        // then level_up reach confirmevent.
        app.reportEvent("pay");
        app.reportEvent("startup", "a", "b", 1);
        app.reportEvent("level_up", "x", "", 9);
        sendNow();
        Map<String, String> role = awaitReport("confirmrole", 1);
        assertEquals("roleinfo", role.get("eventid"));
        assertEquals("hero", role.get("name"));
        assertEquals("12", role.get("level"));
        assertEquals("u7", role.get("uid"));
        Map<String, String> pay = awaitReport("confirmpay", 1);
        assertEquals("pay", pay.get("eventid"));
        assertEquals("6.00", pay.get("price"));
        assertEquals("gem", pay.get("productid"));
        awaitReport("confirmevent", 2);
        assertEquals("open_shop", PayPlatServer.received(STATS + "confirmevent").get(0).get("eventid"));
        Map<String, String> level = PayPlatServer.received(STATS + "confirmevent").get(1);
        assertEquals("level_up", level.get("eventid"));
        assertEquals("x", level.get("ext1"));
        assertFalse(level.containsKey("ext2"));
        assertEquals("9", level.get("int1"));
        sendNow();
        assertEquals(2, PayPlatServer.received(STATS + "confirmevent").size());
    }

    /**
     * Sets the next update answer: version 1.0.1, size 5MB and URL-encoded HTML text. A diffUrl
     * adds diffurl and diffsize 17KB, the size the diff test expects in the title instead of 5MB.
     */
    private static void offerUpdate(int code, String diffUrl) throws Exception {
        PayPlatServer.updateJson = "{\"code\":" + code + ",\"newversion\":\"1.0.1\",\"url\":\"http://payplat.example:8988/game.apk\","
                + "\"updateinfo\":\"" + URLEncoder.encode("<b>新版本</b>", "utf-8") + "\",\"size\":\"5MB\""
                + (diffUrl == null ? "" : ",\"diffurl\":\"" + diffUrl + "\",\"diffsize\":\"17KB\"") + "}";
    }

    private AlertDialog awaitDialog() {
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String title(AlertDialog d) {
        return ((android.widget.TextView) d.findViewById(R.id.d9app_update_title)).getText().toString();
    }

    /**
     * The file an update to 1.0.1 is expected at: the external downloads folder, named from the
     * application name, an underscore, the package name, _1.0.1 and the ending, such as .apk or
     * .diff.
     */
    private File downloads(String ending) {
        File dir = game.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        return new File(dir, D9AppUtil.getApplicationName(game) + "_" + game.getPackageName() + "_1.0.1" + ending);
    }

    @Test
    public void updateDialogCancelAndConfirm() throws Exception {
        offerUpdate(1, null);
        startGame();
        AlertDialog dialog = awaitDialog();
        // With code 1, the game hears the offer, the title shows 5MB, the web view gets the
        // decoded HTML, and cancel is reported back with the code.
        assertTrue(game.heard.contains("update available: code=1"));
        assertEquals("发现新版本（5MB）", title(dialog));
        assertEquals("<b>新版本</b>", shadowOf((android.webkit.WebView) dialog.findViewById(R.id.webview1)).getLastLoadData().data);
        assertEquals("以后再说", ((android.widget.TextView) dialog.findViewById(R.id.d9app_update_cancel)).getText().toString());
        dialog.findViewById(R.id.d9app_update_cancel).performClick();
        assertTrue(game.heard.contains("update canceled: code=1"));
        controller.pause().stop().destroy();

        // Code 2 shows the forced-update title and the exit label; confirm enqueues a
        // DownloadManager request for the apk URL into downloads(".apk").
        offerUpdate(2, null);
        startGame();
        dialog = awaitDialog();
        assertEquals("重要更新（5MB），请更新后继续游戏", title(dialog));
        assertEquals("退出", ((android.widget.TextView) dialog.findViewById(R.id.d9app_update_cancel)).getText().toString());
        dialog.findViewById(R.id.d9app_update_confirm).performClick();
        assertTrue(game.heard.contains("update started"));
        DownloadManager dm = (DownloadManager) game.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals("http://payplat.example:8988/game.apk", shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
        assertEquals(Uri.fromFile(downloads(".apk")), shadowOf(shadowOf(dm).getRequest(0)).getDestination());
        assertEquals("开始下载更新", ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy();

        // With the apk already there and the code-2 answer still set, confirm starts the package
        // installer on it instead of downloading again, so there is still one request.
        File apk = downloads(".apk");
        Files.write(apk.toPath(), new byte[] {1});
        startGame();
        awaitDialog().findViewById(R.id.d9app_update_confirm).performClick();
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("file://" + apk.getAbsolutePath(), install.getData().toString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(1, shadowOf(dm).getRequestCount());
    }

    private void downloadComplete() {
        game.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        idle();
    }

    @Test
    public void downloadedDiffIsPatchedIntoNewApkAndInstalled() throws Exception {
        offerUpdate(1, "http://payplat.example:8988/game.diff");
        startGame();
        // Drops the login screen request from startGame so the next started activity checked is
        // the installer.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        AlertDialog dialog = awaitDialog();
        assertEquals("发现新版本（17KB）（增量更新）", title(dialog));
        dialog.findViewById(R.id.d9app_update_confirm).performClick();
        DownloadManager dm = (DownloadManager) game.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals("http://payplat.example:8988/game.diff", shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());

        // The new apk is the running apk with the 13 bytes of "version 1.0.1" written over its
        // middle; the bsdiff command, which must be on the PATH, makes the real patch.
        File running = new File(game.getPackageCodePath());
        byte[] fresh = Files.readAllBytes(running.toPath());
        System.arraycopy("version 1.0.1".getBytes(), 0, fresh, fresh.length / 2, 13);
        File freshFile = File.createTempFile("fresh", ".apk");
        Files.write(freshFile.toPath(), fresh);
        File diff = downloads(".diff");
        assertEquals(0, new ProcessBuilder("bsdiff", running.getPath(), freshFile.getPath(), diff.getPath()).start().waitFor());

        // Completion must patch the running apk with downloads(".diff") into
        // downloads(".diff.apk"), which must equal fresh byte for byte, and install that file.
        downloadComplete();
        File patched = downloads(".diff.apk");
        assertTrue(java.util.Arrays.equals(fresh, Files.readAllBytes(patched.toPath())));
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("file://" + patched.getAbsolutePath(), install.getData().toString());

        patched.delete();
        // A diff that starts like a bsdiff patch but holds no valid data must give the failure
        // toast and no install.
        Files.write(diff.toPath(), "BSDIFF40 not a patch".getBytes());
        downloadComplete();
        assertEquals("增量更新失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void destroyStopsReportsAndDownloadWatch() throws Exception {
        offerUpdate(1, null);
        // The server answers while holding the PayPlatServer class lock, so taking that lock here
        // keeps the update check unanswered until the game is destroyed.
        synchronized (PayPlatServer.class) {
            startGame();
            controller.pause().stop().destroy();
        }
        // Once the late answer is recorded, 200 ms and an idle give the SDK time to act; no dialog
        // may appear for the destroyed game.
        await(() -> PayPlatServer.received("/D9Stats/update").size() == 1);
        Thread.sleep(200);
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        startGame();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        awaitDialog().findViewById(R.id.d9app_update_confirm).performClick();
        sendNow();
        awaitReport("confirmstartup", 1);
        // After this destroy, an event report must not reach the server and the completed download
        // must not start the installer.
        controller.pause().stop().destroy();
        D9App.getInstance().reportEvent("after_destroy");
        sendNow();
        Files.write(downloads(".apk").toPath(), new byte[] {1});
        downloadComplete();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(PayPlatServer.received(STATS + "confirmevent").isEmpty());
    }
}
