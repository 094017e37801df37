// Stand-in for the QS host SDK's platform facade; modules report their results under this class.
package com.zalneria.qssdk.platform;

public class QsPlatformImp {
}
