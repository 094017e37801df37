/*
 * Builds a dialog with three buttons whose layout and views are looked up by resource name. Every
 * button goes through choose, which closes the dialog and reports the choice; the two document
 * buttons then open their config URL in the SDK's full-screen web dialog.
 */
package com.dalrevex.sdk.ucenter.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.dalrevex.sdk.common.interfaces.Dispatcher;
import com.dalrevex.sdk.common.interfaces.DispatcherManager;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.storage.ConfigStorage;
import com.dalrevex.sdk.webview.WebViewDialogManager;

/**
 * Offers the privacy policy and the terms of service from the config. The choice is answered as
 * "privacy", "terms" or "agree"; a chosen document opens in the web dialog.
 */
public class UnionPrivacyPolicyDialog extends Dialog {

    public UnionPrivacyPolicyDialog(final Activity activity, final Dispatcher<String> dispatcher) {
        super(activity);
        setContentView(Resource.getLayout(activity, "union_dialog_privacy"));
        setTitle(Resource.getStringValue(activity, "union_privacy_title"));
        findViewById(Resource.getId(activity, "union_privacy_policy")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice is reported before the page opens, so the dispatcher hears of it even
                // when the config URL is empty and openUrl shows nothing.
                choose(dispatcher, "privacy");
                WebViewDialogManager.getInstance().openUrl(activity, ConfigStorage.getCfg().getPrivacyAgreementUrl());
            }
        });
        findViewById(Resource.getId(activity, "union_privacy_terms")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose(dispatcher, "terms");
                WebViewDialogManager.getInstance().openUrl(activity, ConfigStorage.getCfg().getTeamOfServiceUrl());
            }
        });
        findViewById(Resource.getId(activity, "union_privacy_agree")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose(dispatcher, "agree");
            }
        });
    }

    /**
     * Shared by all three buttons: the dialog is dismissed, then the dispatcher gets the fixed
     * code "success" with the choice as its data, so a listener tells the outcomes apart only by
     * that string.
     */
    private void choose(Dispatcher<String> dispatcher, String choice) {
        dismiss();
        DispatcherManager.getInstance().onSuccess(dispatcher, "success", choice);
    }
}
