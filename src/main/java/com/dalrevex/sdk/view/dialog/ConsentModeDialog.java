/*
 * Turns the server's consent settings into a column of switches and, on submit, reads them back
 * into a JSON list for the consumer. setData fills the column and the submit listener reads it, so
 * the column must hold only Switch views whose text is the setting type.
 */
package com.dalrevex.sdk.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.dalrevex.sdk.Logger;
import com.dalrevex.sdk.bean.UnionConsentData;
import com.dalrevex.sdk.bean.UnionContentSettingItemInfo;
import com.dalrevex.sdk.common.utils.GsonUtils;
import com.dalrevex.sdk.common.utils.Resource;
import com.dalrevex.sdk.functions.Consumer;
import com.dalrevex.sdk.http.request.ConsentModeItemRequest;
import com.dalrevex.sdk.http.request.ConsentModeRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * One switch per consent setting the server sent; submit hands the choices to the consumer as
 * {type, value} items (value 1 = denied, 2 = granted) and closes the dialog.
 */
public class ConsentModeDialog extends Dialog {
    private final LinearLayout items;

    public ConsentModeDialog(Activity activity, UnionConsentData consentData, final Consumer<ConsentModeRequest> consumer) {
        super(activity);
        setOwnerActivity(activity);
        setContentView(Resource.getLayout(activity, "union_dialog_consent"));
        // Both setData and the submit listener use this container, and submit casts every child to
        // Switch.
        items = findViewById(Resource.getId(activity, "union_consent_items"));
        setData(consentData);
        findViewById(Resource.getId(activity, "union_consent_submit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<ConsentModeItemRequest> choices = new ArrayList<>();
                for (int i = 0; i < items.getChildCount(); i++) {
                    Switch item = (Switch) items.getChildAt(i);
                    // Checked is sent as 2 and unchecked as 1, matching setData, where only
                    // itemButton "1" starts unchecked. An untouched setting with itemButton "1"
                    // goes back as 1, and any other as 2.
                    choices.add(new ConsentModeItemRequest(item.getText().toString(), item.isChecked() ? 2 : 1));
                }
                try {
                    consumer.accept(new ConsentModeRequest(GsonUtils.toJson(choices)));
                } catch (Throwable e) {
                    Logger.print("ConsentModeDialog - submit", e.getMessage());
                }
                dismiss();
            }
        });
    }

    public void setData(UnionConsentData consentData) {
        // Cleared first, so a second call replaces the switches rather than adding to them. If any
        // level of the settings is null, no switches remain and submit sends an empty list.
        items.removeAllViews();
        if (consentData.getContentInfo() == null
                || consentData.getContentInfo().getContentSetting() == null
                || consentData.getContentInfo().getContentSetting().getContentSettingList() == null) {
            return;
        }
        for (UnionContentSettingItemInfo itemInfo : consentData.getContentInfo().getContentSetting().getContentSettingList()) {
            Switch item = new Switch(getContext());
            item.setText(itemInfo.getType());
            item.setChecked(!"1".equals(itemInfo.getItemButton()));
            items.addView(item);
        }
    }
}
