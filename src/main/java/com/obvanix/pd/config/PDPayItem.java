/*
 * Serializable so it can travel in a Bundle to the pay screen. It keeps only the name, the price
 * and the game's order id.
 */
package com.obvanix.pd.config;

import java.io.Serializable;

/**
 * 支付商品，由 ChannelAccessImpl.pay 生成，经 Bundle 的 "pdpayItem" 传给支付界面
 */
public class PDPayItem implements Serializable {

	private String goodsName;
	private double goodsPrice;
	// 游戏的订单号，下单时作为 extra 透传
	private String callbackInfo;

	public PDPayItem(String goodsName, String goodsNumber, String goodsId, String goodsRegisterId, double goodsPrice, String orderId) {
		this.goodsName = goodsName;
		this.goodsPrice = goodsPrice;
		this.callbackInfo = orderId;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public double getGoodsPrice() {
		return goodsPrice;
	}

	public String getCallbackInfo() {
		return callbackInfo;
	}
}
