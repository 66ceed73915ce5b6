// Stand-in for the old Weibo share SDK (com.sina.weibo.sdk, 3.x share API), not available here.
// A request sent to the Weibo client.
package com.sina.weibo.sdk.api.share;

public class BaseRequest {
    public String transaction;
}
