/*
 * Sets up the names of a multi-circuit air switch and saves them to a room, either for a new
 * switch read from a QR code or for an existing device being renamed. onCreate binds the views,
 * then initData reads the intent extras, finds the room's gateway, builds a SmartDevice and asks
 * AirSwitchControl to query it. The reply arrives in smartAirResult, which adds one editable row
 * per reported circuit. Names are edited through ModifyNameDialog and kept in mListSwitch beside
 * the row views. On save they are joined with "&&" into one device name, which either updates the
 * existing Device or is added as a new Device to the selected room.
 */
package com.evsabex.ismartandroid2.ui.activity.airswitch;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ixdelor.ismartandroid2.device.DeviceFactory;
import com.ixdelor.ismartandroid2.device.SmartDevice;
import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.GatewayInfo;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.networkingProtocol.DeviceType;
import com.ixdelor.ismartandroid2.response.SmartAirSwitchStatus;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.MainActivity;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.ui.widge.ModifyNameDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AirSwitchConfigActivity extends Activity implements View.OnClickListener, AirSwitchControl.SmartAirSwitchListener {

    private final String TAG = AirSwitchConfigActivity.class.getSimpleName();
    private ImageButton mBtBack;
    private TextView mTvTitle;
    private Button mBtEdit;
    private ScrollView mSvContent;
    private LinearLayout mLlContent;
    private RelativeLayout mRlAirSwitch;
    private TextView mTvGateName;
    private Button mBtSave;
    /**
     * Type string taken from the QR "tp" key or from the device's rctype; DeviceType turns it into
     * the numeric type and version.
     */
    public String mDevicetype;
    public String mMac;
    private TextView notificationLy;
    private Device mAirSwitch;
    private String deviceName;
    private boolean isGate;
    /**
     * Circuit names in row order: index i matches child i of mLlContent. addView fills it and the
     * name dialog updates it.
     */
    private List<String> mListSwitch;
    /**
     * Id of the room that is current when initData runs; a new switch is added to this room, not
     * to the room used to find the gateway.
     */
    public int selectedRooms;
    private iSmartApplication isapp;
    private String userName;
    private String roomName;
    public String org;
    public int version;
    private Device gatewayDevice;
    /**
     * Set in initData: true when an existing Device arrived under "DeviceData", false on the QR
     * path.
     */
    private Boolean isRename;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_air_switch_config);

        initView();
        initData();
        initListener();
    }

    private void initView() {
        mBtBack = (ImageButton) findViewById(R.id.backBtn);
        mTvTitle = (TextView) findViewById(R.id.title);
        mBtEdit = (Button) findViewById(R.id.editBtn);
        mSvContent = (ScrollView) findViewById(R.id.scrollView);
        mLlContent = (LinearLayout) findViewById(R.id.ll_content);
        mRlAirSwitch = (RelativeLayout) findViewById(R.id.rl_main_switch);
        mTvGateName = (TextView) findViewById(R.id.tv_gate_name);
        mBtSave = (Button) findViewById(R.id.bt_save);
        mBtEdit.setVisibility(View.INVISIBLE);

        mTvTitle.setText(R.string.title_air_switch);
        notificationLy = (TextView) findViewById(R.id.notification);
    }

    private void initData() {

        Bundle extra = this.getIntent().getExtras();
        isapp = (iSmartApplication) this.getApplication();
        selectedRooms = isapp.getCurrentRoom().getId();
        // With no extras nothing is set up: no query is sent and no circuit rows appear.
        if (extra != null) {
            // An existing Device means rename mode; otherwise the QR text under "barcode" is
            // expected.
            mAirSwitch = (Device) extra.get("DeviceData");
            if (mAirSwitch == null) {
                isRename = false;
                String barcode = extra.getString("barcode");
                GLog.v(TAG, "barcode" + barcode);
                Object parsed = null;
                try {
                    // Malformed text leaves parsed null, and valid JSON that is not an object is
                    // not a Map, so both cases reach the "not a product" toast below.
                    parsed = JSON.parse(barcode);
                } catch (RuntimeException ex) {
                    GLog.e(TAG, "barcode parse error: " + ex);
                }
                if (!(parsed instanceof Map)) {
                    Toast.makeText(this, R.string.zq_not_a_product_of_qr_code, Toast.LENGTH_LONG)
                            .show();
                    finish();
                    return;
                }
                // The QR object has to carry string values under org, tp, ad and ver.
                Map map = (Map) parsed;
                org = (String) map.get("org");
                mDevicetype = (String) map.get("tp");
                mMac = (String) map.get("ad");
                // A MAC that RoomManager already knows is refused with a toast and a finish
                // request.
                if (isDeviceExist(mMac)) {
                    Toast.makeText(this, R.string.zq_exits_device, Toast.LENGTH_LONG)
                            .show();
                    finish();
                }
                String ver = (String) map.get("ver");
                if (org == null || mDevicetype == null || mMac == null
                        || ver == null) {
                    Toast.makeText(this, R.string.zq_not_a_product_of_qr_code, Toast.LENGTH_LONG)
                            .show();
                    finish();
                    return;
                }
                // ver holds decimal digits, for example "2" becomes 2.
                version = Integer.parseInt(ver);
                if (!org.equals("ismart")) {
                    Toast.makeText(this, R.string.zq_not_a_product_of_qr_code, Toast.LENGTH_LONG)
                            .show();
                    finish();
                    return;
                }
            } else {
                isRename = true;
                mDevicetype = mAirSwitch.getRctype();
                mMac = mAirSwitch.getAddr();
                version = mAirSwitch.getVer();
            }
            notificationLy.setText(mMac);
            // The raw version is normalised through DeviceType for this type, and that result is
            // used to build the SmartDevice for the query.
            version = DeviceType.getDeviceVersion(mDevicetype, version);
            mListSwitch = new ArrayList<String>();
            Room room = isapp.getCurrentRoom();
            // In rename mode the device's own room, not the current room, decides which gateway
            // box is used.
            if (mAirSwitch != null) {
                room = RoomManager.getInstance(this).getRoomById(
                        mAirSwitch.getRoomId());
            }
            int boxId = room.getBoxId();
            GLog.i(TAG, " boxId:" + room.getBoxId());
            roomName = room.getName();
            GLog.i(TAG, "---roomName=" + roomName);
            GatewayInfo gatewayInfo = RoomManager.getInstance(this)
                    .getGateway(boxId);
            // A room box with no gateway gives no address to reach the switch, so the screen
            // closes.
            if (gatewayInfo == null) {
                SystemUtil.toast(this, R.string.no_gateway,
                        Toast.LENGTH_SHORT);
                finish();
                return;
            }
            gatewayDevice = gatewayInfo.getDeviceInfo();
            // The gateway's address is passed as pan to DeviceFactory, together with the type,
            // version and MAC.
            String pan = gatewayDevice.getAddr();
            int devicetype = DeviceType.getDeviceType(mDevicetype);
            int deviceVersion = DeviceType.getDeviceVersion(mDevicetype, 0);
            SmartDevice device = (SmartDevice) DeviceFactory.buildDevice(
                    devicetype, version, mMac, pan);
            // With no SmartDevice no query is sent, so the screen stays open without circuit rows.
            if (device == null) {
                return;
            }
            // The listener is registered before queryConfig so that the status reply reaches
            // smartAirResult.
            AirSwitchControl airSwitchControl=new AirSwitchControl(this,device);
            airSwitchControl.setSmartAirSwitchListener(this);
            airSwitchControl.queryConfig();
            if (isRename) {
                // 重命名时，名称的第一段是总开关名称
                String[] names = mAirSwitch.getName().split("&&");
                mTvGateName.setText(names[0]);
            }
        }
    }

    private void initListener() {
        mBtBack.setOnClickListener(this);
        mRlAirSwitch.setOnClickListener(this);
        mBtSave.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;

            case R.id.rl_main_switch:
                // Opens the dialog for the master name; the position argument is unused when
                // isGate is true.
                showMoidifyDialog(true, 0);
                break;

            case R.id.bt_save:
                saveDevices();
                break;
        }
    }

    /**
     * Adds one row per circuit, labelled with its 1-based number. In rename mode row i takes name
     * segment i+1, so "Main&&A&&B" gives rows "A" and "B"; otherwise it takes the default name for
     * i+1. Each row captures its index, which keeps the dialog, mListSwitch and the mLlContent
     * children aligned.
     */
    private void addView(int number) {
        for (int i = 0; i < number; i++) {
            View view = View.inflate(this, R.layout.item_air_switch, null);
            TextView tvNum = (TextView) view.findViewById(R.id.tv_airswitch_named);
            TextView tvName = (TextView) view.findViewById(R.id.tv_airswitch_name);
            tvNum.setText(String.format(getString(R.string.root_ari_switch_named), i + 1));
            if (isRename) {
                String[] names = mAirSwitch.getName().split("&&");
                tvName.setText(names[i + 1]);
                mListSwitch.add(names[i + 1]);
            } else {
                mListSwitch.add(String.format(getString(R.string.root_ari_switch_name), i + 1));
                tvName.setText(String.format(getString(R.string.root_ari_switch_name), i + 1));
            }
            final int finalI = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMoidifyDialog(false, finalI);
                }
            });
            mLlContent.addView(view);
        }
    }

    /**
     * Prefills the dialog with the master name or the circuit's stored name. On dismiss, and only
     * if the dialog reports a change, it writes the new name to the TextView and, for a circuit,
     * to mListSwitch so that saving picks it up.
     */
    private void showMoidifyDialog(final boolean isGate, final int position) {
        final ModifyNameDialog modifyNameDialog = new ModifyNameDialog(this);
        modifyNameDialog.setName(isGate ? mTvGateName.getText().toString() : mListSwitch.get(position));
        modifyNameDialog.show();
        modifyNameDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (modifyNameDialog.isModify()) {
                    if (isGate)
                        mTvGateName.setText(modifyNameDialog.getName());
                    else {
                        // Relies on child position of mLlContent being that circuit's row, since
                        // addView alone adds children there.
                        TextView tvName = (TextView) mLlContent.getChildAt(position).findViewById(R.id.tv_airswitch_name);
                        tvName.setText(modifyNameDialog.getName());
                        mListSwitch.set(position, modifyNameDialog.getName());
                    }
                }
            }
        });
    }

    /**
     * Joins the master name and then every circuit name with "&&": "Main" with "A" and "B" gives
     * "Main&&A&&B", the form that initData and addView split again. With no circuits it is just
     * the master name.
     */
    private void updateDeviceName() {

        deviceName = mTvGateName.getText().toString();

        for (String tmpname : mListSwitch) {
            deviceName += "&&" + tmpname;
        }
        GLog.i(TAG, "DeviceName:" + deviceName);
    }


    private boolean isDeviceExist(String mac) {
        Device device = RoomManager.getInstance(this).searchDevice(mac);
        return device == null ? false : true;
    }

    /**
     * Rename updates the existing Device and closes only on success, so the user can retry after a
     * failure. A new switch is added to room selectedRooms, and on success the app returns to
     * MainActivity.
     */
    private void saveDevices() {
        updateDeviceName();
       if (isRename) {
            mAirSwitch.setName(deviceName);
            mAirSwitch.update(this, new DataModifyHandler<Device>() {
                @Override
                public void onResult(Device object, Exception e) {
                    if (e != null) {
                        SystemUtil.toast(AirSwitchConfigActivity.this, R.string.modify_fail, Toast.LENGTH_SHORT);
                    } else {
                        SystemUtil.toast(AirSwitchConfigActivity.this, R.string.modify_success, Toast.LENGTH_SHORT);
                        finish();
                    }
                }
            });

        } else {
            // 需要添加的设备
            Device toSaveAirSwitch = new Device();
            toSaveAirSwitch.setName(deviceName);
            toSaveAirSwitch.setDevicetype(DeviceType.getDeviceType(mDevicetype));
            toSaveAirSwitch.setAddr(mMac);
            toSaveAirSwitch.setRctype(mDevicetype);
            // The saved version comes from DeviceType with a default of 0, not from the normalised
            // value used for the query.
            toSaveAirSwitch.setVer(DeviceType.getDeviceVersion(mDevicetype, 0));
            toSaveAirSwitch.setSystemid("0");
            toSaveAirSwitch.setVisible(1);
            Room room = RoomManager.getInstance(isapp).getRoomById(selectedRooms);
            room.addDevice(this, toSaveAirSwitch, new DataModifyHandler<Device>() {
                @Override
                public void onResult(Device obj, Exception e) {
                    if (e != null) {
                        SystemUtil.toast(AirSwitchConfigActivity.this, R.string.modify_fail, Toast.LENGTH_SHORT);
                        return;
                    }
                    Intent newintent = new Intent(AirSwitchConfigActivity.this, MainActivity.class);
                    // CLEAR_TOP removes the activities above an existing MainActivity in the task,
                    // this screen included.
                    newintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(newintent);
                }
            });

        }
    }

    /**
     * AirSwitchControl passes TYPE_AIR_FAIL or TYPE_AIR_SUCCESS here; a failure is only logged.
     */
    @Override
    public void smartAirResult(int type, SmartAirSwitchStatus status) {
        switch (type) {
            case AirSwitchControl.TYPE_AIR_FAIL:
                GLog.i(TAG, "查询失败");
                break;
            case AirSwitchControl.TYPE_AIR_SUCCESS:
                GLog.i(TAG, "total:" + status.getSwitchTotal());
                // The circuit total decides how many rows addView builds; it runs through
                // runOnUiThread because it inflates and adds views.
                final int number = status.getSwitchTotal();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        addView(number);
                    }
                });
                break;
        }
    }

}
