/*
 * Shows the IR remote screen for a device laid out in ir_aro_mech_layout, a single page of
 * controls with no pager. A popup opened from popBtn leads either to BrandActivity, given this
 * device's type and intent extras, or to a manual learning mode that hides popBtn, shows
 * popLocation and the notification bar, and changes the buttons' alpha through the inherited
 * setAlpha. Tapping popLocation undoes each of these changes. cloudsStudy, called from onCreate,
 * binds every click listener and builds the popup, so no click works before it runs.
 */
package com.evsabex.ismartandroid2.ui.activity.ir;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.utils.AnimationsUtils;
import com.evsabex.ismartandroid2.R;
import com.tutk.Logger.Glog;

public class IRAroMechDeviceMainActivity extends IRDeviceBaseActivity implements View.OnClickListener{
	private Device devices;
	private int devicetype;
	protected LinearLayout linNotif;
	private TextView mainTitle;
	
	private SharedPreferences sharedPreferences;								//云学习
	
	private Button popBtn;
	private int popupX;		
	private TextView brandSelectButton;
	private TextView manualBtn;
	private PopupWindow popupWindow;											//云学习
	private View popLayout;														//云学习
	private TextView popLocation;
	private String spfString;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ir_aro_mech_layout);
		/*初始化主控及子控界面*/
		createIRView();
		// Uses the inherited deviceModel, so it needs that field set by the time it runs; devices
		// is only read afterwards.
		cloudsStudy();
		// Throws if the intent carries no extras or no "deviceinfo" entry.
		devices = (Device) getIntent().getExtras().getSerializable("deviceinfo");
		devicetype = devices.getDevicetype();
		Glog.V("LZP", devices.toString());
		
		mainTitle = (TextView) findViewById(R.id.mainTitle);
		
		// Assigned after cloudsStudy has bound the listeners, but it is read only inside click
		// handling, which happens after onCreate returns.
		linNotif = (LinearLayout) findViewById(R.id.learning_notificationLayout);
		
	}
	
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
	
	/*以下为学习遥控器的逻辑*/
	private void cloudsStudy(){
		if (sharedPreferences == null) {								//云学习
			sharedPreferences = this.getSharedPreferences("CONFIG",
					MODE_PRIVATE);
		}
		
		popBtn = (Button)findViewById(R.id.popBtn);
		popLocation = (TextView)findViewById(R.id.pop_location);
		popLocation.setOnClickListener(this);
		
		spfString = deviceModel.getAddr() + "cloud";
		// A device address with no saved entry reads as true.
		cloudsStudy = sharedPreferences.getBoolean(spfString, true);		//获取对应的bool值
		
		Bitmap bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.zq_equipment_bg_1);
		// Example: a 1080 px screen and a 200 px wide image give x = 870, so a popup that width
		// ends 10 px from the right edge.
		popupX = getResources().getDisplayMetrics().widthPixels - bitmap.getWidth() - 10;
		bitmap.recycle();
		
		popBtn.setOnClickListener(this);
		
		// Built only once per activity instance, together with its two option listeners.
		if (popupWindow == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			popLayout = layoutInflater.inflate(R.layout.cloud_study_pop_window, null);
			
			brandSelectButton = (TextView) popLayout.findViewById(R.id.radio_brand_select);
			manualBtn = (TextView) popLayout.findViewById(R.id.radio_manual);
			
			brandSelectButton.setOnClickListener(this);
			manualBtn.setOnClickListener(this);
			
			// The final true makes the popup focusable; together with the background drawable and
			// outside-touch setting, a tap elsewhere closes it.
			popupWindow = new PopupWindow(popLayout,WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT,true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			// 设置popWindow显示和消失动画
			popupWindow.setAnimationStyle(R.style.scaleStyle);
	 		// 在这里可以实现点击其他位置关闭PopupWindow
			popupWindow.setOutsideTouchable(true);
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				
				@Override
				public void onDismiss() {
					
				}
			});
		} 	
	}
	
	private void showPopWindown(){
		// 把PopuWindow设置显示的位置
		if (popupWindow != null) {		
			// A second tap on popBtn while the popup shows closes it instead.
			if (!popupWindow.isShowing()) {	
				/*获取当前控件在屏幕上的位置*/
				int[] location = new int[2];
				int x = popupX;					//这里得到的popuwindow的左定点x
				popLocation.getLocationOnScreen(location);

				// 显示位置，与popLocation控件同一高度
				popupWindow.showAtLocation(popLocation, Gravity.NO_GRAVITY, x, location[1]);
			} else {
				popupWindow.dismiss();
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.popBtn:
				showPopWindown();
				break;
			case R.id.pop_location:
				// Leaves manual learning; each step reverses one in the radio_manual case.
				learingModel = false;
				
				popBtn.setVisibility(View.VISIBLE);
				popLocation.setVisibility(View.INVISIBLE);
				
				popupWindow.dismiss();
				
				/*UI的恢复*/
				AnimationsUtils.hideNotification(linNotif);
				mainTitle.setText(deviceModel.getName());
				
				/*alpha增加 恢复*/
				setAlpha(false);
				
				break;
			case R.id.radio_brand_select:		
				if (isIrmote) {
					Intent intent = new Intent(IRAroMechDeviceMainActivity.this, BrandActivity.class);
					intent.putExtra("deviceType", devicetype);
					// All original extras, including "deviceinfo", travel with the device type;
					// request code 1 marks the result from BrandActivity.
					intent.putExtras(getIntent().getExtras());
					startActivityForResult(intent, 1);	
				}else {
					Toast.makeText(getApplicationContext(), R.string.current_room_no_irmote, Toast.LENGTH_SHORT).show();
				}
				popupWindow.dismiss();
				break;
			case R.id.radio_manual:
				// popBtn is removed so the popup cannot reopen mid-learning; popLocation becomes
				// the exit.
				popBtn.setVisibility(View.GONE);
				popLocation.setVisibility(View.VISIBLE);
				
				learingModel = true;			
				popupWindow.dismiss();
				
				/*UI部分*/
				AnimationsUtils.showNotification(linNotif, -1f, 0f, true);
				/*alpha减少*/
				setAlpha(true);
				break;
		}
	
	}
	
	/*为学习部分的控件增添alpha减少部分*/
	private void setAlpha(boolean islearn){	
		// Ids are looked up in the whole activity layout, since this screen has no pages, and each
		// one must resolve to an ImageButton for the cast to succeed.
		super.setAlpha((ImageButton)findViewById(R.id.power_on_btn), islearn);
		super.setAlpha((ImageButton)findViewById(R.id.public_auto_btn), islearn);
		super.setAlpha((ImageButton)findViewById(R.id.public_timing_btn), islearn);
		
		super.setAlpha((ImageButton)findViewById(R.id.aro_anion), islearn);
		super.setAlpha((ImageButton)findViewById(R.id.public_steri_btn), islearn);
		super.setAlpha((ImageButton)findViewById(R.id.ar_wind_speed), islearn);
		super.setAlpha((ImageButton)findViewById(R.id.ar_sleep), islearn);
	}
	
}
