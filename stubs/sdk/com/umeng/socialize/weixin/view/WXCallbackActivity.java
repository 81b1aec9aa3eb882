package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

/**
 * STAND-IN for the Umeng social SDK's WeChat callback screen (a sign-in service that can't be had
 * here): the screen WeChat opens after a share or login; with no WeChat behind it, it closes.
 */
public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No WeChat response reaches the app's listeners.
        finish();
    }
}
