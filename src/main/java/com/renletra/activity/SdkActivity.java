package com.renletra.activity;

import android.app.Activity;

/** Base of the board's own activities. */
public class SdkActivity extends Activity {
}
