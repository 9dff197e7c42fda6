package com.easemob.chatuidemo.activity;

import android.app.Activity;

/**
 * Base of the app's screens that sit beside the chat.
 */
public class BaseActivity extends Activity {
}
