/*
 * Shows its layout and, when started with a data URI, finishes right after forwarding that URI's
 * "ixdelor" parameter, if it is non-empty.
 */
package com.evsabex.ismartandroid2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.xgtpush.push.TPushClickListener;
import com.evsabex.ismartandroid2.service.TPushHandle;

/**
 * Entry point opened by a push click. It passes the "ixdelor" query parameter to TPushHandle.
 */
public class XGpushActivity extends Activity implements TPushClickListener {

	private static final String TAG = "XGpushActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GLog.i(TAG, "onCreate");
		setContentView(R.layout.activity_xgpush);
		Intent start = getIntent();
		Uri uri = start.getData();
		// The activity finishes whenever a URI is present, even when the parameter is missing or
		// empty. With no URI it stays open.
		if (uri != null) {
			String uriString = uri.toString();
			String info = uri.getQueryParameter("ixdelor");
			if (info != null && !info.equals("")) {
				GLog.i(TAG, "  ixdelor:" + info);
				TPushHandle handleService = TPushHandle.getInstance(this);
				handleService.handlePush(info);
			}
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		GLog.i(TAG, "onNewIntent");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		GLog.i(TAG, "onDestroy");
	}

	@Override
	public void pushClick(String msg) {
		if (msg != null) {
			GLog.i(TAG, "onDestroy");
		}
	}

}
