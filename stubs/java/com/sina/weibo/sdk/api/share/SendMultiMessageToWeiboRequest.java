// Stand-in for the old Weibo share SDK (com.sina.weibo.sdk, 3.x share API), not available here.
// The share request carrying one message.
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest extends BaseRequest {
    public WeiboMultiMessage multiMessage;
}
