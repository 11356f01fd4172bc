/*
 * Lets the user create or edit a timer that runs a scene at a time of day on chosen weekdays, sent
 * to a server picked from a wheel. onCreate takes the timer from the "sceneTimer" intent extra
 * (null means a new one), fills the screen through setData, then queries the chosen server; a
 * differing reply overwrites the local timer and database. Popup wheels and a weekday activity
 * write into mHour/mMinute, mSelectedScene, mSelectIFTTTIndex and mRepeat. Save checks these,
 * stores the timer locally through MagicManager, then posts it in saveToServer, and only a
 * successful reply switches the magic, sets RESULT_ADD and finishes.
 */
package com.evsabex.ismartandroid2.ui.activity.magic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.aidl.GatewayStatus;
import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.MagicManager;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.manager.SceneManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.Scene;
import com.ixdelor.ismartandroid2.model.SceneTimer;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.ifttt.RemoteIFTTTConfigServer;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.ixdelor.ismartandroid2.utils.TimeUtil;
import com.ixdelor.ismartandroid2.utils.TimeUtils;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.adapter.IFTTTWheelAdapter;
import com.evsabex.ismartandroid2.adapter.SceneWheelAdapter;
import com.evsabex.ismartandroid2.controlService.GatewayManager;
import com.evsabex.ismartandroid2.ui.activity.WeekChooseActivity;
import com.evsabex.ismartandroid2.ui.widge.Switch;
import com.evsabex.ismartandroid2.ui.widget.LoadingView;
import com.evsabex.ismartandroid2.ui.widget.wheel.DefaultWheelChangedListener;
import com.evsabex.ismartandroid2.ui.widget.wheel.DefaultWheelScrollListener;
import com.evsabex.ismartandroid2.ui.widget.wheel.NumericWheelAdapter;
import com.evsabex.ismartandroid2.ui.widget.wheel.WheelView;

import java.util.Date;
import java.util.List;

public class SceneTimerActivity extends Activity {

	/**
	 * Id of the last clicked row; showPopupWindow branches on it to choose which wheel to inflate.
	 */
	private int mCurrentViewId;

	/**
	 * One popup reused for every wheel; its content view is replaced each time it is shown.
	 */
	private PopupWindow window;

	private Switch mSwitch;
	private TextView mTimeTV, mSceneTV, mRepeatTV;
	/**
	 * Weekday mask exchanged with WeekChooseActivity through the "weekly" extra and saved as the
	 * timer's repeat.
	 */
	private byte mRepeat;
	private int mHour, mMinute;
	/**
	 * Index into mSceneList and the scene wheel; stays -1 until a scene is matched or picked, and
	 * save refuses while it is -1.
	 */
	private int mSelectedScene = -1;
	/**
	 * Index into the server wheel; 0 maps to server type 0 and any other index to type 1. A
	 * negative value, when getCurIndex finds no match, blocks both the query and the save.
	 */
	private int mSelectIFTTTIndex = 0;
	private NumericWheelAdapter mHourAdapter, mMinAdapter;
	private SceneWheelAdapter mScenedapter;
	private IFTTTWheelAdapter mIftttWheelAdapter;
	private TextView mIftttTv;
	private LoadingView mLoadingView;
	private Button mSaveBtn;
	private List<Scene> mSceneList;

	/**
	 * Login name from the "CONFIG" preferences, sent with every server request; empty when none is
	 * stored.
	 */
	private String curAccountUserName = "";

	/**
	 * Handles the reply to queryServerData, comparing the first entry of "value" with mSceneTimer;
	 * the loading view is hidden through runOnUiThread.
	 */
	private AsyncHttpResponseHandler queryHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, final String responseString) {

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mLoadingView.setVisibility(View.GONE);
				}
			});
			JSONObject jsonObject = JSON.parseObject(responseString);
			boolean result = jsonObject.getBooleanValue("result");
			if (result) {
				JSONArray jsonArray = jsonObject.getJSONArray("value");
				// Only the first entry is read because the query sends a single id.
				if (jsonArray.size() > 0) {
					JSONObject obj = jsonArray.getJSONObject(0);
					int enable = obj.getIntValue("enable");
					String time = obj.getString("time");
					int weekDay = obj.getIntValue("weekDay");
					String timezone = "";
					// Time zone stays "" when the key is absent, so a stored non-empty zone then
					// counts as a mismatch; a present but empty or "null" value falls back to the
					// device's zone.
					if (obj.containsKey("timeZone")) {
						timezone = obj.getString("timeZone");
						if (timezone == null || timezone.isEmpty() || timezone.equals("null")) {
							timezone = TimeUtils.getCurTimeZone();
						}
					}
					// A new timer has nothing to compare against.
					if (mSceneTimer == null) {
						return;
					}
					// Any difference in repeat, time, status or zone lets the server copy win: the
					// object and local database are overwritten, RESULT_UPDATE is set, and setData
					// repaints on the UI thread.
					if (mSceneTimer.getRepeat() != weekDay || !mSceneTimer.getTime().equals(time)
							|| mSceneTimer.getStatus() != enable || !timezone.equals(mSceneTimer.getTimeZone())) {

						mSceneTimer.setTimeZone(timezone);
						mSceneTimer.setTime(time);
						mSceneTimer.setStatus(enable);
						mSceneTimer.setRepeat(weekDay);

						//更新本地数据库
						MagicManager.getInstance(SceneTimerActivity.this).updateSceneTimer(mSceneTimer, null);
						SceneTimerActivity.this.setResult(MagicListFragment.RESULT_UPDATE);
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								setData();
							}
						});
					}

				}
			} else {
				SystemUtil.errorReminder(SceneTimerActivity.this, jsonObject);
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			SystemUtil.toast(SceneTimerActivity.this, R.string.query_server_failed, 0);
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mLoadingView.setVisibility(View.GONE);
				}
			});
		}

	};

	/**
	 * Timer being edited; null for a new one until the first save creates it.
	 */
	private SceneTimer mSceneTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scene_timer);

		mScenedapter = new SceneWheelAdapter(this);
		mTimeTV = (TextView) findViewById(R.id.time);
		mSceneTV = (TextView) findViewById(R.id.scene_tv);
		mRepeatTV = (TextView) findViewById(R.id.repeat_tv);
		mSwitch = (Switch) findViewById(R.id.openBtn);

		mLoadingView = (LoadingView) findViewById(R.id.loading);
		mIftttTv = (TextView) findViewById(R.id.ifttt_text);
		// mSceneList, mSceneTimer and mIftttWheelAdapter must exist before setData, which reads
		// all three.
		mSceneList = SceneManager.getInstance(this).getScenes();
		mSceneTimer = (SceneTimer) getIntent().getSerializableExtra("sceneTimer");
		mIftttWheelAdapter = new IFTTTWheelAdapter(this);
		setData();
		window = new PopupWindow(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_bg));
		window.setAnimationStyle(R.style.popuStyle);
		window.setOutsideTouchable(true);
		// Wheels start at 0, so a row index equals its value and mHour/mMinute serve directly as
		// wheel positions.
		mHourAdapter = new NumericWheelAdapter(this, 0, 23, "%02d");
		mHourAdapter.setItemResource(R.layout.item_wheel);
		mHourAdapter.setItemTextResource(R.id.tempValue);

		mMinAdapter = new NumericWheelAdapter(this, 0, 59, "%02d");
		mMinAdapter.setItemResource(R.layout.item_wheel);
		mMinAdapter.setItemTextResource(R.id.tempValue);

		((TextView) findViewById(R.id.title)).setText(R.string.magic_scene_timer);

		mSaveBtn = (Button) findViewById(R.id.editBtn);
		mSaveBtn.setOnClickListener(onSaveClick);

		SharedPreferences userSettings = getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
		curAccountUserName = userSettings.getString("login_name", "");

		// Runs last because it needs curAccountUserName and the server index chosen in setData.
		queryServerData();
	}

	/**
	 * Asks the selected server about this timer's id only; skipped for a new timer or when no
	 * server matched.
	 */
	private void queryServerData() {
		if (mSceneTimer == null || mSelectIFTTTIndex < 0)
			return;
		String[] uuids = new String[1];
		uuids[0] = mSceneTimer.getId() + "";
		mLoadingView.setVisibility(View.VISIBLE);
		int serverType = mSelectIFTTTIndex == 0 ? 0 : 1;
		RemoteIFTTTConfigServer.getinstance().queryMagicList(serverType,
				mIftttWheelAdapter.getServer(mSelectIFTTTIndex), curAccountUserName, uuids,
				4, queryHandler);
	}

	/**
	 * For a new timer only mHour/mMinute are seeded from the clock, e.g. "09:05" gives 9 and 5,
	 * and the texts stay as in the layout.
	 */
	private void setData() {
		if (mSceneTimer == null) {
			String time = TimeUtil.formatDate(new Date(), "HH:mm");
			String[] ts = time.split(":");
			if (ts.length > 1) {
				mHour = Integer.parseInt(ts[0]);
				mMinute = Integer.parseInt(ts[1]);
			}
			return;
		}
		// The scene row is made unclickable, so an existing timer's scene is not offered for
		// change.
		findViewById(R.id.scene_layout).setClickable(false);
		// Linear search by scene id; with no match mSelectedScene stays -1 and save will refuse.
		for (int i = 0; i < mSceneList.size(); i++) {
			Scene scene = mSceneList.get(i);
			if (scene.getId() == mSceneTimer.getSceneId()) {

				String name = scene.getName();
				// 情景两种名字，一种是系统创建的名字以guogee_开头，需转换为资源字符串；另外一种是用户自定义，直接显示
				if (name.startsWith("ixdelor_")) {
					name = SystemUtil.getStringByName(SceneTimerActivity.this, name);
				}
				mSceneTV.setText(name);
				mSelectedScene = i;
				break;
			}
		}

		// Only status 1 shows as on; save writes 2 for off.
		mSwitch.setChecked(mSceneTimer.getStatus() == 1);
		mTimeTV.setText(mSceneTimer.getTime());
		mRepeat = (byte) mSceneTimer.getRepeat();
		mRepeatTV.setText(TimeUtil.getWeeklyInfo(this, (byte) -1, mRepeat));

		// "07:30" gives 7 and 30; a time without a colon leaves the previous hour and minute.
		String[] ts = mSceneTimer.getTime().split(":");
		if (ts.length > 1) {
			mHour = Integer.parseInt(ts[0]);
			mMinute = Integer.parseInt(ts[1]);
		}
		// Maps the stored server type and server to a wheel row; when none matches, the raw server
		// string is shown instead.
		mSelectIFTTTIndex = mIftttWheelAdapter.getCurIndex(mSceneTimer.getServerType(), mSceneTimer.getServer());
		mIftttTv.setText(
				mSelectIFTTTIndex >= 0 ? mIftttWheelAdapter.getItemText(mSelectIFTTTIndex) : mSceneTimer.getServer());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		// Back first closes an open popup rather than leaving the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) // 按下的如果是BACK
		{
			if (window != null && window.isShowing()) {
				window.dismiss();
				return true;
			}
		}
		return super.onKeyUp(keyCode, event);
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
	 * The repeat row opens WeekChooseActivity with request code 1 and the current mask; any other
	 * view goes to showPopupWindow, which acts only on the time, scene and server rows.
	 */
	public void onClick(View v) {
		mCurrentViewId = v.getId();
		if (mCurrentViewId == R.id.repeat_layout) {
			Intent intent = new Intent(this, WeekChooseActivity.class);
			intent.putExtra("weekly", mRepeat);
			this.startActivityForResult(intent,1);
		} else {
			showPopupWindow();
		}
	}

	public void back(View v) {
		finish();
	}

	private void showPopupWindow() {
		if (window != null && window.isShowing()) {
			window.dismiss();
		}
		if (mCurrentViewId == R.id.time_layout) {
			LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.popup_wheel, null);
			window.setContentView(view);

			final WheelView hours = (WheelView) view.findViewById(R.id.hour);
			// The adapter index is set alongside the wheel position so the highlighted row matches
			// the stored value.
			mHourAdapter.setCurrentIndex(mHour);
			hours.setViewAdapter(mHourAdapter);

			final WheelView mins = (WheelView) view.findViewById(R.id.mins);
			mins.setViewAdapter(mMinAdapter);
			mMinAdapter.setCurrentIndex(mMinute);
			mins.setCurrentItem(mMinute);
			hours.addScrollingListener(new DefaultWheelScrollListener(mHourAdapter));
			hours.addChangingListener(new DefaultWheelChangedListener(mHourAdapter));
			hours.setCurrentItem(mHour);
			// Only minutes wrap from 59 to 00; hours stop at 0 and 23.
			mins.setCyclic(true);
			mins.addScrollingListener(new DefaultWheelScrollListener(mMinAdapter));
			mins.addChangingListener(new DefaultWheelChangedListener(mMinAdapter));
			Button btn_save = (Button) view.findViewById(R.id.save_btn);
			btn_save.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Wheel positions become the values; the formatted text is what save later
					// stores as the time.
					mHour = hours.getCurrentItem();
					mMinute = mins.getCurrentItem();
					mTimeTV.setText(TimeUtil.timeConversion(mHour, mMinute));
					window.dismiss();
				}
			});

		} else if (mCurrentViewId == R.id.scene_layout) {

			LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.popup_wheel_sigle, null);
			window.setContentView(view);

			final WheelView wheel = (WheelView) view.findViewById(R.id.wheel);
			wheel.setVisibleItems(5);
			wheel.setViewAdapter(mScenedapter);
			// Starts at the first row when nothing is selected. Save uses this index into
			// mSceneList, so the wheel rows are taken to be in mSceneList order.
			wheel.setCurrentItem(mSelectedScene < 0 ? 0 : mSelectedScene);
			mScenedapter.setCurrentIndex(mSelectedScene < 0 ? 0 : mSelectedScene);
			wheel.addScrollingListener(new DefaultWheelScrollListener(mScenedapter));
			wheel.addChangingListener(new DefaultWheelChangedListener(mScenedapter));
			Button btn_save = (Button) view.findViewById(R.id.save_btn);
			btn_save.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mSelectedScene = wheel.getCurrentItem();
					mSceneTV.setText(mScenedapter.getItemText(mSelectedScene));
					window.dismiss();
				}
			});
		} else if (mCurrentViewId == R.id.ifttt_layout) {

			LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.popup_wheel_sigle, null);
			window.setContentView(view);

			final WheelView wheel = (WheelView) view.findViewById(R.id.wheel);
			wheel.setViewAdapter(mIftttWheelAdapter);
			wheel.setCurrentItem(mSelectIFTTTIndex < 0 ? 0 : mSelectIFTTTIndex);
			mIftttWheelAdapter.setCurrentIndex(mSelectIFTTTIndex < 0 ? 0 : mSelectIFTTTIndex);
			wheel.addScrollingListener(new DefaultWheelScrollListener(mIftttWheelAdapter));
			wheel.addChangingListener(new DefaultWheelChangedListener(mIftttWheelAdapter));
			Button btn_save = (Button) view.findViewById(R.id.save_btn);
			btn_save.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					int index = wheel.getCurrentItem();

					mIftttTv.setText(mIftttWheelAdapter.getItemText(index));
					// Re-queries only when the server changed, since the reply may overwrite the
					// shown fields.
					if (index != mSelectIFTTTIndex) {
						mSelectIFTTTIndex = index;
						queryServerData();
					}
					window.dismiss();
				}
			});
			Button btn_cancle = (Button) view.findViewById(R.id.cancle_btn);
			btn_cancle.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					window.dismiss();
				}
			});
		}
		// Applies to whichever popup was inflated; for the server popup it replaces the listener
		// set above, with the same dismiss effect.
		Button btn_cancle = (Button) window.getContentView().findViewById(R.id.cancle_btn);
		btn_cancle.setOnClickListener(onPopUpclick);
		window.showAtLocation((View) findViewById(R.id.scene_timer_main), Gravity.BOTTOM, 0, 0);
	}

	private OnClickListener onPopUpclick = new OnClickListener() {

		@Override
		public void onClick(View v) {

			if (v.getId() == R.id.cancle_btn) {
				window.dismiss();
			}
		}
	};

	/**
	 * Checks run in order scene, time text, server; the first failure toasts and stops.
	 */
	private OnClickListener onSaveClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mSelectedScene == -1) {
				SystemUtil.toast(SceneTimerActivity.this, R.string.no_scene_selected, 0);
				return;
			}
			if (mTimeTV.getText().toString().equals("")) {
				SystemUtil.toast(SceneTimerActivity.this, R.string.no_time, 0);
				return;
			}
			if (mSelectIFTTTIndex < 0) {
				SystemUtil.toast(SceneTimerActivity.this, R.string.select_local_server, 0);
				return;
			}

			if (mSceneTimer == null) {
				mSceneTimer = new SceneTimer();
			}
			mSceneTimer.setRepeat(mRepeat);
			mSceneTimer.setSceneId(mSceneList.get(mSelectedScene).getId());
			mSceneTimer.setStatus(mSwitch.isChecked() ? 1 : 2);// 1为打开，2为关闭
			mSceneTimer.setTime(mTimeTV.getText().toString());
			// The zone is always reset to the device's current zone on save, whatever the server
			// held.
			mSceneTimer.setTimeZone(TimeUtils.getCurTimeZone());

			mSceneTimer.setServerType(mSelectIFTTTIndex == 0 ? 0 : 1);
			mSceneTimer.setServer(mIftttWheelAdapter.getServer(mSelectIFTTTIndex));
			mLoadingView.setVisibility(View.VISIBLE);
			// Local save comes first; the server is contacted only from its callback, and a local
			// error is rethrown, so nothing is posted.
			MagicManager.getInstance(SceneTimerActivity.this).addOrUpdateSceneTimer(mSceneTimer,
					new DataModifyHandler<SceneTimer>() {

						@Override
						public void onResult(SceneTimer result, Exception e) {
							if (e != null) {
								throw new RuntimeException(e);
							}
							saveToServer();
						}
					});

		}
	};

	/**
	 * Builds the body with the keys the query reads back (enable, time, weekDay, timeZone) plus id
	 * and sceneId.
	 */
	private void saveToServer() {
		JSONObject jsonParam = new JSONObject();
		jsonParam.put("enable", mSceneTimer.getStatus());
		jsonParam.put("id", mSceneTimer.getId());
		jsonParam.put("sceneId", mSceneTimer.getSceneId());
		jsonParam.put("time", mSceneTimer.getTime());
		jsonParam.put("weekDay", mSceneTimer.getRepeat());
		jsonParam.put("timeZone", mSceneTimer.getTimeZone());

		RemoteIFTTTConfigServer.getinstance().addOrUpdateMagic(mSceneTimer.getServerType(), mSceneTimer.getServer(),
				curAccountUserName, jsonParam.toJSONString(), 4, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String responseString) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								mLoadingView.setVisibility(View.GONE);
							}
						});
						JSONObject jsonObject = JSON.parseObject(responseString);
						boolean result = jsonObject.getBoolean("result");
						if (result) {
							// For server type 0, switchMagic is sent with type 1 and the gateway
							// MAC only when a local gateway is known and its device record has
							// rctype GATEWAY_INTEL_BOX; type 1 sends type 0 with an empty server.
							// No handler is passed, so its outcome is ignored.
							if (mSceneTimer.getServerType() == 0) {
								GatewayStatus gatewayStatus = GatewayManager.getInstance().getLocalGateway();
								if (gatewayStatus != null) {
									Device gateway = RoomManager.getInstance(SceneTimerActivity.this)
											.searchDevice(gatewayStatus.getMac());
									if (gateway != null && gateway.getRctype()
											.equalsIgnoreCase("GATEWAY_INTEL_BOX")) {
										RemoteIFTTTConfigServer.getinstance().switchMagic(1, gatewayStatus.getMac(),
												curAccountUserName, "" + mSceneTimer.getId(),
												4, 2, null);
									}
								}
							} else {
								RemoteIFTTTConfigServer.getinstance().switchMagic(0, "", curAccountUserName,
										"" + mSceneTimer.getId(), 4, 2, null);
							}
							// RESULT_ADD is returned for both new and edited timers.
							SceneTimerActivity.this.setResult(MagicListFragment.RESULT_ADD);
							SceneTimerActivity.this.finish();
						} else {
							SystemUtil.errorReminder(SceneTimerActivity.this, jsonObject);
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
						SystemUtil.toast(SceneTimerActivity.this, R.string.send_verifycode_failed, 0);
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request 1 is WeekChooseActivity; a missing extra yields mask 0, and a cancelled pick
		// leaves mRepeat unchanged.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			mRepeat = data.getByteExtra("weekly",(byte)0);
			mRepeatTV.setText(TimeUtil.getWeeklyInfo(this, (byte) -1, mRepeat));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
