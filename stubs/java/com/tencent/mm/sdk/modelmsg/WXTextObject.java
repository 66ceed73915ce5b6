// Stand-in for the old WeChat SDK's com.tencent.mm.sdk.modelmsg.WXTextObject (not available here):
// the text of a shared message.
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

public class WXTextObject implements WXMediaMessage.IMediaObject {
    public String text;

    @Override
    public boolean checkArgs() {
        return text != null && text.length() > 0;
    }

    @Override
    public void serialize(Bundle bundle) {
        bundle.putString("wx_text", text);
    }
}
