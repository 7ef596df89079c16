package com.norvovex.sdk.data.model;

/**
 * The item configuration of a pay channel: its goods ids, comma-separated.
 */
public class PayItem {
    private int errorCode;
    private String goodsid;

    public int getErrorCode() {
        return errorCode;
    }

    public String getGoodsid() {
        return goodsid;
    }
}
