/*
 * Every request method posts a form through HttpUtil.postForm to a URL built from the base URL, a
 * /v1 prefix and the endpoint path. State is two static fields shared by all callers. One is a
 * base URL that falls back to a fixed default when unset or empty; the other is a host list that
 * must be supplied through setHosts before findHostIndex is used. setBaseUrl redirects every later
 * request, including the order URL WebPayLauncher opens directly.
 */
package account;

import app.support.HttpUtil;
import app.support.StringUtils;
import com.norvovex.sdk.HFSdkListener;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class ServerApi {
    /**
     * Read through getBaseUrl, so a null or empty value is replaced by the default on first use
     * rather than at class load.
     */
    private static String baseUrl;
    private static ArrayList<String> hosts;

    public static void confirmOrder(HashMap<String, Object> params, HFSdkListener.IHttpListener listener) {
        HttpUtil.postForm(buildUrl("/order/confirmorder"), params, listener);
    }

    public static ArrayList<String> getHosts() {
        return hosts;
    }

    /**
     * Returns the index of the first host found as a substring of the base URL, or -1; with hosts
     * [a.com, b.com] and a base containing b.com it returns 1. It throws NullPointerException if
     * setHosts was never called. It reads baseUrl directly, so it sees the default only after
     * getBaseUrl has run once.
     */
    public static int findHostIndex() {
        for (int i = 0; i < hosts.size(); i++) {
            String h = hosts.get(i);
            if (baseUrl.contains(h)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Unlike the other endpoints this only returns the URL, for callers that open it instead of
     * posting a form.
     */
    public static String getRequestServerOrderUrl() {
        return buildUrl("/order/reqserverorder");
    }

    public static void uploadExtData(HashMap<String, Object> params, HFSdkListener.IHttpListener listener) {
        HttpUtil.postForm(buildUrl("/user/extdata"), params, listener);
    }

    public static void initUser(HashMap<String, Object> params, HFSdkListener.IHttpListener listener) {
        HttpUtil.postForm(buildUrl("/user/init"), params, listener);
    }

    public static void loginUser(HashMap<String, Object> params, HFSdkListener.IHttpListener listener) {
        HttpUtil.postForm(buildUrl("/user/login"), params, listener);
    }

    public static void modifyPassword(HashMap<String, Object> params, HFSdkListener.IHttpListener listener) {
        HttpUtil.postForm(buildUrl("/user/mofpwd"), params, listener);
    }

    public static void fetchItemConfig(HashMap<String, Object> params, HFSdkListener.IHttpListener listener) {
        HttpUtil.postForm(buildUrl("/item/config"), params, listener);
    }

    public static void quickLogin(HashMap<String, Object> params, HFSdkListener.IHttpListener listener) {
        HttpUtil.postForm(buildUrl("/user/quicklogin"), params, listener);
    }

    public static void registerUser(HashMap<String, Object> params, HFSdkListener.IHttpListener listener) {
        HttpUtil.postForm(buildUrl("/user/reg"), params, listener);
    }

    public static void registerPushToken(HashMap<String, Object> params, HFSdkListener.IHttpListener listener) {
        HttpUtil.postForm(buildUrl("/user/registerpushtoken"), params, listener);
    }

    public static void resetPassword(HashMap<String, Object> params, HFSdkListener.IHttpListener listener) {
        HttpUtil.postForm(buildUrl("/user/resetpwd"), params, listener);
    }

    public static void sendCode(HashMap<String, Object> params, HFSdkListener.IHttpListener listener) {
        HttpUtil.postForm(buildUrl("/user/sendcode"), params, listener);
    }

    /**
     * With base B and path /user/login this yields B/v1/user/login; a base ending in a slash would
     * produce a double slash.
     */
    private static String buildUrl(String path) {
        return getBaseUrl() + "/v1" + path;
    }

    public static void confirmCode(HashMap<String, Object> params, HFSdkListener.IHttpListener listener) {
        HttpUtil.postForm(buildUrl("/user/confirmcode"), params, listener);
    }

    public static void registerOrder(HashMap<String, Object> params, HFSdkListener.IHttpListener listener) {
        HttpUtil.postForm(buildUrl("/order/regordernew"), params, listener);
    }

    public static void bindAccount(HashMap<String, Object> params, HFSdkListener.IHttpListener listener) {
        HttpUtil.postForm(buildUrl("/user/bind"), params, listener);
    }

    public static String getBaseUrl() {
        if (StringUtils.isEmpty(baseUrl)) {
            baseUrl = "https://sdk-api.example";
        }
        return baseUrl;
    }

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    /**
     * Keeps the caller's list reference.
     */
    public static void setHosts(ArrayList<String> targetHosts) {
        hosts = targetHosts;
    }
}
