// Stand-in for the QS host SDK's role report bean, filled by the game.
package com.zalneria.qssdk.platform.bean;

public class QsReportUserGameData {
    private final String server_id;
    private final String server_name;
    private final String role_id;
    private final String role_name;
    private final String role_level;

    public QsReportUserGameData(String server_id, String server_name, String role_id, String role_name, String role_level) {
        this.server_id = server_id;
        this.server_name = server_name;
        this.role_id = role_id;
        this.role_name = role_name;
        this.role_level = role_level;
    }

    public String getServer_id() {
        return server_id;
    }

    public String getServer_name() {
        return server_name;
    }

    public String getRole_id() {
        return role_id;
    }

    public String getRole_name() {
        return role_name;
    }

    public String getRole_level() {
        return role_level;
    }
}
