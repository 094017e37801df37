// Stand-in for Google Play Billing's AcknowledgePurchaseResponseListener: the acknowledge listener.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
