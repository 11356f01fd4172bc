package com.evsabex.ismartandroid2.ui.activity;

import android.support.v4.app.FragmentActivity;

/**
 * Common base of the app's screens.
 */
public class BaseActivity extends FragmentActivity {
}
