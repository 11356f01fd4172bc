/*
 * Imports a device package chosen by scanning a QR code. The scan button opens the capture screen,
 * first through a confirmation dialog when devices already exist. The scanned JSON gives a package
 * id and password, and requestMessage fetches the package's device list from the remote service.
 * On success the current setup is cleared: devices, the rooms' gateway binding, gateways, the
 * actions of two scenes looked up by name, and cameras. Then the listed devices are added to the
 * current room, one at a time. Each blocking step calls wait() while holding the activity's
 * monitor, and deleteDeviceHandler or addDeviceHandler wakes it with notify() when the manager
 * reports back.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.manager.SceneManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.model.Scene;
import com.ixdelor.ismartandroid2.model.SceneAction;
import com.ixdelor.ismartandroid2.networkingProtocol.DeviceType;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteUserService;
import com.ixdelor.ismartandroid2.service.NetworkServiceConnector;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.MainActivity;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.manager.CameraManager;
import com.evsabex.ismartandroid2.manager.SmartWallSwitchConfigManager;
import com.evsabex.ismartandroid2.model.CameraModel;
import com.evsabex.ismartandroid2.model.SmartWallSwitchConfigModel;
import com.evsabex.ismartandroid2.ui.settings.MipcaActivityCapture;
import com.evsabex.ismartandroid2.ui.widge.DelDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 方案包扫描页面
 */
public class PackageScanActivity extends Activity implements View.OnClickListener {

    protected static final String TAG = null;
    /**
     * Filled from the scanned JSON in onActivityResult before requestMessage reads them.
     */
    private String pkgID, pkgPWD;
    /**
     * Shown by requestMessage; both response callbacks dismiss it, but only while it is still
     * showing.
     */
    private ProgressDialog progressDialog;
    /**
     * onActivityResult never checks the request code, so this value only tags the launch; results
     * are told apart by result code.
     */
    private static int SCAN_PACKAGE_CODE = 0xFF;
    private iSmartApplication isapp;
    /**
     * Read once in onCreate; the unbinding loop and BindGateToAllRooms both work on this list, not
     * a fresh lookup.
     */
    private List<Room> rooms;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_package_scan);
        isapp = (iSmartApplication) getApplicationContext();
        ((TextView) findViewById(R.id.btn_scan)).setOnClickListener(this);
        ((ImageButton) findViewById(R.id.backBtn)).setOnClickListener(this);

        rooms = new ArrayList<Room>();
        rooms = RoomManager.getInstance(this).getRooms();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // With existing devices the user must confirm first, and the confirm comes back to
        // onActivityResult as DelDialog.RESULTCODE.
        case R.id.btn_scan:
            // 判断是否有设备 ，若有设备就弹框告诉用户
            if (RoomManager.getInstance(this).getDeviceCount() > 0) {
                Bundle bundle = new Bundle();
                // 设置Bundle 值
                bundle.putString("replaceTip", getResources().getString(R.string.ensure_load_package));
                bundle.putString("sureText", getResources().getString(R.string.ok));
                // The dialog gets its tip text and button label through these extras.
                Intent it = new Intent(this, DelDialog.class);
                it.putExtras(bundle);
                // 请求码 RESULTCODE
                startActivityForResult(it, DelDialog.RESULTCODE);

            } else {

                // With no devices the scanner opens directly in "package" mode.
                Intent intent = new Intent(PackageScanActivity.this, MipcaActivityCapture.class);
                intent.putExtra("type", "package");
                startActivityForResult(intent, SCAN_PACKAGE_CODE);
            }
            break;
        case R.id.backBtn:
            finish();
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent it) {
        super.onActivityResult(requestCode, resultCode, it);
        // Any RESULT_OK is treated as a scan result, whatever request started it.
        if (resultCode == RESULT_OK) { // 返回成功扫描的二维码
            JSONObject json;
            try {
                // Expects the "result" extra to be JSON text with "pkgid" and "pwd"; bad JSON or a
                // missing key throws JSONException and shows the "scan the right code" toast.
                json = new JSONObject(it.getExtras().get("result").toString());
                pkgID = json.getString("pkgid");
                pkgPWD = json.getString("pwd");
                requestMessage();
                Log.v("LZP", json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(PackageScanActivity.this, R.string.please_scan_right_code, Toast.LENGTH_SHORT).show();
            }
        } else if (resultCode == DelDialog.RESULTCODE) { // 有设备也要扫描 （确认按钮）
            Intent intent = new Intent(PackageScanActivity.this, MipcaActivityCapture.class);
            intent.putExtra("type", "package");
            startActivityForResult(intent, SCAN_PACKAGE_CODE);
        }

    }

    // 向后台发送请求，获取数据
    private void requestMessage() {
        // The two boolean arguments make the dialog indeterminate and not cancelable, so it stays
        // up until a callback dismisses it.
        progressDialog = ProgressDialog.show(PackageScanActivity.this,
                getResources().getString(R.string.being_loaded),
                getResources().getString(R.string.please_wait),
                true, false);
        // enpwd starts as the raw password and is replaced by the enCrypt result; if enCrypt
        // throws, the raw value is what gets sent.
        String enpwd = pkgPWD;
        try {
            enpwd = ConvertUtils.enCrypt(pkgPWD);
        } catch (Exception e) {
            e.printStackTrace();
        }

        RemoteUserService.requestPackageInfo(pkgID, enpwd, isapp.getIsmartuser().getUserName(), new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                SystemUtil.toast(PackageScanActivity.this, R.string.request_failed, Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // A success callback with any other status only dismisses the dialog.
                if (statusCode == 200) {
                    try {
                        JSONObject json = new JSONObject(content);
                        // When "result" is false, "errno" is turned into a message by showErrInfo.
                        if (json.getBoolean("result")) {
                            JSONArray jsonArray = json.getJSONArray("value");
                            GLog.v("LZP", jsonArray.toString());

                            // 删除设备 --清算设备
                            // 阻塞 当删除设备完毕后继续执行
                            synchronized (PackageScanActivity.this) {
                                // wait() must run while holding the monitor; it releases the
                                // monitor so deleteDeviceHandler can enter and call notify(), and
                                // it returns only after that.
                                RoomManager.getInstance(isapp).deleteAllDevice(deleteDeviceHandler);
                                PackageScanActivity.this.wait();
                            }

                            GLog.v("LZP", "删除设备成功");
                            // 解绑房间
                            for (Room room : rooms) {
                                room.setBoxId(0);
                                room.update(isapp, null);
                            }

                            // 删除所有网关
                            NetworkServiceConnector.getInstance().clearGateway();

                            // 清算情景
                            Scene defaultScene = SceneManager.getInstance(isapp).getSceneByName("ixdelor_out");
                            if (defaultScene != null) {
                                defaultScene.removeAllAction(isapp, null);
                            }
                            defaultScene = SceneManager.getInstance(isapp).getSceneByName("ixdelor_home");
                            if (defaultScene != null) {
                                defaultScene.removeAllAction(isapp, null);
                            }
                            // 清算camera
                            CameraManager.getInstance().deleteAllCamera();

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonDev = jsonArray.getJSONObject(i);
                                // Addresses already present are skipped here because addDevices
                                // would return without calling addDevice, and then no handler
                                // would notify the wait below.
                                if (RoomManager.getInstance(PackageScanActivity.this).searchDevice(jsonDev.getString("ad")) != null) continue;
                                // One device at a time: the loop waits until addDeviceHandler
                                // notifies, which it does on success and on failure.
                                synchronized (PackageScanActivity.this) {
                                    addDevices(jsonDev);
                                    PackageScanActivity.this.wait();
                                }
                            }
                            SystemUtil.toast(PackageScanActivity.this, R.string.data_reload_success, Toast.LENGTH_SHORT);
                            Intent myIntent = new Intent(PackageScanActivity.this, MainActivity.class);
                            // CLEAR_TOP brings an existing MainActivity forward and closes the
                            // activities above it.
                            myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(myIntent);
                        } else {
                            int errno = json.getInt("errno");
                            int errInfo = showErrInfo(errno);
                            SystemUtil.toast(PackageScanActivity.this, errInfo, Toast.LENGTH_SHORT);
                        }

                    } catch (Exception e) {
                        // Any exception lands here, including JSON errors and an interrupted
                        // wait(); the steps already done are not rolled back.
                        GLog.v("LZP", e.toString());
                        SystemUtil.toast(PackageScanActivity.this, R.string.data_error, Toast.LENGTH_SHORT);
                    }
                }
            }
        });
    }

    // 生成并添加异步设备
    private void addDevices(JSONObject jsonDev) throws JSONException {
        // Builds a Device from one package entry and adds it to the current room; the result
        // arrives later in addDeviceHandler.
        GLog.v("LZP", jsonDev.toString());
        String type = jsonDev.getString("tp");
        // tp是设备类型
        int sort = isapp.getCurrentRoom().getDeviceByType(this, type).size() + 1;
        // ad是设备地址
        String addr = jsonDev.getString("ad");
        Device device0 = RoomManager.getInstance(this).searchDevice(addr);
        if (device0 != null) return;

        Device device = new Device();
        // The name uses the original "tp" value, since it is built before the remapping below.
        device.setName(SystemUtil.getStringByName(isapp, type, sort));
        GLog.v("stefan", DeviceType.getDeviceType(type) + type);
        // MAGNET是门磁的类型值,怎么门磁的设备注册，却变成门的
        switch (type) {
        case "MAGNET":
            type = "DOOR";
            break;
        case "CURTAIN_ELEC":
            type = "CURTAIN_OPENCLOSE_SINGLE";
            break;
        }
        device.setDevicetype(DeviceType.getDeviceType(type));
        device.setRctype(type);
        // The version comes from the mapped type together with the entry's "ver" number.
        device.setVer(DeviceType.getDeviceVersion(type, jsonDev.getInt("ver")));
        device.setAddr(addr);
        device.setSystemid("0");
        device.setVisible(1);
        device.setOrders(sort);
        isapp.getCurrentRoom().addDevice(isapp, device, addDeviceHandler);
    }

    // 添加网关
    private void addGateBindding(int version, String addr) {
        // Registers the gateway with the network connector using the version and address of the
        // added device.
        NetworkServiceConnector.getInstance().addGateway(version, addr);
    }

    // 将网关绑定到所有房间
    private void BindGateToAllRooms(int dev_id) {
        // Gives every room in the onCreate snapshot the gateway device's id as its box id and
        // saves it.
        for (int i = 0; i < rooms.size(); i++) {
            Room room = rooms.get(i);
            room.setBoxId(dev_id);
            room.update(isapp, null);
        }
    }

    // 传进错误码获取文字信息
    private int showErrInfo(int code) {
        // Any code not listed below, e.g. 100001, falls back to "package does not exist"; 100002
        // gives "wrong password".
        int result = R.string.package_not_exist;
        switch (code) {
        case 100002:
            result = R.string.package_pwd_wrong;
            break;
        case 100003:
            result = R.string.package_set_failed;
            break;
        case 100004:
            result = R.string.package_not_login;
            break;
        }
        return result;
    }

    /**
     * Called once per addDevice from addDevices; both the failure and success branches must
     * notify, or the import loop stays blocked.
     */
    private DataModifyHandler<Device> addDeviceHandler = new DataModifyHandler<Device>() {

        @Override
        public void onResult(Device data, Exception exp) {
            if (exp != null) {
                // A failed add is logged and releases the waiting loop without further handling.
                GLog.v("LZP", exp.toString());
                synchronized (PackageScanActivity.this) {
                    PackageScanActivity.this.notify();
                }
                return;
            }
            GLog.i(TAG, "add device:" + data.getId());
            synchronized (PackageScanActivity.this) {
                // A devicetype of 0 is handled as a gateway: it is registered and then bound to
                // all rooms.
                if (data.getDevicetype() == 0) {
                    // 网关另外处理
                    addGateBindding(data.getVer(), data.getAddr());
                    BindGateToAllRooms(data.getId());
                } else {

                    if ("CAMERA".equals(data.getRctype())) {
                        // Each camera gets a CameraManager record with default login values and a
                        // reserve label taken from its type.
                        CameraModel cm = new CameraModel();
                        cm.setCameraID(data.getAddr());
                        cm.setLoginName("admin");
                        cm.setLoginPwd("admin");
                        cm.setReserve(SystemUtil.getStringByName(isapp, data.getRctype()));
                        CameraManager.getInstance().addCamera(cm);
                    } else if (data.getRctype().equals("RGBLIGHT")) {
                        // ++++++++++++添加彩灯的时候往情景里面添加默认动作start+++++++++++++
                        Scene defaultScene = SceneManager.getInstance(isapp).getSceneByName("ixdelor_out");
                        if (defaultScene != null) {
                            SceneAction closeAction = new SceneAction();
                            closeAction.setDevMac(data.getAddr());
                            closeAction.setActionId(2);
                            closeAction.setData("");
                            closeAction.setActionName(getString(R.string.close));
                            closeAction.setCmd(2);
                            closeAction.setDevId(data.getId());
                            closeAction.setDevType(data.getDevicetype());
                            closeAction.setDevVer(data.getVer());
                            defaultScene.addAction(isapp, closeAction, null);
                        }
                        defaultScene = SceneManager.getInstance(isapp).getSceneByName("ixdelor_home");
                        if (defaultScene != null) {
                            SceneAction openAction = new SceneAction();
                            openAction.setDevMac(data.getAddr());
                            openAction.setActionId(1);
                            openAction.setData("");
                            openAction.setActionName(getString(R.string.open));
                            openAction.setCmd(1);
                            openAction.setDevId(data.getId());
                            openAction.setDevType(data.getDevicetype());
                            openAction.setDevVer(data.getVer());
                            defaultScene.addAction(isapp, openAction, null);
                        }
                        // +++++++++++++++++++++end+++++++++++++++++++++++++++++++++++
                    } else if (data.getRctype().equals("IRMOTE_V2")) {
                        // 红外转发电视、空调两个遥控器，放到房间中
                        Device irdevice = new Device();
                        // An IRMOTE_V2 adds two remote devices with fixed addresses; their null
                        // handler means these adds never notify the import loop.
                        irdevice.setName(SystemUtil.getStringByName(isapp, "KT"));
                        irdevice.setDevicetype(0xF220);
                        irdevice.setRctype("KT");
                        irdevice.setVer(0);
                        irdevice.setAddr("IR-KT-1");
                        irdevice.setSystemid("0");
                        irdevice.setVisible(1);
                        irdevice.setOrders(0);
                        isapp.getCurrentRoom().addDevice(isapp, irdevice, null);

                        Device irdevice1 = new Device();
                        irdevice1.setName(SystemUtil.getStringByName(isapp, "TV"));
                        irdevice1.setDevicetype(0xF120);
                        irdevice1.setRctype("TV");
                        irdevice1.setVer(0);
                        irdevice1.setAddr("IR-TV-1");
                        irdevice1.setSystemid("0");
                        irdevice1.setVisible(1);
                        irdevice1.setOrders(0);
                        isapp.getCurrentRoom().addDevice(isapp, irdevice1, null);
                    } else if (data.getRctype().equals("SmartWallSwitch1") || data.getRctype().equals("SmartWallSwitch1s") || data.getRctype().equals("SmartWallSwitch2") || data.getRctype().equals("SmartWallSwitch2s")
                            || data.getRctype().equals("SmartWallSwitch3") || data.getRctype().equals("SmartWallSwitch3s") || data.getRctype().equals("SmartWallSwitch4") || data.getRctype().equals("SmartWallSwitch4s")) {
                        // 按设备名中的各路名称配置开关
                        int count = SystemUtil.getSwitchcount(data.getRctype());
                        String names = data.getName();
                        String[] srr = names.split("&&");
                        for (int i = 0; i < count; i++) {
                            SmartWallSwitchConfigModel model = new SmartWallSwitchConfigModel();
                            model.setConfigMode(1);
                            model.setNum(i);
                            model.setDeviceId(data.getId());
                            model.setValue(srr[i]);
                            SmartWallSwitchConfigManager.getInstance().addOrUpdateSmartWallSwitchConfig(model);
                        }
                    }
                }
                // notify() sits in the same synchronized block after the follow-up work, so the
                // import loop resumes only once it is finished.
                PackageScanActivity.this.notify();
            }

        }
    };


    private DataModifyHandler<List<Device>> deleteDeviceHandler = new DataModifyHandler<List<Device>>() {

        @Override
        public void onResult(List<Device> data, Exception exp) {
            // 释放锁
            synchronized (PackageScanActivity.this) {
                // Wakes the waiting import whatever the outcome; neither the deleted list nor the
                // exception is checked.
                PackageScanActivity.this.notify();
            }
        }
    };
}
