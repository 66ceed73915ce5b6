// Stand-in for the old WeChat SDK's com.tencent.mm.sdk.modelmsg.WXWebpageObject (not available here):
// the web page of a shared message.
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;

    @Override
    public boolean checkArgs() {
        return webpageUrl != null && webpageUrl.length() > 0;
    }

    @Override
    public void serialize(Bundle bundle) {
        bundle.putString("wx_webpageUrl", webpageUrl);
    }
}
