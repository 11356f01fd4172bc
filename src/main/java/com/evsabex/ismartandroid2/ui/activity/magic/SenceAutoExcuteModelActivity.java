/*
 * Edits one location-triggered scene setting, passed in as the "locationSceneConfig" extra. It
 * lists all scenes with the configured scene marked, and tapping a scene selects and saves it at
 * once. The switch turns the setting on or off. Turning it on needs GPS or network location;
 * without either, a DelDialog prompt opens and its answer is handled in onActivityResult. Each
 * save writes mConfig through MagicManager and restarts SenceAutoExcuteByLocationService with a
 * reload flag. Leaving through back() returns the same mConfig object under "data".
 */
package com.evsabex.ismartandroid2.ui.activity.magic;

import android.app.Activity;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.manager.MagicManager;
import com.ixdelor.ismartandroid2.manager.SceneManager;
import com.ixdelor.ismartandroid2.model.LocationSceneConfig;
import com.ixdelor.ismartandroid2.model.Scene;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.service.SenceAutoExcuteByLocationService;
import com.evsabex.ismartandroid2.ui.widge.CustomDialog;
import com.evsabex.ismartandroid2.ui.widge.CustomeImageView;
import com.evsabex.ismartandroid2.ui.widge.DelDialog;
import com.evsabex.ismartandroid2.ui.widge.Switch;

import java.util.ArrayList;
import java.util.List;

public class SenceAutoExcuteModelActivity extends Activity implements OnItemClickListener {
	/**
	 * Request codes for dialogs opened with startActivityForResult. onActivityResult uses them to
	 * tell which dialog answered.
	 */
	private final static int SAVE = 3;
	private final static int GPS = 1;
	private final static int WIFI = 2;
	private final static int SAVE_HOME_LOCATION = 4;
	private final static int SAVA_FAILED = 5;
	private List<SceneModelUnion> sceneUnion;
	private ListView list;
	private MyAdapter adapter;
	private Switch switchBtn;
	private int selectedScenceId;
	private LocationManager locationManager;
	/**
	 * A string resource id, shown as both the title and the switch label. It defaults to
	 * back_home_model when the extra is absent.
	 */
	private int mode;
	/**
	 * Mutated in place by savaDatabase and returned by back(). It must be present in the intent,
	 * because onCreate reads it without a null check.
	 */
	private LocationSceneConfig mConfig;
	private MagicManager mMagicManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sence_auto_excute_model);
		mMagicManager = MagicManager.getInstance(this);
		mode = getIntent().getIntExtra("mode", R.string.back_home_model);
		mConfig = (LocationSceneConfig) getIntent().getSerializableExtra(
				"locationSceneConfig");
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		TextView v = (TextView) findViewById(R.id.title);
		// If no scene has this id, no row is marked and the id is kept as it is.
		selectedScenceId = mConfig.getSceneId();
		v.setText(mode);
		v = (TextView) findViewById(R.id.switch_text);
		v.setText(mode);
		list = (ListView) findViewById(R.id.sence_perent_view);
		List<Scene> scenes = SceneManager.getInstance(SenceAutoExcuteModelActivity.this).getScenes();
		sceneUnion = new ArrayList<SenceAutoExcuteModelActivity.SceneModelUnion>();
		for (Scene scene : scenes) {
			SceneModelUnion sceneModel = new SceneModelUnion();
			sceneModel.model = scene;
			if (scene.getId() == selectedScenceId) {
				sceneModel.selected = true;
			} else {
				sceneModel.selected = false;
			}
			sceneUnion.add(sceneModel);
		}
		adapter = new MyAdapter();
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);

		switchBtn = (Switch) findViewById(R.id.vibratorBtn);
		// Status 1 means on. Any other value shows the switch off.
		switchBtn.setChecked(mConfig.getStatus() == 1 ? true : false);
		switchBtn
				.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(Switch buttonView,
							boolean isChecked) {
						// With no scenes, any toggle opens a notice with request code SAVA_FAILED,
						// and onActivityResult then forces the switch off.
						if (sceneUnion != null && sceneUnion.size() >= 1) {
							if (isChecked) {
								GLog.v("LZP", "isChecked:" + isChecked);
								// Enabling needs at least one of the GPS or network providers.
								// Otherwise the switch is reverted and the user is prompted to
								// turn on GPS.
								if (!locationManager
										.isProviderEnabled(LocationManager.GPS_PROVIDER)
										&& !locationManager
												.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
									switchBtn.setChecked(false);
									Bundle b = new Bundle();
									b.putString(
											"replaceTip",
											SenceAutoExcuteModelActivity.this
													.getResources()
													.getString(
															R.string.gps_not_avliable));
									b.putString(
											"cancleText",
											getResources().getString(
													R.string.cancle));
									b.putString(
											"sureText",
											getResources().getString(
													R.string.ok));
									Intent intent = new Intent(
											getApplicationContext(),
											DelDialog.class);
									intent.putExtras(b);
									startActivityForResult(intent, GPS);
								} else {
									sendAlertManager();
								}
							} else {
								// Turning the switch off saves at once, so status 0 is persisted.
								savaDatabase();
								GLog.v("LZP", "isChecked:" + isChecked);
							}
						} else {
							Bundle b = new Bundle();
							b.putString(
									"replaceTip",
									SenceAutoExcuteModelActivity.this
											.getResources().getString(
													R.string.have_no_sence));
							b.putString("cancleText", getResources().getString(
									R.string.ok));
							Intent intent = new Intent(getApplicationContext(),
									CustomDialog.class);
							intent.putExtras(b);
							startActivityForResult(intent, SAVA_FAILED);
						}
					}
				});
		((ImageButton) findViewById(R.id.backBtn)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});

	}

	/**
	 * Returns mConfig, which savaDatabase has already updated, so the caller sees the latest scene
	 * id and status.
	 */
	private void back() {
		Intent intent = new Intent();
		intent.putExtra("data", mConfig);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void savaDatabase() {
		// Both fields are written before the update call. Status follows the switch's current
		// state.
		mConfig.setSceneId(selectedScenceId);
		mConfig.setStatus(switchBtn.isChecked() ? 1 : 0);
		mMagicManager.updateLocationSceneConfig(mConfig, null);
		Intent intent = new Intent(this, SenceAutoExcuteByLocationService.class);
		// Tells the service to reload its stored configuration.
		intent.putExtra("NEED_RELOAD_DATA", true);
		startService(intent);
	}

	private void sendAlertManager() {
		savaDatabase();
		iSmartApplication.getApp().setTimer(3);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {// 弹出框的点击结果
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than CustomDialog.RESULTCODE turns the switch off, for example
		// cancelling the GPS prompt. After the GPS prompt is confirmed, the code tries to turn GPS
		// on but leaves the switch off.
		if (resultCode == CustomDialog.RESULTCODE) {
			if (requestCode == GPS) {
				SystemUtil.turnOnGPS(this);
			} else if (requestCode == WIFI) {
				SystemUtil.turnOnWIFI(this);
			} else if (requestCode == SAVE) {
			} else if (requestCode == SAVE_HOME_LOCATION) {
				// Asks the service to save the location first, then saves the config.
				Intent service = new Intent(this,
						SenceAutoExcuteByLocationService.class);
				service.putExtra("SAVE_GMAC_LOCATION", true);
				startService(service);
				sendAlertManager();
			} else if (requestCode == SAVA_FAILED) {
				switchBtn.setChecked(false);
			}
		} else {
			switchBtn.setChecked(false);
		}
	}

	/**
	 * Treats the scene name as a resource name and resolves it to display text through SystemUtil.
	 */
	private String replaceString(String name) {
		return SystemUtil.getStringByName(this, name);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Single selection: all flags are cleared, then only the tapped row is set. The save runs
		// at once, so the choice persists even if the user never presses back.
		for (int i = 0; i < sceneUnion.size(); i++) {
			sceneUnion.get(i).selected = false;
		}
		sceneUnion.get(position).selected = true;
		selectedScenceId = sceneUnion.get(position).model.getId();
		adapter.notifyDataSetChanged();
		savaDatabase();
	}

	private class MyAdapter extends BaseAdapter {
		private class ViewHolder {
			CustomeImageView image;
			CustomeImageView imageFlag;
			TextView text;
			RelativeLayout perent;
		}

		@Override
		public int getCount() {
			return sceneUnion.size();
		}

		@Override
		public Object getItem(int position) {
			// No item object or id is provided; the click handler works from position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View root = convertView;
			ViewHolder view;
			if (convertView == null) {
				view = new ViewHolder();
				root = LayoutInflater.from(SenceAutoExcuteModelActivity.this)
						.inflate(R.layout.zq_sence_auto_item, null);
				view.image = (CustomeImageView) root.findViewById(R.id.image);
				view.text = (TextView) root.findViewById(R.id.text);
				view.imageFlag = (CustomeImageView) root
						.findViewById(R.id.image_flag);
				view.perent = (RelativeLayout) root.findViewById(R.id.parent);
				root.setTag(view);
			} else {
				view = (ViewHolder) convertView.getTag();
			}
			view.image.setImageResource(SystemUtil
					.getDrawableId(sceneUnion.get(position).model.getIcon()));
			view.text.setText(replaceString(sceneUnion.get(position).model
					.getName()));
			view.imageFlag
					.setVisibility(sceneUnion.get(position).selected ? View.VISIBLE
							: View.INVISIBLE);
			// The first row gets the top background, the last row the bottom one, and the rest the
			// middle one. With three scenes: 0 is top, 1 is mid, 2 is bottom. With one scene, the
			// first branch wins and it gets the top background.
			if (position == 0) {
				view.perent.setBackgroundResource(R.drawable.zq_setting_top);
			} else if (position == sceneUnion.size() - 1) {
				view.perent.setBackgroundResource(R.drawable.zq_setting_bottom);
			} else {
				view.perent.setBackgroundResource(R.drawable.zq_setting_mid);
			}
			return root;
		}
	}

	/**
	 * Pairs a scene with its selection flag for the adapter.
	 */
	private class SceneModelUnion {
		public Scene model;
		public boolean selected = false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		int action = event.getAction();
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Handling back on key-up goes through back(), so the result is set before finishing.
			// Other keys fall through to the superclass handler.
			if (action == KeyEvent.ACTION_UP) {
				back();
				return true;
			}
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
