/*
 * Edits one smart lock rule: a chosen lock, a start and end time, an on/off switch and a list of
 * scene items. At creation it loads every SMART_LOCK device and, in the background, the stored
 * rule list. If a rule arrives in the intent, it fills the form from it, loads its items, and then
 * asks the server for that lock's current config so local storage can be brought in line. Popup
 * wheels pick the lock and the times, a separate screen edits the item list, and onSave checks the
 * form before saveToServer posts it and stores it locally. mCurrentClickId picks the popup content
 * and the target field, and mSelectedSmartLockIdx indexes mSmartLockList.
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.MagicManager;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.SmartLockMagicHelper;
import com.ixdelor.ismartandroid2.model.SmartLockMagicHelperItem;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteDeviceControlService;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.ixdelor.ismartandroid2.utils.TimeUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.manager.ActivityManager;
import com.evsabex.ismartandroid2.ui.widge.Switch;
import com.evsabex.ismartandroid2.ui.widget.wheel.AbstractWheelTextAdapter;
import com.evsabex.ismartandroid2.ui.widget.wheel.DefaultWheelChangedListener;
import com.evsabex.ismartandroid2.ui.widget.wheel.DefaultWheelScrollListener;
import com.evsabex.ismartandroid2.ui.widget.wheel.NumericWheelAdapter;
import com.evsabex.ismartandroid2.ui.widget.wheel.WheelView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SmartLockOpenedMagicActivity extends Activity {

	private final static String TAG = "SmartLockOpenedMagicActivity";

	private TextView mTVSmartLock;
	private Switch mSwitch;
	/**
	 * A single popup serves both the time wheels and the lock wheel; showPopupWindow swaps its
	 * content view before each showing.
	 */
	private PopupWindow window;
	private NumericWheelAdapter mMinAdapter;
	private NumericWheelAdapter mHourAdapter;
	private SmartLockAdapter mSmartLockAdapter;
	private TextView mTVStartTime;
	private TextView mTVEndTime;
	/**
	 * Inflated on the first time-row click and reused afterwards, so wheel positions are reset
	 * from the current time value on every showing.
	 */
	private View mTimeWheel;
	private TextView mSceneTV;
	private View mLoadingView;

	//当前点击的id
	private int mCurrentClickId;

	/**
	 * Devices of type SMART_LOCK in list order; mSelectedSmartLockIdx and the lock wheel positions
	 * both index into this list.
	 */
	private List<Device> mSmartLockList;
	/**
	 * -1 means no lock chosen: onSave then refuses to save and initView skips the server query.
	 */
	private int mSelectedSmartLockIdx = -1;
	private MagicManager mMagicManager;

	/**
	 * The rule being edited; null when creating, in which case saveToServer builds a new one.
	 */
	private SmartLockMagicHelper mSmartLockMagicHelper;
	/**
	 * Filled asynchronously, so it may still be null when onSave runs, which then shows
	 * no_device_selected instead of saving.
	 */
	private List<SmartLockMagicHelper> mSmartLockMagicHelperList;
	/**
	 * Starts empty and is later replaced by the stored items, rebuilt from the server reply, or
	 * swapped for the list returned by the item editor.
	 */
	private List<SmartLockMagicHelperItem> mSmartLockMagicHelperItemList = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smartlock_magic_opened);

		((TextView) findViewById(R.id.title)).setText(R.string.magic_smartlock_action);

		mTVSmartLock = (TextView) findViewById(R.id.smartlock);
		mSwitch = (Switch) findViewById(R.id.openBtn);
		mTVStartTime = (TextView) findViewById(R.id.startTime);
		mTVEndTime = (TextView) findViewById(R.id.endTime);
		mSceneTV = (TextView) findViewById(R.id.scene_tv);
		mLoadingView = findViewById(R.id.loading);

		// Full width and content height; outside touches dismiss it.
		window = new PopupWindow(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_bg));
		window.setAnimationStyle(R.style.popuStyle);
		window.setOutsideTouchable(true);

		// Minutes 0 to 59 shown with two digits, so 5 reads "05"; hours 0 to 23 use the adapter's
		// default format.
		mMinAdapter = new NumericWheelAdapter(this, 0, 59, "%02d");
		mMinAdapter.setItemResource(R.layout.item_wheel);
		mMinAdapter.setItemTextResource(R.id.tempValue);

		mHourAdapter = new NumericWheelAdapter(this, 0, 23);
		mHourAdapter.setItemResource(R.layout.item_wheel);
		mHourAdapter.setItemTextResource(R.id.tempValue);

		mSmartLockAdapter = new SmartLockAdapter(this);

		mSmartLockList = RoomManager.getInstance(this).getDeviceByType("SMART_LOCK");
		mMagicManager = MagicManager.getInstance(this);

		// A load error is rethrown as a RuntimeException from inside the callback.
		mMagicManager.getSmartLockMagicHelperList(new DataModifyHandler<List<SmartLockMagicHelper>>() {
			@Override
			public void onResult(List<SmartLockMagicHelper> value,
								 Exception error) {
				if (error != null) {
					throw new RuntimeException(error);
				}

				mSmartLockMagicHelperList = value;
			}
		});

		//如果是编辑
		Intent intent = getIntent();
		// The extra is present only when an existing rule is opened for editing.
		mSmartLockMagicHelper = (SmartLockMagicHelper) intent.getSerializableExtra("smartLockHelper");

		initView();
	}

	/**
	 * Does nothing for a new rule; otherwise fills the form and starts the chain item load, then
	 * server query.
	 */
	private void initView() {
		if (mSmartLockMagicHelper == null) {
			return;
		}

		Device smartLockDevice = RoomManager.getInstance(this).searchDevice(mSmartLockMagicHelper.getSmartLockId());
		// The name is shown only if the lock still exists locally; the field stays blank
		// otherwise.
		if (smartLockDevice != null) {
			mTVSmartLock.setText(smartLockDevice.getName());
		}

		mTVStartTime.setText(mSmartLockMagicHelper.getStartTime());
		mTVEndTime.setText(mSmartLockMagicHelper.getEndTime());
		// Status 1 means on; saveToServer writes 2 for off.
		mSwitch.setChecked(mSmartLockMagicHelper.getStatus() == 1 ? true : false);
		// Matches by id; if the lock is no longer in the list the index stays -1 and the server
		// query below is skipped.
		for (int i = 0; i < mSmartLockList.size(); i++) {
			if (mSmartLockList.get(i).getId() == mSmartLockMagicHelper.getSmartLockId()) {
				mSelectedSmartLockIdx = i;
				break;
			}
		}

		// The loading view is hidden either in the callback below when no lock matched, or later
		// by loadDeviceDataOnServer's callbacks.
		mLoadingView.setVisibility(View.VISIBLE);
		mMagicManager.getSmartLockMagicHelperItem(mSmartLockMagicHelper, new DataModifyHandler<List<SmartLockMagicHelperItem>>() {
			@Override
			public void onResult(List<SmartLockMagicHelperItem> value, Exception error) {
				if (error != null) {
					throw new RuntimeException(error);
				}

				mSmartLockMagicHelperItemList = value;

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (mSelectedSmartLockIdx < 0) {
							mLoadingView.setVisibility(View.GONE);
						}
					}
				});

				if (mSelectedSmartLockIdx >= 0) {
					loadDeviceDataOnServer();
				}
			}
		});
	}

	/**
	 * Asks the server for the selected lock's config, rebuilds the item list from it and, when
	 * anything differs from the local rule, saves the rule locally and marks the result as
	 * RESULT_UPDATE.
	 */
	private void loadDeviceDataOnServer() {
		String[] addrList = new String[1];
		addrList[0] = mSmartLockList.get(mSelectedSmartLockIdx).getAddr();

		RemoteDeviceControlService.getinstance().queryMagicList(addrList, 3, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				SystemUtil.toast(SmartLockOpenedMagicActivity.this, R.string.query_server_failed, 0);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mLoadingView.setVisibility(View.GONE);
					}
				});
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				// Expected shape: result flag, then value[0].config[0] holding enable, time and a
				// value string; only the first entry and first config are read.
				JSONObject jsonObject = JSON.parseObject(content);
				boolean result = jsonObject.getBooleanValue("result");
				if (result) {
					final JSONArray jsonArray = jsonObject.getJSONArray("value");
					if (jsonArray.size() > 0) {
						JSONObject json = jsonArray.getJSONObject(0);
						JSONArray configArray = json.getJSONArray("config");
						if (configArray.size() > 0) {
							JSONObject config = configArray.getJSONObject(0);
							String value = config.getString("value");
							// The config's value field is itself a JSON text, parsed again into an
							// array of objects with data and value.
							JSONArray valueArray = JSONArray.parseArray(value);

							// A different item count alone counts as a change, even if times and
							// status match.
							boolean isUpdate = false;
							if (valueArray.size() != mSmartLockMagicHelperItemList.size()) {
								isUpdate = true;
							}

							// Clears in place the list obtained from the item load, then refills
							// it from the server entries.
							mSmartLockMagicHelperItemList.clear();

							GLog.i(TAG, "item size:" + valueArray.size());
							for (int i = 0; i < valueArray.size(); i++) {
								JSONObject item = valueArray.getJSONObject(i);
								int data = item.getIntValue("data");
								String targetId = item.getString("value");

								SmartLockMagicHelperItem magicHelperItem = new SmartLockMagicHelperItem();
								// The scene id comes as a string; a non-numeric value makes
								// parseInt throw NumberFormatException.
								magicHelperItem.setLockScenceId(Integer.parseInt(targetId));
								if (mSmartLockMagicHelper != null) {
									magicHelperItem.setSmartLockMagicHelperId(mSmartLockMagicHelper.getId());
								}
								magicHelperItem.setNumber(data);
								mSmartLockMagicHelperItemList.add(magicHelperItem);
							}

							final int enable = config.getIntValue("enable");
							String time = config.getString("time");
							// "08:00-22:30" splits into "08:00" and "22:30"; a time without "-"
							// yields one element and timeList[1] then throws.
							final String[] timeList = time.split("-");

							if(mSmartLockMagicHelper != null) {
								if (!mSmartLockMagicHelper.getEndTime().equals(timeList[1]) ||
									!mSmartLockMagicHelper.getStartTime().equals(timeList[0]) ||
									 mSmartLockMagicHelper.getStatus() != enable) {
									mSmartLockMagicHelper.setStartTime(timeList[0]);
									mSmartLockMagicHelper.setStatus(enable);
									mSmartLockMagicHelper.setEndTime(timeList[1]);
									isUpdate = true;
								}

								// 更新
								if (isUpdate) {
									// Stored without a result handler; the result code tells the
									// caller the rule changed.
									mMagicManager.addorUpdateSmartLockMagicHelper(mSmartLockMagicHelper, mSmartLockMagicHelperItemList, null);

									setResult(MagicListFragment.RESULT_UPDATE);
								}
							}

							// The form shows the server values even when no local rule is held.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mTVStartTime.setText(timeList[0]);
									mTVEndTime.setText(timeList[1]);
									mSwitch.setChecked(enable == 1 ? true : false);
								}
							});
						}
					}
				}

				// Runs on every success path, including a false result or empty arrays, so the
				// loading view never stays up.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mLoadingView.setVisibility(View.GONE);
					}
				});
			}
		});
	}

	/**
	 * Records the clicked row id first, because showPopupWindow and the wheel save button read it
	 * to decide what to show and which field to set.
	 */
	public void onClick(View view) {
		mCurrentClickId = view.getId();

		switch (mCurrentClickId) {
			case R.id.select_device_layout:
				Intent intent = new Intent();
				// The current items go to the item editor with request code 1; its reply arrives
				// in onActivityResult.
				intent.putExtra("data", (Serializable) mSmartLockMagicHelperItemList);
				ActivityManager.gotoActivityForResult(SmartLockOpenedMagicActivity.this, "ACTIVITY_LOCK_OPENED_MAGIC", intent, 1);
				break;
			case R.id.smartlock_layout:
			case R.id.startTime_layout:
			case R.id.endTime_layout:
			case R.id.pir_layout:
				showPopupWindow();
				break;
		}
	}

	/**
	 * Dismisses any open popup, fills it with the wheels for the clicked row and shows it at the
	 * bottom of the screen.
	 */
	private void showPopupWindow() {
		if (window != null && window.isShowing()) {
			window.dismiss();
		}

		// The two time rows get the time wheels and the lock row the lock wheel; any other row
		// just re-shows the window with whatever content it last had.
		if (mCurrentClickId == R.id.startTime_layout || mCurrentClickId == R.id.endTime_layout) {
			if (mTimeWheel == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				mTimeWheel = inflater.inflate(R.layout.popup_wheel, null);
			}
			window.setContentView(mTimeWheel);

			final WheelView hours = (WheelView) mTimeWheel.findViewById(R.id.hour);
			hours.setViewAdapter(mHourAdapter);
			hours.addScrollingListener(new DefaultWheelScrollListener(mHourAdapter));
			hours.addChangingListener(new DefaultWheelChangedListener(mHourAdapter));

			final WheelView mins = (WheelView) mTimeWheel.findViewById(R.id.mins);
			mins.setViewAdapter(mMinAdapter);
			mins.addScrollingListener(new DefaultWheelScrollListener(mMinAdapter));
			mins.addChangingListener(new DefaultWheelChangedListener(mMinAdapter));
			mins.setCyclic(true);

			Button saveBtn = (Button) mTimeWheel.findViewById(R.id.save_btn);
			saveBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int hour = hours.getCurrentItem();
					int min = mins.getCurrentItem();
					if (mCurrentClickId == R.id.startTime_layout) {
						mTVStartTime.setText(TimeUtil.timeConversion(hour, min));
					} else {
						mTVEndTime.setText(TimeUtil.timeConversion(hour, min));
					}
					window.dismiss();
				}
			});

			Button cancelBtn = (Button) mTimeWheel.findViewById(R.id.cancle_btn);
			cancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					window.dismiss();
				}
			});

			// Starts from the stored rule's value when editing, else the field's text: "07:45"
			// puts the wheels at hour 7, minute 45; an empty value uses the current time, and text
			// without ":" gives 0:00.
			String time = "";
			if (mCurrentClickId == R.id.startTime_layout) {
				if (mSmartLockMagicHelper != null) {
					time = mSmartLockMagicHelper.getStartTime();
				} else {
					time = mTVStartTime.getText().toString();
				}
			} else {
				if (mSmartLockMagicHelper != null) {
					time = mSmartLockMagicHelper.getEndTime();
				} else {
					time = mTVEndTime.getText().toString();
				}
			}

			if (time.equals("")) {
				time = TimeUtil.formatDate(new Date(), "HH:mm");
			}

			String[] timeSplit = time.split(":");
			int hour = 0;
			int min = 0;

			if (timeSplit.length > 1) {
				hour = Integer.parseInt(timeSplit[0]);
				min = Integer.parseInt(timeSplit[1]);
			}

			// Both adapter and wheel are set so the highlighted item matches the wheel position.
			mHourAdapter.setCurrentIndex(hour);
			mMinAdapter.setCurrentIndex(min);
			hours.setCurrentItem(hour);
			mins.setCurrentItem(min);
		} else if (mCurrentClickId == R.id.smartlock_layout) {
			// Unlike the time wheels, this view is inflated anew on each showing.
			View smartlock = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_wheel_sigle, null);
			window.setContentView(smartlock);
			final WheelView wheel = (WheelView) smartlock.findViewById(R.id.wheel);
			wheel.setViewAdapter(mSmartLockAdapter);
			// With no prior choice (-1) the wheel starts at the first lock.
			wheel.setCurrentItem(mSelectedSmartLockIdx < 0 ? 0 : mSelectedSmartLockIdx);
			mSmartLockAdapter.setCurrentIndex(mSelectedSmartLockIdx < 0 ? 0 : mSelectedSmartLockIdx);
			wheel.addScrollingListener(new DefaultWheelScrollListener(mSmartLockAdapter));
			wheel.addChangingListener(new DefaultWheelChangedListener(mSmartLockAdapter));

			smartlock.findViewById(R.id.save_btn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With no locks the wheel is empty, so nothing is taken.
					if (mSmartLockList.size() > 0) {
						mSelectedSmartLockIdx = wheel.getCurrentItem();
						mTVSmartLock.setText(mSmartLockAdapter.getItemText(mSelectedSmartLockIdx));
					}
					window.dismiss();
				}
			});
			smartlock.findViewById(R.id.cancle_btn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					window.dismiss();
				}
			});
		}

		// Shown over the root view with id constant_temperature_main, aligned to the bottom.
		window.showAtLocation((View) findViewById(R.id.constant_temperature_main), Gravity.BOTTOM, 0, 0);
	}

	public void back(View view) {
		finish();
	}

	/**
	 * Back first closes an open popup and consumes the key; only with no popup showing does the
	 * default handling run.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			if (window != null && window.isShowing()) {
				window.dismiss();
				return true;
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Checks in order that a lock is chosen, both times are set and the rule list has loaded; the
	 * first failure shows a toast and stops.
	 */
	public void onSave(View view) {
		if (mSelectedSmartLockIdx < 0) {
			SystemUtil.toast(this,  R.string.pls_select_pir, 0);
			return;
		}

		if (mTVStartTime.getText().toString().equals("")) {
			SystemUtil.toast(this, R.string.no_start_time_select, 0);
			return;
		}

		if (mTVEndTime.getText().toString().equals("")) {
			SystemUtil.toast(this, R.string.no_end_time_select, 0);
			return;
		}

		if (mSmartLockMagicHelperList == null || mSmartLockMagicHelperList.size() == 0) {
			SystemUtil.toast(this, R.string.no_device_selected, 0);
			return;
		}

		saveToServer();
	}

	/**
	 * Reads mSmartLockList directly, so the count always follows the current list; getItemText
	 * returns "" for an index past its end.
	 */
	private class SmartLockAdapter extends AbstractWheelTextAdapter {

		private Context mCtx;
		protected SmartLockAdapter(Context context) {
			super(context, R.layout.item_wheel);

			setItemTextResource(R.id.tempValue);
			mCtx = context;
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			return view;
		}

		@Override
		public int getItemsCount() {
			return mSmartLockList.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return index < mSmartLockList.size() ? mSmartLockList.get(index).getName() : "";
		}
	}

	/**
	 * Copies the form into the rule and posts a JSON with enable, deviceAddr, time as "start-end"
	 * and value items of scene id and number, e.g. {"enable":1,"time":"08:00-22:30",...}. On a
	 * true result it stores the rule and items locally and finishes with RESULT_ADD.
	 */
	public void saveToServer() {
		mLoadingView.setVisibility(View.VISIBLE);
		if (mSmartLockMagicHelper == null) {
			mSmartLockMagicHelper = new SmartLockMagicHelper();
		}

		// The switch maps to status 1 when on and 2 when off, the same codes
		// loadDeviceDataOnServer reads back.
		mSmartLockMagicHelper.setStatus(mSwitch.isChecked() ? 1 : 2);
		mSmartLockMagicHelper.setEndTime(mTVEndTime.getText().toString());
		mSmartLockMagicHelper.setName("magic_smartlock_assis");
		// Requires mSelectedSmartLockIdx to be a valid index, which onSave checks first.
		mSmartLockMagicHelper.setSmartLockId(mSmartLockList.get(mSelectedSmartLockIdx).getId());
		mSmartLockMagicHelper.setStartTime(mTVStartTime.getText().toString());

		JSONObject deviceData = new JSONObject();
		deviceData.put("enable", mSmartLockMagicHelper.getStatus());
		deviceData.put("deviceAddr", mSmartLockList.get(mSelectedSmartLockIdx).getAddr());
		deviceData.put("time", mSmartLockMagicHelper.getStartTime() + "-" + mSmartLockMagicHelper.getEndTime());

		JSONArray deviceValue = new JSONArray();
		for (SmartLockMagicHelperItem item : mSmartLockMagicHelperItemList) {
			JSONObject itemData = new JSONObject();
			itemData.put("value", item.getLockScenceId());
			itemData.put("data", item.getNumber());
			deviceValue.add(itemData);
		}

		deviceData.put("value", deviceValue);

		RemoteDeviceControlService.getinstance().addOrUpdateMagic(deviceData.toJSONString(), 5, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mLoadingView.setVisibility(View.GONE);
					}
				});

				// The toast is raised from the callback, after the loading view hide has been
				// queued.
				SystemUtil.toast(SmartLockOpenedMagicActivity.this, R.string.save_to_server_failed, 0);

			}

			@Override
			public void onSuccess(int statusCode, String content) {
				JSONObject json = JSON.parseObject(content);
				boolean result = json.getBoolean("result");

				if (result) {
					mMagicManager.addorUpdateSmartLockMagicHelper(mSmartLockMagicHelper, mSmartLockMagicHelperItemList, new DataModifyHandler<SmartLockMagicHelper>() {
						@Override
						public void onResult(SmartLockMagicHelper value, Exception error) {
							if (error != null) {
								throw new RuntimeException(error);
							}

							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mLoadingView.setVisibility(View.GONE);
								}
							});

							// RESULT_ADD is set for both new and edited rules.
							setResult(MagicListFragment.RESULT_ADD);
							finish();
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mLoadingView.setVisibility(View.GONE);
						}
					});
					int errno = json.getIntValue("errno");
					// The login screen is opened after the toast, and this screen stays open
					// underneath.
					if (errno == 100004) {// 需要重新登陆
						SystemUtil.toast(SmartLockOpenedMagicActivity.this, R.string.relogin, 0);
						ActivityManager.gotoActivity(SmartLockOpenedMagicActivity.this, "ACTIVITY_LOGIN", null);
					} else {
						SystemUtil.toast(SmartLockOpenedMagicActivity.this, R.string.save_to_server_failed, 0);
					}
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK replaces the items; any other result keeps the current list.
		if (resultCode == RESULT_OK) {
			mSmartLockMagicHelperItemList = (List<SmartLockMagicHelperItem>) data.getSerializableExtra("data");
		}
	}
}
