/*
 * Stand-in for the Google Play in-app billing helper that GGPay uses (not the real service): one
 * purchase the store holds. The stand-in store does not sign, so the signature is empty.
 */
package com.obdero.platform.gp;

import org.json.JSONObject;

public class Purchase {
    private final String mItemType, mOrderId, mSku, mDeveloperPayload;

    public Purchase(String itemType, String orderId, String sku, String developerPayload) {
        mItemType = itemType;
        mOrderId = orderId;
        mSku = sku;
        mDeveloperPayload = developerPayload;
    }

    public String getItemType() {
        return mItemType;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getSku() {
        return mSku;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getOriginalJson() {
        try {
            return new JSONObject().put("orderId", mOrderId).put("productId", mSku)
                    .put("developerPayload", mDeveloperPayload).toString();
        } catch (Exception e) {
            return "";
        }
    }

    public String getSignature() {
        return "";
    }

    public String toString() {
        return "Purchase(" + mItemType + "):" + getOriginalJson();
    }
}
