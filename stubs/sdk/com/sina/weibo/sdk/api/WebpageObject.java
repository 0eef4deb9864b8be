/* Stand-in for the Weibo SDK (com.sina.weibo.sdk), which no registry serves: called members only. */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WebpageObject {
    public String identify;
    public String title;
    public String description;
    public String actionUrl;
    public String defaultText;
    /** The thumbnail as PNG bytes, or null. */
    public byte[] thumbData;

    public void setThumbImage(Bitmap bitmap) {
        if (bitmap == null) {
            thumbData = null;
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        thumbData = out.toByteArray();
    }
}
