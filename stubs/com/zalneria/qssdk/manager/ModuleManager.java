// Stand-in for the QS host SDK's module manager: creates the channel module and routes its results to the game.
package com.zalneria.qssdk.manager;

import com.zalneria.qssdk.base.QSBaseModule;
import com.zalneria.qssdk.constants.QSFunType;
import com.zalneria.qssdk.http.response.RespDTO;
import com.zalneria.qssdk.page.utils.QSUserInfoUtils;
import com.zalneria.qssdk.platform.QsChannelPlatformImp;
import com.zalneria.qssdk.platform.bean.QsAccountInfo;

public class ModuleManager {

    private static final ModuleManager INSTANCE = new ModuleManager();
    private QSBaseModule platformInstance;
    private ModuleListener gameListener;

    /**
     * Keeps the logged-in account for the host's pages, then tells the game.
     */
    private final ModuleListener moduleListener = new ModuleListener() {
        @Override
        public void onModule(Class<?> module, int funType, RespDTO resp) {
            if (funType == QSFunType.FUN_LOGIN_TYPE && resp.code == 0) {
                QSUserInfoUtils.setUserInfo((QsAccountInfo) resp.data);
            }
            if (gameListener != null) {
                gameListener.onModule(module, funType, resp);
            }
        }
    };

    public static ModuleManager getInstance() {
        return INSTANCE;
    }

    public void setModuleListener(ModuleListener listener) {
        gameListener = listener;
    }

    public ModuleListener getModuleListener() {
        return moduleListener;
    }

    public QSBaseModule getPlatformInstance() {
        if (platformInstance == null) {
            platformInstance = new QsChannelPlatformImp();
        }
        return platformInstance;
    }
}
