package com.dalrevex.sdk.base.log;

import android.content.Context;

import com.dalrevex.sdk.event.LogValue;

/**
 * Value of the install and GDPR-update logs: the common user and device fields at that moment.
 */
public class InstallLog extends LogValue {

    public InstallLog(Context context) {
        super(context);
    }
}
