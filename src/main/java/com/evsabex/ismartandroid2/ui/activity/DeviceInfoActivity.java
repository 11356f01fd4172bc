/*
 * Shows a device's name, address, hardware and software versions, and drives its firmware upgrade.
 * onCreate takes the device passed under "DeviceData", makes this activity the listener of a
 * DeviceUpdateControl and asks for the device version. The version callback fills the version
 * views and asks the server for the latest software version for that hardware version. If the two
 * differ, it starts a package download. A tap on the firmware row asks for confirmation only once
 * both the mismatch flag and the downloaded data are set. Confirming shows a progress dialog and
 * starts the update, and a later progress tip closes that dialog and reads the version again.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.interaction.DeviceUpdateControl;
import com.evsabex.ismartandroid2.ui.activity.gateway.RouterGatewayLinkageConfigActivity;
import com.evsabex.ismartandroid2.ui.settings.EditDeviceActivity;
import com.evsabex.ismartandroid2.ui.widge.DelDialog;
import com.evsabex.ismartandroid2.ui.widge.LoadDialog;

import java.util.Timer;
import java.util.TimerTask;

public class DeviceInfoActivity extends BaseActivity implements View.OnClickListener, DeviceUpdateControl.DeviceUpdateCmdListener {
    private static final String TAG = DeviceInfoActivity.class.getSimpleName();

    private Device deviceModel;

    private TextView deviceNameTv;
    private RelativeLayout deviceNameLayout;
    private TextView macAddrTv;
    private TextView softwareVersionTv;
    private TextView hardwareVersionTv;
    private RelativeLayout firmwareLayout;
    private TextView versionTipTv;
    private ImageView updateStatusIv;

    /**
     * Set by the upgrade-info callback when the server version differs from the device version.
     * onClick reads it together with upgradeDatas.
     */
    private boolean isUpgrade = false;
    private DeviceUpdateControl gatewayUpdateControl;
    private String hardwareVersion;
    /**
     * Kept as a field because the upgrade-info callback compares the server version against it, so
     * it must be set before getUpgradeInfo runs.
     */
    private String softwareVersion;
    /**
     * Package returned by the download callback and handed to startUpdate once the user confirms.
     * It is null until the download succeeds.
     */
    private DeviceUpdateControl.DeviceUpgradeData upgradeDatas;
    /**
     * Created on the first confirmed update and reused after that. It stays null before then,
     * which deviceUpdateCmdResultFail relies on.
     */
    private LoadDialog loadDialog;
    /**
     * Background timer used to delay the follow-up after a progress tip.
     */
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_info_layout);

        // The device arrives as a serializable extra under "DeviceData", the same key this
        // activity uses when forwarding it to the edit and linkage screens.
        Bundle bundle = this.getIntent().getExtras();
        if (null != bundle) {
            deviceModel = (Device) bundle.get("DeviceData");
        }

        // The listener is attached before any request is sent, so the version reply reaches this
        // activity.
        gatewayUpdateControl = new DeviceUpdateControl(this, deviceModel);
        gatewayUpdateControl.setUpdateCmdListener(this);
        timer = new Timer();

        initView();

        // The version read starts only after initView, because its callback writes into the
        // version text views found there.
        gatewayUpdateControl.readDeviceVersion();
    }

    private void initView() {
        ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        View editBtn = findViewById(R.id.editBtn);
        editBtn.setVisibility(View.INVISIBLE);

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getString(R.string.device_info));

        deviceNameLayout = (RelativeLayout) findViewById(R.id.device_name_layout);
        deviceNameLayout.setOnClickListener(this);
        deviceNameTv = (TextView) findViewById(R.id.device_name_tv);
        deviceNameTv.setText(deviceModel.getName());
        macAddrTv = (TextView) findViewById(R.id.mac_addr_tv);
        macAddrTv.setText(deviceModel.getAddr());

        hardwareVersionTv = (TextView) findViewById(R.id.hardware_version_tv);
        softwareVersionTv = (TextView) findViewById(R.id.software_version_tv);
        firmwareLayout = (RelativeLayout) findViewById(R.id.firmware_layout);
        firmwareLayout.setOnClickListener(this);

        versionTipTv = (TextView) findViewById(R.id.fireware_update_tv);
        updateStatusIv = (ImageView) findViewById(R.id.update_status_iv);

        // Router-type devices get the linkage row instead of the firmware row, so the upgrade flow
        // cannot be opened for them.
        if (isAddRouterDevice()) {
            firmwareLayout.setVisibility(View.GONE);
            RelativeLayout linkageLayout = (RelativeLayout) findViewById(R.id.linkage_config_layout);
            linkageLayout.setVisibility(View.VISIBLE);
            linkageLayout.setOnClickListener(this);
        }
    }

    /**
     * Returns true only for device type 0 whose version, masked to its low byte, is 0x40 or 0x90.
     * Any higher bits are ignored, so a raw value of 0x140 masks to 0x40 and counts.
     */
    private boolean isAddRouterDevice() {
        int type = deviceModel.getDevicetype();
        if(type == 0){
            int ver = deviceModel.getVer()&0xFF;
            switch (ver){
                case 0x40:
                case 0x90:
                    return true;
            }
        }

        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        Bundle bundle;
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.device_name_layout:
                intent = new Intent(this, EditDeviceActivity.class);
                bundle = new Bundle();
                // The same device object is forwarded under the same "DeviceData" key the activity
                // itself was started with.
                bundle.putSerializable("DeviceData", deviceModel);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.linkage_config_layout:
                intent = new Intent(this, RouterGatewayLinkageConfigActivity.class);
                bundle = new Bundle();
                bundle.putSerializable("DeviceData", deviceModel);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.firmware_layout:
                // isUpgrade becomes true only after the server version differs from the device
                // version, so a tap before that check, or before the package has downloaded, does
                // nothing.
                if (isUpgrade && upgradeDatas != null)
                    updateDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public void deviceUpdateQueryCmdSuccess(final String hardwareVersion, final String softwareVersion) {
        this.hardwareVersion = hardwareVersion;
        this.softwareVersion = softwareVersion;

        // View updates are posted with runOnUiThread because Android views may only be changed on
        // the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hardwareVersionTv.setText(hardwareVersion);
                softwareVersionTv.setText(softwareVersion);
            }
        });

        // Next step in the chain: the server lookup uses the hardware version just read.
        getUpgradeInfo(hardwareVersion);
    }

    @Override
    public void deviceUpdateProcessTips(final String tips) {
        GLog.i(TAG, "tips:" + tips);
        // After 4000 ms on the timer thread, this closes the progress dialog, reads the version
        // again so the updated version is shown, and shows the tip.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                loadDialog.dismiss();
                gatewayUpdateControl.readDeviceVersion();
                SystemUtil.toast(DeviceInfoActivity.this, tips, Toast.LENGTH_SHORT);
            }
        }, 4000);
    }

    @Override
    public void deviceUpdateCmdResultFail(final int errorCode, final String errTip) {
        GLog.i(TAG, "errTip:" + errTip);
        // A toast appears only if a progress dialog exists, which means only after an update has
        // been confirmed at least once. For errTip "X" and code 3, the message is "X", three
        // spaces, the tip_10 string, then "3".
        if (loadDialog != null) {
            loadDialog.dismiss();
            SystemUtil.toast(this, errTip + "   " + getString(R.string.device_update_tip_10) + errorCode, Toast.LENGTH_SHORT);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void getUpgradeInfo(final String hardwareVersion) {
        gatewayUpdateControl.getUpgradeInfo(hardwareVersion, new DeviceUpdateControl.DeviceUpgradeInfoListener() {
            @Override
            public void getDeviceUpgradeInfoSuccess(final String softVersion, String versionDetail) {
                GLog.i(TAG, "softVersion:" + softVersion + "  versionDetail:" + versionDetail);
                // The comparison ignores case, so "V1.2" from the server and "v1.2" on the device
                // count as the latest version.
                if (!softwareVersion.equalsIgnoreCase(softVersion)) {
                    // The download is started before isUpgrade is set. onClick also needs
                    // upgradeDatas, so a tap does nothing until the download has finished.
                    DeviceInfoActivity.this.downloadUpgradeData(hardwareVersion);
                    isUpgrade = true;
                } else {
                    isUpgrade = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            versionTipTv.setText(getString(R.string.latest_version));
                            updateStatusIv.setVisibility(View.GONE);
                        }
                    });
                }
            }

            @Override
            public void getDeviceUpgradeInfoFail(int errno, String err) {
                GLog.i(TAG, "errno:" + errno + "  err:" + err);
                // Error number 100025 is only logged; every other failure is also shown as a
                // toast.
                if (errno != 100025)
                    SystemUtil.toast(DeviceInfoActivity.this, err, Toast.LENGTH_SHORT);
            }
        });
    }

    private void downloadUpgradeData(final String hardwareVersion) {
        gatewayUpdateControl.downloadUpgradeData(hardwareVersion, new DeviceUpdateControl.DeviceUpgradeDataListener() {
            @Override
            public void getDeviceUpgradeDataSuccess(DeviceUpdateControl.DeviceUpgradeData datas) {
                // The package is stored before the status icon is shown, so by the time a user
                // sees the update hint, a tap finds the data.
                DeviceInfoActivity.this.upgradeDatas = datas;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        versionTipTv.setText(getString(R.string.device_update_tip_7));
                        updateStatusIv.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void getDeviceUpgradeDataFail(int errno, String err) {
                GLog.i(TAG, "errno:" + errno + "  err:" + err);
                SystemUtil.toast(DeviceInfoActivity.this, err, Toast.LENGTH_SHORT);
            }
        });
    }

    /******************************* upgrade dialogs begin *********************************/

    private void updateDialog() {
        // Opens DelDialog as a confirmation, passing its message and button text under
        // "replaceTip" and "sureText". DelDialog.RESULTCODE doubles as the request code so the
        // reply can be recognised.
        Bundle bundle = new Bundle();
        bundle.putString("replaceTip", getResources().getString(R.string.device_update_tip_8));
        bundle.putString("sureText", getResources().getString(R.string.ok));

        Intent intent = new Intent(DeviceInfoActivity.this, DelDialog.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, DelDialog.RESULTCODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and the result code must equal DelDialog.RESULTCODE. Any other
        // outcome, such as backing out of the dialog, starts nothing.
        if (requestCode == DelDialog.RESULTCODE && resultCode == DelDialog.RESULTCODE) {
            if (loadDialog == null)
                loadDialog = new LoadDialog(this);

            loadDialog.setText(getString(R.string.device_update_tip_9));
            loadDialog.show();
            // The update uses the package stored by the download callback. Its progress and
            // failure come back through deviceUpdateProcessTips and deviceUpdateCmdResultFail.
            gatewayUpdateControl.startUpdate(upgradeDatas);
        }
    }

    /******************************* upgrade dialogs end *********************************/
}
