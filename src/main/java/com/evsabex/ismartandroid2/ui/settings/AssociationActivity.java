/*
 * Shows which Amazon and Google accounts are linked to the user, and opens a screen to edit either
 * link. Each onResume asks RemoteDeviceControlService for the user's third-party accounts. The
 * JSON reply is parsed into ThirdAccountModel objects, and each entry updates the email label of
 * its row through runOnUiThread. The label's color shows whether that link is enabled. Tapping a
 * row sends a "Flag" naming the account kind and the label's current text to the
 * ACTIVITY_SAVE_ACCOUNT_ASSOCIATION screen through ActivityManager.
 */
package com.evsabex.ismartandroid2.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteDeviceControlService;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.manager.ActivityManager;
import com.evsabex.ismartandroid2.model.ThirdAccountModel;

import java.util.ArrayList;
import java.util.List;

public class AssociationActivity extends Activity implements View.OnClickListener{
	private final String TAG = this.getClass().getSimpleName();
	private RelativeLayout mAmazonLayout,mGoogleLayout;
	private ImageButton mBtBack;
	private Button mBtEdit;
	private TextView mTvTitle;
	private String mAccountType;
	/**
	 * Replaced as a whole by each successful query and read only inside the response callback.
	 */
	private List<ThirdAccountModel> thirdAccounts = new ArrayList<ThirdAccountModel>();
	private TextView mAmzonEmail, mGoogleEmail;
	/**
	 * The thirdTag values the reply is switched on; entries with any other tag change nothing on
	 * screen.
	 */
	public static final String TYPE_Amzon = "Amazon";
	
	public static final String TYPE_GOOGLE = "Google";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_association);
		init();
	}
	private void init() {
		mAmazonLayout = (RelativeLayout) findViewById(R.id.account_amzon);
		mGoogleLayout = (RelativeLayout)findViewById(R.id.account_google);
		mBtBack = (ImageButton) findViewById(R.id.backBtn);
		mTvTitle = (TextView) findViewById(R.id.title);
		mBtEdit = (Button) findViewById(R.id.editBtn);
		mAmzonEmail = (TextView) findViewById(R.id.tv_three_account_email);
		mGoogleEmail = (TextView) findViewById(R.id.tv_three_account_email2);
		
		mAmazonLayout.setOnClickListener(this);
		mGoogleLayout.setOnClickListener(this);
		mBtBack.setOnClickListener(this);
		// The edit button gets no listener and is hidden, so back is the only title-bar action.
		mBtEdit.setVisibility(View.INVISIBLE);
		mTvTitle.setText(getString(R.string.account_association_resource));
	}
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.account_amzon:
			intent = new Intent();
			intent.putExtra("Flag","Amazon Account");
			// Passes whatever the label shows now: the last queried email, or the layout's initial
			// text if no Amazon entry has arrived yet.
			intent.putExtra("ThirdAccount", mAmzonEmail.getText());
			ActivityManager.gotoActivity(this, "ACTIVITY_SAVE_ACCOUNT_ASSOCIATION",intent);	
			break;
		case R.id.account_google:
			intent = new Intent();
			intent.putExtra("Flag", "Google Account");
			intent.putExtra("ThirdAccount", mGoogleEmail.getText());
			
			ActivityManager.gotoActivity(
					AssociationActivity.this,
					"ACTIVITY_SAVE_ACCOUNT_ASSOCIATION", intent);
			break;
		case R.id.backBtn:
			finish();
			break;
		default:
			break;
		}
		
	}	
	@Override
	protected void onResume() {
		super.onResume();
		// Querying here rather than in onCreate refreshes the labels after returning from the save
		// screen.
		queryThirdPartyInfoByUserName();
	}
	
	private void
	queryThirdPartyInfoByUserName(){
		
		RemoteDeviceControlService.getinstance().queryThirdPartyInfoByUserName(new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, String content) {
						GLog.i(TAG, content);
						
						if(content != null)
						{
							JSONObject object = JSONObject.parseObject(content);
							if(object.getBoolean("result"))
							{
								JSONArray array = object.getJSONArray("value");
								// Re-serializes the "value" array so fastjson can bind each
								// element to a ThirdAccountModel.
								thirdAccounts = JSONArray.parseArray(array.toString(), ThirdAccountModel.class);
							
								for( final ThirdAccountModel accounModel : thirdAccounts){
									// If the reply holds two entries with the same tag, both
									// runnables are posted in order, so the later one's email and
									// color end up shown.
									switch (accounModel.getThirdTag()) {
									case TYPE_Amzon:
										final String emailAmzon = accounModel.getThirdAccount();
										// Only enable == 1 counts as enabled (highlight color); 0
										// or any other value gets the plain display_data_text
										// color.
										final boolean enableAmzon = (accounModel.getEnable() == 1) ? true : false;
										// Values are copied into final locals first because the
										// anonymous Runnable can capture only final variables.
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												mAmzonEmail.setText(emailAmzon);
												if (enableAmzon) {
													mAmzonEmail.setTextColor(getResources().getColor(R.color.pm_maxCircle_color));
												} else {
													mAmzonEmail.setTextColor(getResources().getColor(R.color.display_data_text));
												}
											}
										});
										break;
									case TYPE_GOOGLE:
										final String emailGoogle = accounModel.getThirdAccount();
										final boolean enableGoogle = (accounModel.getEnable() == 1) ? true : false;
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												mGoogleEmail.setText(emailGoogle);
												if (enableGoogle) {
													mGoogleEmail.setTextColor(getResources().getColor(R.color.pm_maxCircle_color));
												} else {
													mGoogleEmail.setTextColor(getResources().getColor(R.color.display_data_text));
												}
											}
										});
										break;
									}
									
								}
							}
						}
					}
					// On failure the labels keep their previous text and color.
					@Override
					public void onFailure(Throwable t, String content) {
						
					}
				});
		
	}
	
}
