/*
 * Holds one purchasable item. Name, number, ids and price are fixed at construction. Icon,
 * description and type are optional and set afterwards through chainable setters. Icon and
 * description start as empty strings and type starts as 0.
 */
package com.obvanix.sdk.channel.platform.bean;

public class GoodsItem
{
    private final String goodsName ;
    /**
     * Kept as text, but GoodsList.toString parses it with Integer.parseInt, so it must hold
     * integer digits such as "5" for the item to be serialized.
     */
    private final String goodsNumber ;
    private final String goodsId ;
    private final String goodsRegisterId ;
    private final double goodsPrice ;
    private String goodsIcon="";
    private String goodsDescribe="";//商品描述
    private int type;
    public GoodsItem(String goodsName, String goodsNumber, String goodsId, String goodsRegisterId, double goodsPrice) {
        this.goodsName = goodsName;
        this.goodsNumber = goodsNumber;
        this.goodsId = goodsId;
        this.goodsRegisterId = goodsRegisterId;
        this.goodsPrice = goodsPrice;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getGoodsNumber() {
        return goodsNumber;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getGoodsRegisterId() {
        return goodsRegisterId;
    }

    public double getGoodsPrice() {
        return goodsPrice;
    }

	public String getGoodsIcon() {
		return goodsIcon;
	}

	/**
	 * Each setter returns this, so calls can be chained, for example new
	 * GoodsItem(...).setGoodsIcon(icon).setType(1).
	 */
	public GoodsItem setGoodsIcon(String goodsIcon) {
		this.goodsIcon = goodsIcon;
        return this;
    }

	public String getGoodsDescribe() {
		return goodsDescribe;
	}

	public GoodsItem setGoodsDescribe(String goodsDescribe) {
		this.goodsDescribe = goodsDescribe;
        return this;
    }
	
	public int getType() {
		return type;
	}
	
	public GoodsItem setType(int type) {
		this.type = type;
		return this;
	}
}
