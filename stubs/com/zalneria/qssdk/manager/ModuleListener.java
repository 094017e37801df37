// Stand-in for the QS host SDK's module result listener, set by the game.
package com.zalneria.qssdk.manager;

import com.zalneria.qssdk.http.response.RespDTO;

public interface ModuleListener {
    void onModule(Class<?> module, int funType, RespDTO resp);
}
