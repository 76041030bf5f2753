package com.alnora.szly;

import android.app.Activity;

/** Base of the app's plain screens. */
public class BaseActivity extends Activity {
}
