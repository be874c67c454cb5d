/*
 * setTitleUrl and setUrl write the same field here, so the later call wins, whereas ShareSDK keeps
 * the title link apart from the link.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for ShareSDK's one-key share panel: it hands the text, link and image link on to the
 * platform's own share sheet (ACTION_SEND).
 */
public class OnekeyShare {
    private String title = "";
    private String text = "";
    private String url = "";
    private String imageUrl = "";
    private String platform = "";

    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTitleUrl(String titleUrl) {
        url = titleUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void show(Context context) {
        show(context, 0);
    }

    public void show(Context context, int theme) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, text + " " + url)
                .putExtra("imageUrl", imageUrl);
        context.startActivity(Intent.createChooser(send, platform)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
