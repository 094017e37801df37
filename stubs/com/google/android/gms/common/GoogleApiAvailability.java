// Stand-in for Google Play services' com.google.android.gms.common.GoogleApiAvailability: Play services count as
// available on this machine, so the stand-in Google Sign-In runs.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /**
     * Always SUCCESS here, unlike Play services, which checks the installed version.
     */
    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public boolean isUserResolvableError(int errorCode) {
        return errorCode != ConnectionResult.SUCCESS;
    }

    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode, DialogInterface.OnCancelListener cancelListener) {
        return new AlertDialog.Builder(activity).setMessage("Google Play services error " + errorCode).setOnCancelListener(cancelListener).create();
    }

    /**
     * Completes at once, with no prompt as in Play services.
     */
    public Task<Void> makeGooglePlayServicesAvailable(Activity activity) {
        return Tasks.forResult(null);
    }
}
