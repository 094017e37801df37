/*
 * Gson model of the server configuration: @SerializedName maps each JSON key to a URL, a feature
 * flag, the payload string, a timestamp or a review status. Each field has a plain getter and
 * setter. Because the class has an implicit no-argument constructor, Gson runs the field
 * initialisers first. A key missing from the JSON therefore leaves the default shown here: false
 * for the tracking and recharge flags, true for the three is_show_uc flags, the initial payload
 * string, and 0 for the numbers.
 */
package com.dalrevex.sdk.bean;

import com.google.gson.annotations.SerializedName;

public class UnionConfig {

    @SerializedName("cs_url")
    private String csUrl;

    @SerializedName("gt_url")
    private String gtUrl;

    @SerializedName("xk_url")
    private String xkUrl;

    @SerializedName("game_url")
    private String gameUrl;

    @SerializedName("privacy_agreement_url")
    private String privacyAgreementUrl;

    /**
     * The JSON key, not the field name, decides what is read. The field and its accessors can be
     * renamed freely, but the annotation value must stay service_agreement_url.
     */
    @SerializedName("service_agreement_url")
    private String teamOfServiceUrl;

    @SerializedName("gt_sp_url")
    private String gtSpUrl;

    @SerializedName("gt_goods_url")
    private String gtGoodsUrl;

    @SerializedName("gt_py_url")
    private String gtPyUrl;

    /**
     * Remains 0 when the key is absent.
     */
    @SerializedName("timestamp")
    private long timestamp;

    /**
     * Off unless the server sends true under upload_track_event.
     */
    @SerializedName("upload_track_event")
    private boolean tracking = false;

    /**
     * False unless the server sends true under can_recharge.
     */
    @SerializedName("can_recharge")
    private boolean canRecharge = false;

    /**
     * Public, unlike every other field, so it can be read or replaced without the accessors. Its
     * initial value is used only when the JSON lacks the key.
     */
    @SerializedName("payload")
    public String payload = "o";

    @SerializedName("network_report_url")
    private String networkReportUrl;

    /**
     * Each of the three is_show_uc flags defaults to true, so its item stays enabled unless the
     * server explicitly sends false.
     */
    @SerializedName("is_show_uc_welfare")
    private boolean isShowUcWelfare = true;
    @SerializedName("is_show_uc_game")
    private boolean isShowUcGame = true;
    @SerializedName("is_show_uc_message")
    private boolean isShowUcMessage = true;

    /**
     * Remains 0 when the key is absent.
     */
    @SerializedName("review_status")
    private int reviewStatus;

    /**
     * Gson reads and writes the fields directly, so these accessors play no part in parsing.
     */
    public String getCsUrl() {
        return csUrl;
    }

    public void setCsUrl(String csUrl) {
        this.csUrl = csUrl;
    }

    public String getGtUrl() {
        return gtUrl;
    }

    public void setGtUrl(String gtUrl) {
        this.gtUrl = gtUrl;
    }

    public String getXkUrl() {
        return xkUrl;
    }

    public void setXkUrl(String xkUrl) {
        this.xkUrl = xkUrl;
    }

    public String getGameUrl() {
        return gameUrl;
    }

    public void setGameUrl(String gameUrl) {
        this.gameUrl = gameUrl;
    }

    public String getPrivacyAgreementUrl() {
        return privacyAgreementUrl;
    }

    public void setPrivacyAgreementUrl(String privacyAgreementUrl) {
        this.privacyAgreementUrl = privacyAgreementUrl;
    }

    public String getTeamOfServiceUrl() {
        return teamOfServiceUrl;
    }

    public void setTeamOfServiceUrl(String teamOfServiceUrl) {
        this.teamOfServiceUrl = teamOfServiceUrl;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isTracking() {
        return tracking;
    }

    public void setTracking(boolean tracking) {
        this.tracking = tracking;
    }

    public boolean isCanRecharge() {
        return canRecharge;
    }

    public void setCanRecharge(boolean canRecharge) {
        this.canRecharge = canRecharge;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public String getGtSpUrl() {
        return gtSpUrl;
    }

    public void setGtSpUrl(String gtSpUrl) {
        this.gtSpUrl = gtSpUrl;
    }

    public String getGtGoodsUrl() {
        return gtGoodsUrl;
    }

    public void setGtGoodsUrl(String gtGoodsUrl) {
        this.gtGoodsUrl = gtGoodsUrl;
    }

    public String getGtPyUrl() {
        return gtPyUrl;
    }

    public void setGtPyUrl(String gtPyUrl) {
        this.gtPyUrl = gtPyUrl;
    }

    public String getNetworkReportUrl() {
        return networkReportUrl;
    }

    public void setNetworkReportUrl(String networkReportUrl) {
        this.networkReportUrl = networkReportUrl;
    }

    public boolean isShowUcWelfare() {
        return isShowUcWelfare;
    }

    public void setShowUcWelfare(boolean showUcWelfare) {
        isShowUcWelfare = showUcWelfare;
    }

    public boolean isShowUcGame() {
        return isShowUcGame;
    }

    public void setShowUcGame(boolean showUcGame) {
        isShowUcGame = showUcGame;
    }

    public boolean isShowUcMessage() {
        return isShowUcMessage;
    }

    public void setShowUcMessage(boolean showUcMessage) {
        isShowUcMessage = showUcMessage;
    }

    public int getReviewStatus() {
        return reviewStatus;
    }

    public void setReviewStatus(int reviewStatus) {
        this.reviewStatus = reviewStatus;
    }

    @Override
    public String toString() {
        // Lists all eighteen fields in declaration order, with string values in quotes; no field,
        // including payload, is masked.
        return "UnionConfig{" +
                "csUrl='" + csUrl + '\'' +
                ", gtUrl='" + gtUrl + '\'' +
                ", xkUrl='" + xkUrl + '\'' +
                ", gameUrl='" + gameUrl + '\'' +
                ", privacyAgreementUrl='" + privacyAgreementUrl + '\'' +
                ", teamOfServiceUrl='" + teamOfServiceUrl + '\'' +
                ", gtSpUrl='" + gtSpUrl + '\'' +
                ", gtGoodsUrl='" + gtGoodsUrl + '\'' +
                ", gtPyUrl='" + gtPyUrl + '\'' +
                ", timestamp=" + timestamp +
                ", tracking=" + tracking +
                ", canRecharge=" + canRecharge +
                ", payload='" + payload + '\'' +
                ", networkReportUrl='" + networkReportUrl + '\'' +
                ", isShowUcWelfare=" + isShowUcWelfare +
                ", isShowUcGame=" + isShowUcGame +
                ", isShowUcMessage=" + isShowUcMessage +
                ", reviewStatus=" + reviewStatus +
                '}';
    }
}
