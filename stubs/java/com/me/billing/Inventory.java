// Stand-in for the Google Play in-app billing inventory (Inventory of the Play billing sample code).
package com.me.billing;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.mSku, purchase);
    }

    void erasePurchase(String sku) {
        purchases.remove(sku);
    }

    Inventory copy() {
        Inventory inv = new Inventory();
        inv.purchases.putAll(purchases);
        return inv;
    }
}
