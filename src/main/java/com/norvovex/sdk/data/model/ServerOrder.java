/*
 * Server order reply carrying an error code and message together with the order id, price,
 * currency unit and item id. It has only getters, and an unset errorCode or price reads as 0.
 */
package com.norvovex.sdk.data.model;

/**
 * An order as the server registers or confirms it.
 */
public class ServerOrder {
    private int errorCode;
    private String errorMessage;
    private String orderId;
    private float price;
    private String unit;
    private String itemid;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getOrderId() {
        return orderId;
    }

    public float getPrice() {
        return price;
    }

    public String getUnit() {
        return unit;
    }

    public String getItemid() {
        return itemid;
    }
}
