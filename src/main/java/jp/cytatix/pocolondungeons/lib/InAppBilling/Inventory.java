/*
 * Maps each SKU to its purchase. Adding a second purchase with the same SKU replaces the first,
 * and getAllOwnedSkus returns the map's live key set.
 */
package jp.cytatix.pocolondungeons.lib.InAppBilling;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The purchases the user owns, by SKU.
 */
public class Inventory {

    Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    public Set<String> getAllOwnedSkus() {
        return mPurchaseMap.keySet();
    }

    void addPurchase(Purchase p) {
        mPurchaseMap.put(p.getSku(), p);
    }
}
