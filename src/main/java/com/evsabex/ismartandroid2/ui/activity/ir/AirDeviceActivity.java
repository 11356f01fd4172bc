/*
 * Drives the air‑conditioner infrared remote screen on top of IRDeviceBaseActivity. The control
 * fragment is added once on the first resume, and its views (command tip, power button,
 * temperature ring) are looked up lazily through it. A key press updates the power state, checks
 * whether the key has a usable learned code, shows a "sending" tip and then hands the send to the
 * base class; the result callbacks swap in a success or failure tip. A popup switches between
 * choosing a brand and manual learning mode. The power state and the cloud-learning choice are
 * persisted per device address in the "CONFIG" preferences.
 */
package com.evsabex.ismartandroid2.ui.activity.ir;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.device.Aircondition;
import com.ixdelor.ismartandroid2.response.Status;
import com.ixdelor.ismartandroid2.utils.AnimationsUtils;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.widge.CircularTouch;
import com.evsabex.ismartandroid2.ui.widge.CustomButton;

/**
 *
 * @Description (空调控制设备界面)
 * 
 */
public class AirDeviceActivity extends IRDeviceBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {


	private Aircondition air;
	/**
	 * View id of the power key, learned from the first pressed view whose tag is 100; it stays -1
	 * until then.
	 */
	private int airPowerID = -1;
	private PopupWindow popupWindow;
	private View popLayout;
	private AirMainFragment mMainFragment;
	private TextView brandSelectButton, manualBtn,mainTitle;
	private Button popBtn;
	private TextView popLocation;
	private CustomButton powerBtn;
	/**
	 * Numeric tag of the last pressed key, read after the power logic has rewritten the tag.
	 */
	private int pressTag = -1;
	private LinearLayout linNotif;
	private int popupX;
	private int devicetype;
	private SharedPreferences sharedPreferences;
	/**
	 * Key is the device address followed by "cloud"; it defaults to true when never saved.
	 */
	private String spfString;// 保存云学习状态

	// 空调命令发送提示
	private TextView airCommandTip;
	//温度环
	private CircularTouch circularTouch;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_air);

		devicetype = deviceModel.getDevicetype();
		linNotif = (LinearLayout) findViewById(R.id.learning_notificationLayout);
		createIRView();
		// Must run before any key press or result callback, because it creates sharedPreferences,
		// which setPowerBtnState and irbtnClickListener use.
		cloudsStudy();

		// Taken from irdev after createIRView; it can be null, which irbtnClickListener checks
		// before sending.
		air = (Aircondition) this.irdev;
	}

	@Override
	protected void onResume() {
		super.onResume();
		init_tabcontent();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 1) {// 接收分牌页面是否学习过请求
			setReStudyMode(true);
		}
	}

	private void cloudsStudy() {
		if (sharedPreferences == null) {
			sharedPreferences = getSharedPreferences("CONFIG", MODE_PRIVATE);
		}
		popBtn = (Button) findViewById(R.id.popBtn);
		popLocation = (TextView) findViewById(R.id.pop_location);
		popLocation.setOnClickListener(this);
		mainTitle = (TextView) findViewById(R.id.mainTitle);
		spfString = deviceModel.getAddr() + "cloud";
		cloudsStudy = sharedPreferences.getBoolean(spfString, true);

		Bitmap originalBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.zq_equipment_bg_1);
		// Places the popup's left edge so its background image ends 10 px from the right screen
		// edge, e.g. 1080 px width and a 300 px image give x = 770.
		popupX = getResources().getDisplayMetrics().widthPixels - originalBitmap.getWidth() - 10;
		// The bitmap is decoded only to measure its width, so it is released at once.
		originalBitmap.recycle();
		popBtn.setOnClickListener(this);

		if (popupWindow == null) {
			popLayout = ((LayoutInflater)this.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.cloud_study_pop_window, null);
			brandSelectButton = (TextView) popLayout.findViewById(R.id.radio_brand_select);
			manualBtn = (TextView) popLayout.findViewById(R.id.radio_manual);
			brandSelectButton.setOnClickListener(this);
			manualBtn.setOnClickListener(this);

			popupWindow = new PopupWindow(popLayout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setAnimationStyle(R.style.scaleStyle);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					// 弹窗消失

				}
			});
		}
	}

	/**
	 * Acts as a toggle: a second press while shown dismisses it; the popup's top aligns with
	 * popLocation's screen y.
	 */
	private void showPopWindown() {
		if (popupWindow != null) {
			if (!popupWindow.isShowing()) {
				int[] location = new int[2];
				popLocation.getLocationOnScreen(location);
				popupWindow.showAtLocation(popLocation, Gravity.NO_GRAVITY, popupX, location[1]);
			} else {
				popupWindow.dismiss();
			}
		}
	}

	private void init_tabcontent() {
		// onResume runs on every return to the screen, so the null check keeps the fragment from
		// being added more than once.
		if (mMainFragment == null) {
			transaction = this.getSupportFragmentManager().beginTransaction();
			mMainFragment = new AirMainFragment();
			mMainFragment.setDeviceAc(this);
			mMainFragment.setControlDevice((Aircondition) irdev);
			transaction.add(R.id.container, mMainFragment);
			transaction.commit();

			if (air != null) {
				irdev.setListener(this);
			}
		}

	}

	@Override
	public void irbtnClickListener(View v) {
		if (air == null) {
			SystemUtil.toast(this, R.string.you_have_not_add_infrared_devices, Toast.LENGTH_SHORT);
			return;
		}
		init_tipmessage();
		// Tag 100 marks the power key while it is off or in its default state; once the key is on,
		// its tag holds a temperature.
		if (100 == Integer.parseInt(v.getTag().toString())) {
			airPowerID = v.getId();
		}
		if (airPowerID != -1 && airPowerID == v.getId()) {
			int status = air.getAirPowerStatus();
			// 正常状态
			if (!learingModel) {
				// 关机状态下
				if (status == 0) {
					// Turning on in normal mode makes the tag the last saved temperature (23 if
					// none), so the command sent is that temperature key, not a bare power key.
					v.setTag(sharedPreferences.getInt(mMainFragment.tempNumKey, 23));
					air.setAirPowerStatus(1);
				} else {
					v.setTag(100);
					air.setAirPowerStatus(0);
				}
			} else {
				if (status == 0) {
					air.setAirPowerStatus(1);
					// In learning mode the temperature comes from the ring on screen instead, and
					// it is also written into the device state.
					int temp = circularTouch.getTemperature();
					v.setTag(temp);
					air.setAirTemperature(temp);
				} else {
					air.setAirPowerStatus(0);
					v.setTag(100);
				}
			}
		} else {
			// Every key other than the power key implies the unit is on.
			air.setAirPowerStatus(1);
		}
		setPowerBtnState();
		// Example: switching on with a saved 23 gives pressTag 23, which checkIsStudyCmd maps to
		// key 223 when cooling or 123 otherwise.
		pressTag = Integer.parseInt(v.getTag().toString());
		checkIsStudyCmd(pressTag);
		if(airCommandTip!=null && !isNotStudyCmd){
			airCommandTip.setText(R.string.send_command_status_sending);
			doStartAnimation(R.anim.air_cmd_alpha_in);
		}
		//发送命令
		super.irbtnClickListener(v);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.popBtn:
			showPopWindown();
			break;
		case R.id.pop_location:
			learingModel = false;
			popBtn.setVisibility(View.VISIBLE);
			popLocation.setVisibility(View.INVISIBLE);
			popupWindow.dismiss();
			AnimationsUtils.hideNotification(linNotif);
			mainTitle.setText(deviceModel.getName());

			break;
		case R.id.radio_brand_select:
			// Brand selection needs an infrared remote in the room; otherwise only a toast is
			// shown, and the popup closes either way.
			if (isIrmote) {
				Intent intent = new Intent(this, BrandActivity.class);
				intent.putExtra("deviceType", devicetype);
				intent.putExtras(getIntent().getExtras());
				// A result code of 1 from the brand screen puts the activity into re-study mode in
				// onActivityResult.
				startActivityForResult(intent, 1);// 判断是否学习已学习过的
			} else {
				Toast.makeText(getApplicationContext(), R.string.current_room_no_irmote, Toast.LENGTH_SHORT).show();
			}
			popupWindow.dismiss();
			break;
		case R.id.radio_manual:
			learingModel = true;
			popBtn.setVisibility(View.GONE);
			popLocation.setVisibility(View.VISIBLE);
			popupWindow.dismiss();
			AnimationsUtils.showNotification(linNotif, -1, 0, true);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void noKeyToast(int keyid) {
		// Strips the cool/heat offset to recover a temperature; only 16 to 28 get the temperature
		// message, e.g. keyid 224 while cooling gives "24 ℃".
		int t = keyid - (coolState ? 200 : 100);
		if (t < 29 && t > 15)
			Toast.makeText(getApplicationContext(), t + " ℃" + getString(R.string.did_not_learn), Toast.LENGTH_SHORT).show();
		else
			Toast.makeText(getApplicationContext(), R.string.current_button_has_no_ircode, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the newly checked option is saved, so the choice persists per device address.
		if (isChecked) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			switch (buttonView.getId()) {
			case R.id.radio_brand_select:
				editor.putBoolean(spfString, true);
				cloudsStudy = true;
				break;
			case R.id.radio_manual:
				editor.putBoolean(spfString, false);
				cloudsStudy = false;
				break;
			}
			editor.commit();
		}
	}

	public void init_tipmessage() {
		// The command tip, power button and temperature ring live in the fragment's layout;
		// lookups are repeated only until each view is found.
		if (mMainFragment == null) return;
		if(airCommandTip ==null){
			airCommandTip = (TextView) mMainFragment.getActivity().findViewById(R.id.airCommandTip);
		}
		if(powerBtn ==null){
			powerBtn = (CustomButton) mMainFragment.getActivity().findViewById(R.id.power_on_btn);
		}
		if(circularTouch == null){
			circularTouch = (CircularTouch) mMainFragment.getActivity().findViewById(R.id.circularTouch);
		}
	}

	private boolean isNotStudyCmd = false;
	public void checkIsStudyCmd(int pressTag){
		// Tags below 99 are temperatures, offset by 200 when cooling and 100 otherwise to match
		// stored key ids; tags of 99 and above are left as they are.
		if (pressTag < 99) {// 在0~99之间属于正常的温度按钮类型，需要加上200或100，匹配数据库状态
			pressTag += (coolState ? 200 : 100);
		}
		if(irdev != null){
			int index=  mKeyManager.checkKeyExist(deviceModel.getId(), pressTag);
			// A key counts as not learned when it is missing, or when its stored code does not
			// match the type and version of the first IR box.
			isNotStudyCmd = (index == -1);
			if(!isNotStudyCmd){
				isNotStudyCmd = !  mKeyManager.checkKeyMatch(mIRBoxList.get(0).getDevicetype(), mIRBoxList.get(0).getVer(), index);
			}
		}
	}
	private void doStartAnimation(int animationRes) {
		Animation animation = AnimationUtils.loadAnimation(this, animationRes);
		animation.setInterpolator(new LinearInterpolator());
		// setFillAfter keeps the tip at its final alpha when the fade ends.
		animation.setFillAfter(true);
		airCommandTip.startAnimation(animation);
	}

	@Override
	public void onSuccess(final Status t) {
		super.onSuccess(t);
		runOnUiThread(new Runnable() {
			public void run() {
				if(airCommandTip == null) return;
				// If the tip already shows success, this callback leaves it alone and schedules no
				// second fade-out.
				if(getResources().getString(R.string.send_command_status_success).equals(airCommandTip.getText().toString())){
					return;
				}
				if(airCommandTip!=null && !isNotStudyCmd){
					airCommandTip.setText(R.string.send_command_status_success);
				}
				setPowerBtnState();
				// The success text stays for one second before fading out; the fade is skipped if
				// the fragment or tip is gone by then.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if(mMainFragment!=null && airCommandTip!= null){
							doStartAnimation(R.anim.air_cmd_alpha_out);
						}
					}
				}, 1000);
			}
		});
	}

	private void setPowerBtnState(){
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// A power status of 0 means off; the state is saved as 0 or 1 under the address plus
		// "airPowerOn", and the matching switch images are shown.
		if (air.getAirPowerStatus() == 0) {//关机
			editor.putInt(deviceModel.getAddr() + "airPowerOn", 0);
			if(powerBtn!=null){
				powerBtn.setImageResource(R.drawable.zq_public_switch_btn_a ,R.drawable.zq_public_switch_btn_b);
			}
		} else {
			editor.putInt(deviceModel.getAddr() + "airPowerOn", 1);
			if(powerBtn!=null){
				powerBtn.setImageResource(R.drawable.zq_public_switch_btn_c ,R.drawable.zq_public_switch_btn_d);
			}
		}
		editor.commit();
	}

	@Override
	public void onFail(Status t) {
		super.onFail(t);
		// Power state is refreshed even on failure, because irbtnClickListener already changed it
		// before sending.
		runOnUiThread(new Runnable() {
			public void run() {
				// 发送失败
				if(airCommandTip!=null  && !isNotStudyCmd ){
					airCommandTip.setText(R.string.send_command_status_failed);
				}
				setPowerBtnState();
			}
		});
	}

}
