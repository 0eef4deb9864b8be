package com.sydenex.sjtravel_japan.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.sydenex.sjtravelmodel.Login;

/**
 * The activity WeChat answers to; it hands the answer to Login and finishes.
 */
public class WXEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Login.getLogin().setWeChatHandleIntent(this, getIntent());
    }
}
