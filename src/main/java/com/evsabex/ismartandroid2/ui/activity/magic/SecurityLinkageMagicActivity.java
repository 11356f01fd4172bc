/*
 * Edits one security-linkage rule, which ties a security device to an on/off switch, a start and
 * end time window, an optional scene and a local or cloud IFTTT server. onCreate loads the stored
 * linkages asynchronously and reads the SECURITY device list, then builds the views and wheel
 * adapters. When a linkage arrives in the intent, it fills the form and asks the chosen server for
 * that device's configs, writing any differences back to local storage. Each row opens the one
 * shared PopupWindow with a wheel picker, and picking a device or a different server queries the
 * server again. onSave checks the form, posts a JSON config, then calls switchMagic, stores the
 * linkage locally and finishes with RESULT_ADD.
 */
package com.evsabex.ismartandroid2.ui.activity.magic;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.aidl.GatewayStatus;
import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.MagicManager;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.SecurityLinkage;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.ifttt.RemoteIFTTTConfigServer;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.ixdelor.ismartandroid2.utils.TimeUtil;
import com.ixdelor.ismartandroid2.utils.TimeUtils;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.adapter.IFTTTWheelAdapter;
import com.evsabex.ismartandroid2.adapter.SceneWheelAdapter;
import com.evsabex.ismartandroid2.controlService.GatewayManager;
import com.evsabex.ismartandroid2.ui.activity.BaseActivity;
import com.evsabex.ismartandroid2.ui.widge.RegularListView;
import com.evsabex.ismartandroid2.ui.widge.Switch;
import com.evsabex.ismartandroid2.ui.widget.wheel.AbstractWheelTextAdapter;
import com.evsabex.ismartandroid2.ui.widget.wheel.DefaultWheelChangedListener;
import com.evsabex.ismartandroid2.ui.widget.wheel.DefaultWheelScrollListener;
import com.evsabex.ismartandroid2.ui.widget.wheel.NumericWheelAdapter;
import com.evsabex.ismartandroid2.ui.widget.wheel.WheelView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SecurityLinkageMagicActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * The hour wheel runs 0 to 23 and the minute wheel 0 to 59, so a wheel position equals the
	 * value it shows.
	 */
	private NumericWheelAdapter mHourAdapter, mMinAdapter;
	private SceneWheelAdapter mScenedapter;
	private PirAdapter mPirAdapter;
	private IFTTTWheelAdapter mIftttWheelAdapter;

	private View mLoadingView;
	private TextView mTVStartTime, mTVEndTime, mSceneTV, mSecurityTv,
			mIftttTv;
	private Switch mSwitch;
	/**
	 * One popup is reused for every picker, and showPopupWindow swaps its content view on each
	 * opening.
	 */
	private PopupWindow window;
	/**
	 * Inflated on first use and then reused for both the start and the end time pickers.
	 */
	private View mTimeWheel;
	private List<Device> mSecurityList;
	/**
	 * Position in mSecurityList, or -1 while no device is chosen or the incoming linkage's device
	 * is not in the list; onSave refuses to save while it is negative.
	 */
	private int mSelectedSecurityIdx = -1;
	/**
	 * Position in the scene wheel, with -1 meaning no scene; saveToServer turns it into a scene id
	 * through MagicListFragment.getSceneIdByIndex.
	 */
	private int mSelectedSceneIndex = -1;
	/**
	 * The linkage passed under the "securityLinkage" extra, null when creating a new rule;
	 * saveToServer creates it in that case.
	 */
	private SecurityLinkage securityLinkage;
	/**
	 * Every stored linkage, set by the asynchronous callback in onCreate and used to block picking
	 * a device that already has a linkage; it stays null until that callback runs.
	 */
	private List<SecurityLinkage> mSecurityLinkages;
	/**
	 * Login name from the CONFIG preferences, "" if absent; it is sent with every server call and
	 * compared, ignoring case, with the owner of each config the server returns.
	 */
	private String curAccountUserName;
	private RegularListView listview;
	private MagicManager mMagicManager;
	/**
	 * Position in the IFTTT wheel, where 0 is the local server and any other position is the
	 * cloud; init sets it negative when the stored server matches no entry.
	 */
	private int mSelectIFTTTIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_security_linkage_magic);
		// With no extra this is null, and init then leaves the form blank for a new rule.
		securityLinkage = (SecurityLinkage) getIntent().getSerializableExtra(
				"securityLinkage");
		SharedPreferences loginInfoShare = getSharedPreferences("CONFIG",
				Context.MODE_PRIVATE);
		curAccountUserName = loginInfoShare.getString("login_name", "");
		mMagicManager = MagicManager.getInstance(this);
		// An error is rethrown, and a null list becomes an empty one so the duplicate check in the
		// device picker can loop over it.
		mMagicManager.getSecurityLinkageList(new DataModifyHandler<List<SecurityLinkage>>() {
			@Override
			public void onResult(List<SecurityLinkage> list, Exception e) {
				if(e!=null){
					throw new RuntimeException(e);
				}
				mSecurityLinkages = list;
				if (mSecurityLinkages == null)
					mSecurityLinkages = new ArrayList<SecurityLinkage>();
			}
		});
		// Read before init, because init searches this list and PirAdapter draws from it.
		mSecurityList = RoomManager.getInstance(this).getDeviceByType(
				"SECURITY");
		// initView must come first, since init writes into the views and asks mIftttWheelAdapter
		// for the stored server's position.
		initView();
		init();
	}

	private void initView() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.magic_security_linkage);
		mSecurityTv = (TextView) findViewById(R.id.select_security_tv);
		mSwitch = (Switch) findViewById(R.id.openBtn);
		mTVStartTime = (TextView) findViewById(R.id.startTime);
		mTVEndTime = (TextView) findViewById(R.id.endTime);
		mSceneTV = (TextView) findViewById(R.id.scene_tv);
		mIftttTv = (TextView) findViewById(R.id.ifttt_text);
		mLoadingView = findViewById(R.id.loading);
		window = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.shape_bg));
		window.setAnimationStyle(R.style.popuStyle);
		// Taps outside the popup dismiss it, which the background drawable set above makes
		// possible.
		window.setOutsideTouchable(true);
		// The "%02d" format pads minutes, so 5 shows as "05"; hours use the adapter's default
		// format.
		mMinAdapter = new NumericWheelAdapter(this, 0, 59, "%02d");
		mMinAdapter.setItemResource(R.layout.item_wheel);
		mMinAdapter.setItemTextResource(R.id.tempValue);
		mHourAdapter = new NumericWheelAdapter(this, 0, 23);
		mHourAdapter.setItemResource(R.layout.item_wheel);
		mHourAdapter.setItemTextResource(R.id.tempValue);
		mPirAdapter = new PirAdapter(this);
		mScenedapter = new SceneWheelAdapter(this);
		mIftttWheelAdapter = new IFTTTWheelAdapter(this);
	}

	private void init() {

		if (securityLinkage == null)
			return;

		// While editing, the device row is made unclickable so the rule cannot move to another
		// device.
		findViewById(R.id.select_security_layout).setClickable(false);
		Device security = RoomManager.getInstance(this).searchDevice(
				securityLinkage.getSecurityId());
		mSecurityTv.setText(security != null ? security.getName() : "");
		// Status 1 means on and any other value off; saveToServer writes 2 for off.
		int sStatus = securityLinkage.getStatus();
		boolean isOpen = (sStatus == 1);
		mSwitch.setChecked(isOpen);
		mTVStartTime.setText(securityLinkage.getStartTime());
		mTVEndTime.setText(securityLinkage.getEndTime());
		// Matches by device id; if no device matches, the index stays -1 and the server query
		// below returns at once.
		for (int i = 0; i < mSecurityList.size(); i++) {
			if (mSecurityList.get(i).getId() == securityLinkage.getSecurityId()) {
				mSelectedSecurityIdx = i;
				break;
			}
		}
		mSelectedSceneIndex = MagicListFragment.getSceneIndexById(this,
				securityLinkage.getSceneId());
		mSceneTV.setText(MagicListFragment.getSceneNameById(this,
				securityLinkage.getSceneId()));
		// getCurIndex matches the stored server type and server; when it finds nothing, the raw
		// stored server string is shown.
		mSelectIFTTTIndex = mIftttWheelAdapter.getCurIndex(securityLinkage.getServerType(), securityLinkage.getServer());
		mIftttTv.setText(mSelectIFTTTIndex >= 0 ? mIftttWheelAdapter.getItemText(mSelectIFTTTIndex) : securityLinkage.getServer());
		loadDeviceDataOnServer();
	}

	private void loadDeviceDataOnServer() {
		// A negative index means the stored server did not match any wheel entry, or no security
		// device is selected, so there is nothing to query.
		if(mSelectIFTTTIndex < 0 || mSelectedSecurityIdx < 0){
			return;
		}
		mLoadingView.setVisibility(View.VISIBLE);
		// The server is asked only for the one selected device's address.
		final String[] devId = new String[] { mSecurityList.get(mSelectedSecurityIdx).getAddr() };
		// 0: local server, 1: cloud server
		int iftttSite = mSelectIFTTTIndex == 0 ? 0 : 1;
		// The constant 11 is the same value passed to addOrUpdateMagic and switchMagic, so the
		// query, the save and the switch all refer to the same kind of config.
		RemoteIFTTTConfigServer.getinstance().queryMagicList(iftttSite, mIftttWheelAdapter.getServer(mSelectIFTTTIndex),
				curAccountUserName, devId,
				11,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String content) {
						// The response has a boolean "result" and a "value" array; each entry
						// carries a "config" array whose items hold id, enable, a "start-end"
						// time, an optional timeZone, userName and value, the scene id.
						final JSONObject resp = JSON.parseObject(content);
						// On failure the server's error is shown and the loading view hidden, with
						// no change to the form.
						if (!resp.getBooleanValue("result")) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									SystemUtil.errorReminder(
											SecurityLinkageMagicActivity.this,
											resp);
									mLoadingView.setVisibility(View.GONE);
								}
							});
							return;
						}
						JSONArray magics = resp.getJSONArray("value");
						// With no configs, only the loading view is hidden and the form keeps its
						// current values.
						if (magics.size() == 0) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mLoadingView.setVisibility(View.GONE);
								}
							});
						} else {
							for (int i = 0; i < magics.size(); i++) {
								JSONObject tmp = magics.getJSONObject(i);
								String devAddr = tmp.getString("deviceAddr");
								JSONArray config = tmp.getJSONArray("config");
								for (int j = 0; j < config.size(); j++) {
									JSONObject item = config.getJSONObject(j);
									final int state = item
											.getIntValue("enable");
									String strTime = item.getString("time");
									// For example, "08:00-18:30" gives times[0] "08:00" and
									// times[1] "18:30".
									final String[] times = strTime.split("-");
									// Stays "" when the key is absent; a null or empty value, or
									// the text "null", becomes the current time zone.
									String timeZone = "";
									
									if (item.containsKey("timeZone")) {
										timeZone = item.getString("timeZone");
										if (timeZone == null
												|| timeZone.isEmpty()
												|| timeZone.equals("null")) {
											timeZone = TimeUtils
													.getCurTimeZone();
										}
									}
									int id = item.getIntValue("id");
									final String userName = item
											.getString("userName");
									final int sceneId = item.getIntValue("value");
									// While editing, configs whose id differs from the linkage's
									// configId are skipped, including their UI update. For a new
									// rule every config updates the form, so the last one wins.
									if(securityLinkage != null){
										// Stays true while every field matches, so local storage
										// is written only when at least one field changed.
										boolean noNeedSave = true;
										if(securityLinkage.getConfigId()!=id){
											continue;
										}
										if(!securityLinkage.getEndTime().equals(times[1])){
											securityLinkage.setEndTime(times[1]);
											noNeedSave = false;
										}
										if(!securityLinkage.getStartTime().equals(times[0])){
											securityLinkage.setStartTime(times[0]);
											noNeedSave = false;
										}
										if(securityLinkage.getStatus() != state){
											securityLinkage.setStatus(state);
											noNeedSave = false;
										}
										if(!timeZone.equals(securityLinkage.getTimeZone())){
											securityLinkage.setTimeZone(timeZone);
											noNeedSave = false;
										}
										GLog.i("olife","-----sceneId:"+sceneId);
										// The scene is kept only when the config belongs to the
										// current account; another user's config sets the scene id
										// to 0 and forces a save.
										if(curAccountUserName.equalsIgnoreCase(userName)){
											if(sceneId != securityLinkage.getSceneId()){
												securityLinkage.setSceneId(sceneId);
												noNeedSave = false;
											}
										}else{
											securityLinkage.setSceneId(0);
											noNeedSave = false;
										}
										if(!noNeedSave){
											mMagicManager.addOrUpdateSecurityLinkage(
													securityLinkage, null);
										}
									}
									// Another user's config clears the scene selection and shows a
									// reminder; otherwise the scene wheel position and label
									// follow the config's scene id.
									runOnUiThread(new Runnable() {
										@Override
										public void run() {

											
											if (!curAccountUserName
													.equalsIgnoreCase(userName)) {
												SystemUtil
														.toast(SecurityLinkageMagicActivity.this,
																R.string.lock_config_change_remind, 0);
												mSelectedSceneIndex = -1;
												mSceneTV.setText(MagicListFragment.getSceneNameById(SecurityLinkageMagicActivity.this,
														0));
											}else{
												mSelectedSceneIndex = MagicListFragment.getSceneIndexById(SecurityLinkageMagicActivity.this,
														sceneId);
												mSceneTV.setText(MagicListFragment.getSceneNameById(
														SecurityLinkageMagicActivity.this,
														sceneId));
											}

											mLoadingView
													.setVisibility(View.GONE);
											// The switch, start and end labels always take the
											// server's values, overwriting anything shown before.
											mSwitch.setChecked(state == 1);
											mTVStartTime.setText(times[0]);
											mTVEndTime.setText(times[1]);
										}
									});
								}
							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						// The failure toast is shown first, and then the loading view is hidden on
						// the UI thread.
						SystemUtil.toast(SecurityLinkageMagicActivity.this,
								R.string.query_server_failed, 0);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mLoadingView.setVisibility(View.GONE);
							}
						});
					}

				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.startTime_layout:
		case R.id.endTime_layout:
		case R.id.select_security_layout:
		case R.id.scene_layout:
		case R.id.ifttt_layout:
			showPopupWindow(v.getId());
			break;
		default:
			break;
		}
	}

	/**
	 * Closes any open popup, fills the shared window with the picker for the clicked row, wires
	 * that picker's buttons and finally shows it at the bottom of the main layout.
	 */
	private void showPopupWindow(final int clickId) {
		if (window != null && window.isShowing())
			window.dismiss();
		if (clickId == R.id.startTime_layout
				|| clickId == R.id.endTime_layout) {
			if (mTimeWheel == null) {
				mTimeWheel = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_wheel,
						null);
			}
			window.setContentView(mTimeWheel);
			final WheelView hours = (WheelView) mTimeWheel
					.findViewById(R.id.hour);
			hours.setViewAdapter(mHourAdapter);
			hours.addScrollingListener(new DefaultWheelScrollListener(
					mHourAdapter));
			hours.addChangingListener(new DefaultWheelChangedListener(
					mHourAdapter));
			final WheelView mins = (WheelView) mTimeWheel
					.findViewById(R.id.mins);
			mins.setViewAdapter(mMinAdapter);
			mins.addScrollingListener(new DefaultWheelScrollListener(
					mMinAdapter));
			mins.addChangingListener(new DefaultWheelChangedListener(
					mMinAdapter));
			mins.setCyclic(true);
			Button btn = (Button) mTimeWheel.findViewById(R.id.save_btn);
			btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Wheel positions are the values themselves, so position 7 on the hour wheel
					// with 45 on the minute wheel gives hour 7, minute 45.
					int hour = hours.getCurrentItem();
					int min = mins.getCurrentItem();
					if (clickId == R.id.startTime_layout) {
						mTVStartTime.setText(TimeUtil.timeConversion(hour, min));
					} else {
						mTVEndTime.setText(TimeUtil.timeConversion(hour, min));
					}
					window.dismiss();

				}
			});

			Button backbtn = (Button) mTimeWheel.findViewById(R.id.cancle_btn);
			backbtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					window.dismiss();
				}
			});
			// While editing, the wheel starts from the linkage's stored time, not from the label;
			// for a new rule it starts from the label.
			String timeStr = "";
			if (clickId == R.id.startTime_layout) {
				timeStr = securityLinkage != null ? securityLinkage
						.getStartTime() : mTVStartTime.getText().toString();
			} else {
				timeStr = securityLinkage != null ? securityLinkage.getEndTime()
						: mTVEndTime.getText().toString();
			}
			// An empty time starts the wheels at the current time, in "HH:mm".
			if (timeStr.equals(""))
				timeStr = TimeUtil.formatDate(new Date(), "HH:mm");
			// "07:45" splits into hour 7 and minute 45; text with no colon leaves both at 0.
			String[] values = timeStr.split(":");
			int hourx = 0, minx = 0;
			if (values.length > 1) {
				hourx = Integer.parseInt(values[0]);
				minx = Integer.parseInt(values[1]);
			}
			mHourAdapter.setCurrentIndex(hourx);
			mMinAdapter.setCurrentIndex(minx);
			hours.setCurrentItem(hourx);
			mins.setCurrentItem(minx);
		} else if (clickId == R.id.select_security_layout) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.popup_wheel_sigle, null);
			window.setContentView(view);
			final WheelView wheel = (WheelView) view.findViewById(R.id.wheel);
			wheel.setViewAdapter(mPirAdapter);
			wheel.addScrollingListener(new DefaultWheelScrollListener(
					mPirAdapter));
			wheel.addChangingListener(new DefaultWheelChangedListener(
					mPirAdapter));
			// A negative selection opens the wheel at the first device.
			wheel.setCurrentItem(mSelectedSecurityIdx < 0 ? 0
					: mSelectedSecurityIdx);
			mPirAdapter.setCurrentIndex(mSelectedSecurityIdx < 0 ? 0
					: mSelectedSecurityIdx);
			Button btn = (Button) view.findViewById(R.id.save_btn);
			btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// With no security devices there is nothing to pick, so the popup just closes.
					if (mSecurityList.size() == 0) {
						window.dismiss();
						return;
					}
					int selectedIdx = wheel.getCurrentItem();
					Device selectedDev = mSecurityList.get(selectedIdx);
					// Any stored linkage on the same device id blocks the choice with a toast,
					// which keeps one linkage per device.
					for (SecurityLinkage sl : mSecurityLinkages) {
						if (sl.getSecurityId() == selectedDev.getId()) {
							SystemUtil
									.toast(SecurityLinkageMagicActivity.this,
											R.string.conf_exist, 0);
							window.dismiss();
							return;
						}
					}
					// Accepting a device loads its existing config from the currently selected
					// server.
					mSelectedSecurityIdx = selectedIdx;
					String name = selectedDev.getName();
					mSecurityTv.setText(name);
					loadDeviceDataOnServer();
					window.dismiss();
				}
			});
			Button cancle = (Button) view.findViewById(R.id.cancle_btn);
			cancle.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					window.dismiss();
				}
			});
		} else if (clickId == R.id.scene_layout) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.popup_wheel_sigle, null);
			window.setContentView(view);
			final WheelView wheel = (WheelView) view.findViewById(R.id.wheel);
			wheel.setVisibleItems(5);
			wheel.setViewAdapter(mScenedapter);
			wheel.setCurrentItem(mSelectedSceneIndex < 0 ? 0
					: mSelectedSceneIndex);
			mScenedapter.setCurrentIndex(mSelectedSceneIndex < 0 ? 0
					: mSelectedSceneIndex);
			wheel.addScrollingListener(new DefaultWheelScrollListener(
					mScenedapter));
			wheel.addChangingListener(new DefaultWheelChangedListener(
					mScenedapter));
			Button btn = (Button) view.findViewById(R.id.save_btn);
			btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mSelectedSceneIndex = wheel.getCurrentItem();
					mSceneTV.setText(mScenedapter
							.getItemText(mSelectedSceneIndex));
					window.dismiss();
				}
			});
			// Only the scene picker shows this button; it sets the selection to -1, which means no
			// scene.
			Button clear = (Button) view.findViewById(R.id.clear_btn);
			clear.setVisibility(View.VISIBLE);
			clear.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					mSelectedSceneIndex = -1;
					mSceneTV.setText("");
					window.dismiss();
				}
			});
			Button cancle = (Button) view.findViewById(R.id.cancle_btn);
			cancle.setText(R.string.back);
			cancle.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					window.dismiss();
				}
			});
		} else if (clickId == R.id.ifttt_layout) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.popup_wheel_sigle, null);
			window.setContentView(view);
			final WheelView wheel = (WheelView) view.findViewById(R.id.wheel);
			wheel.setViewAdapter(mIftttWheelAdapter);
			wheel.setCurrentItem(mSelectIFTTTIndex < 0 ? 0
					: mSelectIFTTTIndex);
			mIftttWheelAdapter.setCurrentIndex(mSelectIFTTTIndex < 0 ? 0
					: mSelectIFTTTIndex);
			wheel.addScrollingListener(new DefaultWheelScrollListener(
					mIftttWheelAdapter));
			wheel.addChangingListener(new DefaultWheelChangedListener(
					mIftttWheelAdapter));
			Button btn = (Button) view.findViewById(R.id.save_btn);
			btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The label always updates, but the server is queried again only when a device
					// is chosen and the server actually changed.
					int pos = wheel.getCurrentItem();
					mIftttTv.setText(mIftttWheelAdapter.getItemText(pos));
					if (mSelectedSecurityIdx >= 0 && pos != mSelectIFTTTIndex) {
						mSelectIFTTTIndex = pos;
						loadDeviceDataOnServer();
					}
					mSelectIFTTTIndex = pos;
					window.dismiss();
				}
			});
			Button cancle = (Button) view.findViewById(R.id.cancle_btn);
			cancle.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					window.dismiss();
				}
			});

		}
		window.showAtLocation((View) findViewById(R.id.constant_temperature_main),
				Gravity.BOTTOM, 0, 0);
	}

	public void back(View v) {
		finish();
	}

	/**
	 * Checks run in order: device, start time, end time, server; the first one that fails shows
	 * its toast and stops the save.
	 */
	public void onSave(View v) {
		if (mSelectedSecurityIdx < 0) {
			SystemUtil.toast(this, R.string.pls_select_security, 0);
			return;
		}
		if(mTVStartTime.getText().toString().equals("")){
			SystemUtil.toast(this, R.string.no_start_time_select, 0);
			return;
		}
		if(mTVEndTime.getText().toString().equals("")){
			SystemUtil.toast(this, R.string.no_end_time_select, 0);
			return;
		}
		if(mSelectIFTTTIndex < 0){
			SystemUtil.toast(this, R.string.select_local_server, 0);
			return;
		}
		saveToServer();
	}

	/**
	 * Copies the form into the linkage, or into a new one whose configId is 1, then posts it as
	 * JSON. The local copy is written only after the server accepts it.
	 */
	public void saveToServer() {
		mLoadingView.setVisibility(View.VISIBLE);
		if(securityLinkage == null){
			securityLinkage = new SecurityLinkage();
			securityLinkage.setConfigId(1);
		}
		securityLinkage.setUserName(curAccountUserName);
		// Writes 1 when the switch is on and 2 when it is off, so both states stay nonzero.
		securityLinkage.setStatus(mSwitch.isChecked()?1:2);
		securityLinkage.setEndTime(mTVEndTime.getText().toString());
		securityLinkage.setName("magic_security_linkage");
		securityLinkage.setSecurityId(mSecurityList.get(mSelectedSecurityIdx).getId());
		securityLinkage.setStartTime(mTVStartTime.getText().toString());
		securityLinkage.setTimeZone(TimeUtils.getCurTimeZone());
		securityLinkage.setSceneId(MagicListFragment.getSceneIdByIndex(this, mSelectedSceneIndex));
		// 0: local server, 1: cloud server
		int iftttType = (mSelectIFTTTIndex == 0 ? 0 : 1);
		securityLinkage.setServerType(iftttType);
		securityLinkage.setServer(mIftttWheelAdapter.getServer(mSelectIFTTTIndex));
		// The payload uses the same keys that loadDeviceDataOnServer reads back, with time sent as
		// start, "-", end.
		JSONObject object = new JSONObject();
		object.put("enable", securityLinkage.getStatus());
		object.put("deviceAddr",
				mSecurityList.get(mSelectedSecurityIdx).getAddr());

		object.put("id", securityLinkage.getConfigId());
		object.put("userName", securityLinkage.getUserName());

		object.put("time", securityLinkage.getStartTime() + "-"
				+ securityLinkage.getEndTime());
		object.put("timeZone", securityLinkage.getTimeZone());
		object.put("value", securityLinkage.getSceneId());
		
		RemoteIFTTTConfigServer.getinstance().addOrUpdateMagic(
				securityLinkage.getServerType(), securityLinkage.getServer(),
				this.curAccountUserName, object.toJSONString(),
				11,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable error, String content) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								mLoadingView.setVisibility(View.GONE);
								SystemUtil.toast(SecurityLinkageMagicActivity.this,
										R.string.save_to_server_failed, 0);
							}
						});
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						final JSONObject jo = JSON.parseObject(content);
						if (jo.getBoolean("result")) {
							// For the local server, switchMagic is called only when the local
							// gateway's device has rctype GATEWAY_INTEL_BOX; for the cloud it is
							// called with an empty server address.
							if(securityLinkage.getServerType() == 0){
								GatewayStatus gateway = GatewayManager.getInstance().getLocalGateway();
								if( gateway != null){
									Device gwDevice = RoomManager.getInstance(SecurityLinkageMagicActivity.this)
											.searchDevice(gateway.getMac());
									if(gwDevice != null && gwDevice.getRctype().equalsIgnoreCase("GATEWAY_INTEL_BOX")){
										RemoteIFTTTConfigServer.getinstance().switchMagic(1, 
												gateway.getMac(),
												curAccountUserName,
												mSecurityList.get(mSelectedSecurityIdx).getAddr(), 
												11, 
												2, null);
									}
								}
							}else{
								RemoteIFTTTConfigServer.getinstance().switchMagic(0, 
										"",
										curAccountUserName,
										mSecurityList.get(mSelectedSecurityIdx).getAddr(), 
										11, 
										2, null);
							}
							// After the local save completes, the loading view is hidden,
							// RESULT_ADD is returned to the caller and the activity closes; an
							// error is rethrown instead.
							mMagicManager.addOrUpdateSecurityLinkage(securityLinkage,new DataModifyHandler<SecurityLinkage>(){
								@Override
								public void onResult(SecurityLinkage data,Exception ex){
									if(ex!=null){
										throw new RuntimeException(ex);
									}
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											mLoadingView.setVisibility(View.GONE);
										}
									});
									setResult(MagicListFragment.RESULT_ADD);
									finish();
								}
							});
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									SystemUtil.errorReminder(
											SecurityLinkageMagicActivity.this, jo);
									mLoadingView.setVisibility(View.GONE);
								}
							});
						}
					}

				});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Wheel adapter over mSecurityList, read live, so it always shows the list's current device
	 * names.
	 */
	private class PirAdapter extends AbstractWheelTextAdapter {

		private Context mCtx;

		protected PirAdapter(Context context) {
			super(context, R.layout.item_wheel);
			setItemTextResource(R.id.tempValue);
			mCtx = context;
		}

		@Override
		public View getItem(int index, View convertView, ViewGroup parent) {
			View view = super.getItem(index, convertView, parent);
			return view;
		}

		@Override
		public int getItemsCount() {
			return mSecurityList.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			// An index past the end of the list gives an empty label rather than throwing.
			return index < mSecurityList.size() ? mSecurityList.get(index)
					.getName() : "";
		}

	}
}
