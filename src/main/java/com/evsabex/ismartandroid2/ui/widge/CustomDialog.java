package com.evsabex.ismartandroid2.ui.widge;

import android.content.Intent;
import android.os.Bundle;

import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.activity.PowerCaculatorActivity;
import com.evsabex.ismartandroid2.ui.activity.SecurityAlermHistoryActivity;
import com.evsabex.ismartandroid2.ui.activity.smartlock.SmartLockAlarmHistoryActivity;

/**
 * Notice screen shown as a dialog: {@link DelDialog} with a title ("headTitle"). Started from an
 * alarm push, its sure button also opens what the push is about: "target" 1 the lock alarm
 * history, "isNeedIntentAlermHistory" the security alarm history, "isNeedIntentPowerControl" the
 * outlet ("deviceinfo") power screen.
 */
public class CustomDialog extends DelDialog {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setText(R.id.widgets_dialog_title, getIntent().getStringExtra("headTitle"));
	}

	@Override
	void onSure() {
		// super sets RESULTCODE first, so the caller still gets the result.
		super.onSure();
		Intent it = null;
		// Checked in this order and the first match wins: target 1 with the alarm flag set opens
		// only the lock history.
		if (getIntent().getIntExtra("target", 0) == 1) {
			it = new Intent(this, SmartLockAlarmHistoryActivity.class);
		} else if (getIntent().getBooleanExtra("isNeedIntentAlermHistory", false)) {
			it = new Intent(this, SecurityAlermHistoryActivity.class);
		} else if (getIntent().getBooleanExtra("isNeedIntentPowerControl", false)) {
			it = new Intent(this, PowerCaculatorActivity.class);
			// The device extra is passed on unchanged to the power screen.
			it.putExtra("deviceinfo", getIntent().getSerializableExtra("deviceinfo"));
		}
		// With no match, the screen only finishes, as DelDialog does.
		if (it != null) {
			startActivity(it);
		}
	}
}
