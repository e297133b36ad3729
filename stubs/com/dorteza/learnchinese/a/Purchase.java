// Part of the stand-in for the app store's billing client (see BillingHelper): a paid item.
// The stand-in never makes one; only a test builds it.
package com.dorteza.learnchinese.a;

public class Purchase {
    private final String sku;
    private final String payload;

    public Purchase(String sku, String payload) {
        this.sku = sku;
        this.payload = payload;
    }

    public String getSku() {
        return sku;
    }

    public String getPayload() {
        return payload;
    }
}
