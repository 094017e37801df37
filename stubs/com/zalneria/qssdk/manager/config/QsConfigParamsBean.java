// Stand-in for the QS host SDK's config bean: the package and promote ids the host was set up with.
package com.zalneria.qssdk.manager.config;

public class QsConfigParamsBean {
    private final String qsSdkPackageId;
    private final String promoteId;

    public QsConfigParamsBean(String qsSdkPackageId, String promoteId) {
        this.qsSdkPackageId = qsSdkPackageId;
        this.promoteId = promoteId;
    }

    public String getQsSdkPackageId() {
        return qsSdkPackageId;
    }

    public String getPromoteId() {
        return promoteId;
    }
}
