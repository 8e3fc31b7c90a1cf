// Stand-in for Play Billing's PurchaseHistoryRecord (one past purchase, as the store's JSON).
package com.android.billingclient.api;

public final class PurchaseHistoryRecord {
    private final String json;

    PurchaseHistoryRecord(String json) {
        this.json = json;
    }

    @Override
    public String toString() {
        return "PurchaseHistoryRecord. Json: " + json;
    }
}
