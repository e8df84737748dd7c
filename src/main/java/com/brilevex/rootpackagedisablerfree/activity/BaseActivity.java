package com.brilevex.rootpackagedisablerfree.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens, so that each gets the AppCompat toolbar and fragment support.
 */
public class BaseActivity extends AppCompatActivity {
}
