// Stand-in for the QS host SDK's config holder: ids from res (qs_strings.xml); no safe-area insets on this host.
package com.zalneria.qssdk.manager.config;

import com.zalneria.android.framework.common.util.ResourceIdUtil;

public class ConfigHandler {

    private static final ConfigHandler INSTANCE = new ConfigHandler();

    public static ConfigHandler getInstance() {
        return INSTANCE;
    }

    public QsConfigParamsBean getQsConfigParamsBean() {
        return new QsConfigParamsBean(ResourceIdUtil.getStringInfo("qs_sdk_package_id"), ResourceIdUtil.getStringInfo("qs_promote_id"));
    }

    public int getmLeft() {
        return 0;
    }

    public int getmRight() {
        return 0;
    }
}
