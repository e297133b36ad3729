// Part of the stand-in for the app store's billing client (see BillingHelper): the items owned.
// No store is reached, so it owns nothing.
package com.dorteza.learnchinese.a;

public class Inventory {

    public Purchase getPurchase(String sku) {
        return null;
    }
}
