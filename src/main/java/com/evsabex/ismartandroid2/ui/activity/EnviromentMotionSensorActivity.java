/*
 * Shows live readings from a motion and environment sensor: presence, light, temperature and
 * humidity. onCreate builds the device from the "deviceinfo" and "gateway" intent extras and
 * registers the activity as its listener. onResume starts status polling and the scanner rotation,
 * and onPause stops both. The onSuccess and onFail callbacks share the isShowNotification flag, so
 * the notification bar slides in or out only when that state changes.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.device.DeviceFactory;
import com.ixdelor.ismartandroid2.device.DeviceListener;
import com.ixdelor.ismartandroid2.device.PIREnvironment;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.response.PIREnvironmentStatus;
import com.ixdelor.ismartandroid2.utils.AnimationsUtils;
import com.ixdelor.ismartandroid2.utils.ImageUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.ui.widge.NumberTextView;

public class EnviromentMotionSensorActivity extends BaseActivity implements View.OnClickListener,
		DeviceListener<PIREnvironmentStatus> {
	/**
	 * The slots are indexed by the sub* constants, and all four are filled in onCreate before the
	 * placeholder loop or setTextViewNum reads them.
	 */
	private NumberTextView[] widgeTextViews = new NumberTextView[4];

	private static final int subPIR = 0;
	private static final int subLumen = 1;
	private static final int subTemperature = 2;
	private static final int subHumidity = 3;
	private ImageView imgSignal;
	private boolean isShowNotification = false;
	private LinearLayout notificationLy;
	private Device deviceModel;
	private PIREnvironment environmentDevice;

	private ImageView imageScanner;

	/**
	 * change the temperatrue's standard and show the need views
	 */
	public static void setTextViewNum(TextView[] numTextViews, PIREnvironmentStatus status) {
		// Humidity arrives in hundredths, so 5523 becomes 55.23 and is shown as "55.2".
		float humidityData = status.getHumidity() / 100f;
		numTextViews[subHumidity].setText(String.format("%.1f", humidityData));
		// A nonzero enviromentStandard means Fahrenheit: hundredths times 0.018 plus 32, so 2500
		// gives 77.0, while the Celsius branch gives 25.0 from the same reading.
		if (iSmartApplication.enviromentStandard != 0) {
			float temper = (float) (status.getTemperature() * 0.018 + 32);
			numTextViews[subTemperature].setText(String.format("%.1f", temper));
		} else {
			float temp = (float) (status.getTemperature() / 100.0);
			numTextViews[subTemperature].setText(String.format("%.1f", temp));
		}
		// The detection flag picks both the text and its colour: white for nobody, yellow for
		// somebody.
		if (!status.isDetected()) {
			numTextViews[subPIR].setText(R.string.nobody);
			numTextViews[subPIR].setTextColor(Color.rgb(255, 255, 255));
		} else {
			numTextViews[subPIR].setText(R.string.somebody);
			numTextViews[subPIR].setTextColor(Color.rgb(255, 234, 0));
		}
		numTextViews[subLumen].setText("" + status.getIllumination());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_enviroment_motion_sensor);
		imageScanner = (ImageView) findViewById(R.id.scanner);
		// The pivot at (1.0, 1.0) relative to the view is its bottom-right corner, and the image
		// turns once every 2000 ms at a constant speed.
		RotateAnimation animation =new RotateAnimation(0, 360,Animation.RELATIVE_TO_SELF, 1.0f,Animation.RELATIVE_TO_SELF, 1.0f);//设置动画的属性。
        animation.setRepeatCount(10000);//设置动画重复次数。
        animation.setDuration(2000);//设置持续时间
        animation.setInterpolator(new LinearInterpolator());//设置插值器（Interpolator）
        animation.setFillAfter(true);
        imageScanner.startAnimation(animation);//将ImageView与旋转动画关联起来
		findViewById(R.id.backBtn).setOnClickListener(this);
		imgSignal = (ImageView) findViewById(R.id.img_signal);
		notificationLy = (LinearLayout) findViewById(R.id.notificationLayout);
		notificationLy.setVisibility(View.INVISIBLE);
		widgeTextViews[subPIR] = (NumberTextView) findViewById(R.id.enviro_pir_status);

		widgeTextViews[subHumidity] = (NumberTextView) findViewById(R.id.enviro_Humidity_value);
		widgeTextViews[subLumen] = (NumberTextView) findViewById(R.id.enviro_light_value);

		widgeTextViews[subTemperature] = (NumberTextView) findViewById(R.id.enviro_temp_value);

		// The launching intent must carry "deviceinfo" and "gateway" extras; data and deviceModel
		// are used without a null check.
		Bundle data = getIntent().getExtras();

		deviceModel = (Device) data.getSerializable("deviceinfo");
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(deviceModel.getName());
		// Placeholder text stays until the first callback replaces it.
		for (TextView t : widgeTextViews) {
			t.setText(R.string.in_the_reading);
		}
		// The cast assumes the factory returns a PIREnvironment for this model, and the listener
		// is set here so the first status started in onResume reaches the callbacks.
		environmentDevice = (PIREnvironment) DeviceFactory.buildDevice(deviceModel,data.getString("gateway"));
		environmentDevice.setListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restarts the animation that onPause cancelled.
		imageScanner.getAnimation().start();
		environmentDevice.startStatus();
	}

	@Override
	public void onPause() {
		super.onPause();
		imageScanner.getAnimation().cancel();
		if (environmentDevice != null) {
			environmentDevice.stopStatus();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		}
	}

	@Override
	public void onSuccess(final PIREnvironmentStatus obj) {
		// Device callbacks may arrive off the main thread, so all view updates are posted to it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Hides the bar only if a failure showed it, then clears the flag so later
				// successes skip the animation.
				if (isShowNotification) {
					AnimationsUtils.hideNotification(notificationLy);
					isShowNotification = false;
				}
				setTextViewNum(widgeTextViews, obj);
				imgSignal.setImageResource(ImageUtil.signalDrawble(obj
						.getSignal()));
			}
		});
	}

	@Override
	public void onFail(PIREnvironmentStatus device) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only the first failure in a row shows the bar and resets the readings to
				// unknown; repeated failures change nothing.
				if (!isShowNotification) {
					AnimationsUtils.showNotification(notificationLy, -1f, 0f,
							true);
					isShowNotification = true;
					for (TextView t : widgeTextViews) {
						t.setText(R.string.unknown);
					}
				}
			}
		});
	}
}
