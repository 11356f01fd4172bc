package com.evsabex.ismartandroid2.ui.activity.ir;

/**
 * TV remote: the same key pages (main keys and number pad) and channel settings as the TV box
 * remote.
 */
public class TVDeviceActivity extends TVBoxIRDeviceActivity {
}
