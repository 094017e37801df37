/*
 * Looks up a locally stored purchase by its receipt data through PurchaseStorage and keeps one
 * lazily created Gson instance; the lookup also prunes stored entries that have no receipt data.
 */
package com.dalrevex.sdk.billing.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.dalrevex.sdk.billing.bean.GPPay;
import com.dalrevex.sdk.billing.storage.PurchaseStorage;

import java.util.List;

public class BillingClientUtils {
    private static Gson gson;

    /**
     * Returns the order ID of the locally stored purchase whose receipt data equals receiptData,
     * or "" when none matches.
     */
    public static String queryGOrderIdFromLocalPurchase(Context context, String receiptData) {
        // "" is what the caller gets when nothing matches, when storage is empty, or after a
        // failure.
        String gOrderId = "";
        try {
            List<GPPay> localData = PurchaseStorage.getInstance(context).getLocalData();
            if (localData.size() > 0) {
                for (GPPay gpPay : localData) {
                    if (TextUtils.isEmpty(gpPay.getReceiptData())) {
                        // Entries with empty receipt data are deleted during the scan, so a lookup
                        // also cleans storage, and the loop continues past them.
                        PurchaseStorage.getInstance(context).del(gpPay);
                        continue;
                    }
                    if(gpPay.getReceiptData().equals(receiptData)){
                        return gpPay.getOrderId();
                    }
                }
            }
        }catch(Exception e){
            // Any exception during the scan wipes all locally stored purchases, not just the entry
            // being examined.
            PurchaseStorage.getInstance(context).clear();
        }
        return gOrderId;
    }

    public static Gson getGson() {
        // Created on first call without synchronization and reused afterwards.
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }
}
