/*
 * Builds the account centre's dialogs and keeps a small SQLite table of the accounts that signed
 * in on this device. Sign-in and bind both end in answerSignedIn, which writes the typed name,
 * user id and time to that table, so the sign-in screen lists names newest first. Cancelling a
 * dialog made by newDialog answers its dispatcher with -1. answerSignedIn handles only success, so
 * a failed request leaves the dialog open. Account deletion runs as a chain: the server check,
 * then a confirm dialog, then the delete call, which also removes the local rows and logs out.
 */
package com.dalrevex.sdk.ucenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.dalrevex.sdk.auth.AuthManager;
import com.dalrevex.sdk.bean.None;
import com.dalrevex.sdk.bean.UnionRole;
import com.dalrevex.sdk.bean.UnionUser;
import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherCallback;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.common.interfaces.DispatcherSuccess;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.common.utils.Toaster;
import com.dalrevex.sdk.http.UnionHttpApi;
import com.dalrevex.sdk.http.bean.Resp;
import com.dalrevex.sdk.http.callback.DispatcherWithLoading;
import com.dalrevex.sdk.http.request.BindWithAccount;
import com.dalrevex.sdk.http.request.SendGuardCode;
import com.dalrevex.sdk.http.request.SignInWithAccount;

import java.util.ArrayList;
import java.util.List;

/**
 * The account centre's screens (sign-in, profile, bind, account deletion) and its local store of
 * the accounts that signed in on this device.
 */
public class UserCenter {
    /**
     * One helper for the whole process, created lazily by getLocalDatabase.
     */
    private static LocalDatabase localDatabase;

    /**
     * The local account store. The database file opens on first use.
     */
    public static synchronized SQLiteOpenHelper getLocalDatabase(Context context) {
        // synchronized on the class, so two threads on first use cannot create two helpers.
        if (localDatabase == null) {
            // The application context keeps the statically held helper from pinning the first
            // Activity that asked for it.
            localDatabase = new LocalDatabase(context.getApplicationContext());
        }
        return localDatabase;
    }

    /**
     * Account sign-in. The accounts stored here are offered; a failed attempt is toasted and the
     * screen stays, so only a sign-in or a cancel answers the dispatcher.
     */
    public static void launchLoginUserCenterUI(final Activity activity, final Dispatcher<UnionUser> dispatcher) {
        final Dialog dialog = newDialog(activity, "union_dialog_login", dispatcher);
        final EditText userView = dialog.findViewById(Resource.getId(activity, "union_login_user"));
        final EditText passwordView = dialog.findViewById(Resource.getId(activity, "union_login_password"));
        // Read once when the dialog opens, so accounts saved later show up only the next time it
        // is opened.
        final List<String> accounts = savedAccounts(activity);
        ListView accountsView = dialog.findViewById(Resource.getId(activity, "union_login_accounts"));
        accountsView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, accounts));
        accountsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same list the adapter shows, so a tap fills in that name
                // and leaves the password for the player to type.
                userView.setText(accounts.get(position));
            }
        });
        dialog.findViewById(Resource.getId(activity, "union_login_submit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // final because answerSignedIn captures it; the typed name, not a value from the
                // reply, is what gets stored.
                final String userName = userView.getText().toString();
                String password = passwordView.getText().toString();
                if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
                    Toaster.show(activity, Resource.getStringValue(activity, "union_uc_empty_field"));
                    return;
                }
                // The loading wrapper receives only a success handler, so the dialog closes just
                // when the sign-in succeeds.
                UnionHttpApi.loginByUsernameAndPwd(activity, new SignInWithAccount(userName, password),
                        new DispatcherWithLoading<>(activity, answerSignedIn(activity, dialog, userName, dispatcher)), new TypeToken<Resp<UnionUser>>() {
                        });
            }
        });
        dialog.show();
    }

    /**
     * The current user and role, with switch account, bind account and log out.
     */
    public static void launchProfileUserCenterUI(final Activity activity, final Dispatcher<UnionUser> changeOtherUser, final Dispatcher<UnionUser> bindGId, final Dispatcher<None> logout) {
        // A plain Dialog, not newDialog, so cancelling the profile answers none of the three
        // dispatchers.
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(Resource.getLayout(activity, "union_dialog_profile"));
        ((TextView) dialog.findViewById(Resource.getId(activity, "union_profile_user")))
                .setText(Resource.getStringValue(activity, "union_uc_user", AuthManager.currentLoginUser(activity).getUserId()));
        // The role line is filled only when a role is known; otherwise the layout's own text
        // stays.
        UnionRole role = AuthManager.getUserCenterRole();
        if (role != null) {
            ((TextView) dialog.findViewById(Resource.getId(activity, "union_profile_role")))
                    .setText(Resource.getStringValue(activity, "union_uc_role", role.getRoleName(), role.getServerName()));
        }
        // Each button dismisses the profile first; switch reuses the sign-in screen with
        // changeOtherUser as its dispatcher.
        dialog.findViewById(Resource.getId(activity, "union_profile_switch")).setOnClickListener(v -> {
            dialog.dismiss();
            launchLoginUserCenterUI(activity, changeOtherUser);
        });
        dialog.findViewById(Resource.getId(activity, "union_profile_bind")).setOnClickListener(v -> {
            dialog.dismiss();
            // Bind opens its own cancelable dialog, which answers bindGId.
            launchBindUI(activity, bindGId);
        });
        dialog.findViewById(Resource.getId(activity, "union_profile_logout")).setOnClickListener(v -> {
            dialog.dismiss();
            // The only action here is the server call; its reply answers logout through the
            // loading wrapper.
            UnionHttpApi.logout(activity, new DispatcherWithLoading<>(activity, logout), new TypeToken<Resp<None>>() {
            });
        });
        dialog.show();
    }

    /**
     * Account deletion: asks the backend whether the account can go, then, once the player
     * confirms, deletes it and clears the login here.
     */
    public static void launchRevokeAccount(final Activity activity, final Dispatcher<None> dispatcher) {
        // The server check decides whether the confirm dialog opens at all.
        UnionHttpApi.getCanDeleteAccount(activity, new DispatcherWithLoading<>(activity, new DispatcherCallback<JsonObject>() {
            @Override
            public void onSuccess(String msg, JsonObject data) {
                // A null reply, a missing canDelete key and a false value all count as refused;
                // both {} and {"canDelete":false} refuse, and the dispatcher gets -1 with the same
                // text the toast shows.
                if (data == null || !data.has("canDelete") || !data.get("canDelete").getAsBoolean()) {
                    String refused = Resource.getStringValue(activity, "union_uc_revoke_refused");
                    Toaster.show(activity, refused);
                    DispatcherManager.getInstance().onFailure(dispatcher, -1, refused);
                    return;
                }
                confirmRevoke(activity, dispatcher);
            }

            @Override
            public void onFailure(int code, String msg) {
                // Server failures and errors pass through with their code and message unchanged.
                DispatcherManager.getInstance().onFailure(dispatcher, code, msg);
            }

            @Override
            public void onError(Exception e) {
                DispatcherManager.getInstance().onError(dispatcher, e);
            }
        }), new TypeToken<Resp<JsonObject>>() {
        });
    }

    private static void confirmRevoke(final Activity activity, final Dispatcher<None> dispatcher) {
        // Not cancelable, so the player must pick a button and the dispatcher is answered either
        // way.
        new AlertDialog.Builder(activity)
                .setTitle(Resource.getStringValue(activity, "union_uc_revoke_title"))
                .setMessage(Resource.getStringValue(activity, "union_uc_revoke_message"))
                .setCancelable(false)
                .setNegativeButton(Resource.getStringValue(activity, "union_cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Answers -1 "cancel", the same code that closing a sign-in dialog gives.
                        DispatcherManager.getInstance().onFailure(dispatcher, -1, "cancel");
                    }
                })
                .setPositiveButton(Resource.getStringValue(activity, "union_uc_revoke_confirm"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // The user id is read before the delete call, because AuthManager.logout
                        // runs afterwards and the local rows are removed by this id.
                        final String userId = AuthManager.currentLoginUser(activity).getUserId();
                        UnionHttpApi.postDeleteAccount(activity, new DispatcherWithLoading<>(activity, new DispatcherCallback<None>() {
                            @Override
                            public void onSuccess(String msg, None data) {
                                // Remove the local rows, then log out, then answer, so the caller
                                // sees a device that has neither the saved account nor a login;
                                // every saved name stored with this user id goes, because user_id
                                // is not the key.
                                getLocalDatabase(activity).getWritableDatabase().execSQL("DELETE FROM accounts WHERE user_id = ?", new Object[]{userId});
                                AuthManager.logout(activity);
                                DispatcherManager.getInstance().onSuccess(dispatcher, msg, data);
                            }

                            @Override
                            public void onFailure(int code, String msg) {
                                DispatcherManager.getInstance().onFailure(dispatcher, code, msg);
                            }

                            @Override
                            public void onError(Exception e) {
                                DispatcherManager.getInstance().onError(dispatcher, e);
                            }
                        }), new TypeToken<Resp<None>>() {
                        });
                    }
                })
                .show();
    }

    /**
     * Binds an e-mail account, confirmed by the code sent to it, to the current user.
     */
    private static void launchBindUI(final Activity activity, final Dispatcher<UnionUser> dispatcher) {
        // Like sign-in, the bind dialog answers its dispatcher with -1 when cancelled.
        final Dialog dialog = newDialog(activity, "union_dialog_bind", dispatcher);
        final EditText userView = dialog.findViewById(Resource.getId(activity, "union_bind_user"));
        final EditText passwordView = dialog.findViewById(Resource.getId(activity, "union_bind_password"));
        final EditText codeView = dialog.findViewById(Resource.getId(activity, "union_bind_code"));
        dialog.findViewById(Resource.getId(activity, "union_bind_send_code")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the address is needed to send the code; the password and code fields are
                // checked later on submit.
                if (TextUtils.isEmpty(userView.getText())) {
                    Toaster.show(activity, Resource.getStringValue(activity, "union_uc_empty_field"));
                    return;
                }
                // No success handler is given, so this method does nothing with the reply and the
                // dialog stays open for the code to be typed.
                UnionHttpApi.sendCaptchaToEmail(activity, new SendGuardCode(userView.getText().toString(), "bind_email"),
                        new DispatcherWithLoading<>(activity, null), new TypeToken<Resp<None>>() {
                        });
            }
        });
        dialog.findViewById(Resource.getId(activity, "union_bind_submit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userName = userView.getText().toString();
                String password = passwordView.getText().toString();
                String captcha = codeView.getText().toString();
                // All three fields must be filled; an empty one only toasts and sends nothing.
                if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password) || TextUtils.isEmpty(captcha)) {
                    Toaster.show(activity, Resource.getStringValue(activity, "union_uc_empty_field"));
                    return;
                }
                // Shares answerSignedIn with sign-in, so a bound account also joins the local list
                // under the typed name.
                UnionHttpApi.bindWithUsernameAndPwd(activity, new BindWithAccount(userName, password, captcha),
                        new DispatcherWithLoading<>(activity, answerSignedIn(activity, dialog, userName, dispatcher)), new TypeToken<Resp<UnionUser>>() {
                        });
            }
        });
        dialog.show();
    }

    /**
     * A dialog whose cancel (back key, outside touch) answers the dispatcher with -1.
     */
    private static Dialog newDialog(Activity activity, String layout, final Dispatcher<UnionUser> dispatcher) {
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(Resource.getLayout(activity, layout));
        // Cancel fires for the back key and outside touches, not for dismiss(), so the dismiss in
        // answerSignedIn does not also answer -1.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                DispatcherManager.getInstance().onFailure(dispatcher, -1, "cancel");
            }
        });
        return dialog;
    }

    /**
     * On success: stores the account, closes the screen and answers the dispatcher.
     */
    private static DispatcherSuccess<UnionUser> answerSignedIn(final Activity activity, final Dialog dialog, final String userName, final Dispatcher<UnionUser> dispatcher) {
        return new DispatcherSuccess<UnionUser>() {
            @Override
            public void onSuccess(String msg, UnionUser user) {
                // INSERT OR REPLACE keyed on user_name means signing in again with a name
                // refreshes its user id and time instead of adding a row; a name seen at time 100
                // and then at 200 leaves one row with 200, listed first.
                getLocalDatabase(activity).getWritableDatabase().execSQL("INSERT OR REPLACE INTO accounts (user_name, user_id, login_time) VALUES (?, ?, ?)",
                        new Object[]{userName, user.getUserId(), System.currentTimeMillis()});
                // Dismiss before answering; dismiss does not trigger the cancel listener, so the
                // dispatcher is answered only once here.
                dialog.dismiss();
                DispatcherManager.getInstance().onSuccess(dispatcher, msg, user);
            }
        };
    }

    private static List<String> savedAccounts(Context context) {
        List<String> accounts = new ArrayList<>();
        // Newest login first; an empty table gives an empty list and an empty account picker.
        Cursor cursor = getLocalDatabase(context).getReadableDatabase().rawQuery("SELECT user_name FROM accounts ORDER BY login_time DESC", null);
        try {
            while (cursor.moveToNext()) {
                accounts.add(cursor.getString(0));
            }
        } finally {
            // Closed in finally so that a read failure does not leak the cursor.
            cursor.close();
        }
        return accounts;
    }

    private static class LocalDatabase extends SQLiteOpenHelper {

        LocalDatabase(Context context) {
            // Schema version 1; raising it runs onUpgrade, which is empty, so the existing table
            // stays as it is.
            super(context, "union_user_center.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // user_name is the primary key, so there is one row per name, while user_id may repeat
            // across rows.
            db.execSQL("CREATE TABLE accounts (user_name TEXT PRIMARY KEY, user_id TEXT, login_time INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
