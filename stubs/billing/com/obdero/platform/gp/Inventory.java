/*
 * Stand-in for the Google Play in-app billing helper that GGPay uses (not the real service): the
 * purchases the store holds for this user.
 */
package com.obdero.platform.gp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Inventory {
    private final Map<String, Purchase> mPurchases;

    Inventory(Map<String, Purchase> purchases) {
        mPurchases = purchases;
    }

    public List<String> getAllOwnedSkus() {
        return new ArrayList<String>(mPurchases.keySet());
    }

    public List<String> getAllOwnedSkus(String itemType) {
        List<String> skus = new ArrayList<String>();
        for (Purchase p : mPurchases.values()) {
            if (p.getItemType().equals(itemType)) {
                skus.add(p.getSku());
            }
        }
        return skus;
    }

    public Purchase getPurchase(String sku) {
        return mPurchases.get(sku);
    }
}
