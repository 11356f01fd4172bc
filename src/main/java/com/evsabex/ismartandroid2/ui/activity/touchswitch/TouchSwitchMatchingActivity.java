/*
 * Pairs a touch switch with the targets picked on the previous screen and shows a guiding hand
 * animation meanwhile. onCreate parses the "code" barcode for type "tp" and address "ad" and
 * builds a Device model in the current room. It then reloads the "target"+i extras and, if the
 * room has a gateway, builds a TouchSwitch through DeviceFactory with this activity as listener.
 * onResume starts matching with the stored login name until onSuccess sets mIsComplete, onPause
 * stops matching, and success reveals the complete button.
 */
package com.evsabex.ismartandroid2.ui.activity.touchswitch;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ixdelor.ismartandroid2.device.DeviceFactory;
import com.ixdelor.ismartandroid2.device.DeviceListener;
import com.ixdelor.ismartandroid2.device.TouchSwitch;
import com.ixdelor.ismartandroid2.model.BaseModel;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.GatewayInfo;
import com.ixdelor.ismartandroid2.networkingProtocol.DeviceType;
import com.ixdelor.ismartandroid2.response.TouchSwitchStatus;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.MainActivity;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.ui.activity.BaseActivity;
import com.tutk.Logger.Glog;

import java.util.Map;

public class TouchSwitchMatchingActivity extends BaseActivity implements
		DeviceListener<TouchSwitchStatus> {

	private Device deviceModel = new Device();

	private TouchSwitch mDevice;
	private TextView mStatus;
	private boolean mIsComplete;
	/**
	 * Filled by position from the extras. Slots with no pick, or beyond size, stay null and are
	 * handed to match that way.
	 */
	private BaseModel targets[] = new BaseModel[6];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_set_touch_switch);
		super.onCreate(savedInstanceState);
		Bundle bl = getIntent().getExtras();
		String barcode = bl.getString("code");
		GLog.i("", barcode);
		String deviceType;
		String addr;
		// If the barcode is not a JSON object or fails the map cast, the activity ends before any
		// view or device is set up.
		try {
			@SuppressWarnings("unchecked")
			Map<String, String> map = (Map<String, String>) JSON.parse(barcode);
			deviceType = map.get("tp");
			addr = map.get("ad");
		} catch (RuntimeException e) {
			finish();
			return;
		}

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.test_ircode_match);
		findViewById(R.id.editBtn).setVisibility(View.INVISIBLE);

		deviceModel.setDevicetype(DeviceType.getDeviceType(deviceType));
		deviceModel.setAddr(addr);
		deviceModel.setVer(0x10);
		deviceModel.setRctype(deviceType);
		deviceModel
				.setRoomId(iSmartApplication.getApp().getCurrentRoom().getId());

		// getInt gives 0 when "size" is absent, and then no targets are read. A missing "target"+i
		// key leaves null at that index, matching the gaps the config screen allows.
		int size = bl.getInt("size");
		for (int i = 0; i < size; i++) {
			targets[i] = (BaseModel) bl.getSerializable("target" + i);
		}

		ImageButton backBtn = (ImageButton) this.findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mStatus = (TextView) findViewById(R.id.bottom);
		GatewayInfo gateway = iSmartApplication.getApp().getCurrentRoom()
				.getGateway(this);
		// Without a gateway in the current room no device can be built, so the screen closes after
		// a long toast.
		if (gateway == null) {
			SystemUtil.toast(this, R.string.add_gateway_first, Toast.LENGTH_LONG);
			finish();
			return;
		}
		String gatewaydeviceAddr = gateway.getDeviceInfo().getAddr();
		mDevice = (TouchSwitch) DeviceFactory.buildDevice(deviceModel,
				gatewaydeviceAddr);
		mDevice.setListener(this);
	}

	/**
	 * Runs on every focus change, so the hand animation restarts whenever the window gains or
	 * loses focus.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// 要显示温馨提示语的右上角开关状态图
		ImageView imgSwitch = (ImageView) findViewById(R.id.img_switch);

		int swLocation[] =new int[2]; // 开关组件在窗口中的坐标
		imgSwitch.getLocationInWindow(swLocation);

		// 开关组件顶部加三分之一高度处的Y坐标
		int toYDelta = swLocation[1] + imgSwitch.getHeight() / 3;

		// 箭头的动画
		ImageView img_hand = (ImageView) findViewById(R.id.img_hand);
		// 500 is passed as toXDelta, which setViewAnimation uses as the starting Y offset.
		// toYDelta is only logged.
		setViewAnimation(500, toYDelta, img_hand, Animation.ABSOLUTE);

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Matching runs only while the screen is in the foreground, and onResume starts it again.
		mDevice.stopMatch();
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences message_Set = getSharedPreferences(
				"CONFIG", MODE_PRIVATE);
		String loginname = message_Set.getString("login_name", "");
		// An empty stored login name, which is the default when none is saved, stops here with a
		// toast and no matching.
		if (loginname.equals("")) {
			Toast.makeText(this, R.string.login_fail, Toast.LENGTH_SHORT).show();
			return;
		}

		// Once onSuccess has set mIsComplete, coming back to the screen does not start another
		// match.
		if(!mIsComplete){
			mDevice.match(loginname, targets);
		}
	}

	@SuppressWarnings("deprecation")
	public void complete(View view){
		startActivity(new Intent(this, MainActivity.class));
	}

	/***
	 * @description 箭头的动画效果
	 * @param toXDelta 动画起始的Y轴偏移
	 * @param toYDelta 目标Y坐标，仅用于日志
	 * @param view 需要移动的组件
	 * @param pivotXType 未使用
	 */
	private void setViewAnimation(int toXDelta, int toYDelta, View view, int pivotXType) {
		Glog.V("LZP","end-view.getHeight():" + (toYDelta-view.getHeight()));
		// Slides the view on the Y axis from toXDelta pixels below its place (500 here) back to
		// its layout position over 1500 ms. fillAfter holds the final frame.
		TranslateAnimation anim = new TranslateAnimation(0,0,toXDelta,0);
		anim.setDuration(1500);
		anim.setFillAfter(true);
		/**
		 * 设置动画的监听方法
		 */
		anim.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {
				//do nothing
			}

			public void onAnimationRepeat(Animation animation) {
				//do nothing
			}

			public void onAnimationEnd(Animation animation) {
				// The animation ends at offset 0, so clearing it in endAnimation leaves the view
				// where its layout puts it.
				endAnimation(toXDelta,toYDelta,view.getTop(),view.getWidth(),view.getHeight(),view);
			}
		});
		view.startAnimation(anim);
	}

	/**
	 *  动画完成之后调用此方法
	 * @param x 移动X轴
	 * @param y Y轴
	 * @param top 移动后的坐标
	 * @param width 移动之后的宽度
	 * @param height 移动之后的高度
	 * @param view view 需要移动的组件
	 */
	private void endAnimation(int x, int y, int top, int width, int height, View view) {
		int rightLeft = x;
		int rightTop = y ;
		int rightRight = x + width;
		int rightBottom = y + height;
		// 清除动画
		view.clearAnimation();
	}

	@Override
	public void onSuccess(TouchSwitchStatus status) {
		// The device listener may be called off the main thread, so the view changes are posted to
		// the UI thread. mIsComplete is set right away on the calling thread.
		runOnUiThread(new Runnable() {
			
			public void run() {
				Button button = (Button) findViewById(R.id.complete_btn);
				button.setVisibility(View.VISIBLE);
				button.setAnimation(AnimationUtils.loadAnimation(
						TouchSwitchMatchingActivity.this, R.anim.alpha_in));
				mStatus.setText(TouchSwitchMatchingActivity.this.getResources()
						.getString(R.string.zq_set_touch_switch_finish));
			}
		});
		mIsComplete = true;
		GLog.i("", "match success");
	}

	@Override
	public void onFail(TouchSwitchStatus status) {
	}

}
