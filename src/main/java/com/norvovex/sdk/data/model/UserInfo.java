/*
 * Account fields plus a server error code and message. Everything is read through getters; only
 * errorCode can be changed after the object is read.
 */
package com.norvovex.sdk.data.model;

/**
 * A user as the server returns it; Gson reads the fields by name.
 */
public class UserInfo {
    private String userId;
    private String token;
    /**
     * The only long field. Because Gson reads fields by name, a value missing from the reply
     * leaves it at 0.
     */
    private long tokenExpire;
    private String email;
    private String showName;
    private int bindStatus;
    private String resetPwdToken;
    private int flag;
    private int errorCode;
    private String errorMessage;

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public long getTokenExpire() {
        return tokenExpire;
    }

    public String getEmail() {
        return email;
    }

    public String getShowName() {
        return showName;
    }

    public int getBindStatus() {
        return bindStatus;
    }

    public String getResetPwdToken() {
        return resetPwdToken;
    }

    public int getFlag() {
        return flag;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Lets code mark the object with an error code after it has been read.
     */
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
