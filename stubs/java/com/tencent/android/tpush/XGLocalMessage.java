// Stand-in for XG push's XGLocalMessage (Tencent XG push SDK, not available here): a local notification to show at a date and time.
package com.tencent.android.tpush;

public class XGLocalMessage {
    private String title;
    private String date;
    private String hour;
    private String min;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public void setMin(String min) {
        this.min = min;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getHour() {
        return hour;
    }

    public String getMin() {
        return min;
    }
}
