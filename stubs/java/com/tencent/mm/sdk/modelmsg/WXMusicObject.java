// Stand-in for the old WeChat SDK's com.tencent.mm.sdk.modelmsg.WXMusicObject (not available here):
// the music of a shared message.
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

public class WXMusicObject implements WXMediaMessage.IMediaObject {
    public String musicUrl;

    @Override
    public boolean checkArgs() {
        return musicUrl != null && musicUrl.length() > 0;
    }

    @Override
    public void serialize(Bundle bundle) {
        bundle.putString("wx_musicUrl", musicUrl);
    }
}
