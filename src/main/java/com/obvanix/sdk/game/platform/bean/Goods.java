package com.obvanix.sdk.game.platform.bean;

import com.obvanix.sdk.channel.platform.bean.GoodsItem;

/**
 * A goods item the game sells: the channel's GoodsItem (goodsNumber an integer as text; icon ""
 * and type 0 unless set).
 */
public class Goods extends GoodsItem {

    public Goods(String goodsName, String goodsNumber, String goodsId, String goodsRegisterId, double goodsPrice) {
        super(goodsName, goodsNumber, goodsId, goodsRegisterId, goodsPrice);
    }
}
