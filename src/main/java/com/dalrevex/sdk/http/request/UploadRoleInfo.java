/*
 * Request body that reports a game role's server and role identity plus a UI version; Gson writes
 * each field under the short key in its SerializedName.
 */
package com.dalrevex.sdk.http.request;

import com.google.gson.annotations.SerializedName;

/**
 * <b>Description:</b> 游戏角色信息上传 <br>
*/
public class UploadRoleInfo extends UnionReqBody {
    @SerializedName("sId")
    public String serverId;
    @SerializedName("sName")
    public String serverName;
    @SerializedName("rId")
    public String roleId;
    @SerializedName("rName")
    public String roleName;
    @SerializedName("ui_version")
    public String uiVersion;

    /**
     * Stores all five arguments as given; a null argument stays null, and Gson leaves null fields
     * out by default.
     */
    public UploadRoleInfo(String serverId, String serverName, String roleId, String roleName, String uiVersion) {
        this.serverId = serverId;
        this.serverName = serverName;
        this.roleId = roleId;
        this.roleName = roleName;
        this.uiVersion = uiVersion;
    }
}
