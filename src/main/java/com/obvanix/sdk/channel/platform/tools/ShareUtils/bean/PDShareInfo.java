/*
 * Plain data holder for one share request, filled through setters and read by the share code. No
 * field is checked, so an int field left unset is 0; for sharePlatform, 0 means the chooser.
 */
package com.obvanix.sdk.channel.platform.tools.ShareUtils.bean;

/**
 * What to share. shareType: 1 text, 2 image, 3 web page, 5 music, 6 video. sharePlatform: 0 chooser,
 * 1 WeChat chat, 2 WeChat moments, 3 Sina Weibo.
 */
public class PDShareInfo {
    private String text;
    private String title;
    private String url;
    private String imagePath;
    /**
     * Stays 0 when never set, and 0 is not one of the listed share types.
     */
    private int shareType;
    private int sharePlatform;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public int getSharePlatform() {
        return sharePlatform;
    }

    public void setSharePlatform(int sharePlatform) {
        this.sharePlatform = sharePlatform;
    }
}
