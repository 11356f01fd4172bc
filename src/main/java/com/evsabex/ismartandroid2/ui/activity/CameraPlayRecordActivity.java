/*
 * Hosts a full-screen playback screen: it inflates its layout, sets the window to full screen, and
 * stores itself in the static activity field. On first creation only, it adds the playback
 * fragment into the full-screen container.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;

import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.fragment.CameraPalyRecordFragment;

/**
 * 摄像机的回看
 */
public class CameraPlayRecordActivity extends FragmentActivity {
	/**
	 * Holds the last instance created; it is set in onCreate and not cleared anywhere here.
	 */
	public static CameraPlayRecordActivity activity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_camera_play_record);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		activity = this ;
		
		// After a restore the fragment manager re-adds the fragment itself, so adding here too
		// would stack a second copy.
		if (savedInstanceState == null) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		CameraPalyRecordFragment playRecordFragment = new CameraPalyRecordFragment();
		ft.add(R.id.full_screen_container, playRecordFragment);
		ft.commit();
		}
	}
}
