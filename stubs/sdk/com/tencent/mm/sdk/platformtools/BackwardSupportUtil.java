/* Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no registry serves: called members only. */
package com.tencent.mm.sdk.platformtools;

import android.graphics.Bitmap;

import java.io.InputStream;

public class BackwardSupportUtil {

    public static class BitmapFactory {
        /** The decoded bitmap, or null for a missing stream or unreadable data. */
        public static Bitmap decodeStream(InputStream stream) {
            return stream == null ? null : android.graphics.BitmapFactory.decodeStream(stream);
        }
    }
}
