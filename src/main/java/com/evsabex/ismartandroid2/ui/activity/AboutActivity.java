/*
 * Shows an untitled about screen whose version label joins the app's version name and a publish
 * suffix with a space, and whose back button closes the screen.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.utils.PublishHelper;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;

public class AboutActivity extends Activity implements OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since window features can only be requested before
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about_layout);
		initView();
	}

	private void initView() {
		ImageButton backBtn = findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);

		TextView version = findViewById(R.id.version);
		version.setText(SystemUtil.getAppVersionName(this) + " " + PublishHelper.getVersionSuffix());
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.backBtn:
				finish();
				break;
		}
	}
}
