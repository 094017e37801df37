/*
 * Runs a Google account sign-in through Play Services and hands the resulting profile to a
 * caller-supplied callback. login checks Play Services, builds a client that asks for an ID token
 * and the email, signs out any cached account and starts the sign-in activity. The hosting
 * activity must then pass its result to onActivityResult, which matches the request code, reads
 * the account and reports either success or a readable failure. The callback sits in a static
 * field shared by both calls, so a second login replaces the callback of one still pending.
 */
package com.dalrevex.sdk.firebase.authentication;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.gson.JsonObject;
import com.dalrevex.sdk.common.utils.Toaster;

public class GoogleSignIn {
    /**
     * Volatile so that the double-checked locking in getInstance never lets another thread see a
     * partly built instance.
     */
    private static volatile GoogleSignIn instance;
    /**
     * Tags the sign-in activity started in login; onActivityResult ignores results carrying any
     * other code.
     */
    private final static int requestCode = 10012;
    /**
     * Set on every login and read in onActivityResult; every use is null-checked, so a result
     * arriving with no callback is silently dropped.
     */
    private static SignInCallback socialSignInCallback;

    private GoogleSignIn() {
    }

    public static GoogleSignIn getInstance() {
        // The first check skips the lock once the instance exists; the second check, inside the
        // lock, stops two racing threads from both creating one.
        if (instance == null) {
            synchronized (GoogleSignIn.class) {
                if (instance == null) {
                    instance = new GoogleSignIn();
                }
            }
        }

        return instance;
    }

    public void login(Activity activity, String googleClientId, SignInCallback signInCallback) {
        socialSignInCallback = signInCallback;

        int playServicesAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);

        // On any non-success code the user gets a toast and, where possible, a resolution dialog,
        // and the method returns without calling the callback.
        if (playServicesAvailable != ConnectionResult.SUCCESS) {
            Toaster.show(activity, "Google Play Services is not available.");
            try {
                if (GoogleApiAvailability.getInstance().isUserResolvableError(playServicesAvailable)) {
                    // The dialog uses request code 0, and its cancel listener does nothing, so
                    // dismissing the dialog has no further effect.
                    GoogleApiAvailability.getInstance().getErrorDialog(activity, playServicesAvailable, 0 /* requestCode */, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {

                        }
                    }).show();
                }
            } catch (Exception e) {
                // A failure while building or showing the dialog is only logged; the method still
                // returns below.
                Log.i("TAG", "Catch GoogleApiAvailability getErrorDialog Exception");
            }

            return;
        }

        // Passing the client id to requestIdToken makes the returned account carry the ID token
        // that is later sent as "token".
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(googleClientId)
                .requestEmail()
                .build();

        GoogleSignInClient gsc = com.google.android.gms.auth.api.signin.GoogleSignIn.getClient(activity, gso);
        // Clears the account cached by this client so the user is asked to choose an account
        // again; the returned task is not waited on.
        gsc.signOut();

        Intent signInIntent = gsc.getSignInIntent();
        // The result arrives in the activity's own onActivityResult, which must forward it to this
        // class's onActivityResult.
        activity.startActivityForResult(signInIntent, requestCode);
    }

    public void onActivityResult(int requestCodeResult, int resultCode, Intent data) {
        // Results with other request codes are ignored, so the host can forward every activity
        // result here.
        if (requestCode == requestCodeResult) {
            Task<GoogleSignInAccount> task = com.google.android.gms.auth.api.signin.GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when the sign-in task failed; that case is caught
                // and mapped to a message below.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                if (account == null) {
                    if (socialSignInCallback != null) {
                        socialSignInCallback.onFailure("Something is wrong,Please try again");
                    }
                    return;
                }

                String userId = account.getId();
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("token", account.getIdToken()); // id_token
                jsonObject.addProperty("email", account.getEmail());
                jsonObject.addProperty("nick", account.getDisplayName());
                if (account.getPhotoUrl() != null) {
                    jsonObject.addProperty("avatar", account.getPhotoUrl().toString());
                } else {
                    jsonObject.addProperty("avatar", ""); // Can't be null
                }
                if (socialSignInCallback != null) {
                    socialSignInCallback.onSuccess(userId, jsonObject);
                }

            } catch (Exception e) {
                if (socialSignInCallback != null) {
                    // ApiException is mapped to text through its status code; other exceptions
                    // pass their raw message on, which may be null.
                    if (e instanceof ApiException) {
                        socialSignInCallback.onFailure(getErrorMessage((ApiException) e));
                    } else {
                        socialSignInCallback.onFailure(e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Turns a sign-in status code into fixed English text; a code without a case falls to the
     * default, e.g. code 99999 gives "Unknown error: 99999".
     */
    private String getErrorMessage(ApiException e) {
        switch (e.getStatusCode()) {
            case GoogleSignInStatusCodes.SIGN_IN_CANCELLED:
                return "The sign in was cancelled by the user";
            case GoogleSignInStatusCodes.SIGN_IN_CURRENTLY_IN_PROGRESS:
                return "A sign in process is currently in progress and the current one cannot continue";
            case GoogleSignInStatusCodes.SIGN_IN_FAILED:
                return "The sign in attempt didn't succeed with the current account";
            case GoogleSignInStatusCodes.SIGN_IN_REQUIRED:
                return "Attempted to connect to the service but the user is not signed in";
            case GoogleSignInStatusCodes.API_NOT_CONNECTED:
                return "Attempted to call a method from an API that failed to connect";
            case GoogleSignInStatusCodes.INTERNAL_ERROR:
                return "An internal error occurred";
            case GoogleSignInStatusCodes.NETWORK_ERROR:
                return "A network error occurred";
            case GoogleSignInStatusCodes.CANCELED:
                return "The result was canceled";
            case GoogleSignInStatusCodes.DEVELOPER_ERROR:
                return "The application is misconfigured";
            case GoogleSignInStatusCodes.INTERRUPTED:
                return "An internal error occurred: A blocking call";
            case GoogleSignInStatusCodes.INVALID_ACCOUNT:
                return "A invalid account name specified";
            case GoogleSignInStatusCodes.RESOLUTION_REQUIRED:
                return "Completing the operation requires some form of resolution.";
            case GoogleSignInStatusCodes.ERROR:
                return "The operation failed";
            case GoogleSignInStatusCodes.TIMEOUT:
                return "Timed out while awaiting the result";
            case GoogleSignInStatusCodes.REMOTE_EXCEPTION:
                return "Calling a connected service";
            case GoogleSignInStatusCodes.CONNECTION_SUSPENDED_DURING_CALL:
                return "The connection was suspended";
            case GoogleSignInStatusCodes.RECONNECTION_TIMED_OUT_DURING_UPDATE:
                return "The connection timed-out while waiting for Google Play services to update";
            case GoogleSignInStatusCodes.RECONNECTION_TIMED_OUT:
                return "The connection timed-out while attempting to re-connect";
            default:
                return "Unknown error: " + e.getStatusCode();
        }
    }

    /**
     * On success keyId receives the Google account id and jsonObject holds the token, email, nick
     * and avatar properties.
     */
    public interface SignInCallback {
        void onSuccess(String keyId, JsonObject jsonObject);

        void onFailure(String msg);
    }
}
