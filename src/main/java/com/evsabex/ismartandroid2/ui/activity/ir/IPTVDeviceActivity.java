/*
 * Shows an IR remote screen for one device as two swipeable pages, a main control page and a 0-9
 * number pad, kept in step with a pair of radio buttons in both directions. A popup opened from
 * popBtn offers two ways to learn codes: launching BrandActivity with this device's intent extras,
 * or a manual mode that swaps popBtn for popLocation, shows the learning notification and changes
 * the buttons' alpha through the inherited setAlpha. cloudsStudy, run from onCreate, binds every
 * click listener and builds the popup, so no click works before it. Tapping popLocation ends
 * manual mode and undoes each change that mode made.
 */
package com.evsabex.ismartandroid2.ui.activity.ir;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.utils.AnimationsUtils;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.adapter.ViewPagerAdapter;
import com.tutk.Logger.Glog;

import java.util.ArrayList;

public class IPTVDeviceActivity extends IRDeviceBaseActivity implements View.OnClickListener{
	/**
	 * Read from the "deviceinfo" intent extra; here only its device type is used, and that value
	 * is forwarded to BrandActivity.
	 */
	private Device devices;
	private int devicetype;
	private LinearLayout linNotif;
	private TextView mainTitle;
	private ViewPager viewPager;
	private RadioGroup radioGroup;
	private RadioButton radio_tv_main;
	private RadioButton radio_tv_nums;
	
	private View view1;			//主界面
	private View view2;			//数字0-9
	
	private SharedPreferences sharedPreferences;								//云学习
	private Button popBtn;
	/**
	 * Left edge of the popup on screen, computed once in cloudsStudy and reused on every show.
	 */
	private int popupX;		
	private TextView brandSelectButton;
	private TextView manualBtn;
	private PopupWindow popupWindow;											//云学习
	private View popLayout;														//云学习
	private TextView popLocation;
	/**
	 * Preferences key built from the device address, so each device keeps its own flag.
	 */
	private String spfString;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_irdevice);
		/*初始化主控及子控界面*/
		createIRView();
		// Runs before the extras are read because it uses the inherited deviceModel rather than
		// devices, so it depends on that field being set by this point.
		cloudsStudy();
		// Throws if the launching intent has no extras or no "deviceinfo" entry.
		devices = (Device) getIntent().getExtras().getSerializable("deviceinfo");
		devicetype = devices.getDevicetype();
		Glog.V("LZP", devices.toString());
		radioGroup = (RadioGroup)findViewById(R.id.radiogroup);
		radio_tv_main = (RadioButton) findViewById(R.id.radio_tv_main);
		radio_tv_nums = (RadioButton) findViewById(R.id.radio_tv_nums);
		viewPager = (ViewPager)findViewById(R.id.viewpager);
		
		radioGroup.setOnCheckedChangeListener(checkedChangeListener);
		radioGroup.setVisibility(View.VISIBLE);
		
		mainTitle = (TextView) findViewById(R.id.mainTitle);
		
		LayoutInflater inflater = LayoutInflater.from(this);		//主控界面的view加载
		// Both pages are kept in fields because setAlpha looks up its buttons inside these views
		// rather than in the activity layout.
		view1 = inflater.inflate(R.layout.activity_iptvdevice, null);
		view2 = inflater.inflate(R.layout.device_tv_nums_fragment_content, null);
		
		// List order fixes the page indexes: 0 is the main controls and 1 the number pad, matching
		// the switch cases in both listeners.
		ArrayList<View> views = new ArrayList<View>();
		views.add(view1);
		views.add(view2);
		
		ViewPagerAdapter adapter = new ViewPagerAdapter(views);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new PageOnPageChangeListener());
		linNotif = (LinearLayout) findViewById(R.id.learning_notificationLayout);
	}
	
	
	private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedid) {
			// Checking a radio button moves the pager; an id outside these two cases leaves the
			// page unchanged.
			switch(checkedid){
			case R.id.radio_tv_main:
				viewPager.setCurrentItem(0);
				break;
			case R.id.radio_tv_nums:
				viewPager.setCurrentItem(1);
				break;
			}
		}
	};
	public class PageOnPageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// A swipe checks the matching radio button, and checkedChangeListener then asks for
			// the page that is already current, so the two listeners settle on the same index
			// instead of switching pages again.
			switch(position){
			case 0:
				radio_tv_main.performClick();
				break;
			case 1:
				radio_tv_nums.performClick();
				break;
					
			}			
		}
		
	}
	/*在这里对资源回收*/
	@Override
	protected void onDestroy() {
		super.onDestroy();
		radio_tv_main = null;
		radio_tv_nums = null;
		viewPager = null;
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
		// A device with no saved entry reads as true.
		cloudsStudy = sharedPreferences.getBoolean(spfString, true);		//获取对应的bool值
		
		// The background image is decoded only to measure its width, then recycled.
		Bitmap bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.zq_equipment_bg_1);
		// Example: a 1080 px wide screen and a 200 px wide image give x = 870, so a popup that
		// width ends 10 px from the right edge.
		popupX = getResources().getDisplayMetrics().widthPixels - bitmap.getWidth() - 10;
		bitmap.recycle();
		
		popBtn.setOnClickListener(this);
		
		// Built once; the null check keeps a second call from replacing the window and its
		// listeners.
		if (popupWindow == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			popLayout = layoutInflater.inflate(R.layout.cloud_study_pop_window, null);
			
			brandSelectButton = (TextView) popLayout.findViewById(R.id.radio_brand_select);
			manualBtn = (TextView) popLayout.findViewById(R.id.radio_manual);
			
			brandSelectButton.setOnClickListener(this);
			manualBtn.setOnClickListener(this);
			
			// The final true makes the popup focusable, so it takes touches and the Back key while
			// open.
			popupWindow = new PopupWindow(popLayout,WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT,true);
			// A background drawable is set so that the outside-touch setting below can close the
			// popup on older Android releases.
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
			// Works as a toggle: tapping popBtn while the popup shows closes it.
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
				// Ends manual learning; each step here undoes one from the radio_manual case
				// below.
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
					Intent intent = new Intent(IPTVDeviceActivity.this, BrandActivity.class);
					intent.putExtra("deviceType", devicetype);
					// Forwards every original extra, including "deviceinfo", alongside the device
					// type; request code 1 tags the result coming back from BrandActivity.
					intent.putExtras(getIntent().getExtras());
					startActivityForResult(intent, 1);	
				}else {
					Toast.makeText(getApplicationContext(), R.string.current_room_no_irmote, Toast.LENGTH_SHORT).show();
				}
				// The popup closes whether the brand screen opened or the toast was shown.
				popupWindow.dismiss();
				break;
			case R.id.radio_manual:
				// Hiding popBtn stops the popup from being reopened during manual learning,
				// leaving popLocation as the only way out.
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
		
		// Lookups run inside each page view, so channel_prev_btn and channel_next_btn, which exist
		// on both pages, are changed once per page.
		super.setAlpha((ImageButton)view1.findViewById(R.id.power_on_btn), islearn);
		super.setAlpha((ImageButton)view1.findViewById(R.id.zq_tv_home_btn), islearn);
		super.setAlpha((ImageButton)view1.findViewById(R.id.tv_channel_prev_btn), islearn);
		super.setAlpha((ImageButton)view1.findViewById(R.id.tv_channel_next_btn), islearn);
		
		super.setAlpha((ImageButton)view1.findViewById(R.id.tv_sound_reduced_btn), islearn);
		super.setAlpha((ImageButton)view1.findViewById(R.id.tv_sound_add_btn), islearn);
		super.setAlpha((ImageButton)view1.findViewById(R.id.tv_ok_btn), islearn);
		
		super.setAlpha((ImageButton)view1.findViewById(R.id.sound_weaken_btn), islearn);
		super.setAlpha((ImageButton)view1.findViewById(R.id.sound_enhance_btn), islearn);
		
		super.setAlpha((ImageButton)view1.findViewById(R.id.channel_prev_btn), islearn);
		super.setAlpha((ImageButton)view1.findViewById(R.id.channel_next_btn), islearn);
		
		super.setAlpha((ImageButton)view1.findViewById(R.id.public_pause_btn), islearn);
		super.setAlpha((ImageButton)view1.findViewById(R.id.public_play_btn), islearn);
		super.setAlpha((ImageButton)view1.findViewById(R.id.public_return_btn), islearn);
		super.setAlpha((ImageButton)view1.findViewById(R.id.sound_off_btn), islearn);
		
		super.setAlpha((ImageButton)view2.findViewById(R.id.number_1), islearn);
		super.setAlpha((ImageButton)view2.findViewById(R.id.number_2), islearn);
		super.setAlpha((ImageButton)view2.findViewById(R.id.number_3), islearn);
		super.setAlpha((ImageButton)view2.findViewById(R.id.number_4), islearn);
		super.setAlpha((ImageButton)view2.findViewById(R.id.number_5), islearn);
		super.setAlpha((ImageButton)view2.findViewById(R.id.number_6), islearn);
		super.setAlpha((ImageButton)view2.findViewById(R.id.number_7), islearn);
		super.setAlpha((ImageButton)view2.findViewById(R.id.number_8), islearn);
		super.setAlpha((ImageButton)view2.findViewById(R.id.number_9), islearn);
		super.setAlpha((ImageButton)view2.findViewById(R.id.channel_prev_btn), islearn);
		super.setAlpha((ImageButton)view2.findViewById(R.id.number_0), islearn);
		super.setAlpha((ImageButton)view2.findViewById(R.id.channel_next_btn), islearn);
		
	}
	
}
