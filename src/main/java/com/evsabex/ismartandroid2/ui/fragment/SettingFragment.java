/*
 * Serves the settings screen: each row in the fixed layout sends its tap to one onClick switch.
 * That switch opens a screen by class or by a string key through ActivityManager, starts a gateway
 * search in the host MainActivity, or deletes devices. onViewCreated fetches the application
 * object and the "CONFIG" preferences, and onResume reads both to show the login name and the
 * update hint. onViewCreated therefore has to run before onResume can work.
 */
package com.evsabex.ismartandroid2.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.MainActivity;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.manager.ActivityManager;
import com.evsabex.ismartandroid2.ui.activity.AboutActivity;
import com.evsabex.ismartandroid2.ui.activity.LoginActivity;
import com.evsabex.ismartandroid2.ui.activity.SyncActivity;
import com.evsabex.ismartandroid2.ui.activity.VersionUpdateActivity;
import com.evsabex.ismartandroid2.ui.activity.room.RoomSettingActivity;
import com.evsabex.ismartandroid2.ui.settings.DeviceManageActivity;
import com.evsabex.ismartandroid2.ui.settings.SettingItemActivity;
import com.evsabex.ismartandroid2.ui.settings.UserSettingActivity;

import java.util.List;

/**
 * Implements OnClickListener so that one onClick method serves every row registered in initView.
 */
public class SettingFragment extends Fragment implements View.OnClickListener{
	private RelativeLayout syncLayout;//同步
	private RelativeLayout accountLayout;//用户信息
	private RelativeLayout redBoxLayout;//红外设备管理
	private RelativeLayout marketLayout;//标准模块
	private RelativeLayout settingLayout;//设置项
	private RelativeLayout searchLayout;//网关搜索
	private RelativeLayout updateVersionLayout;//版本更新
	private RelativeLayout aboutLayout; //关于
	private RelativeLayout mAppLockLayout;
    private    RelativeLayout delErrData_layout; //移除错误数据


	private TextView versionText;
	private ImageView versionHint;
	
	private TextView loginNameText;
	
	private iSmartApplication isapp;
	private SharedPreferences loginPreferences;
	private String userName;
	private String userPassword;
	
	/**
	 * Static, so one dialog reference is shared by all instances of this fragment; checkNetWork
	 * replaces it on each search.
	 */
	private static ProgressDialog progressDialog;
	
	final private int COMMIT_CONFIG = 2;
	private int RESULT_FLAG = 1;
	
	private int bindBoxSize = 0;
	
	/**
	 * Builds a fragment with the given position stored in its argument bundle under the key
	 * "position".
	 */
	public static SettingFragment instantiation(int position) {
		SettingFragment fragment = new SettingFragment();
		Bundle args = new Bundle();
		args.putInt("position", position);
		fragment.setArguments(args);

		return fragment;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.setting_layout, container, false);
	}

	/**
	 * Finds each clickable row and registers this fragment as its listener; it must run before
	 * onResume, which writes to loginNameText, versionText and versionHint.
	 */
	private void initView(View view){
		accountLayout = (RelativeLayout) view.findViewById(R.id.account_layout);
		syncLayout = (RelativeLayout) view.findViewById(R.id.sync_layout);
		redBoxLayout = (RelativeLayout) view.findViewById(R.id.redbox_layout);
		marketLayout = (RelativeLayout) view.findViewById(R.id.house_setting_layout);
		settingLayout = (RelativeLayout) view.findViewById(R.id.setting_layout);
		updateVersionLayout = (RelativeLayout) view.findViewById(R.id.updateVersion_layout);
		aboutLayout = (RelativeLayout) view.findViewById(R.id.about_layout);
		// Kept as a local because nothing but its click listener is needed after setup.
		RelativeLayout networkConfLayout = (RelativeLayout)view.findViewById(R.id.network_conf_layout);
		searchLayout = (RelativeLayout)view.findViewById(R.id.network_search_layout);
		mAppLockLayout = (RelativeLayout)view.findViewById(R.id.rl_app_lock);

		loginNameText = (TextView) view.findViewById(R.id.login_name);
		
		versionText = (TextView) view.findViewById(R.id.versionText);
		versionHint = (ImageView) view.findViewById(R.id.versionHint);
               delErrData_layout= (RelativeLayout) view.findViewById(R.id.delErrData_layout);

		
		networkConfLayout.setOnClickListener(this);
		accountLayout.setOnClickListener(this);
		syncLayout.setOnClickListener(this);
		redBoxLayout.setOnClickListener(this);
		marketLayout.setOnClickListener(this);
		settingLayout.setOnClickListener(this);
		searchLayout.setOnClickListener(this);
		updateVersionLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
		mAppLockLayout.setOnClickListener(this);
        delErrData_layout.setOnClickListener(this);
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The cast requires the app's Application class to be iSmartApplication; any other class
		// throws ClassCastException.
		isapp = (iSmartApplication) getActivity().getApplication();
		// The same private "CONFIG" file supplies both "login_name" and "verCode" in onResume.
		loginPreferences = getActivity().getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
		initView(view);
	}
	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		if (this.getView() != null)
			this.getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Rows for Wi-Fi gateway setup and app lock open by string key through ActivityManager;
		// the others open by class or run a local method.
		switch (v.getId()) {
		case R.id.network_conf_layout:
			ActivityManager.gotoActivity(getActivity(), "ACTIVITY_WIFI_GATEWAY_CONF", null);
			break;
		case R.id.account_layout:
			// A null user means no one is logged in, so the account row leads to login instead of
			// user settings.
			if (isapp.getIsmartuser() == null) {
				gotoActivity(LoginActivity.class);
			} else {
				gotoActivity(UserSettingActivity.class);
			}
			
			break;
		case R.id.sync_layout:
			gotoActivity(SyncActivity.class);
			break;
		case R.id.redbox_layout:
			gotoActivity(DeviceManageActivity.class);
			break;
		case R.id.house_setting_layout:
			gotoActivity(RoomSettingActivity.class);
			break;
		case R.id.setting_layout:
			gotoActivity(SettingItemActivity.class);
			break;
		case R.id.network_search_layout:
			checkNetWork();
			break;
		case R.id.updateVersion_layout:
			gotoActivity(VersionUpdateActivity.class);
			break;
		case R.id.about_layout:
			gotoActivity(AboutActivity.class);
			break;
		case R.id.rl_app_lock:
			ActivityManager.gotoActivity(getActivity(), "ACTIVITY_APP_LOCK", null);
			break;
            case R.id.delErrData_layout:
                delErrData();
                break;
		default:
			break;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {  
		super.onResume();
		// Read on every resume so a name saved while another screen was open shows up; the default
		// "" applies when no name was ever stored.
		userName = loginPreferences.getString("login_name", "");
		if (isapp.getIsmartuser() != null) {
			loginNameText.setText(userName);
			loginNameText.setVisibility(View.VISIBLE);
		} else {
			loginNameText.setVisibility(View.GONE);
		}

		// Exactly one of the two views is visible: the hint when a newer version is recorded,
		// otherwise the plain version text.
		if (isNewVersion()) {
			versionHint.setVisibility(View.VISIBLE);
			versionText.setVisibility(View.GONE);
		} else {
			versionHint.setVisibility(View.GONE);
			versionText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Compares the stored "verCode" with the installed versionCode, e.g. stored 12 and installed
	 * 10 gives true, while 10 against 10 gives false. A missing key reads as 0, which never
	 * exceeds a positive versionCode. A lookup failure also gives false.
	 */
	private boolean isNewVersion(){

		try {
			int ver = loginPreferences.getInt("verCode", 0);
			PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);

			GLog.i("ver:"+ver + "   versionCode:"+ packageInfo.versionCode);
			// 保存的版本号大于本地安装版本
			if (ver > packageInfo.versionCode) {
				return true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void gotoActivity(Class<?> cls) {
		Intent intent = new Intent(getActivity(), cls);
		startActivity(intent);
	}
	
	//搜索网关
	private void checkNetWork(){
		progressDialog = ProgressDialog.show(getActivity(), getActivity().getResources()
				.getString(R.string.gateway_search), getActivity().getResources().getString(
				R.string.please_wait), true, false);
		progressDialog.setCanceledOnTouchOutside(true);
		
		RefreshGateOnlineStatus(progressDialog);
	}
	
	/**
	 * Requires the host activity to be MainActivity, or the cast throws; the returned true is
	 * ignored by checkNetWork.
	 */
	private boolean RefreshGateOnlineStatus(ProgressDialog progressDialog){
		GLog.d("RefreshGateOnlineStatus", "gateStatusRefreshSteps == GateStatusRefreshSteps.SEND_ACK_TO_LAN_BOX");
		((MainActivity)getActivity()).RefreshGateOnlineStatus(progressDialog, true);
		
		return true;
	}
	
	/**
	 * Scans every device from RoomManager. Example: type 3 with room 0 is removed, type 3 with
	 * room 5 stays, and type 0 stays whatever its room.
	 */
	private void delErrData(){
		List<Device> devices = RoomManager.getInstance(getActivity()).getAllDevices();
		for(int i=0;i<devices.size();i++){
			Device device = devices.get(i);
			int devicetype = device.getDevicetype();

			GLog.i("设备类型：" + device.getRctype() + " 名字：" + device.getName() + " type:" +devicetype);
			// 类型非0且未分配房间的设备执行删除操作
			if (devicetype != 0) {
				if (device.getRoomId()==0) {
					GLog.i("删除：设备类型：" + device.getRctype() + " 名字：" + device.getName() + " type:" +devicetype + " 房间id:" +device.getRoomId());
					// Removal uses the application context rather than the activity.
					RoomManager.getInstance(isapp).removeDevice(isapp, device, null);
				}
			}
		}
	}
	
	/**
	 * Returning true from onDown lets a GestureDetector keep reporting the later events of the
	 * same gesture.
	 */
	private final class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return super.onSingleTapUp(e);
		}
	}
}
