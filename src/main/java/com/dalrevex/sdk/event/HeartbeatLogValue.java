/*
 * Holds the values of a heartbeat log entry on top of LogValue, from account, role and device
 * fields through memory and battery readings to optional ping, TCP and HTTP diagnostic results.
 * Each field is read and written through a plain getter and setter pair with no validation or
 * conversion. Most values are strings, so numbers such as RAM sizes or CPU core counts must be
 * formatted by the caller before being set. toString renders the scalar fields for logging.
 */
package com.dalrevex.sdk.event;

import android.content.Context;

import com.dalrevex.sdk.http.utils.netdiagnosis.bean.HttpDiagResult;
import com.dalrevex.sdk.http.utils.netdiagnosis.bean.PingDiagResult;
import com.dalrevex.sdk.http.utils.netdiagnosis.bean.TcpDiagResult;

/**
 * A mutable holder with no constructor logic of its own, so instances are filled field by field
 * after construction.
 */
public class HeartbeatLogValue extends LogValue {
    private String adjustId;
    private String reg_type;

    /**
     * Preset to "Android" and kept unless setBelong replaces it.
     */
    private String belong = "Android";
    private String timezone;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private String packageName;
    private String real_ratio;
    private String view_ratio;
    private String MANUFACTURER;
    private String phone_brand;
    private String net_type;
    private String net_op;
    private String cpu_model;
    private String cpu_core;
    private String cpu_hz;
    private String ram;
    private String last_open_phone_ts;
    private String is_harmony;
    /**
     * Defaults to the string "1", and setHeart_beat_frq stores any replacement verbatim, including
     * null.
     */
    private String heart_beat_frq = "1";
    private String sys_free_ram;
    private String app_use_ram;
    private String appVersionCode;
    private String env;
    /**
     * Unlike the string fields, which start as null, battery and vip_level start at 0 when never
     * set, so an unset value cannot be told apart from a real zero.
     */
    private int battery;
    /**
     * Starts at 1 rather than 0 when never set.
     */
    private int r_level = 1;


    private int vip_level;
    /**
     * The three diagnostic results start null and stay null unless their setters are called.
     */
    private PingDiagResult ping;
    private TcpDiagResult tcp;
    private HttpDiagResult http;

    /**
     * The context goes only to the LogValue constructor, and this class keeps no reference of its
     * own.
     */
    public HeartbeatLogValue(Context context) {
        super(context);
    }

    public String getAdjustId() {
        return adjustId;
    }

    public void setAdjustId(String adjustId) {
        this.adjustId = adjustId;
    }

    public String getReg_type() {
        return reg_type;
    }

    public void setReg_type(String reg_type) {
        this.reg_type = reg_type;
    }

    public String getBelong() {
        return belong;
    }

    public void setBelong(String belong) {
        this.belong = belong;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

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

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getReal_ratio() {
        return real_ratio;
    }

    public void setReal_ratio(String real_ratio) {
        this.real_ratio = real_ratio;
    }

    public String getView_ratio() {
        return view_ratio;
    }

    public void setView_ratio(String view_ratio) {
        this.view_ratio = view_ratio;
    }

    public String getMANUFACTURER() {
        return MANUFACTURER;
    }

    public void setMANUFACTURER(String MANUFACTURER) {
        this.MANUFACTURER = MANUFACTURER;
    }

    public String getPhone_brand() {
        return phone_brand;
    }

    public void setPhone_brand(String phone_brand) {
        this.phone_brand = phone_brand;
    }

    public String getNet_type() {
        return net_type;
    }

    public void setNet_type(String net_type) {
        this.net_type = net_type;
    }

    public String getNet_op() {
        return net_op;
    }

    public void setNet_op(String net_op) {
        this.net_op = net_op;
    }

    public String getCpu_model() {
        return cpu_model;
    }

    public void setCpu_model(String cpu_model) {
        this.cpu_model = cpu_model;
    }

    public String getCpu_core() {
        return cpu_core;
    }

    public void setCpu_core(String cpu_core) {
        this.cpu_core = cpu_core;
    }

    public String getCpu_hz() {
        return cpu_hz;
    }

    public void setCpu_hz(String cpu_hz) {
        this.cpu_hz = cpu_hz;
    }

    public String getRam() {
        return ram;
    }

    public void setRam(String ram) {
        this.ram = ram;
    }

    public String getLast_open_phone_ts() {
        return last_open_phone_ts;
    }

    /**
     * Stored as a string, so the unit and format of the timestamp are whatever the caller passes
     * in.
     */
    public void setLast_open_phone_ts(String last_open_phone_ts) {
        this.last_open_phone_ts = last_open_phone_ts;
    }

    public String getIs_harmony() {
        return is_harmony;
    }

    public void setIs_harmony(String is_harmony) {
        this.is_harmony = is_harmony;
    }

    public String getHeart_beat_frq() {
        return heart_beat_frq;
    }

    public void setHeart_beat_frq(String heart_beat_frq) {
        this.heart_beat_frq = heart_beat_frq;
    }

    public String getSys_free_ram() {
        return sys_free_ram;
    }

    public void setSys_free_ram(String sys_free_ram) {
        this.sys_free_ram = sys_free_ram;
    }

    public String getApp_use_ram() {
        return app_use_ram;
    }

    public void setApp_use_ram(String app_use_ram) {
        this.app_use_ram = app_use_ram;
    }

    public String getAppVersionCode() {
        return appVersionCode;
    }

    public void setAppVersionCode(String appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public String getEnv() {
        return env;
    }

    public void setEnv(String env) {
        this.env = env;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public int getR_level() {
        return r_level;
    }

    public void setR_level(int r_level) {
        this.r_level = r_level;
    }

    public int getVip_level() {
        return vip_level;
    }

    public void setVip_level(int vip_level) {
        this.vip_level = vip_level;
    }

    public PingDiagResult getPing() {
        return ping;
    }

    public void setPing(PingDiagResult ping) {
        // Stores the reference as passed, so later changes to the same PingDiagResult object show
        // through getPing.
        this.ping = ping;
    }

    public TcpDiagResult getTcp() {
        return tcp;
    }

    public void setTcp(TcpDiagResult tcp) {
        this.tcp = tcp;
    }

    public HttpDiagResult getHttp() {
        return http;
    }

    public void setHttp(HttpDiagResult http) {
        this.http = http;
    }

    /**
     * Renders every scalar field, with string values in single quotes and unset ones printed as
     * null. It leaves out ping, tcp and http and does not call super.toString, so neither the
     * diagnostic results nor LogValue state appear in this text.
     */
    @Override
    public String toString() {
        return "HeartbeatLogValue{" +
                "adjustId='" + adjustId + '\'' +
                ", reg_type='" + reg_type + '\'' +
                ", belong='" + belong + '\'' +
                ", timezone='" + timezone + '\'' +
                ", serverId='" + serverId + '\'' +
                ", serverName='" + serverName + '\'' +
                ", roleId='" + roleId + '\'' +
                ", roleName='" + roleName + '\'' +
                ", packageName='" + packageName + '\'' +
                ", real_ratio='" + real_ratio + '\'' +
                ", view_ratio='" + view_ratio + '\'' +
                ", MANUFACTURER='" + MANUFACTURER + '\'' +
                ", phone_brand='" + phone_brand + '\'' +
                ", net_type='" + net_type + '\'' +
                ", net_op='" + net_op + '\'' +
                ", cpu_model='" + cpu_model + '\'' +
                ", cpu_core='" + cpu_core + '\'' +
                ", cpu_hz='" + cpu_hz + '\'' +
                ", ram='" + ram + '\'' +
                ", last_open_phone_ts='" + last_open_phone_ts + '\'' +
                ", is_harmony='" + is_harmony + '\'' +
                ", heart_beat_frq='" + heart_beat_frq + '\'' +
                ", sys_free_ram='" + sys_free_ram + '\'' +
                ", app_use_ram='" + app_use_ram + '\'' +
                ", appVersionCode='" + appVersionCode + '\'' +
                ", env='" + env + '\'' +
                ", battery=" + battery +
                ", r_level=" + r_level +
                ", vip_level=" + vip_level +
                '}';
    }
}
