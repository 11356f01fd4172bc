/*
 * Hosts a three-page picker for adding actions to a scene, with device, music and room pages in a
 * ViewPager and a row of radio buttons that mirror the current page. onCreate reads the scene and
 * its title from the intent extras, shows a localized title, then builds the views. The raw title
 * string and the scene object are handed on to whichever page fragment the adapter creates.
 * Checking a radio button moves the pager, and swiping the pager checks the matching button, so
 * the two listeners keep each other in step. Cancelling returns result code 10 to the caller.
 */
package com.evsabex.ismartandroid2.ui.activity.scene;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.model.Scene;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.ui.fragment.AddDeviceFragment;
import com.evsabex.ismartandroid2.ui.fragment.AddMusicFragment;
import com.evsabex.ismartandroid2.ui.fragment.AddRoomFragment;

public class AddActionActivity extends FragmentActivity implements CompoundButton.OnCheckedChangeListener,ViewPager.OnPageChangeListener {
	private RadioButton deviceRadioBtn, musicRadioBtn, sceneRadioBtn;
	private ViewPager viewPager;
	/**
	 * Scene read from the "sceneInfo" extra, and null when the activity starts without extras;
	 * each page fragment receives it as is.
	 */
	private Scene mScene;
	/**
	 * Raw title from the "title" extra, kept unlocalized because the fragments receive this value
	 * rather than the displayed text.
	 */
	private String sceneStr;
	iSmartApplication isapp;
	private static final String TAG = AddActionActivity.class.getSimpleName();
	private AddDeviceFragment addDeviceFragment;
	private AddMusicFragment musicFragment;
	private AddRoomFragment roomFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_action_layout);
		isapp = (iSmartApplication) getApplication();
		TextView mainTitle = (TextView)findViewById(R.id.mainTitle);
		Bundle  bundle =  getIntent().getExtras();
		if(bundle != null){
			sceneStr = bundle.getString("title");
			 mScene = (Scene)bundle.getSerializable("sceneInfo");
			 String title = sceneStr;
				// Titles containing "ixdelor_" are string resource names, so they are looked up to
				// show localized text. When extras are present, the title must not be null.
				if (title.contains("ixdelor_")) {
					title = SystemUtil.getStringByName(isapp, title);
				}
				mainTitle.setText(title);
		}
		
		initView();
	}

	private void initView() {
		// 初始化按钮面板
		deviceRadioBtn = (RadioButton) this.findViewById(R.id.radio_device);
		deviceRadioBtn.setOnCheckedChangeListener(this);
		musicRadioBtn = (RadioButton) this.findViewById(R.id.radio_music);
		musicRadioBtn.setOnCheckedChangeListener(this);
		sceneRadioBtn = (RadioButton) this.findViewById(R.id.radio_scene);
		sceneRadioBtn.setOnCheckedChangeListener(this);
		
		viewPager = (ViewPager) this.findViewById(R.id.viewpager);
		viewPager.setAdapter(mFragmentPagerAdapter);
		viewPager.setOnPageChangeListener(this);
		ImageButton cancelBtn = (ImageButton) this.findViewById(R.id.backBtn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns result code 10 with no data intent before closing.
				setResult(10);
				AddActionActivity.this.finish();
			}
		});
		// Done last so the listener it fires finds viewPager already set up; this opens the screen
		// on page 0.
		deviceRadioBtn.setChecked(true);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking events are ignored, so only a button becoming checked moves the pager; an
		// unknown id falls back to page 0.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.radio_device:
				viewPager.setCurrentItem(0);
				break;
			case R.id.radio_music:
				viewPager.setCurrentItem(1);
				break;
			case R.id.radio_scene:
				viewPager.setCurrentItem(2);
				break;
			default:
				viewPager.setCurrentItem(0);
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
			// Runs after a swipe or setCurrentItem; checking the button here re-enters
			// onCheckedChanged, which then asks for the page that is already shown.
			switch (position) {
			case 0:
				deviceRadioBtn.setChecked(true);
				break;
			case 1:
				musicRadioBtn.setChecked(true);
				break;
			case 2:
				sceneRadioBtn.setChecked(true);
				break;
			default:
				break;
			}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	/**
	 * Three fixed pages: index 1 is music, 2 is room, and anything else is the device page. Each
	 * call hands the current scene and raw title to the fragment before returning it.
	 */
	private FragmentPagerAdapter mFragmentPagerAdapter = new FragmentPagerAdapter(
			getSupportFragmentManager()) {
		@Override
		public Fragment getItem(int i) {
			GLog.i(TAG, "   arg0:" + i);
			switch (i) {
			case 1:
				if (roomFragment == null) {
					musicFragment = new AddMusicFragment();
				}
				musicFragment.setScene(mScene, sceneStr);
				return musicFragment;
			case 2:
				if (roomFragment == null) {
					roomFragment = new AddRoomFragment();
				}
				roomFragment.setScene(mScene, sceneStr);
				return roomFragment;
			default:
				if (roomFragment == null) {
					addDeviceFragment = new AddDeviceFragment();
				}
				addDeviceFragment.setScene(mScene, sceneStr);
				return addDeviceFragment;
			}
		}

		@Override
		public int getCount() {
			// Must match the page indexes handled in getItem and in both listener switches.
			return 3;
		}
	};
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
