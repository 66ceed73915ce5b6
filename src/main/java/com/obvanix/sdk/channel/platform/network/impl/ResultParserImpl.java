package com.obvanix.sdk.channel.platform.network.impl;

import com.obvanix.sdk.channel.platform.bean.GoodsList;
import com.obvanix.sdk.channel.platform.network.NetworkAction;
import com.obvanix.sdk.channel.platform.network.core.network.Interface.ResultParser;

/**
 * The product list becomes a GoodsList; every other reply is handed on as its text.
 */
public class ResultParserImpl implements ResultParser {

    @Override
    public Object parseResult(Object action, String body) throws Exception {
        if (action == NetworkAction.PRODUCT_LIST) {
            return new GoodsList(GoodsList.toJsonBean(body));
        }
        return body;
    }
}
