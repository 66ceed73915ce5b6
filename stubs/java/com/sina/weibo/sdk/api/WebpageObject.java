// Stand-in for the old Weibo share SDK (com.sina.weibo.sdk, 3.x share API), not available here.
// A web page card.
package com.sina.weibo.sdk.api;

public class WebpageObject extends BaseMediaObject {
}
