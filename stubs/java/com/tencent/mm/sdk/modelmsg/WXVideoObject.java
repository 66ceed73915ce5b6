// Stand-in for the old WeChat SDK's com.tencent.mm.sdk.modelmsg.WXVideoObject (not available here):
// the video of a shared message.
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

public class WXVideoObject implements WXMediaMessage.IMediaObject {
    public String videoUrl;

    @Override
    public boolean checkArgs() {
        return videoUrl != null && videoUrl.length() > 0;
    }

    @Override
    public void serialize(Bundle bundle) {
        bundle.putString("wx_videoUrl", videoUrl);
    }
}
