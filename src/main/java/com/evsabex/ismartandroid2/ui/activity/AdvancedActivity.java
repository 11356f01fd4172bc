/*
 * Shows the custom server domain stored under "domain" in the "domain_config" SharedPreference and
 * opens CustomServerActivity to change it.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.settings.CustomServerActivity;
import com.zenbevan.EllESDK.PublicMethod.SharedPreference;

public class AdvancedActivity extends Activity implements View.OnClickListener {
	private TextView serverIpTv;
	private SharedPreference sharedPreference;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advance_layout);
		sharedPreference = new SharedPreference(this, "domain_config");
		initView();
		
	}

	private void initView(){
		ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
		
		serverIpTv = (TextView) findViewById(R.id.custom_server_ip_tv);
	}

	private void initData(){
		String domain = sharedPreference.getString("domain");
		// A null or empty value shows the "not configured" text instead of a blank label.
		if (domain == null || domain.isEmpty()) {
			serverIpTv.setText(getString(R.string.not_configured));
		} else {
			serverIpTv.setText(domain);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The domain is loaded in onResume rather than onCreate, so the label shows the new value
		// after returning from CustomServerActivity.
		initData();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		switch (id) {
			case R.id.backBtn:
				// The back button reports RESULT_CANCELED to the caller.
				setResult(RESULT_CANCELED);
				finish();
				break;
			case R.id.custom_server_rl:
				startActivity(new Intent(this, CustomServerActivity.class));
				break;
		}
	}
}
