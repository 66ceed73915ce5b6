/*
 * Records the outcome of a request in UrlParser.flag_billing_ip: a result sets it to 1 and an
 * error sets it to 2, while onHandlerFinish leaves it unchanged. The field is static, so the
 * latest outcome is shared process-wide.
 */
package com.obvanix.sdk.channel.platform.network;

import com.obvanix.sdk.channel.platform.network.core.network.callback.OnNetworkCallBack;
import com.obvanix.sdk.channel.platform.network.core.network.core.error.HandleError;
import com.obvanix.sdk.channel.platform.network.core.network.core.status.HandleStatus;

class UrlParserCallBack implements OnNetworkCallBack {
    final UrlParser urlParser;

    UrlParserCallBack(UrlParser urlParser) {
        this.urlParser = urlParser;
    }

    @Override
    public void onHandlerResult(Object[] params, HandleStatus handleStatus, Object resultStr) {
        UrlParser.flag_billing_ip = 1;

    }

    @Override
    public void onHandlerError(Object[] params, HandleStatus handleStatus, Object errorResult, HandleError handleError) {
        UrlParser.flag_billing_ip = 2;
    }

    @Override
    public void onHandlerFinish(Object[] params, HandleStatus handleStatus) {

    }
}
