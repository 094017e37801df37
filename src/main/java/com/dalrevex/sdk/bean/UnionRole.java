/*
 * Role data the game hands in, for example to PluginManager.attributionReward. Server, role name,
 * id and level have setters. vipLevel and ext have only getters, so code outside this class can
 * read them but not set them.
 */
package com.dalrevex.sdk.bean;

import java.io.Serializable;

/**
 * The game role; Serializable because it travels as an Intent extra.
 */
public class UnionRole implements Serializable {
    /**
     * The fields are only String and int, which keeps the class serializable; a field of a
     * non-serializable type would break that.
     */
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private int roleLevel;
    private int vipLevel;
    private String ext;

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public String getExt() {
        return ext;
    }
}
