// Stand-in for the QS host SDK's server address table (filled by QSBaseModule.attachBaseContext).
package com.zalneria.qssdk.http;

import java.util.HashMap;
import java.util.Map;

public class BaseParamsBuilder {
    public static Map<String, String> SERVER_MAP = new HashMap<>();
}
