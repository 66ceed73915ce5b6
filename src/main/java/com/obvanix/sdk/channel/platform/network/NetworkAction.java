/*
 * Lists the network request kinds as constants. Declaration order fixes each ordinal, so inserting
 * a constant mid-list shifts every later ordinal.
 */
package com.obvanix.sdk.channel.platform.network;

public enum NetworkAction {
    PRODUCT_LIST,
    VERIFY_LOGIN_RESULT,
    CREATE_ORDER_FROM_SERVER,
    VERIFY_ORDER,
    ORDER_LIST,
    HOST,
    GET_FIRST_SCREEN,
    PAY_NOTIFY,
    PAY_YYBBENFIT,
    HW_AUTH,
    GET_NEW_VERSION,
    VERIFY_LOGIN_RESULT_REAL,
    GET_BILLING_CONNECT,
    CUSTOMER_SERVICE_LOGIN,//客服登录
    GET_BILLING_KEY,//公钥
    PLATFORM_PROPERTY,// 获取平台数据
}
