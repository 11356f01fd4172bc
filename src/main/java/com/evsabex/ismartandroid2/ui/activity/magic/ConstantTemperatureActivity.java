/*
 * Lets the user create or edit a constant-temperature rule for one room by choosing the room,
 * temperature, start and end time, on/off state and a server from wheel pop-ups, then sends the
 * rule to a remote config server and stores it locally. An existing rule arrives as the
 * "constantTemperature" intent extra; otherwise every field starts empty. Whenever the room or
 * server changes, loadDevice finds the room's environment box, air conditioner and IR module, and
 * asks the chosen server for the environment box's current config. queryHandler copies that config
 * back into the rule and its views. onSave checks the inputs, posts a JSON payload, and
 * updateHandler then calls switchMagic, saves the rule through MagicManager and finishes with
 * RESULT_UPDATE.
 */
package com.evsabex.ismartandroid2.ui.activity.magic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.aidl.GatewayStatus;
import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.MagicManager;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.ConstantTemperature;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.ifttt.RemoteIFTTTConfigServer;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.ixdelor.ismartandroid2.utils.TimeUtil;
import com.ixdelor.ismartandroid2.utils.TimeUtils;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.adapter.IFTTTWheelAdapter;
import com.evsabex.ismartandroid2.adapter.RoomAdapter;
import com.evsabex.ismartandroid2.controlService.GatewayManager;
import com.evsabex.ismartandroid2.ui.widge.Switch;
import com.evsabex.ismartandroid2.ui.widget.LoadingView;
import com.evsabex.ismartandroid2.ui.widget.wheel.DefaultWheelChangedListener;
import com.evsabex.ismartandroid2.ui.widget.wheel.DefaultWheelScrollListener;
import com.evsabex.ismartandroid2.ui.widget.wheel.NumericWheelAdapter;
import com.evsabex.ismartandroid2.ui.widget.wheel.WheelView;

import java.util.Date;
import java.util.List;

public class ConstantTemperatureActivity extends Activity {
	/**
	 * Id of the row last clicked; showPopupWindow picks the wheel to show from it, and the time
	 * wheel's save button uses it to decide whether the start or end field is written.
	 */
	private int mCurrentClickId;
	private TextView mRoomTV, mTempTV, mStartTV, mEndTV, mDevice1TV, mDevice2TV, mDevice3TV, mIftttTv;
	private Button mSaveBtn;
	private Switch mSwitch;
	/**
	 * First ENVIRONMENT device of the selected room, or null; its address keys the remote query,
	 * the saved payload and the switchMagic call.
	 */
	private Device mEnviroment;
	/**
	 * Set by loadDevice from the selected room; onSave refuses to save unless both are true.
	 */
	private boolean mHasIRBox, mHasAirCon;
	/**
	 * Position of the chosen room in mRoomList; stays -1 until a room is picked or matched in
	 * setData, and while negative loadDevice does nothing and onSave refuses.
	 */
	private int mSelectedRoomIdx = -1;
	private NumericWheelAdapter mHourAdapter, mMinAdapter, mTempAdapter;
	private List<Room> mRoomList;
	private RoomAdapter mRoomAdapter;
	private LoadingView mLoadingView;
	/**
	 * Time wheel layout inflated once and reused for both the start and end pickers.
	 */
	private View mTimeWheel;
	/**
	 * Rule being edited; null for a new rule until onSave creates one.
	 */
	private ConstantTemperature mConstantTemperature;
	/**
	 * Stored rules, filled asynchronously in onCreate; the room picker checks them so that two
	 * rules never share a room.
	 */
	private List<ConstantTemperature> mConstantTemperatureList;

	/**
	 * Single pop-up shared by every picker; its content view is replaced on each open.
	 */
	private PopupWindow window;
	private IFTTTWheelAdapter mIftttWheelAdapter;
	/**
	 * Index into mIftttWheelAdapter; index 0 maps to server type 0 and any other index to type 1.
	 * A negative value, from setData failing to match the stored server, blocks loading and
	 * saving.
	 */
	private int mSelectIFTTTIndex = 0;
	/**
	 * Login name from the CONFIG preferences, passed to every remote call.
	 */
	private String curAccountUserName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_constant_temperature);
		// Default result; the handlers replace it with RESULT_UPDATE once the rule changes.
		setResult(RESULT_OK);
		mRoomList = RoomManager.getInstance(this).getRooms();

		((TextView) findViewById(R.id.title)).setText(R.string.magic_constant_temperature);
		mSaveBtn = (Button) findViewById(R.id.editBtn);
		mSaveBtn.setText(R.string.save);
		mRoomTV = (TextView) findViewById(R.id.room);
		mTempTV = (TextView) findViewById(R.id.temperature);
		mSwitch = (Switch) findViewById(R.id.openBtn);
		mStartTV = (TextView) findViewById(R.id.startTime);
		mEndTV = (TextView) findViewById(R.id.endTime);
		mDevice1TV = (TextView) findViewById(R.id.device1);
		mDevice2TV = (TextView) findViewById(R.id.device2);
		mDevice3TV = (TextView) findViewById(R.id.device3);
		mLoadingView = (LoadingView) findViewById(R.id.loading);
		mIftttTv = (TextView) findViewById(R.id.ifttt_text);
		window = new PopupWindow(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.shape_bg));
		window.setAnimationStyle(R.style.popuStyle);
		window.setOutsideTouchable(true);

		Intent intent = getIntent();
		mConstantTemperature = (ConstantTemperature) intent.getSerializableExtra("constantTemperature");
		// Minutes run 0 to 59 and hours 0 to 23, so a wheel index equals the value it shows.
		mMinAdapter = new NumericWheelAdapter(this, 00, 59, "%02d");
		mMinAdapter.setItemResource(R.layout.item_wheel);
		mMinAdapter.setItemTextResource(R.id.tempValue);

		mHourAdapter = new NumericWheelAdapter(this, 00, 23);
		mHourAdapter.setItemResource(R.layout.item_wheel);
		mHourAdapter.setItemTextResource(R.id.tempValue);

		// Temperatures run 16 to 30, so index = temperature - 16; index 9 shows 25.
		mTempAdapter = new NumericWheelAdapter(this, 16, 30);
		mTempAdapter.setItemResource(R.layout.item_wheel);
		mTempAdapter.setItemTextResource(R.id.tempValue);

		mRoomAdapter = new RoomAdapter(this);
		mRoomAdapter.setItemResource(R.layout.item_wheel);
		mRoomAdapter.setItemTextResource(R.id.tempValue);

		mIftttWheelAdapter = new IFTTTWheelAdapter(this);

		curAccountUserName = getSharedPreferences("CONFIG", MODE_PRIVATE).getString("login_name", "");
		// setData must run before loadDevice because it sets the room and server indexes that
		// loadDevice needs; for a new rule loadDevice returns at once.
		setData();
		loadDevice();
		// Loads every stored rule for the duplicate-room check; a load error is rethrown as an
		// unchecked exception.
		MagicManager.getInstance(this).getConstantTemperatureList(new DataModifyHandler<List<ConstantTemperature>>() {
			@Override
			public void onResult(List<ConstantTemperature> object, Exception e) {
				if (e != null) {
					throw new RuntimeException(e);
				}
				else {
					mConstantTemperatureList = object;
				}
			}
		});
	}

	private void setData() {
		if (mConstantTemperature == null) {
			return;
		}
		// A saved rule keeps its room, so the room row stops opening the picker.
		findViewById(R.id.room_layout).setClickable(false);
		Room room = RoomManager.getInstance(this).getRoomById(
				mConstantTemperature.getRoomId());
		String name = room.getName();
		// Room names with the "ixdelor_" prefix are looked up as string names through SystemUtil
		// instead of being shown as they are.
		if (name.startsWith("ixdelor_")) {
			name = SystemUtil.getStringByName(this, name);
		}
		mRoomTV.setText(name);
		// Matches the room by id so the wheels, loadDevice and onSave share one index; if no id
		// matches, the index stays -1.
		for (int i = 0; i < mRoomList.size(); i++) {
			Room r = mRoomList.get(i);
			if (r.getId() == room.getId()) {
				mSelectedRoomIdx = i;
				break;
			}
		}
		mTempTV.setText(mConstantTemperature.getTemperature() + "");
		mStartTV.setText(mConstantTemperature.getStartTime());
		mEndTV.setText(mConstantTemperature.getEndTime());
		// Status 1 shows the switch on; any other value shows it off.
		mSwitch.setChecked(mConstantTemperature.getStatus() == 1 ? true : false);
		// getCurIndex maps the stored server type and server to a wheel row; when it returns a
		// negative index, the raw server string is shown instead.
		mSelectIFTTTIndex = mIftttWheelAdapter.getCurIndex(mConstantTemperature.getServerType(), mConstantTemperature.getServer());
		mIftttTv.setText(mSelectIFTTTIndex >= 0 ? mIftttWheelAdapter.getItemText(mSelectIFTTTIndex) : mConstantTemperature.getServer());
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Click handler for the setting rows: remembers which row was tapped, then opens the matching
	 * picker.
	 */
	public void onClick(View v) {
		mCurrentClickId = v.getId();
		showPopupWindow();
	}

	public void back(View v) {
		finish();
	}

	/**
	 * Fills the shared pop-up with the picker for mCurrentClickId, presets the wheel to the
	 * current value, and shows it at the bottom of the main layout. An already open pop-up is
	 * closed first.
	 */
	private void showPopupWindow() {
		if (window != null && window.isShowing()) {
			window.dismiss();
		}
		if (mCurrentClickId == R.id.startTime_layout
				|| mCurrentClickId == R.id.endTime_layout) {
			if (mTimeWheel == null) {
				mTimeWheel = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_wheel, null);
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
			mins.addScrollingListener(new DefaultWheelScrollListener(mMinAdapter));
			mins.addChangingListener(new DefaultWheelChangedListener(mMinAdapter));
			// The minute wheel wraps, so scrolling past 59 returns to 00.
			mins.setCyclic(true);

			((Button) mTimeWheel.findViewById(R.id.save_btn))
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Because each wheel index equals its value, the current items are
							// used directly as hour and minute.
							int currentHour = hours.getCurrentItem();
							int currentMinu = mins.getCurrentItem();
							if (mCurrentClickId == R.id.startTime_layout) {
								mStartTV.setText(TimeUtil.timeConversion(
										currentHour, currentMinu));
							} else {
								mEndTV.setText(TimeUtil.timeConversion(currentHour,
										currentMinu));
							}
							window.dismiss();
						}
					});
			((Button) mTimeWheel.findViewById(R.id.cancle_btn))
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							window.dismiss();
						}
					});

			int currentHour = 0, currentMinu = 0;
			String time;
			// The wheel starts at the stored time for an existing rule, and otherwise at the
			// field's text, so a time picked earlier in this session reappears.
			if (mCurrentClickId == R.id.startTime_layout) {
				if (mConstantTemperature != null) {
					time = mConstantTemperature.getStartTime();
				}
				else {
					time = mStartTV.getText().toString();
				}
			} else {
				if (mConstantTemperature != null) {
					time = mConstantTemperature.getEndTime();
				}
				else {
					time = mEndTV.getText().toString();
				}
			}
			if(time.equals("")){//时间为空时需要定位到系统当前时间
				time = TimeUtil.formatDate(new Date(), "HH:mm");
			}
			// "07:30" splits into 7 and 30, which puts the hour wheel at index 7 and the minute
			// wheel at 30; text without a colon leaves both wheels at 0.
			String[] hourMinus = time.split(":");
			if (hourMinus.length > 1) {
				currentHour = Integer.parseInt(hourMinus[0]);
				currentMinu = Integer.parseInt(hourMinus[1]);
			}
			mHourAdapter.setCurrentIndex(currentHour);
			mMinAdapter.setCurrentIndex(currentMinu);
			hours.setCurrentItem(currentHour);
			mins.setCurrentItem(currentMinu);
		} else if (mCurrentClickId == R.id.temperature_layout) {
			View contView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_wheel_sigle, null);
			window.setContentView(contView);
			final WheelView wheel = (WheelView) contView.findViewById(R.id.wheel);
			wheel.setViewAdapter(mTempAdapter);
			wheel.addScrollingListener(new DefaultWheelScrollListener(mTempAdapter));
			wheel.addChangingListener(new DefaultWheelChangedListener(mTempAdapter));
			// A new rule starts at index 9, which is 25 degrees; a stored 22 degrees gives index
			// 6.
			int curIndex = 9;
			if (mConstantTemperature != null) {
				curIndex = mConstantTemperature.getTemperature() - 16;
			}
			wheel.setCurrentItem(curIndex);
			mTempAdapter.setCurrentIndex(curIndex);
			((Button) contView.findViewById(R.id.save_btn)).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int currentItem = wheel.getCurrentItem();
					// Adds the wheel's offset back: index 6 becomes "22".
					mTempTV.setText("" + (currentItem + 16));
					window.dismiss();
				}
			});
			((Button) contView.findViewById(R.id.cancle_btn)).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					window.dismiss();
				}
			});
		} else if (mCurrentClickId == R.id.room_layout) {
			View contView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_wheel_sigle, null);
			window.setContentView(contView);
			final WheelView wheel = (WheelView) contView.findViewById(R.id.wheel);
			wheel.setViewAdapter(mRoomAdapter);
			wheel.addScrollingListener(new DefaultWheelScrollListener(mRoomAdapter));
			wheel.addChangingListener(new DefaultWheelChangedListener(mRoomAdapter));
			// With no room chosen yet, the wheel starts on the first room.
			wheel.setCurrentItem(mSelectedRoomIdx < 0 ? 0 : mSelectedRoomIdx);
			mRoomAdapter.setCurrentIndex(mSelectedRoomIdx < 0 ? 0 : mSelectedRoomIdx);
			((Button) contView.findViewById(R.id.save_btn)).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int currentItem = wheel.getCurrentItem();
					// Rejects a room that already has a rule unless that rule is the one being
					// edited, matched by id; on rejection the pop-up closes and the previous room
					// stays selected.
					Room room = mRoomList.get(currentItem);
					//检查该房间是否已存在配置，提示已存在该房间的配置
					for (ConstantTemperature item : mConstantTemperatureList) {
						if (item.getRoomId() == room.getId()) {
							if (mConstantTemperature == null || (mConstantTemperature != null && mConstantTemperature.getId() != item.getId())) {
								SystemUtil.toast(ConstantTemperatureActivity.this, R.string.conf_exist, Toast.LENGTH_SHORT);
								window.dismiss();
								return;
							}
						}
					}
					// An accepted room becomes the selection, its name is shown, and its devices
					// are reloaded.
					mSelectedRoomIdx = currentItem;
					String name = room.getName();
					if (name.startsWith("ixdelor_")) {
						name = SystemUtil.getStringByName(ConstantTemperatureActivity.this, name);
					}
					mRoomTV.setText(name);
					loadDevice();
					window.dismiss();
				}
			});
			((Button) contView.findViewById(R.id.cancle_btn)).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					window.dismiss();
				}
			});
		} else if (mCurrentClickId == R.id.ifttt_layout) {
			View contView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_wheel_sigle, null);
			window.setContentView(contView);
			final WheelView wheel = (WheelView) contView.findViewById(R.id.wheel);
			wheel.setViewAdapter(mIftttWheelAdapter);
			wheel.setCurrentItem(mSelectIFTTTIndex < 0 ? 0 : mSelectIFTTTIndex);
			mIftttWheelAdapter.setCurrentIndex(mSelectIFTTTIndex < 0 ? 0 : mSelectIFTTTIndex);
			wheel.addScrollingListener(new DefaultWheelScrollListener(mIftttWheelAdapter));
			wheel.addChangingListener(new DefaultWheelChangedListener(mIftttWheelAdapter));
			((Button) contView.findViewById(R.id.save_btn)).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int currentItem = wheel.getCurrentItem();
					mIftttTv.setText(mIftttWheelAdapter.getItemText(currentItem));
					// Devices are reloaded only when the server changes, since the remote query
					// target depends on it.
					if (currentItem != mSelectIFTTTIndex) {
						mSelectIFTTTIndex = currentItem;
						loadDevice();
					}
					window.dismiss();
				}
			});
			((Button) contView.findViewById(R.id.cancle_btn)).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					window.dismiss();
				}
			});
		}
		// Anchored to the bottom of the activity's main layout for every picker.
		window.showAtLocation(
				(View) findViewById(R.id.constant_temperature_main), Gravity.BOTTOM, 0,
				0);
	}


	/**
	 * Back closes an open pop-up and consumes the key; otherwise the default back handling runs.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP && window != null
				&& window.isShowing()) {
			window.dismiss();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Validates in order: room, start time, end time, required devices, server. The first missing
	 * item shows a toast and stops the save. The rule is then filled from the views and posted to
	 * the server.
	 */
	public void onSave(View v) {
		if (mSelectedRoomIdx < 0) {//提醒未选择房间
			SystemUtil.toast(this, R.string.no_room_selected, Toast.LENGTH_SHORT);
			return;
		}
		if (mStartTV.getText().toString().equals("")) {//提醒未选择开始时间
			SystemUtil.toast(this, R.string.no_start_time_select,
					Toast.LENGTH_SHORT);
			return;
		}
		if (mEndTV.getText().toString().equals("")) {//提醒未选择结束时间
			SystemUtil.toast(this, R.string.no_end_time_select,
					Toast.LENGTH_SHORT);
			return;
		}
		if (mEnviroment == null || !mHasAirCon || !mHasIRBox) {//提醒设备缺少
			SystemUtil.toast(this, R.string.add_lacked_device, Toast.LENGTH_SHORT);
			return;
		}
		if (mSelectIFTTTIndex < 0) {
			SystemUtil.toast(this, R.string.select_local_server, Toast.LENGTH_SHORT);
			return;
		}
		if (mConstantTemperature == null) {
			mConstantTemperature = new ConstantTemperature();
		}
		mConstantTemperature.setEndTime(mEndTV.getText().toString());
		mConstantTemperature.setRoomId(mRoomList.get(mSelectedRoomIdx).getId());
		mConstantTemperature.setStartTime(mStartTV.getText().toString());
		// Stored status is 1 when on and 2 when off.
		mConstantTemperature.setStatus(mSwitch.isChecked() ? 1 : 2);
		mConstantTemperature.setTemperature(Integer.parseInt(mTempTV.getText().toString()));
		mConstantTemperature.setTimeZone(TimeUtils.getCurTimeZone());
		// Same index-to-type mapping as loadDevice: row 0 gives type 0, any other row gives type
		// 1.
		int serverType = mSelectIFTTTIndex == 0 ? 0 : 1;
		mConstantTemperature.setServerType(serverType);
		mConstantTemperature.setServer(mIftttWheelAdapter.getServer(mSelectIFTTTIndex));
		// The payload holds the environment box address, the room id as "id", the time as
		// "start-end" such as "07:30-22:00", the temperature as "value", the status as "enable",
		// and the time zone.
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("deviceAddr", mEnviroment.getAddr());
		jsonObject.put("id", mConstantTemperature.getRoomId());
		jsonObject.put("time", mConstantTemperature.getStartTime() + "-" + mConstantTemperature.getEndTime());
		jsonObject.put("value", mConstantTemperature.getTemperature());
		jsonObject.put("enable", mConstantTemperature.getStatus());
		jsonObject.put("timeZone", mConstantTemperature.getTimeZone());
		// Stays visible until updateHandler hides it on success or failure.
		mLoadingView.setVisibility(View.VISIBLE);
		// The rule is written locally only after the server accepts it, in updateHandler.
		RemoteIFTTTConfigServer.getinstance().addOrUpdateMagic(mConstantTemperature.getServerType(), mConstantTemperature.getServer(), curAccountUserName, jsonObject.toJSONString(), 1, updateHandler);
	}

	/**
	 * Handles the queryMagicList reply. Only the first config of the first entry in "value" is
	 * read; empty arrays leave the rule and views untouched.
	 */
	private AsyncHttpResponseHandler queryHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, final String strBody) {

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mLoadingView.setVisibility(View.GONE);
				}
			});

			JSONObject jsonObject = JSON.parseObject(strBody);
			boolean result = jsonObject.getBooleanValue("result");
			if (result) {
				JSONArray jsonArray = jsonObject.getJSONArray("value");
				if (jsonArray.size() > 0) {
					JSONArray arr = jsonArray.getJSONObject(0).getJSONArray("config");
					if (arr.size() > 0) {
						JSONObject obj = arr.getJSONObject(0);
						final int temp = obj.getIntValue("value");
						final int state = obj.getIntValue("enable");
						String time = obj.getString("time");
						// Splits the stored time on the dash, so "07:30-22:00" gives start "07:30"
						// and end "22:00".
						String[] times = time.split("-");
						// Stays "" when the key is absent; a present but null, empty or "null"
						// value falls back to the device's current zone.
						String timeZone = "";
						if (obj.containsKey("timeZone")) {
							timeZone = obj.getString("timeZone");
							if (timeZone == null || timeZone.isEmpty() || timeZone.equals("null")) {
								timeZone = TimeUtils.getCurTimeZone();
							}
						}

						// Only an existing rule is synced. If any field differs, the server's
						// values overwrite it, it is persisted through MagicManager, and the
						// result becomes RESULT_UPDATE, so the caller refreshes even if the user
						// leaves without saving.
						if (mConstantTemperature != null) {
							if (mConstantTemperature.getTemperature() != temp ||
									!mConstantTemperature.getStartTime().equals(times[0]) ||
									!mConstantTemperature.getEndTime().equals(times[1]) ||
									mConstantTemperature.getStatus() != state ||
									!timeZone.equals(mConstantTemperature.getTimeZone())) {

								mConstantTemperature.setTimeZone(timeZone);
								mConstantTemperature.setEndTime(times[1]);
								mConstantTemperature.setStatus(state);
								mConstantTemperature.setStartTime(times[0]);
								mConstantTemperature.setTemperature(temp);

								MagicManager.getInstance(ConstantTemperatureActivity.this).updateConstantTemperature(mConstantTemperature, null);
								setResult(MagicListFragment.RESULT_UPDATE);
							}
						}

						// Posted to the UI thread, like the loading view change above; a new
						// rule's fields are left as the user set them.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (mConstantTemperature != null) {
									mTempTV.setText(temp + "");
									mStartTV.setText(mConstantTemperature.getStartTime());
									mEndTV.setText(mConstantTemperature.getEndTime());
									mSwitch.setChecked(state == 1);
								}
							}
						});
					}
				}
			}
			else {
				// A false "result" passes the whole reply to errorReminder.
				SystemUtil.errorReminder(ConstantTemperatureActivity.this, jsonObject);
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			SystemUtil.toast(ConstantTemperatureActivity.this, R.string.query_server_failed, Toast.LENGTH_SHORT);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mLoadingView.setVisibility(View.GONE);
				}
			});
		}
	};

	/**
	 * Handles the addOrUpdateMagic reply sent by onSave.
	 */
	private AsyncHttpResponseHandler updateHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, String strBody) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mLoadingView.setVisibility(View.GONE);
				}
			});
			JSONObject json = JSON.parseObject(strBody);
			boolean result = json.getBoolean("result");
			if (result) {
				// For server type 0, switchMagic runs only if a local gateway is known and its
				// device has rctype GATEWAY_INTEL_BOX, and it passes that gateway's MAC; otherwise
				// the call is skipped. Other server types call switchMagic with an empty server
				// string.
				if (mConstantTemperature.getServerType() == 0) {
					GatewayStatus gatewayStatus = GatewayManager.getInstance().getLocalGateway();
					if (gatewayStatus != null) {
						Device device = RoomManager.getInstance(ConstantTemperatureActivity.this).searchDevice(gatewayStatus.getMac());
						if (device != null && device.getRctype().equalsIgnoreCase("GATEWAY_INTEL_BOX")) {
							RemoteIFTTTConfigServer.getinstance().switchMagic(1, gatewayStatus.getMac(), curAccountUserName, mEnviroment.getAddr(), 1, 2, null);
						}
					}
				}
				else {
					RemoteIFTTTConfigServer.getinstance().switchMagic(0, "", curAccountUserName, mEnviroment.getAddr(), 1, 2, null);
				}
				// Once stored locally, the rule is returned as the "data" extra with RESULT_UPDATE
				// and the activity finishes; a storage error is rethrown.
				MagicManager.getInstance(ConstantTemperatureActivity.this).addOrUpdateConstantTemperature(mConstantTemperature, new DataModifyHandler<ConstantTemperature>() {
					@Override
					public void onResult(ConstantTemperature object, Exception e) {
						if (e != null) {
							throw new RuntimeException(e);
						} else {
							Intent result = new Intent();
							result.putExtra("data", mConstantTemperature);
							setResult(MagicListFragment.RESULT_UPDATE, result);
							finish();
						}
					}
				});
			} else {
				SystemUtil.errorReminder(ConstantTemperatureActivity.this, json);
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mLoadingView.setVisibility(View.GONE);
				}
			});
			SystemUtil.toast(ConstantTemperatureActivity.this, R.string.save_to_server_failed, Toast.LENGTH_SHORT);
		}
	};

	/**
	 * Needs both a room and a server index. For each of the three device types it uses the room's
	 * first device and shows its name, or shows lack_device in red when the room has none. Only
	 * the environment box triggers a remote query.
	 */
	private void loadDevice() {
		if (mSelectedRoomIdx < 0 || mSelectIFTTTIndex < 0) {
			return;
		}
		Room room = mRoomList.get(mSelectedRoomIdx);
		/**
		 * 环境盒子
		 */
		List<Device> devices = room.getDeviceByType(this, "ENVIRONMENT");
		if (devices.size() > 0) {
			mEnviroment = devices.get(0);
			mDevice1TV.setText(mEnviroment.getName());
			mDevice1TV.setTextColor(getResources().getColor(
					R.color.text_color));

			String[] addrs = new String[]{mEnviroment.getAddr()};
			mLoadingView.setVisibility(View.VISIBLE);
			// Same mapping as onSave: server row 0 is type 0, any other row is type 1.
			int serType = mSelectIFTTTIndex == 0 ? 0 : 1;
			RemoteIFTTTConfigServer.getinstance().queryMagicList(serType, mIftttWheelAdapter.getServer(mSelectIFTTTIndex), curAccountUserName, addrs, 1, queryHandler);
		} else {
			// Cleared so that onSave refuses to save and no address left from the previous room is
			// used.
			mEnviroment = null;
			mDevice1TV.setText(R.string.lack_device);
			mDevice1TV.setTextColor(getResources().getColor(
					R.color.title_red));
		}

		/**
		 * 空调
		 */
		devices = room.getDeviceByType(this, "KT");
		if (devices.size() > 0) {
			// The air conditioner and IR module only set flags and labels; onSave requires both.
			mHasAirCon = true;
			Device device = devices.get(0);
			mDevice2TV.setText(device.getName());
			mDevice2TV.setTextColor(getResources().getColor(
					R.color.text_color));
		} else {
			mHasAirCon = false;
			mDevice2TV.setText(R.string.lack_device);
			mDevice2TV.setTextColor(getResources().getColor(
					R.color.title_red));
		}

		/**
		 * 红外模块
		 */
		devices = room.getDeviceByType(this, "IR_BOX");
		if (devices.size() > 0) {
			mHasIRBox = true;
			Device device = devices.get(0);
			mDevice3TV.setText(device.getName());
			mDevice3TV.setTextColor(getResources().getColor(
					R.color.text_color));
		} else {
			mHasIRBox = false;
			mDevice3TV.setText(R.string.lack_device);
			mDevice3TV.setTextColor(getResources().getColor(
					R.color.title_red));
		}
	}
}
