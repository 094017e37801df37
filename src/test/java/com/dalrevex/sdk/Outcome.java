package com.dalrevex.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Looper;

import com.dalrevex.sdk.common.interfaces.DispatcherCallback;

import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

/**
 * Test helper: records the first answer a dispatcher gets, as "success <msg>", "failure <code> <msg>"
 * or "error <e>", and waits for it (or for a condition) while running the main looper.
 */
public final class Outcome<T> implements DispatcherCallback<T> {
    private volatile String result;
    public volatile T data;

    @Override
    public void onSuccess(String message, T data) {
        this.data = data;
        if (result == null) result = "success " + message;
    }

    @Override
    public void onFailure(int errCode, String message) {
        if (result == null) result = "failure " + errCode + " " + message;
    }

    @Override
    public void onError(Exception e) {
        if (result == null) result = "error " + e;
    }

    /** The first answer, or null when none came within about ten seconds. */
    public String await() {
        for (int i = 0; i < 1000 && result == null; i++) {
            idle();
        }
        return result;
    }

    /** Runs the main looper until the condition holds, asserting it does within about fifteen seconds. */
    public static void await(BooleanSupplier condition) {
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Waits for a shown AlertDialog that is not a loading view (a ProgressDialog is an AlertDialog too). */
    public static AlertDialog awaitConfirmation() {
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Runs what is posted to the main looper, then lets other threads go on for a moment. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
