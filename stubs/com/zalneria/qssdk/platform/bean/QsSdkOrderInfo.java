// Stand-in for the QS host SDK's order bean (the module's pay takes it and reads nothing).
package com.zalneria.qssdk.platform.bean;

public class QsSdkOrderInfo {
}
