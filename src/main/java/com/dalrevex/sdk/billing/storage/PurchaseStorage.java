package com.dalrevex.sdk.billing.storage;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalrevex.sdk.bean.UnionPay;
import com.dalrevex.sdk.billing.bean.GPPay;
import com.dalrevex.sdk.common.utils.Cache;
import com.dalrevex.sdk.common.utils.SpOperator;

import java.util.ArrayList;
import java.util.List;

/*** Cache transaction list */
public class PurchaseStorage {
    /**
     * The whole list is stored as one JSON string under this key. Every change reads, edits and
     * rewrites all of it.
     */
    private static final String KEY = "IN_APP_PURCHASE";
    private static PurchaseStorage INSTANCE;
    private SpOperator sharePreferenceOperator;
    private Gson gson;

    private PurchaseStorage() {
    }

    /**
     * Singleton template
     */
    public static PurchaseStorage getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (PurchaseStorage.class) {
                if (INSTANCE == null) {
                    INSTANCE = new PurchaseStorage();
                    // Taken from the application context so the singleton holds no Activity.
                    INSTANCE.sharePreferenceOperator = Cache.getInstance().getFileCache(context.getApplicationContext());
                    INSTANCE.gson = new Gson();
                }
            }
        }
        return INSTANCE;
    }

    /*** Get the local data */
    public List<GPPay> getLocalData() {
        String transaction = sharePreferenceOperator.readString(KEY);
        // Missing, empty or unparsable data all yield a new empty list.
        if (TextUtils.isEmpty(transaction)) {
            return new ArrayList<>();
        }
        try {
            return gson.fromJson(transaction, new TypeToken<List<GPPay>>() {
            }.getType());
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /*** Add to the cache */
    public void add(GPPay one) {
        if (one == null) return;
        change(one, true);
    }

    /*** Removed from the cache */
    public void del(GPPay one) {
        if (one == null) return;
        change(one, false);
    }

    /*** Delete the first record with the given receiptData from the cache */
    public void delete(String receiptData) {
        // Only the first match is removed, so duplicates stay. A failed write is only logged.
        List<GPPay> dataList = getLocalData();
        for (GPPay one : dataList) {
            if (one.getReceiptData().equals(receiptData)) {
                dataList.remove(one);
                break;
            }
        }
        try {
            sharePreferenceOperator.writeString(KEY, gson.toJson(dataList));
        } catch (Exception e) {
            Log.i("TAG", "Catch sharePreferenceOperator writeString Exception");
        }
    }

    /*** get the GPPay in the localData according to the receiptData */
    public GPPay get(String receiptData) {
        // A miss returns a placeholder rather than null, so a null check cannot detect it.
        List<GPPay> gpPayList = getLocalData();
        for (GPPay one : gpPayList) {
            if (one.getReceiptData().equals(receiptData)) return one;
        }
        //If none, return an empty object
        return new GPPay("", new UnionPay());
    }

    /*** Removes the record with the same receiptData and saves the list to the local file
     * @param add whether to add the given record afterwards
     */
    public void change(GPPay one, boolean add) {
        // Removing and then adding makes receiptData act as a key. Adding an existing receipt
        // replaces it and moves it to the end. The break right after remove keeps the for-each
        // loop from throwing ConcurrentModificationException.
        List<GPPay> dataList = getLocalData();
        for (GPPay data : dataList) {
            if (data.getReceiptData().equals(one.getReceiptData())) {
                dataList.remove(data);
                break;
            }
        }
        if (add) {
            dataList.add(one);
        }
        try {
            sharePreferenceOperator.writeString(KEY, gson.toJson(dataList));
        } catch (Exception e) {
            Log.i("TAG", "Catch sharePreferenceOperator writeString Exception");
        }
    }

    /*** Clear all local records */
    public void clear() {
        // getLocalData reads the empty string as an empty list.
        sharePreferenceOperator.writeString(KEY, "");
    }
}
