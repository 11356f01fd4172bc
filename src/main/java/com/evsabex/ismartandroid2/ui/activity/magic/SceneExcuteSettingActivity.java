/*
 * Lets the user set up location-triggered scenes: a trigger distance, a home location tied to a
 * gateway, and separate enter-home and leave-home configurations. On create it either uses a
 * LocationScene passed in the intent or asks MagicManager for stored ones. With none stored it
 * inserts a default scene and then two default configs; with some stored it asks whether to reuse
 * the first. Async DataModifyHandler callbacks fill mLocationScene, mEnterConfig and mLeaveConfig
 * and post their view updates through runOnUiThread. Child screens update the gateway or configs,
 * and any change sets mIsUpdate so back() reports RESULT_UPDATE to the caller.
 */
package com.evsabex.ismartandroid2.ui.activity.magic;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.MagicManager;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.GatewayInfo;
import com.ixdelor.ismartandroid2.model.LocationScene;
import com.ixdelor.ismartandroid2.model.LocationSceneConfig;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.service.SenceAutoExcuteByLocationService;
import com.evsabex.ismartandroid2.ui.widge.ComboCameraBox;
import com.evsabex.ismartandroid2.ui.widge.ConfirmDialog;
import com.tutk.Logger.Glog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 按地点执行场景的设置界面，包括回家模式和离家模式。
 */
public class SceneExcuteSettingActivity extends Activity implements View.OnClickListener {

    private static final String TAG = SceneExcuteSettingActivity.class.getSimpleName();
    /**
     * Request codes passed to startActivityForResult in onClick; onActivityResult switches on them
     * to decide which field the returned data replaces.
     */
    public static final int REQUEST_SET_ENTER_SCENE = 2;
    public static final int REQUEST_SET_LEAVE_SCENE = 3;
    public static final int REQUEST_GET_LOCATION = 1;

    private LinearLayout backLayout, leaveLayout, locationChoiceLayout;

    private TextView homeLocationText;
    private ComboCameraBox distance;   //设置距离
    /**
     * Gateway id of the chosen home location; onClick refuses to open the enter or leave screens
     * while it is 0 or boxModel is null.
     */
    private int gwId;
    private GatewayInfo boxModel;
    /**
     * Distance options: each map holds "name" for display and "type" holding the distance in
     * meters as a string, which is parsed back to an int when an option is picked.
     */
    private ArrayList<Map<String, String>> locationMap;
    // locationScene 实体类
    private LocationScene mLocationScene;
    private MagicManager mMagicManager;
    /**
     * Filled by schemaType: 1 goes to mEnterConfig, any other value to mLeaveConfig.
     */
    private LocationSceneConfig mEnterConfig, mLeaveConfig;
    //是否修改过
    private boolean mIsUpdate;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sence_excute_setting);
        mMagicManager = MagicManager.getInstance(this);
        backLayout = (LinearLayout) findViewById(R.id.back_data_choose);
        leaveLayout = (LinearLayout) findViewById(R.id.leave_data_choose);
        locationChoiceLayout = (LinearLayout) findViewById(R.id.home_location_choose);
        backLayout.setOnClickListener(this);
        leaveLayout.setOnClickListener(this);
        locationChoiceLayout.setOnClickListener(this);
        findViewById(R.id.backBtn).setOnClickListener(this);
        homeLocationText = (TextView) findViewById(R.id.home_location_standard);
        ((TextView) findViewById(R.id.title)).setText(R.string.sence_auto_excute_string);
        findViewById(R.id.editBtn).setVisibility(View.INVISIBLE);
        distance = (ComboCameraBox) findViewById(R.id.setting_distance_standard);
        distance.setContents(this.getResources().getString(R.string.setting_distance));
        // Must run before setData, which iterates locationMap to find the selected index.
        initDistanceData();
        //上个界面传递过来的LocationScene，如果有就显示在界面上
        //如果没有则查询已有的locationScene数据，没有数据时会添加一条
        mLocationScene = (LocationScene) getIntent().getSerializableExtra("locationScene");
        if (mLocationScene == null) {
            // The result arrives in locationSceneDataHandler, which either creates a default scene
            // or offers the first stored one.
            mMagicManager.getLocationSceneList(locationSceneDataHandler);
        } else {
            setData();
            // 去查找LocationScene对应的LocationSceneConfigList
            mMagicManager.getLocationcSceneConfigList(mLocationScene, configDataHandler);
        }
    }

    /**
     * Picks the selected option by comparing the stored distance as a string with each "type"; for
     * example, 200 becomes "200" and matches index 1, while a value outside 400/200/80 leaves
     * index 0 (400m) selected.
     */
    private void setData() {
        //距离
        int distanceType = 0;
        String dis = mLocationScene.getDistance() + "";
        for (int i = 0; i < locationMap.size(); i++) {
            if (locationMap.get(i).get("type").equals(dis)) {
                distanceType = i;
            }
        }
        distance.setContents(locationMap, distanceType);
        // Picking an option writes the new distance, persists it, marks the screen as changed and
        // sends the distance to the location service under "UPDATE_DISTANCE".
        distance.setItemClickListener(new ComboCameraBox.listItemClickListenerCamera() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                //后台保存数据
                mLocationScene.setDistance(Integer.valueOf(locationMap.get(position).get("type")));
                // A null handler means the outcome of this update is not observed here.
                mMagicManager.updateLocationScene(mLocationScene, null);
                mIsUpdate = true;

                //刷新服务
                Intent intent = new Intent(SceneExcuteSettingActivity.this, SenceAutoExcuteByLocationService.class);
                intent.putExtra("UPDATE_DISTANCE", mLocationScene.getDistance());
                startService(intent);
            }
        });
        //设置主控器的相关数据
        gwId = mLocationScene.getGatewayId();
        Glog.I(TAG, "gwid:" + gwId);
        RoomManager rm = RoomManager.getInstance(this);
        // The gateway is found through the device with id gwId; if either lookup fails, boxModel
        // stays null, the address is cleared and the mode buttons in onClick show the
        // choose-location toast.
        Device dev = rm.searchDevice(gwId);
        if (dev != null) {
            boxModel = rm.getGateway(dev.getId());
        } else {
            boxModel = null;
        }
        if (boxModel != null) {
            if (SystemUtil.isChineseLanguage(this)) {
                homeLocationText.setText(boxModel.getGatewayOtherInfo().getAddressCN());
            } else {
                homeLocationText.setText(boxModel.getGatewayOtherInfo().getAddressEN());
            }
        } else {
            homeLocationText.setText("");
        }
    }

    /**
     * Shows open when status is 1 and close otherwise; a null config leaves its label untouched,
     * so this can be called after each of the two config callbacks as they arrive.
     */
    private void setScene() {
        GLog.i(TAG, "setScene,enter:" + mEnterConfig + " leave:" + mLeaveConfig);
        if (mEnterConfig != null) {
            int status = mEnterConfig.getStatus();
            ((TextView) findViewById(R.id.flag_back_text)).setText(status == 1 ? R.string.open : R.string.close);
        }
        if (mLeaveConfig != null) {
            int status = mLeaveConfig.getStatus();
            ((TextView) findViewById(R.id.flag_leave_text)).setText(status == 1 ? R.string.open : R.string.close);
        }
    }

    /**
     * List order 400, 200, 80 defines the positions used both by setData and by the item click
     * listener.
     */
    private void initDistanceData() {
        locationMap = new ArrayList<Map<String, String>>();
        Map<String, String> map = new HashMap<String, String>();
        map.put("name", "400m");
        map.put("type", "400");
        locationMap.add(map);

        Map<String, String> map1 = new HashMap<String, String>();
        map1.put("name", "200m");
        map1.put("type", "200");
        locationMap.add(map1);

        Map<String, String> map2 = new HashMap<String, String>();
        map2.put("name", "80m");
        map2.put("type", "80");
        locationMap.add(map2);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.backBtn:
                back();
                break;
            case R.id.back_data_choose:   //选择返家模式
                // Without a resolved gateway there is no home location, so the mode screen is not
                // opened.
                if (gwId == 0 || boxModel == null) {
                    Toast.makeText(this, R.string.please_choose_a_location, Toast.LENGTH_SHORT).show();
                    return;
                }
                intent = new Intent();
                intent.setClass(this, SenceAutoExcuteModelActivity.class);
                // "mode" carries a string resource id that tells the child screen whether it edits
                // the enter or the leave config.
                intent.putExtra("mode", R.string.back_home_model);
                intent.putExtra("locationSceneConfig", mEnterConfig);
                startActivityForResult(intent, REQUEST_SET_ENTER_SCENE);
                break;
            case R.id.home_location_choose:    //设置当前定位
                intent = new Intent();
                intent.setClass(this, LocationedCurrentLocationActivity.class);
                // The gateway id is sent under the key "gMac".
                intent.putExtra("gMac", gwId);
                intent.putExtra("locationScene", mLocationScene);
                startActivityForResult(intent, REQUEST_GET_LOCATION);
                break;
            case R.id.leave_data_choose:  //选择离家模式
                if (gwId == 0 || boxModel == null) {
                    Toast.makeText(this, R.string.please_choose_a_location, Toast.LENGTH_SHORT).show();
                    return;
                }
                intent = new Intent();
                intent.setClass(this, SenceAutoExcuteModelActivity.class);
                intent.putExtra("mode", R.string.leave_home_model);
                intent.putExtra("locationSceneConfig", mLeaveConfig);
                startActivityForResult(intent, REQUEST_SET_LEAVE_SCENE);
                break;
        }

    }


    private void back() {
        if (mIsUpdate) {
            // A result is set only when something changed, so the caller refreshes only in that
            // case.
            this.setResult(MagicListFragment.RESULT_UPDATE);
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child screen that closes without setting a result intent leaves nothing to read.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case REQUEST_GET_LOCATION:
                // Falls back to 0 when the child returns no "gwId"; setData then re-resolves the
                // gateway and address from this id.
                gwId = data.getIntExtra("gwId", 0);
                mLocationScene.setGatewayId(gwId);
                mIsUpdate = true;
                setData();
                break;
            case REQUEST_SET_ENTER_SCENE:
                // The child returns the edited config under "data", which replaces the cached one
                // before the labels are refreshed.
                mEnterConfig = (LocationSceneConfig) data.getSerializableExtra("data");
                setScene();
                mIsUpdate = true;
                break;
            case REQUEST_SET_LEAVE_SCENE:
                mLeaveConfig = (LocationSceneConfig) data.getSerializableExtra("data");
                setScene();
                mIsUpdate = true;
                break;
        }
    }

    private DataModifyHandler<List<LocationScene>> locationSceneDataHandler = new DataModifyHandler<List<LocationScene>>() {
        @Override
        public void onResult(final List<LocationScene> scenes, Exception e) {
            if (e != null) {
                // Errors are rethrown unchecked on whichever thread delivers the callback.
                throw new RuntimeException(e);
            }

            // An empty list gets a default scene of 80m named "magic_location";
            // insertLocationSceneHandler then adds its configs. Otherwise a dialog offers the
            // first stored scene, and cancelling or dismissing it finishes the activity.
            if (scenes.size() == 0) {

                mLocationScene = new LocationScene();
                mLocationScene.setDistance(80);//设置设置的默认距离
                mLocationScene.setName("magic_location");
                mMagicManager.addLocationScene(mLocationScene, insertLocationSceneHandler);
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ConfirmDialog dialog = new ConfirmDialog(SceneExcuteSettingActivity.this,
                                getResources().getString(R.string.location_scene_exist_tip),
                                new ConfirmDialog.OnConfirmDialogListener() {
                                    @Override
                                    public void confirm() {
                                        //使用已经存在的LocationScene数据
                                        mLocationScene = scenes.get(0);
                                        setData();
                                        // 去查找LocationScene对应的LocationSceneConfigList
                                        mMagicManager.getLocationcSceneConfigList(mLocationScene, configDataHandler);
                                    }

                                    @Override
                                    public void cancel() {
                                        finish();
                                    }
                                }, R.style.dialog);
                        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                finish();
                            }
                        });
                        dialog.show();
                    }
                });
            }
        }
    };

    private DataModifyHandler<List<LocationSceneConfig>> configDataHandler = new DataModifyHandler<List<LocationSceneConfig>>() {
        @Override
        public void onResult(List<LocationSceneConfig> list, Exception e) {
            if (e != null) {
                throw new RuntimeException(e);
            }
            // When more than one config has the same schemaType, the last one in the list wins.
            for (final LocationSceneConfig config : list) {
                // schemaType = 1，表示该LocationSceneConfig是回家配置
                if (config.getSchemaType() == 1) {
                    mEnterConfig = config;
                } else {
                    mLeaveConfig = config;
                }
            }
            // setScene touches views, so it is posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setScene();
                }
            });

        }
    };

    private DataModifyHandler<LocationScene> insertLocationSceneHandler = new DataModifyHandler<LocationScene>() {
        @Override
        public void onResult(LocationScene scene, Exception e) {
            if (e != null) {
                throw new RuntimeException(e);
            }
            // setData reads mLocationScene, the object handed to addLocationScene; the scene
            // argument of this callback is not used.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setData();
                }
            });
            mIsUpdate = true;
            //添加2个 LocationSceneConfig 默认配置数据(一个回家配置，一个为离家配置)
            LocationSceneConfig enterConfig = new LocationSceneConfig();
            enterConfig.setSchemaType(1);//设置为回家配置
            GLog.i(TAG, "locationSceneId:" + mLocationScene.getId());
            // Both config inserts are issued back to back without waiting, each reporting to
            // insertConfigHandler in whatever order they finish.
            mMagicManager.addLocationSceneConfig(mLocationScene, enterConfig, insertConfigHandler);
            LocationSceneConfig leaveConfig = new LocationSceneConfig();
            leaveConfig.setSchemaType(2);//设置为离家配置
            mMagicManager.addLocationSceneConfig(mLocationScene, leaveConfig, insertConfigHandler);
        }
    };

    private DataModifyHandler<LocationSceneConfig> insertConfigHandler = new DataModifyHandler<LocationSceneConfig>() {
        @Override
        public void onResult(LocationSceneConfig config, Exception e) {
            // Sorts the inserted config by schemaType in the same way as configDataHandler; unlike
            // the other handlers, this one does not check e before reading config.
            if (config.getSchemaType() == 1) {
                mEnterConfig = config;
            } else {
                mLeaveConfig = config;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setScene();
                }
            });
        }
    };

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key goes through back() so the update result is set before finishing; returning
        // true consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

}
