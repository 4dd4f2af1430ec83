/*
 * Stand-in for ShareSDK's OnekeyShare (the SDK can't be had): show(Context) hands the title, text and link to
 * Android's share chooser (ACTION_SEND); the image, site, theme, silent and platform settings have no chooser field.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;

public class OnekeyShare {
    private String title;
    private String titleUrl;
    private String text;
    private String url;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImageUrl(String imageUrl) {
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSiteUrl(String siteUrl) {
    }

    public void setSilent(boolean silent) {
    }

    public void setTheme(OnekeyShareTheme theme) {
    }

    public void setPlatform(String platform) {
    }

    public void show(Context context) {
        // ShareSDK keeps url and titleUrl as separate share fields. This stub takes url, else
        // titleUrl, and appends it to the text unless the text already holds it.
        String link = url != null ? url : titleUrl;
        String body = text == null ? "" : text;
        if (link != null && !body.contains(link)) body = body + " " + link;
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, body.trim());
        Intent chooser = Intent.createChooser(send, title);
        context.startActivity(chooser);
    }
}
