/*
 * Creates a light group or edits one, letting the user pick member lights on three pager pages:
 * RGBYW ("2.4GDimmer5"), RGB ("RGBLIGHT") and yellow ("YWLIGHT", "YWLIGHTCONTROL", "2.4GDimmer2").
 * processDevice collects the LIGHT devices of every room into three LightDeviceStatus lists and
 * pre-checks the current members of the group passed as "deviceinfo". The pager adapter gives each
 * list to a LightGroupFragment, and the radio buttons and the pager selection follow each other
 * through onCheckedChanged and onPageSelected. The fragments call onSure, which clears the checks
 * on the other two pages. saveLightGroup gathers the checked devices and creates or updates the
 * DeviceGroup, and its callbacks post SUCCESS or FAILED to mHandler, which opens the matching
 * control screen or shows an error.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.DeviceGroup;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.fragment.LightGroupFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 灯光编辑列表
 */
public class LightGroupEditActivity extends FragmentActivity implements View.OnClickListener, 
		CompoundButton.OnCheckedChangeListener, ViewPager.OnPageChangeListener, LightGroupFragment.DialogInterface {

	private RadioButton rgbywRadioBtn, colorRadioBtn, yellowRadioBtn;
	private LightGroupFragment yellFragment, rgbFragment, rgbywFragment;
	private ViewPager viewPager;
	/**
	 * One list per pager page, filled once by processDevice and handed to the fragments in
	 * getItem.
	 */
	private List<LightDeviceStatus> rgbYwDeviceList, rgbDeviceList, yellDeviceList;
	private String lightGroupName; 
	private DeviceGroup deviceModel;
	private Room selectRoom;
	private ProgressDialog progressDialog;
	/**
	 * Set by saveLightGroup from the checked devices and read by mHandler to choose the next
	 * screen. saveLightGroup returns before posting anything when nothing is checked, so groupType
	 * is non-null whenever SUCCESS is handled.
	 */
	private String groupType = null;
	/**
	 * Rctype of the group being edited, or null for a new group; mHandler compares it with
	 * groupType to choose result code 0 (type unchanged) or 1 (type changed).
	 */
	private String oldType;
	private static final int SUCCESS = 1;
	private static final int FAILED = 2;
	/**
	 * True until any radio button is checked; while it is true, onWindowFocusChanged picks the
	 * starting page.
	 */
	private boolean isFirstIn = true;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_light_group_edit);
		((TextView) findViewById(R.id.title)).setText(R.string.edit_light_group);
		Bundle bundle = getIntent().getExtras();
		deviceModel = (DeviceGroup) bundle.getSerializable("deviceinfo");
		viewPager =  (ViewPager) findViewById(R.id.viewpager);
		((ImageButton) findViewById(R.id.backBtn)).setOnClickListener(this); //返回
		Button saveBtn = (Button) findViewById(R.id.editBtn);
		saveBtn.setText(R.string.complete);
		saveBtn.setOnClickListener(this);
		rgbywRadioBtn = (RadioButton) findViewById(R.id.radio_rgbyw);
		rgbywRadioBtn.setOnCheckedChangeListener(this);
		colorRadioBtn = (RadioButton) findViewById(R.id.radio_color);
		colorRadioBtn.setOnCheckedChangeListener(this);
		yellowRadioBtn = (RadioButton) findViewById(R.id.radio_yellow);
		yellowRadioBtn.setOnCheckedChangeListener(this);
		// The room is used only when a new group is created, as the room the group is added to.
		selectRoom = RoomManager.getInstance(this).getRoomById(bundle.getInt("selectRooms")); 
		rgbYwDeviceList = new ArrayList<LightDeviceStatus>();
		rgbDeviceList = new ArrayList<LightDeviceStatus>();
		yellDeviceList = new ArrayList<LightDeviceStatus>();
		if (deviceModel != null) {
			oldType = deviceModel.getRctype();
		} else {
			lightGroupName = bundle.getString("deviceName");
			// The listener is already attached, so this check fires onCheckedChanged and clears
			// isFirstIn, and onWindowFocusChanged then leaves the page choice alone for a new
			// group.
			rgbywRadioBtn.setChecked(true);
			GLog.i("LightGroupEditActivity", "NEW RGB light Group");
		}
		processDevice();
		viewPager.setAdapter(mFragmentPagerAdapter);
		viewPager.setOnPageChangeListener(this);
	}
	
	/**
	 * Membership is matched by device id. A light whose rctype fits none of the three kinds is
	 * left out of every list. Example: an RGBLIGHT device that is already a group member goes into
	 * rgbDeviceList with isChecked true.
	 */
	private void processDevice() {
		List<Device> myHomeDevice = new ArrayList<Device>(); 
		List<com.ixdelor.ismartandroid2.model.Room> mRooms = RoomManager.getInstance(this)
				.getRooms();
		for (Room room : mRooms) {
			List<Device> roomDevices = room.getDeviceByType(this,
					"LIGHT");
			myHomeDevice.addAll(roomDevices);
		}
		List<Device> groupDevices = new ArrayList<Device>();
		if(deviceModel != null){
			List<Device>  devices = deviceModel.getMembers(this);
			// A null member list is treated as a group with no members.
			if(devices!=null)groupDevices.addAll(devices);
		}
		for (Device dmodel : myHomeDevice) {
			LightDeviceStatus deviceStatus = new LightDeviceStatus();
			deviceStatus.deviceModel = dmodel;
			deviceStatus.isChecked = false;
			for(Device d : groupDevices){
				if(dmodel.getId() == d.getId()){
					deviceStatus.isChecked = true;
					break;
				}
			}
			if (dmodel.getRctype().equals("RGBLIGHT")) {
				rgbDeviceList.add(deviceStatus);
			} else if (dmodel.getRctype().equals("YWLIGHT") || 
					dmodel.getRctype().equals("YWLIGHTCONTROL") || 
					dmodel.getRctype().equals("2.4GDimmer2")) {
				yellDeviceList.add(deviceStatus);
			} else if (dmodel.getRctype().equals("2.4GDimmer5")) {
				rgbYwDeviceList.add(deviceStatus);
			}
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		GLog.i("stefan", hasFocus + "onWindowFocusChanged");
		if (isFirstIn) {
			if (getCheckedCount(rgbDeviceList) > 0) {
				colorRadioBtn.setChecked(true);
			} else {
				if (getCheckedCount(yellDeviceList) > 0) {
					yellowRadioBtn.setChecked(true);
				} else {
					rgbywRadioBtn.setChecked(true);
				}
			}
		}
	}
	
	public int getCheckedCount(List<LightDeviceStatus> list) {
		int count = 0;
		for (LightDeviceStatus status : list) {
			if (status.isChecked) {
				count++;
			}
		}
		return count;
	}
	
	/*
	 * 编辑
	 */
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.backBtn://返回
			finish();
			break;
		case R.id.editBtn://保存
			saveLightGroup();
			break;
	   }
	}
	
	/**
	 * 保存灯组信息
	 */
	private void saveLightGroup() {
		groupType = null;
		final List<Device> list = new ArrayList<Device>();
		if (rgbFragment != null) {
			for (LightDeviceStatus status : rgbFragment.getDeviceModelList()) {
				if (status.isChecked) {
					groupType = "RGBLIGHT_GROUP";
					list.add(status.deviceModel);
				}
			}
		}
		if (yellFragment != null) {
			for (LightDeviceStatus status : yellFragment.getDeviceModelList()) {
				if (status.isChecked) {
					groupType = "YWLIGHT_GROUP";
					list.add(status.deviceModel);
				}
			}
		}
		if (groupType == null && rgbywFragment != null) {
			// getItem sets the fragment fields lazily, so a page that was never instantiated is
			// skipped.
			for (LightDeviceStatus status : rgbywFragment.getDeviceModelList()) {
				if (status.isChecked) {
					groupType = "RT_DIMMER5_GROUP";
					list.add(status.deviceModel);
				}
			}
		}
		if (list.size() == 0) {
			Toast
					.makeText(this, R.string.light_group_can_not_be_null,
							Toast.LENGTH_SHORT).show();
			return;
		}
		// The dialog is created once, reused on later save attempts and dismissed by mHandler.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setTitle(R.string.save_data_now);
		}
		progressDialog.show();
		String groupAddress = getIRAddress(groupType);
		// A new group is first added to the room, and its member list is saved only after that
		// succeeds. On failure deviceModel goes back to null, so a retry takes this create path
		// again.
		if(deviceModel == null){
			deviceModel = new DeviceGroup(lightGroupName, 0xF720, 0, groupAddress);
			deviceModel.setRctype(groupType);
			selectRoom.addDevice(LightGroupEditActivity.this, deviceModel, new DataModifyHandler<Device>() {
				@Override
				public void onResult(Device t, Exception e) {
					if(e == null){
						deviceModel.save(LightGroupEditActivity.this, list, new DataModifyHandler<DeviceGroup>() {
							@Override
							public void onResult(DeviceGroup t, Exception e) {
								if(e == null){
									mHandler.sendEmptyMessage(SUCCESS);
								}else{
									mHandler.sendEmptyMessage(FAILED);
								}
							}
						});
					}else{
						deviceModel = null;
						mHandler.sendEmptyMessage(FAILED);
					}
				}
			});
		}else{
			// For an existing group the type update has no callback, so only the result of the
			// member save decides whether SUCCESS or FAILED is posted.
			deviceModel.setRctype(groupType);
			deviceModel.update(this, null);
			deviceModel.save(this, list, new DataModifyHandler<DeviceGroup>() {
				@Override
				public void onResult(DeviceGroup t, Exception e) {
					if(e == null){
						mHandler.sendEmptyMessage(SUCCESS);
					}else{
						mHandler.sendEmptyMessage(FAILED);
					}
				}
			});
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		GLog.i("stefan", "" + buttonView.getId());
		if (isChecked) {
			isFirstIn = false;
			switch (buttonView.getId()) {
			case R.id.radio_rgbyw:
				viewPager.setCurrentItem(0);
				break;
			case R.id.radio_color:
				viewPager.setCurrentItem(1);
				break;
			case R.id.radio_yellow:
				viewPager.setCurrentItem(2);
				break;
			}
		}
	}

	/**
	 * Always three pages. getItem stores each fragment it creates in the matching field, and
	 * saveLightGroup, onPageSelected and onSure reach the pages only through those fields. With a
	 * count of 3, the default branch is never reached.
	 */
	private FragmentPagerAdapter mFragmentPagerAdapter  = new FragmentPagerAdapter(getSupportFragmentManager()) {

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public Fragment getItem(int position) {
			GLog.i("stefan", "" + position);
			switch (position) {
			case 0:
				rgbywFragment = new LightGroupFragment();
				rgbywFragment.setArgs(rgbYwDeviceList, position);
				rgbywFragment.registerInterface(LightGroupEditActivity.this);
				return rgbywFragment;
			case 1:
				rgbFragment = new LightGroupFragment();
				rgbFragment.setArgs(rgbDeviceList, position);
				rgbFragment.registerInterface(LightGroupEditActivity.this);
				return rgbFragment;
			case 2:
				yellFragment = new LightGroupFragment();
				yellFragment.setArgs(yellDeviceList, position);
				yellFragment.registerInterface(LightGroupEditActivity.this);
				return yellFragment;
			default:
				rgbywFragment = new LightGroupFragment();
				rgbywFragment.setArgs(rgbYwDeviceList, 0);
				rgbywFragment.registerInterface(LightGroupEditActivity.this);
				return rgbywFragment;
			}
		}
	};

	@Override
	public View onCreateView(View pareant, String name, Context context,
			AttributeSet attrs) {
		// Returning null leaves view creation during inflation to the inflater's default path.
		return null;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		//arg0 ==1的时辰默示正在滑动，arg0==2的时辰默示滑动完毕了，arg0==0的时辰默示什么都没做。
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	//arg0 :当前页面，及你点击滑动的页面 
	//arg1:当前页面偏移的百分比 
	//arg2:当前页面偏移的像素位置
		GLog.v("LightGroupEditActivity", "arg1:" + arg1 + " arg0:" + arg0 + " arg2:" + arg2 );
	}

	/**
	 * Like getCheckedCount(list) > 0, but stops at the first checked entry.
	 */
	private boolean isHaveChoosed(List<LightDeviceStatus> list) {
		for (LightDeviceStatus status : list) {
			if (status.isChecked) {
				return true;
			}
		}
		return false;
	}
	@Override
	public void onPageSelected(int position) {
	//你选择的那页 
		GLog.i("stefan", position + "onPageSelected");
		switch (position) {
		case 0:
			if (rgbFragment != null && isHaveChoosed(rgbFragment.getDeviceModelList())) {
				rgbywFragment.setClickable(false);
			}
			if (yellFragment != null && isHaveChoosed(yellFragment.getDeviceModelList())) {
				rgbywFragment.setClickable(false);
			}
			rgbywRadioBtn.setChecked(true);
			break;
		case 1:
			if (rgbywFragment != null && isHaveChoosed(rgbywFragment.getDeviceModelList())) {
				rgbFragment.setClickable(false);
			}
			if (yellFragment != null && isHaveChoosed(yellFragment.getDeviceModelList())) {
				rgbFragment.setClickable(false);
			}
			colorRadioBtn.setChecked(true);
			break;
		case 2:
			if (rgbFragment != null && isHaveChoosed(rgbFragment.getDeviceModelList())) {
				yellFragment.setClickable(false);
			}
			if (rgbywFragment != null && isHaveChoosed(rgbywFragment.getDeviceModelList())) {
				yellFragment.setClickable(false);
			}
			yellowRadioBtn.setChecked(true);
			break;
		}
	}

	/**
	 * @param type 0：为RGBYW 1：为RGB 2：为Yellow
	 */
	@Override
	public void onSure(int type) {
		
		// The page named by type becomes clickable again and the other two pages lose their
		// checks, so only one page keeps a selection. All three fragment fields must already be
		// set.
		switch (type) {
		case 0:
			rgbywFragment.setClickable(true);
			rgbFragment.clearAllChoosedDevice();
			yellFragment.clearAllChoosedDevice();
			break;
		case 1:
			rgbFragment.setClickable(true);
			yellFragment.clearAllChoosedDevice();
			rgbywFragment.clearAllChoosedDevice();
			break;
		case 2:
			yellFragment.setClickable(true);
			rgbFragment.clearAllChoosedDevice();
			rgbywFragment.clearAllChoosedDevice();
			break;
		}
	}
	
	@Override
	public void onCancled(int type) {
	}
	
	/**
	 * A light paired with whether it is selected for the group; built by processDevice and read
	 * back through the fragments' lists.
	 */
	public static class LightDeviceStatus {
		public boolean isChecked;
		public Device deviceModel;
	}

	/**
	 * 获取设备的电器地址
	 */
	private String getIRAddress(String type){
		List<Device> list = RoomManager.getInstance(this).getDeviceByType(type);
		String addr ;
		if(list.size() == 0){
			addr = "IR-"  + type + "-" + 0;
		}else{
			Device model = list.get(list.size() - 1);
			String rlbyte = model.getAddr().split("-")[model.getAddr().split("-").length - 1];
			addr = "IR-"  + type + "-" + (Integer.parseInt(String.valueOf(rlbyte)) + 1);
		}
		return addr;
	}
	
	/**
	 * Created while the activity is built, so it runs on the main thread and the save callbacks
	 * can touch the UI through it. FAILED only dismisses the dialog and shows a toast, leaving the
	 * screen open for another try.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case SUCCESS:
				if(progressDialog != null && progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("deviceinfo", deviceModel);
				intent.putExtras(bundle);
				// RGB groups open RGBLightActivity, RGBYW groups open RGBYWLightControlActivity,
				// and any other type opens YWLightActivity. The saved group is passed as
				// "deviceinfo".
				if(groupType.equals("RGBLIGHT_GROUP")){
					intent.setClass(LightGroupEditActivity.this, RGBLightActivity.class);
				}else if(groupType.equals("RT_DIMMER5_GROUP")){
					intent.setClass(LightGroupEditActivity.this, RGBYWLightControlActivity.class);
				}else{
					intent.setClass(LightGroupEditActivity.this, YWLightActivity.class);
				}
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				if(groupType.equals(oldType)){
					setResult(0);
				}else{
					setResult(1);
				}
				finish();
				break;
			case FAILED:
				if(progressDialog != null && progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				Toast.makeText(LightGroupEditActivity.this, R.string.save_failed, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
}
