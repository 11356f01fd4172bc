/*
 * Displays an environment or room sensor's readings: PM2.5 on an arc gauge and as text, humidity,
 * temperature, illumination, and a PM level label with an advice tip. onCreate reads the "room",
 * "deviceinfo" and "gateway" extras, builds the device and registers as its listener; onResume
 * starts status updates and onPause cancels the device timer. Each onSuccess callback goes through
 * setNumberTextViewNum, which scales values according to the response type and enviromentStandard,
 * then maps PM2.5 through changeStandard and calculatePmLevel to pick entries from string arrays.
 * onFail shows the notification bar once, marks readings unknown and zeroes the gauge. The static
 * helpers decode raw byte frames into field values.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.device.DeviceFactory;
import com.ixdelor.ismartandroid2.device.DeviceListener;
import com.ixdelor.ismartandroid2.device.SmartDevice;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.response.EnvironmentStatus;
import com.ixdelor.ismartandroid2.response.SmartRoomSenorResponse;
import com.ixdelor.ismartandroid2.response.Status;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.ImageUtil;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.ui.widge.NumberTextView;
import com.evsabex.ismartandroid2.ui.widge.SeekArc;

import java.util.List;

public class EnvironmentActivity extends BaseActivity implements View.OnClickListener, DeviceListener<Status> {
	private Device deviceModel;
	private iSmartApplication isapp;
	private Button editButton;
	private ImageView backBtn;
	private SeekArc seekarc;
	private Room room;
	private TextView pmTip;
	private SmartDevice environmentDevice;

	/**
	 * There are five slots indexed by the sub* constants; the subGas slot shows the PM level
	 * label, not a gas reading.
	 */
	private NumberTextView[] widgeTextViews = new NumberTextView[5];
	/**
	 * dataConversion returns these sentinels: ABNORMALVALUE for an out-of-range field and NOVALUE
	 * for a null or too-short frame.
	 */
	public final static int ABNORMALVALUE = -50;
	public final static int NOVALUE = -100;

	private ImageView imgSignal;
	private boolean isShowNotification = false;
	private LinearLayout notificationLy;
	private static final int subPm = 0;
	private static final int subIllumination = 1;
	private static final int subTemperature = 2;
	private static final int subHumidity = 3;
	private static final int subGas = 4;

	private void initView() {
		backBtn = (ImageView) findViewById(R.id.backBtn);
		editButton = (Button) findViewById(R.id.editBtn);
		imgSignal = (ImageView) findViewById(R.id.img_signal);
		widgeTextViews[subPm] = (NumberTextView) findViewById(R.id.seekArcProgress);
		widgeTextViews[subHumidity] = (NumberTextView) findViewById(R.id.enviro_Humidity_value);
		widgeTextViews[subIllumination] = (NumberTextView) findViewById(R.id.enviro_light_value);
		widgeTextViews[subTemperature] = (NumberTextView) findViewById(R.id.enviro_temp_value);
		widgeTextViews[subGas] = (NumberTextView) findViewById(R.id.enviro_gas_status);
		pmTip = (TextView) findViewById(R.id.enviro_gas_tip);
		notificationLy = (LinearLayout) findViewById(R.id.notificationLayout);
		notificationLy.setVisibility(View.INVISIBLE);
		String rctype = room.getName();
		if (rctype.startsWith("ixdelor_")) {
			SystemUtil.getStringByName(EnvironmentActivity.this, rctype);
		}
		backBtn.setOnClickListener(this);
		// The arc is rotated 180 degrees, starts at 30 and sweeps 300 degrees clockwise, which
		// leaves a 60-degree gap.
		seekarc = (SeekArc) findViewById(R.id.seekArcBar);
		seekarc.setArcWidth(20);
		seekarc.setProgressWidth(20);
		seekarc.setClockwise(true);
		seekarc.setRoundedEdges(true);
		seekarc.setArcRotation(180);
		seekarc.setStartAngle(30);
		seekarc.setSweepAngle(300);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.environment_layout);
		TextView tempStatus = (TextView) findViewById(R.id.enviro_temp_status);
		// Switches the temperature unit label when enviromentStandard selects Fahrenheit.
		if (iSmartApplication.enviromentStandard != 0) {
			tempStatus.setText(R.string.temperature_unit_f);
		}
		isapp = (iSmartApplication) getApplication();

		Bundle data = getIntent().getExtras();
		// room is kept for checkPMExist, and deviceModel supplies both the title and the device
		// built below.
		room = (Room) data.getSerializable("room");
		deviceModel = (Device) data.getSerializable("deviceinfo");
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(deviceModel.getName());
		initView();
		// The listener is registered before onResume calls startStatus, so no early status is
		// missed.
		environmentDevice = (SmartDevice) DeviceFactory.buildDevice(deviceModel,data.getString("gateway"));
		environmentDevice.setListener(this);

		// Only the "SmartRoomSensor_v1" type gets a visible config button with a click handler;
		// for other types the editBtn branch of onClick never runs.
		if ("SmartRoomSensor_v1".equals(deviceModel.getRctype())) {
			editButton.setText(R.string.config);
			editButton.setVisibility(View.VISIBLE);
			editButton.setOnClickListener(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (environmentDevice != null) {
			environmentDevice.cancleTimer();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (environmentDevice != null) {
			environmentDevice.startStatus();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.editBtn:
			// Passes the same device model to the config screen under the same "deviceinfo" key.
			Intent intent = new Intent(EnvironmentActivity.this, SmartRoomSenorConfigActivity.class);
			Bundle data = new Bundle();
			data.putSerializable("deviceinfo", this.deviceModel);
			intent.putExtras(data);
			startActivity(intent);
			break;
		}
	}

	/**
	 * show the readings when a matching device exists in the room, otherwise
	 * mark every view as no device
	 */
	private void setEnvironmentNum(EnvironmentStatus status) {
		if (checkPMExist()) {
			setNumberTextViewNum(status);
		} else {
			for (TextView t : widgeTextViews) {
				t.setText(R.string.no_device);
			}
		}
	}

	/**
	 * change the temperatrue's standard and show the need views
	 */
	public static void setTextViewNum(TextView[] numTextViews, Status status) {
		// SmartRoomSenorResponse reports humidity and temperature in hundredths, and any other
		// status is cast to EnvironmentStatus, which uses tenths; in Fahrenheit 2350 hundredths
		// and 235 tenths both give 74.3.
		float humidityData;
		String temper;
		int pm25;
		String lumen;
		if (status instanceof SmartRoomSenorResponse) {
			SmartRoomSenorResponse smartRoomSenorRsp = (SmartRoomSenorResponse) status;
			humidityData = smartRoomSenorRsp.getHumidity() / 100f;
			if (iSmartApplication.enviromentStandard != 0) {
				temper = String.format("%.1f", (float) (smartRoomSenorRsp.getTemperature() * 1.8 / (double) 100 + (double) 32));
				// In Fahrenheit mode the index value replaces the raw PM2.5, so a raw 40 shows as
				// 100 + 5/20*50 = 112.
				pm25 = changeStandard(smartRoomSenorRsp.getPM2_5())[0];
			} else {
				temper = smartRoomSenorRsp.getTemperature() / 100f + "";
				pm25 = smartRoomSenorRsp.getPM2_5();
			}
			lumen = smartRoomSenorRsp.getLumen() + "";
		} else {
			EnvironmentStatus env = (EnvironmentStatus) status;
			humidityData = env.getHumidity() / (float) 10;
			if (iSmartApplication.enviromentStandard != 0) {
				temper = String.format("%.1f", (float) (env.getTemperature() * 1.8 / (double) 10 + (double) 32));
				pm25 = changeStandard(env.getPM2_5())[0];

			} else {
				temper = env.getTemperature() / (float) 10 + "";
				pm25 = env.getPM2_5();
			}
			lumen = env.getIllumination() + "";
		}

		// Humidity is concatenated without formatting, so 5523 hundredths shows as "55.23".
		numTextViews[subHumidity].setText(humidityData + "");
		numTextViews[subTemperature].setText(temper);
		numTextViews[subPm].setText("" + pm25);
		numTextViews[subIllumination].setText("" + lumen);
	}

	/**
	 * show diferent value in one textview by NumberTextView ，when move the pm
	 * series device,you can see the animation.
	 */
	public void setNumberTextViewNum(Status status) {
		// A null status leaves every view unchanged.
		if (status == null)
			return;
		float humidityData;
		String temper;
		int pm25;
		String lumen;
		int pmStatus;
		if (status instanceof SmartRoomSenorResponse) {
			SmartRoomSenorResponse smartRoomSenorRsp = (SmartRoomSenorResponse) status;
			humidityData = smartRoomSenorRsp.getHumidity() / 100f;
			if (iSmartApplication.enviromentStandard != 0) {
				temper = String.format("%.1f", (float) (smartRoomSenorRsp.getTemperature() * 1.8 / (double) 100
						+ (double) 32));
				// In this mode the level comes straight from changeStandard, while the other mode
				// derives it by passing the index value to calculatePmLevel.
				pm25 = changeStandard(smartRoomSenorRsp.getPM2_5())[0];
				pmStatus = changeStandard(smartRoomSenorRsp.getPM2_5())[1];
			} else {
				temper = smartRoomSenorRsp.getTemperature() / 100f + "";
				pm25 = smartRoomSenorRsp.getPM2_5();
				pmStatus = calculatePmLevel(changeStandard(smartRoomSenorRsp.getPM2_5())[0]);
			}
			lumen = "" + smartRoomSenorRsp.getLumen();
		} else {
			EnvironmentStatus env = (EnvironmentStatus) status;
			humidityData = env.getHumidity() / (float) 10;
			if (iSmartApplication.enviromentStandard != 0) {
				temper = String.format("%.1f", (float) (env.getTemperature() * 1.8 / (double) 10
						+ (double) 32));
				pm25 = changeStandard(env.getPM2_5())[0];
				pmStatus = changeStandard(env.getPM2_5())[1];

			} else {
				temper = env.getTemperature() / (float) 10 + "";
				pm25 = env.getPM2_5();
				pmStatus = calculatePmLevel(changeStandard(env.getPM2_5())[0]);
			}
			lumen = "" + env.getIllumination();
		}
		widgeTextViews[subHumidity].setText(humidityData + "");
		widgeTextViews[subTemperature].setText(temper);
		// The gauge and the text show the same number, raw or index depending on the standard.
		seekarc.updateValue(pm25);
		widgeTextViews[subPm].setText("" + pm25);
		widgeTextViews[subIllumination].setText("" + lumen);

		String[] pmStatuses;
		// pmStatus runs from 0 to 5 and indexes both arrays, so each array needs at least six
		// entries.
		if (iSmartApplication.enviromentStandard == 0) {
			pmStatuses = getResources().getStringArray(R.array.enviroment_pm_string_array);
		} else {
			pmStatuses = getResources().getStringArray(R.array.enviroment_pm_string_array_american);
		}
		String[] pmTips = getResources().getStringArray(R.array.enviroment_pm_tip_string_array);
		GLog.d("enx", "type " + pmStatus + pmStatuses[pmStatus] + (pmTips[pmStatus]));
		widgeTextViews[subGas].setText(pmStatuses[pmStatus]);
		pmTip.setText(pmTips[pmStatus]);
	}

	/**
	 * Maps a PM2.5 reading onto the index scale; returns the index value and
	 * its level.
	 */
	private static int[] changeStandard(int pm) {
		// Maps raw PM2.5 piecewise-linearly onto the index. The bands are up to 12 → 0–50, 35 →
		// 50–100, 55 → 100–150, 150 → 150–200 and 250 → 200–300, and above 250 it adds 200 per
		// 250. The result is truncated by the int cast; for example, 100 gives 150 + 45/95*50 =
		// 173.68, so 173 at level 3. Values of 12 or less, negatives included, fall into the last
		// branch.
		int real_pm = 0, pm_status = 0;
		int[] status = new int[2];
		if (pm > 250) {
			real_pm = (int) (300 + (pm - 250) / 250f * 200);
			pm_status = 5;
			GLog.d("enx", "pm 5");
		} else if (pm > 150) {
			real_pm = (int) (200 + (pm - 150) / 100f * 100);
			pm_status = 4;
			GLog.d("enx", "pm 4");
		} else if (pm > 55) {
			real_pm = (int) (150 + (pm - 55) / 95f * 50);
			pm_status = 3;
			GLog.d("enx", "pm 3");
		} else if (pm > 35) {
			real_pm = (int) (100 + (pm - 35) / 20f * 50);
			pm_status = 2;
			GLog.d("enx", "pm 2");
		} else if (pm > 12) {
			real_pm = (int) (50 + (pm - 12) / 23f * 50);
			pm_status = 1;
			GLog.d("enx", "pm 1");
		} else {
			real_pm = (int) (pm / 12f * 50);
			pm_status = 0;
			GLog.d("enx", "pm 0");
		}
		status[0] = real_pm;
		status[1] = pm_status;
		return status;
	}

	/**
	 * Each upper bound belongs to the lower level, so 150 gives level 2 and 151 gives level 3, and
	 * anything up to 50 gives 0.
	 */
	private int calculatePmLevel(int datainfo) {
		GLog.d("enx", "data pm level " + datainfo);
		int result;
		if (datainfo > 300) {
			result = 5;
			GLog.d("enx", "pm 5");
		} else if (datainfo > 200) {
			result = 4;
			GLog.d("enx", "pm 4");
		} else if (datainfo > 150) {
			result = 3;
			GLog.d("enx", "pm 3");
		} else if (datainfo > 100) {
			result = 2;
			GLog.d("enx", "pm 2");
		} else if (datainfo > 50) {
			result = 1;
			GLog.d("enx", "pm 1");
		} else {
			GLog.d("enx", "pm 0");
			result = 0;
		}
		return result;
	}

	/**
	 * Turns a signed byte into its unsigned value through a hex round trip; (byte) 0xF0, which is
	 * -16, becomes "f0" and then 240.
	 */
	public static int dataTodecimal(byte n) {
		String a = Integer.toHexString(n & 0xff);
		return Integer.valueOf(a + "", 16);
	}

	/**
	 * Frames need at least 15 bytes. Types 0–3 read big-endian 16-bit values from byte pairs
	 * (7,8), (11,12), (1,2) and (3,4), and type 4 reads byte 0 and accepts 0–2. For example, bytes
	 * 0x01 and 0x2C give 300, and any other type returns 0.
	 */
	public static int dataConversion(byte[] datalist, int type) {
		int result = 0;
		int datainfo;
		if (datalist != null && datalist.length >= 15) {
			switch (type) {
			case 0:
				datainfo = dataTodecimal(datalist[7]) * 256
						+ dataTodecimal(datalist[8]);
				if (datainfo <= 1000) {
					result = datainfo;
				} else {
					result = ABNORMALVALUE;
				}
				break;
			case 1:
				datainfo = dataTodecimal(datalist[11]) * 256
						+ dataTodecimal(datalist[12]);
				// Type 1 accepts values up to 10000, while the other 16-bit fields cap at 1000.
				if (datainfo <= 10000) {
					result = datainfo;
				} else {
					result = ABNORMALVALUE;
				}
				break;
			case 2:
				datainfo = dataTodecimal(datalist[1]) * 256
						+ dataTodecimal(datalist[2]);
				if (datainfo <= 1000) {
					result = datainfo;
				} else {
					result = ABNORMALVALUE;
				}
				break;
			case 3:
				datainfo = dataTodecimal(datalist[3]) * 256
						+ dataTodecimal(datalist[4]);
				if (datainfo <= 1000) {
					result = datainfo;
				} else {
					result = ABNORMALVALUE;
				}
				break;
			case 4:
				result = dataTodecimal(datalist[0]);
				if (result > 2) {
					result = ABNORMALVALUE;
				}
				break;
			}
		} else {
			result = NOVALUE;
		}
		return result;
	}

	private boolean checkPMExist() {
		// The device counts as present when the room lists at least one device with this model's
		// rctype; a null list counts as absent.
		List<Device> pmlist = room.getDeviceByType(this, deviceModel.getRctype());
		if (pmlist != null && pmlist.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	private void showNotification(float fromYDelta, float toYDelta, boolean isShowTip, int tipStrId) {
		// Slides the bar vertically by fractions of its own height over one second, then sets its
		// final visibility.
		Animation showAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0f, Animation.RELATIVE_TO_SELF, fromYDelta, Animation.RELATIVE_TO_SELF, toYDelta);
		showAnim.setDuration(1000);
		showAnim.initialize(2, 2, 30, 30);
		notificationLy.startAnimation(showAnim);
		if (isShowTip) {
			notificationLy.setVisibility(View.VISIBLE);
		} else {
			notificationLy.setVisibility(View.INVISIBLE);
		}
	}

	private void hideNotification() {
		// The slide-out runs only while the bar is visible, so repeated calls do nothing.
		if (notificationLy.getVisibility() == View.VISIBLE) {
			showNotification(1f, 0f, false, 0);
		}
	}

	@Override
	public void onSuccess(final Status obj) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isShowNotification) {
					hideNotification();
					isShowNotification = false;
				}
				setNumberTextViewNum(obj);
				imgSignal.setImageResource(ImageUtil.signalDrawble(obj.getSignal()));
			}
		});
	}

	@Override
	public void onFail(Status device) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The signal icon drops to strength 0 on every failure, even when the bar is
				// already showing.
				imgSignal.setImageResource(ImageUtil.signalDrawble(0));
				if (!isShowNotification) {
					showNotification(-1f, 0f, true, R.string.notification_tip);
					isShowNotification = true;
					for (TextView t : widgeTextViews) {
						t.setText(R.string.unknown);
					}
					// The gauge is zeroed along with the text on the first failure of a streak.
					seekarc.updateValue(0.0);
				}
			}
		});
	}

	/**
	 * Steps the gauge progress from 0 to 69 and sleeps 100 ms per step, about seven seconds,
	 * holding whichever thread runs it.
	 */
	Runnable UIUpdate = new Runnable() {
		@Override
		public void run() {
			for (int i = 0; i < 70; i++) {
				GLog.d("sky", "set progress");
				seekarc.setProgress(i);
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * doInBackground does no work, and onPostExecute, which AsyncTask runs on the main thread,
	 * performs the same 70-step, seven-second progress loop.
	 */
	class UiDataUpdate extends AsyncTask<Void, Integer, Boolean> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return true;

		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			for (int i = 0; i < 70; i++) {
				GLog.d("sky", "set progress");
				seekarc.setProgress(i);
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

	}

}
