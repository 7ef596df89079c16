/*
 * Holds the app-level configuration the server returns, as plain fields with one getter and one
 * setter each and no checks. Unset fields keep Java defaults: 0 for numbers and null for strings
 * and the array. BillingManager.startPay reads two of them to pick a payment path: the item ID
 * list and the flag.
 */
package com.norvovex.sdk.data.model;

/**
 * 应用配置信息模型
 * 包含支付配置、客服邮箱、官网地址等应用级配置
 */
public class AppInfo {
    private int enableMultiGuestAccount;  // 是否支持多游客账号
    private String errorMessage;  // 错误消息
    private int errorCode;  // 错误码
    private long servertime;  // 服务器时间戳
    private String facebookAppId;  // Facebook应用ID
    private String supportMail;  // 客服邮箱
    /**
     * BillingManager.startPay stops on null or empty, and the value 18 routes to submitOrder.
     */
    private int[] itemids;  // 支持的支付渠道ID列表
    private int is_show_list;  // 是否显示列表
    private String captchaid;  // 验证码ID
    private String language;  // 语言
    private int assativeOpen;  // 开关
    /**
     * BillingManager.startPay treats 1 here, or a current-user flag of 1, as the switch for the
     * choice path, but only while logging is enabled; any other value leaves only item 18 usable
     * there.
     */
    private int flag = 0;  // 标志位
    private String website;  // 官网地址
    private int storeStatus ;  // 商店状态
    public int getAssativeOpen() {
        return assativeOpen;
    }



    public String getCaptchaid() {
        return captchaid;
    }

    public int getEnableMultiGuestAccount() {
        return enableMultiGuestAccount;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getFacebookAppId() {
        return facebookAppId;
    }

    public int getFlag() {
        return flag;
    }

    public int getIs_show_list() {
        return is_show_list;
    }

    /**
     * Returns the stored array itself, so changes a caller makes to its elements change this
     * object's list too.
     */
    public int[] getItemids() {
        return itemids;
    }

    public String getLanguage() {
        return language;
    }

    public long getServertime() {
        return servertime;
    }

    public String getSupportMail() {
        return supportMail;
    }

    public String getWebsite() {
        return website;
    }

    public void setAssativeOpen(int assativeOpen) {
        this.assativeOpen = assativeOpen;
    }



    public void setCaptchaid(String captchaid) {
        this.captchaid = captchaid;
    }

    public void setEnableMultiGuestAccount(int enableMultiGuestAccount) {
        this.enableMultiGuestAccount = enableMultiGuestAccount;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setFacebookAppId(String facebookAppId) {
        this.facebookAppId = facebookAppId;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setIs_show_list(int is_show_list) {
        this.is_show_list = is_show_list;
    }

    /**
     * Keeps the given reference without copying, so later changes to the caller's array show up
     * here.
     */
    public void setItemids(int[] itemids) {
        this.itemids = itemids;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setServertime(long servertime) {
        this.servertime = servertime;
    }

    public void setSupportMail(String supportMail) {
        this.supportMail = supportMail;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public int getStoreStatus() {
        return storeStatus;
    }

    public void setStoreStatus(int storeStatus) {
        this.storeStatus = storeStatus;
    }
}
