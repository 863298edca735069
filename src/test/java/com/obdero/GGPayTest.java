/*
 * Tests GGPay inside the example game against the stub IabHelper store and PayPlatServer, whose
 * /game/ggpay_notify requests show what GGPay sent for checking. Tests stock the store with
 * setOwned or pick how a flow ends with setNextFlowResponse. They start a purchase with pay and
 * end it with finishFlow. The outcome is read from the game's heard log, the latest toast and what
 * the store still owns.
 */
package com.obdero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.obdero.example.GameActivity;
import com.obdero.platform.gp.GGPay;
import com.obdero.platform.gp.IabHelper;
import com.obdero.platform.gp.Purchase;
import com.obdero.stubs.PayPlatServer;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class GGPayTest extends SdkTestBase {

    private static List<Map<String, String>> notified() {
        return PayPlatServer.received("/game/ggpay_notify");
    }

    private static void finishFlow() {
        // Asserts GGPay accepted the result for its request code, which needs a flow in progress.
        assertTrue(GGPay.getInstance().handleActivityResult(GGPay.RC_REQUEST, Activity.RESULT_OK, null));
    }

    @Test
    public void setupSendsOwnedPurchasesToServerThenConsumesThem() throws Exception {
        IabHelper.setOwned(new Purchase("inapp", "GPA.owned", "gem100", "player-7"));
        IabHelper.setOwned(new Purchase("inapp", "GPA.owned2", "gem200", "player-7"));
        startGame();
        // both server answers come in before the main thread runs again, so their consumes meet
        for (int i = 0; i < 500 && notified().size() < 2; i++) {
            Thread.sleep(10);
        }
        Thread.sleep(100);
        await(() -> !IabHelper.isOwned("gem100") && !IabHelper.isOwned("gem200"));
        // The notifications may arrive in either order, so gem100's is picked by its sku.
        Map<String, String> first = notified().get(notified().get(0).get("sku").equals("gem100") ? 0 : 1);
        assertEquals("GPA.owned", first.get("orderid"));
        assertEquals("player-7", first.get("payload"));
    }

    @Test
    public void purchaseRefusedByServerIsNotConsumedNorReportedPaid() {
        PayPlatServer.refuse = true;
        IabHelper.setOwned(new Purchase("inapp", "GPA.kept", "gem200", "p"));
        startGame();
        await(() -> notified().size() == 1);
        // An always-true condition just idles the main looper once more, so a consume already
        // posted would have run before ownership is checked.
        await(() -> true);
        assertTrue(IabHelper.isOwned("gem200"));
        IabHelper.setNextFlowResponse(0);
        GGPay.getInstance().pay("gem100", "p");
        // The server refuses this paid flow's check, so the game hears -1 with no order and gem100
        // stays owned.
        finishFlow();
        await(() -> game.heard.contains("payment result: -1 order=null"));
        awaitToast("购买失败");
        assertTrue(IabHelper.isOwned("gem100"));
        PayPlatServer.refuse = false;
        GGPay.getInstance().setupAndHandlePaid(game);
        await(() -> !IabHelper.isOwned("gem200") && !IabHelper.isOwned("gem100"));
        // Four notifications: the two refused ones, then both still-owned purchases again once
        // setup reruns with the server accepting.
        assertEquals(4, notified().size());
    }

    @Test
    public void paidFlowNotifiesServerConsumesAndReportsSuccess() {
        startGame();
        IabHelper.setNextFlowResponse(0);
        GGPay.getInstance().pay("gem100", "player-7");
        finishFlow();
        await(() -> game.heard.stream().anyMatch(l -> l.startsWith("payment result: " + GGPay.GGPayListener.GGPAY_SUCCESS)));
        String orderId = notified().get(0).get("orderid");
        assertTrue(game.heard.contains("payment result: 0 order=" + orderId));
        assertEquals("player-7", notified().get(0).get("payload"));
        assertEquals("gem100", notified().get(0).get("sku"));
        awaitToast("购买成功");
        assertFalse(IabHelper.isOwned("gem100"));
    }

    @Test
    public void unpaidAndAlreadyOwnedFlows() {
        startGame();
        // With no response set, the stub store ends the flow unpaid; response 7, already owned,
        // gives result 1; neither outcome reaches the server.
        GGPay.getInstance().pay("gem100", "p");
        finishFlow();
        await(() -> game.heard.contains("payment result: -1 order=null"));
        awaitToast("购买失败");
        IabHelper.setNextFlowResponse(7);
        GGPay.getInstance().pay("gem100", "p");
        finishFlow();
        await(() -> game.heard.contains("payment result: 1 order=null"));
        awaitToast("已拥有该商品，正在处理");
        assertTrue(notified().isEmpty());
    }

    @Test
    public void payRefusedBeforeSetupAndWhileInProgress() {
        GameActivity game = startGame();
        GGPay.getInstance().destroy();
        GGPay.getInstance().setupAndHandlePaid(game);
        // Setup answers through the main looper, so before idle() pay is refused as not ready and
        // no flow takes the result.
        GGPay.getInstance().pay("gem100", "p");
        assertEquals("Google Play 支付尚未就绪", ShadowToast.getTextOfLatestToast());
        assertFalse(GGPay.getInstance().handleActivityResult(GGPay.RC_REQUEST, Activity.RESULT_OK, null));
        idle();
        GGPay.getInstance().pay("gem100", "p");
        // The second pay while the first flow is open is refused; the first flow then ends unpaid.
        GGPay.getInstance().pay("gem100", "p");
        assertEquals("支付正在进行中，请稍候", ShadowToast.getTextOfLatestToast());
        finishFlow();
        await(() -> game.heard.contains("payment result: -1 order=null"));
    }
}
