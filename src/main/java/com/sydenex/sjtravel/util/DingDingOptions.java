package com.sydenex.sjtravel.util;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.sydenex.sjtravel_japan.R;

public class DingDingOptions {
    /** Shows the placeholder while loading, for an empty URI and on failure. */
    public static DisplayImageOptions options_placeholder1 = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.placeholder)
            .showImageForEmptyUri(R.drawable.placeholder)
            .showImageOnFail(R.drawable.placeholder)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();
}
