// Stand-in for the old Weibo share SDK (com.sina.weibo.sdk, 3.x share API), not available here.
// A music card.
package com.sina.weibo.sdk.api;

public class MusicObject extends BaseMediaObject {
    public String dataUrl;
    public String dataHdUrl;
    public int duration;
}
