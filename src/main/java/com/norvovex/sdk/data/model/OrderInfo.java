/*
 * Holds a game purchase request. The ids and extra data the game supplies are final, while the SDK
 * order id, price and price unit can be replaced after creation through setters. The constructor
 * takes the price and unit the game starts with.
 */
package com.norvovex.sdk.data.model;

/**
 * A purchase the game asks for; the server order fills in its id, price and unit.
 */
public class OrderInfo {
    private final String cpOrderId;
    private final String roleId;
    private final String serverId;
    private final String gameGoodsId;
    private final String googleGoodsId;
    private float goodsPrice;
    private final String extData;
    private String goodsPriceUnit;
    /**
     * Stays null until setOrderId is called.
     */
    private String orderId;

    /**
     * Arguments are positional and six of them are String, so swapping, for example, gameGoodsId
     * and googleGoodsId still compiles.
     */
    public OrderInfo(String cpOrderId, String roleId, String serverId, String gameGoodsId, String googleGoodsId,
                     float goodsPrice, String extData, String goodsPriceUnit) {
        this.cpOrderId = cpOrderId;
        this.roleId = roleId;
        this.serverId = serverId;
        this.gameGoodsId = gameGoodsId;
        this.googleGoodsId = googleGoodsId;
        this.goodsPrice = goodsPrice;
        this.extData = extData;
        this.goodsPriceUnit = goodsPriceUnit;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getServerId() {
        return serverId;
    }

    public String getGameGoodsId() {
        return gameGoodsId;
    }

    public String getGoogleGoodsId() {
        return googleGoodsId;
    }

    public String getExtData() {
        return extData;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public float getGoodsPrice() {
        return goodsPrice;
    }

    /**
     * Replaces the price given to the constructor.
     */
    public void setGoodsPrice(float goodsPrice) {
        this.goodsPrice = goodsPrice;
    }

    public void setGoodsPriceUnit(String goodsPriceUnit) {
        this.goodsPriceUnit = goodsPriceUnit;
    }
}
