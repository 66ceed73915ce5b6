// Stand-in for the old WeChat SDK's com.tencent.mm.sdk.modelmsg.WXImageObject (not available
// here): a shared image, given by its local file path.
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import java.io.File;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    public String imagePath;

    public void setImagePath(String path) {
        this.imagePath = path;
    }

    @Override
    public boolean checkArgs() {
        return imagePath != null && new File(imagePath).exists();
    }

    @Override
    public void serialize(Bundle bundle) {
        bundle.putString("wx_imagePath", imagePath);
    }
}
