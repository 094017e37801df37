/*
 * Keeps a process-wide static map from product id to ProductDetails and answers which requested
 * ids are already stored. Presence is judged by key, so an id stored with null details counts as
 * stored and is not returned for querying.
 */
package com.dalrevex.sdk.billing.storage;

import androidx.annotation.NonNull;

import com.android.billingclient.api.ProductDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductDetailsStorage {
    private static final Map<String, ProductDetails> detailsMap = new HashMap<>();

    @NonNull
    public static Map<String, ProductDetails> getDetailsMap() {
        // Returns the shared map itself, so changes made by callers alter the stored entries.
        return detailsMap;
    }

    @NonNull
    public static Map<String, ProductDetails> getDetailsMap(List<String> productIds) {
        Map<String, ProductDetails> map = new HashMap<>();
        for (Map.Entry<String, ProductDetails> details : detailsMap.entrySet()) {
            // Requested ids with no entry are simply absent from the result, and a stored null
            // value is copied as null.
            if (productIds.contains(details.getKey())) {
                map.put(details.getKey(), details.getValue());
            }
        }
        return map;
    }


    /*** Returns the ids of all stored products */
    @NonNull
    public static List<String> getProductIdList() {
        return new ArrayList<>(detailsMap.keySet());
    }

    /*** Returns the product ids from the given list that are not stored yet */
    @NonNull
    public static List<String> getDetailsIsNullProductIdList(@NonNull List<String> products) {
        List<String> needQueryDetails = new ArrayList<>();
        for (String productId : products) {
            if (!detailsMap.keySet().contains(productId)) {
                needQueryDetails.add(productId);
            }
        }
        return needQueryDetails;
    }


    /*** Stores the productId without details */
    private static void putProduct(String productId) {
        detailsMap.put(productId, null);
    }
}
