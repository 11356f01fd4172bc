/*
 * Shows the market layout with no title bar, requesting that feature before setContentView as the
 * platform requires; initView adds nothing to the inflated layout.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.evsabex.ismartandroid2.R;

public class MarketActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.market_layout);
		initView();
	}

	private void initView(){
	}

}
