// Stand-in for Google Sign-In's com.google.android.gms.auth.api.signin.GoogleSignInClient: the sign-in intent
// carries the local test account, whose id is derived from the app's data (package name and ANDROID_ID); the
// host activity hands it back through onActivityResult.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class GoogleSignInClient {
    private final Activity activity;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }

    public Intent getSignInIntent() {
        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        String id = UUID.nameUUIDFromBytes((activity.getPackageName() + ":google:" + androidId).getBytes()).toString();
        String name = id.substring(0, 8);
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN")
                .putExtra("id", id)
                .putExtra("idToken", options.serverClientId + "." + UUID.randomUUID())
                .putExtra("email", name + "@gmail.local")
                .putExtra("displayName", "Player " + name);
    }
}
