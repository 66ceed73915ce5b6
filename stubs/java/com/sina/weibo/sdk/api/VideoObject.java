// Stand-in for the old Weibo share SDK (com.sina.weibo.sdk, 3.x share API), not available here.
// A video card.
package com.sina.weibo.sdk.api;

public class VideoObject extends BaseMediaObject {
    public String dataUrl;
    public String dataHdUrl;
    public int duration;
}
