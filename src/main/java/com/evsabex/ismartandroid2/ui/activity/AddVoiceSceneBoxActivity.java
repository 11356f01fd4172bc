/*
 * Configures a voice scene box described by a scanned JSON barcode and creates one scene for each
 * command name the box reports. loadData builds the device controller against the current room's
 * gateway and sends the first query. Each VoiceSceneBoxResponse in onSuccess sets status to the
 * failure code for the step it starts, then calls runOnUI. On the UI thread, runOnUI issues the
 * next request (supported orders, then the config user taken from the saved login name) and at the
 * end calls addAllScene. status therefore records where the chain stopped, and onFail or return
 * type 0 shows the matching failure text. The join button either opens MainActivity on its scene
 * tab after success or restarts the chain with queryOrdersNumber.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ixdelor.ismartandroid2.device.DeviceFactory;
import com.ixdelor.ismartandroid2.device.DeviceListener;
import com.ixdelor.ismartandroid2.device.VoiceSceneBox;
import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.manager.SceneManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.GatewayInfo;
import com.ixdelor.ismartandroid2.model.Scene;
import com.ixdelor.ismartandroid2.networkingProtocol.DeviceType;
import com.ixdelor.ismartandroid2.response.VoiceSceneBoxResponse;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.MainActivity;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AddVoiceSceneBoxActivity extends BaseActivity implements
		DeviceListener<VoiceSceneBoxResponse> {
	private final String TAG = AddVoiceSceneBoxActivity.class.getSimpleName();
	public String devicetype;
	public String moteaddr;
	public String org;
	public int version;
	private TextView titleTv = null;
	private TextView remindTv = null;
	private ImageView remind_icon = null;
	private ProgressBar progressBar = null;
	private Button joinBt = null;
	private VoiceSceneBox voiceSceneBox = null;
	/**
	 * Command names from the return-type-48 response; addAllScene turns each one into a scene.
	 */
	private List<String> sceneOrders = null;
	private String configUser = null;
	
	private iSmartApplication isapp;
	/**
	 * CREAT_SCENE_* are codes for runOnUI, and the 2000-range values are status states;
	 * CREAT_SCENE_FAIL has no case of its own, so it falls to the default branch, which shows a
	 * message chosen by status.
	 */
	private static final int CREAT_SCENE_SUCCESS = 1001;
	private static final int CREAT_SCENE_FAIL = 1002;
	private static final int DEVICE_CONFIG_SUCCESS = 2000;
	private static final int DEVICE_GET_STATUS_FAIL = 2001;
	private static final int DEVICE_GET_ORDERS_FAIL = 2002;
	private static final int DEVICE_SET_CONFIG_FAIL = 2003;
	private static final int DEVICE_CREAT_SCENE_FAIL = 2004;
	/**
	 * Starts at the status-step failure, so a failure before any response reports that first step.
	 */
	private int status = DEVICE_GET_STATUS_FAIL;
		
		private View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.backBtn:
					finish();
					break;
				case R.id.join_bt:
					// The Bundle is posted on EventBus before MainActivity starts, so subscribers
					// can switch to the scene tab.
					if (status == DEVICE_CONFIG_SUCCESS) {  // 配置完成,进入场景界面
						Bundle bundle = new Bundle();
						// 设置选到场景菜单
						bundle.putInt("TabId", R.id.radio_scene);
						//MainActivity 跳转到场景界面
						EventBus.getDefault().post(bundle);  
						Intent intent = new Intent(AddVoiceSceneBoxActivity.this, MainActivity.class);
						startActivity(intent);
						finish();
					} else { // 配置失败,重新配置
						// A retry restarts at the first query but does not reset status; the next
						// response or failure sets it again.
						voiceSceneBox.queryOrdersNumber();
						remindTv.setGravity(Gravity.CENTER);
						remindTv.setText(R.string.voice_scene_box_get_status);
						progressBar.setVisibility(View.VISIBLE);
						remind_icon.setVisibility(View.GONE);
						joinBt.setVisibility(View.GONE);
					}
					break;
				}
			}
		};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_voicescenebox_layout);
		isapp = (iSmartApplication)getApplication();
		// The barcode must be present and parse to a JSON object; "org", "tp" and "ad" supply the
		// organisation, type and device address.
		String barcode = getIntent().getExtras().getString("barcode");
		GLog.v(TAG, "barcode" + barcode);
		Map<String, String> map = (Map<String, String>) JSON.parse(barcode);
		org = (String) map.get("org");
		devicetype = (String) map.get("tp");
		GLog.d(TAG, "device Type:" + devicetype);
		moteaddr = (String) map.get("ad");
		initView();
		loadData();
	}

	private void initView() {
		Button btnEdit = (Button) findViewById(R.id.editBtn);
		btnEdit.setVisibility(View.INVISIBLE);
		ImageButton btnBack = (ImageButton) findViewById(R.id.backBtn);
		btnBack.setOnClickListener(onClickListener);
		titleTv = (TextView) findViewById(R.id.title);
		titleTv.setText(R.string.voice_scene_box_config);
		remind_icon = (ImageView) findViewById(R.id.remind_icon);
		progressBar = (ProgressBar) findViewById(R.id.remind_progressbar);
		remindTv = (TextView) findViewById(R.id.remind_text);
		joinBt = (Button) findViewById(R.id.join_bt);
		progressBar.setVisibility(View.VISIBLE);
		remind_icon.setVisibility(View.GONE);
		joinBt.setVisibility(View.GONE);
		joinBt.setOnClickListener(onClickListener);
	}
	
	private void loadData() {
		// Commands are sent through the gateway address of the current room's box; a room with no
		// gateway makes getGateway return null and the screen is closed.
		int boxId = isapp.getCurrentRoom().getBoxId();
		GLog.i(TAG, "---boxId=" + boxId);
		GatewayInfo gateway = RoomManager.getInstance(this).getGateway(boxId);
		if (gateway == null) {
			finish();
			return;
		}
		GLog.i(TAG, "---getName=" + gateway.getDeviceInfo().getName());
		String gws = gateway.getDeviceInfo().getAddr();
		GLog.i(TAG, "---gws=" + gws);
		// This Device exists only in memory to build the controller; this method does not add it
		// to any room.
		Device device = new Device();
		device.setName("voice_box");
		device.setDevicetype(DeviceType.getDeviceType(devicetype));
		device.setRctype(devicetype);
		device.setVer(DeviceType.getDeviceVersion(devicetype, 0));
		device.setAddr(moteaddr);
		device.setSystemid("0");
		device.setVisible(1);
		// The cast requires that the barcode's "tp" value is one DeviceFactory builds as a
		// VoiceSceneBox.
		voiceSceneBox = (VoiceSceneBox)DeviceFactory.buildDevice(device, gws);
		// Registers this activity, so every reply arrives in onSuccess or onFail.
		voiceSceneBox.setListener(this);
		voiceSceneBox.queryOrdersNumber();
		remindTv.setGravity(Gravity.CENTER);
		remindTv.setText(R.string.voice_scene_box_get_status);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// voiceSceneBox is still null when loadData closed the screen for lack of a gateway.
		if(voiceSceneBox != null){
			voiceSceneBox.stopStatus();
		}
	}
	
	@Override
	public void onSuccess(VoiceSceneBoxResponse response) {
		GLog.i(TAG, "--onSuccess--=" + response.getReturnType());
		// A return type not listed here changes nothing, and the screen keeps waiting.
		switch (response.getReturnType()) {
		case 0:  // 配置用户失败
			status = DEVICE_SET_CONFIG_FAIL;
			// Code 0 reaches the default branch of runOnUI, which shows the config-user failure
			// set just above.
			runOnUI(0);
			break;
		case -2:  // 获取支持的命令列表
			status = DEVICE_GET_ORDERS_FAIL;
			runOnUI(-2);
			break;
		case 48:  //查询变声蜂器命令标号
			// 变声蜂器配置用户
			status = DEVICE_SET_CONFIG_FAIL;
			// The orders must be stored before case 49 fires, because addAllScene reads them.
			sceneOrders = response.getSupportOrders();
			runOnUI(48);
			break;
		case 49:
			// 配置用户返回 - 创建场景
			status = DEVICE_CREAT_SCENE_FAIL;
			configUser = response.getConfigUser();
			runOnUI(49);
			break;
		}
	}

	@Override
	public void onFail(VoiceSceneBoxResponse response) {
		GLog.i(TAG, "--onFail--");
		// No status change here, so the failure text matches the step that was in progress.
		runOnUI(0);
	}

	private void runOnUI(final int type) {
		// Every view change and the next device request run on the UI thread, whatever thread
		// delivered the response.
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				switch (type) {
				case -2:  // 获取支持的命令列表
					remindTv.setGravity(Gravity.CENTER);
					remindTv.setText(R.string.voice_scene_box_get_ordes);
					voiceSceneBox.querySupportOrders();
					break;
				case 48:  //查询变声蜂器命令标号
					remindTv.setGravity(Gravity.CENTER);
					remindTv.setText(R.string.voice_scene_box_config_user);
					// The saved login name is read from the "CONFIG" preferences, with an empty
					// string when none is stored.
					String configUser = getSharedPreferences("CONFIG",
							MODE_PRIVATE).getString("login_name", "");
					voiceSceneBox.setConfigUser(configUser);
					break;
				case 49: // 变声蜂器查询登录用户返回 - 创建场景
					remindTv.setGravity(Gravity.CENTER);
					remindTv.setText(R.string.voice_scene_box_config_user_success);
					addAllScene();
					break;
				case CREAT_SCENE_SUCCESS:  // 创建场景成功 
					ArrayList<Integer> selected = new ArrayList<Integer>();
					// An empty ArrayList<Integer> is posted on EventBus when creation succeeds.
					EventBus.getDefault().post(selected);
					remindTv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					remindTv.setText(R.string.voice_scene_box_config_success);
					status = DEVICE_CONFIG_SUCCESS;
					progressBar.setVisibility(View.GONE);
					remind_icon.setVisibility(View.VISIBLE);
					remind_icon.setImageResource(R.drawable.ic_voice_box_config_success);
					joinBt.setVisibility(View.VISIBLE);
					joinBt.setText(R.string.you_may_doing_like_this);
					break;
				// Reached for code 0, onFail and CREAT_SCENE_FAIL; for example, a failure after
				// the 48 reply leaves status at DEVICE_SET_CONFIG_FAIL and shows the config-user
				// failure text.
				default:
					if (status == DEVICE_GET_STATUS_FAIL) {
						remindTv.setGravity(Gravity.CENTER);
						remindTv.setText(R.string.voice_scene_box_get_status_fail);
					} else if (status == DEVICE_GET_ORDERS_FAIL) {
						remindTv.setGravity(Gravity.CENTER);
						remindTv.setText(R.string.voice_scene_box_get_orders_fail);
					} else if (status == DEVICE_SET_CONFIG_FAIL) {
						remindTv.setGravity(Gravity.CENTER);
						remindTv.setText(R.string.voice_scene_box_config_user_fail);
					} else if (status == DEVICE_CREAT_SCENE_FAIL) {
						remindTv.setGravity(Gravity.CENTER);
						remindTv.setText(R.string.voice_scene_box_create_scene_fail);
					}
					progressBar.setVisibility(View.GONE);
					remind_icon.setVisibility(View.VISIBLE);
					remind_icon.setImageResource(R.drawable.ic_voice_box_config_fail);
					joinBt.setVisibility(View.VISIBLE);
					joinBt.setText(R.string.voice_scene_box_reconfig);
					break;
				}
			}
		});
	}
	
	private void addAllScene() {
		// When no orders were received, nothing is created and the screen is left as it was.
		if (sceneOrders != null && sceneOrders.size() > 0) {
			List<Scene> sceneList = new ArrayList<Scene>();
			List<Scene> scenes = SceneManager.getInstance(this).getScenes();
			// New orders continue after the last listed scene. For example, if the last order is 5
			// and sceneOrders is [A, B, C] with B already present, A gets 6 and C gets 8, because
			// the loop index also counts existing scenes.
			int index = 1;
			if (scenes.size() > 0) {
				index += scenes.get(scenes.size() - 1).getOrders();
			}
			for (int i = 0; i < sceneOrders.size(); i++) {
				String sceneName = sceneOrders.get(i);
				GLog.i(TAG, "---sceneName=" + sceneName);
				Scene scene = SceneManager.getInstance(this).getSceneByName(sceneName);
				// 如果场景不存在就创建
				if (scene == null) {
					scene = new Scene();
					scene.setName(sceneName.toString().trim());
					scene.setIcon("zq_scene_icon_voice");
					scene.setOrders(index + i);
					sceneList.add(scene);
				} else {  // 场景存在就更新图标类型
					scene.setIcon("zq_scene_icon_voice");
					// Each existing scene only gets the voice icon; each update reports on its
					// own, so a failure switches status to the scene-creation failure and shows
					// it, even while addScene runs.
					SceneManager.getInstance(this).updateScene(scene,
							new DataModifyHandler<Scene>() {
								@Override
								public void onResult(Scene result, Exception e) {
									if (e != null) {
										status = DEVICE_CREAT_SCENE_FAIL;
										runOnUI(CREAT_SCENE_FAIL);
										return;
									}
									EventBus.getDefault().post(result);
								}
							});
				}
			}
			// 有新场景需要创建
			if (sceneList.size() > 0) {
				// All new scenes are sent in one batch, and only its success leads to
				// CREAT_SCENE_SUCCESS.
				SceneManager.getInstance(this).addScene(sceneList,
						new DataModifyHandler<List<Scene>>() {

							@Override
							public void onResult(List<Scene> result, Exception e) {
								if (e != null) {
									// status was already set to DEVICE_CREAT_SCENE_FAIL by case
									// 49, so the default branch shows the scene-creation failure.
									runOnUI(CREAT_SCENE_FAIL);
									// The failure view is queued on the UI thread and the
									// user may retry.
									return;
								}
								runOnUI(CREAT_SCENE_SUCCESS);
							}
						});
			} else {  // 不需要创建场景
				// When every scene already exists, success is shown here without posting the list
				// event; this already runs on the UI thread through runOnUI case 49.
				remindTv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				remindTv.setText(R.string.voice_scene_box_config_success);
				status = DEVICE_CONFIG_SUCCESS;
				progressBar.setVisibility(View.GONE);
				remind_icon.setVisibility(View.VISIBLE);
				remind_icon.setImageResource(R.drawable.ic_voice_box_config_success);
				joinBt.setVisibility(View.VISIBLE);
				joinBt.setText(R.string.you_may_doing_like_this);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
