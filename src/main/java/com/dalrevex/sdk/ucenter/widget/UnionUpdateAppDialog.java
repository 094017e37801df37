/*
 * Shows an update prompt for a UnionVersion. The confirm button sends the player either to the
 * version's download URL or to this package's store listing, and updateType decides whether the
 * prompt can be left.
 */
package com.dalrevex.sdk.ucenter.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.dalrevex.sdk.bean.UnionVersion;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.store.StoreKit;

/**
 * Asks the player to update the app. updateType 1 may be closed; 2 is a forced update and stays.
 */
public class UnionUpdateAppDialog extends Dialog {

    public UnionUpdateAppDialog(final Activity activity, final UnionVersion version) {
        super(activity);
        setContentView(Resource.getLayout(activity, "union_dialog_update"));
        // Only updateType 1 is closable. 2, or any other value, hides the close button, blocks
        // cancelling with back and keeps the dialog open after confirm.
        final boolean closable = version.updateType == 1;
        setCancelable(closable);
        View close = findViewById(Resource.getId(activity, "union_update_close"));
        close.setVisibility(closable ? View.VISIBLE : View.GONE);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(Resource.getId(activity, "union_update_confirm")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a download URL the update comes from the app's store listing.
                if (TextUtils.isEmpty(version.url)) {
                    new StoreKit().gotoMarket(activity, activity.getPackageName());
                } else {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(version.url)));
                }
                // A forced prompt stays up after confirm, so a player who returns to the game
                // still finds it.
                if (closable) {
                    dismiss();
                }
            }
        });
    }
}
