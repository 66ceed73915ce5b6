// Stand-in for the old Weibo share SDK (com.sina.weibo.sdk, 3.x share API), not available here.
// The text part of a Weibo share message.
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
}
