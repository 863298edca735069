/*
 * Stand-in for the Google Play in-app billing helper that GGPay uses (not the real service). It
 * answers as a store that was not paid: setup succeeds, nothing is owned, and a purchase flow stays
 * in progress until the activity result is handed on, then ends unpaid (response 1); a consume stays
 * in progress until the main thread next runs, as the service answers later. Only a test's
 * own call to setOwned or setNextFlowResponse makes it hold a purchase or end a flow otherwise.
 */
package com.obdero.platform.gp;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.Map;

public class IabHelper {
    private static final Map<String, Purchase> sOwned = new LinkedHashMap<String, Purchase>();
    private static int sNextFlowResponse = 1;
    private static int sOrderCount = 0;

    private boolean mInProgress = false;
    private int mRequestCode;
    private String mSku, mPayload;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /** A test's own call: the store holds this purchase, as if paid earlier and not consumed. */
    public static synchronized void setOwned(Purchase p) {
        sOwned.put(p.getSku(), p);
    }

    /** A test's own call: how the next purchase flow ends (0 paid, 7 already owned). */
    public static synchronized void setNextFlowResponse(int response) {
        sNextFlowResponse = response;
    }

    public static synchronized boolean isOwned(String sku) {
        return sOwned.containsKey(sku);
    }

    public IabHelper(Activity activity, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
    }

    /** Answers on the main thread once the caller's current work is done, as the service would. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onIabSetupFinished(new IabResult(0));
            }
        });
    }

    public boolean getIsInProgress() {
        return mInProgress;
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        Inventory inv;
        synchronized (IabHelper.class) {
            inv = new Inventory(new LinkedHashMap<String, Purchase>(sOwned));
        }
        listener.onQueryInventoryFinished(new IabResult(0), inv);
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        mInProgress = true;
        mRequestCode = requestCode;
        mSku = sku;
        mPayload = extraData;
        mPurchaseListener = listener;
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (!mInProgress || requestCode != mRequestCode) {
            return false;
        }
        mInProgress = false;
        Purchase p = null;
        int response;
        synchronized (IabHelper.class) {
            response = sNextFlowResponse;
            sNextFlowResponse = 1;
            if (response == 0) {
                p = new Purchase("inapp", "GPA." + (++sOrderCount), mSku, mPayload);
                sOwned.put(mSku, p);
            }
        }
        mPurchaseListener.onIabPurchaseFinished(new IabResult(response), p);
        return true;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        mInProgress = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                synchronized (IabHelper.class) {
                    sOwned.remove(purchase.getSku());
                }
                mInProgress = false;
                listener.onConsumeFinished(purchase, new IabResult(0));
            }
        });
    }

    public void dispose() {
    }
}
