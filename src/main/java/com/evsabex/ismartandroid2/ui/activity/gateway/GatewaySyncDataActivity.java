/*
 * Sends the app's data to a gateway over the local network and shows how the sync goes. onCreate
 * registers the activity as TcpClientManager's sync listener. Pressing the sync button builds a
 * JSON payload with "userName" and "value" and passes it to TcpClientManager.syncData together
 * with the gateway's local IP. Progress comes back through syncResult, which switches to the UI
 * thread and sets one of three view states. The button is made unclickable while a sync is in
 * progress and clickable again on success or error.
 */
package com.evsabex.ismartandroid2.ui.activity.gateway;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.aidl.GatewayStatus;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.remoteControlService.gateway.TcpClientManager;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.SysData;
import com.evsabex.ismartandroid2.controlService.GatewayManager;
import com.evsabex.ismartandroid2.ui.activity.BaseActivity;

import org.json.JSONObject;

public class GatewaySyncDataActivity extends BaseActivity implements View.OnClickListener, TcpClientManager.SyncResultListener {

    private static final String TAG = GatewaySyncDataActivity.class.getSimpleName();
    private Button shareBtn;

    private Button sysGatewayBtn;
    private ProgressBar updateprogress;

    private TextView synStateHint;
    private ImageView synState;
    private Device mDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gateway_data_sync_layout);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mDevice = (Device) bundle.get("DeviceData");
        }

        // Registration happens before the button is wired, so reports from the first sync can
        // already reach this activity.
        TcpClientManager.getInstance().setSyncListener(GatewaySyncDataActivity.this);

        initView();
    }

    private void initView() {
        ImageButton backButton = (ImageButton) findViewById(R.id.backBtn);
        backButton.setOnClickListener(this);

        synState = (ImageView) findViewById(R.id.synState);
        synStateHint = (TextView) findViewById(R.id.sysStateHint);
        updateprogress = (ProgressBar) findViewById(R.id.upload_progress);
        sysGatewayBtn = (Button) findViewById(R.id.sysGatewayBtn);
        sysGatewayBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.sysGatewayBtn:
                tcpSyncData();
                break;
        }
    }

    /**
     * A sync is sent only when getOnlineStatus returns 1; any other value shows the
     * gateway_status_no_local toast and nothing is sent. The payload has the form {"userName":
     * saved "login_name", "value": SysData JSON}. An exception while building or sending it is
     * only printed, and the views stay unchanged.
     */
    private void tcpSyncData() {
        //首先判断局域网状态
        GatewayStatus gatewayStatus = GatewayManager.getInstance().getGatewayStatus(mDevice.getAddr());
        GLog.d("olife", "gatewayStatus.getOnlineStatus() :" + gatewayStatus.getOnlineStatus());
        if (gatewayStatus.getOnlineStatus() == 1) {
            try {
                // The gateway's local IP, taken from its status, is the address syncData sends to.
                String localDstIP = gatewayStatus.getLocalIP();
                String curAccountUserName = getSharedPreferences("CONFIG", Context.MODE_PRIVATE).getString("login_name", "");
                GLog.d("olife", "包内源地址 :" + localDstIP + "--curAccountUserName:" + curAccountUserName);
                SysData sysData = new SysData(this);

                JSONObject syncJsonObj = new JSONObject();
                syncJsonObj.put("userName", curAccountUserName);
                syncJsonObj.put("value", sysData.getJSONData());

                TcpClientManager.getInstance().syncData(syncJsonObj.toString(), localDstIP);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            SystemUtil.toast(this, getString(R.string.gateway_status_no_local), Toast.LENGTH_SHORT);
        }
    }

    /**
     * In-progress state: the status icon is hidden, the progress bar is shown and the button is
     * made unclickable, so a second sync cannot start from this button.
     */
    private void changeState() {
        sysGatewayBtn.setBackgroundResource(R.drawable.zq_public_green_btn_c);
        sysGatewayBtn.setClickable(false);
        synState.setVisibility(View.INVISIBLE);
        updateprogress.setVisibility(View.VISIBLE);
        synStateHint.setText(getResources().getString(R.string.sync_now));
        synStateHint.setTextColor(getResources().getColor(R.color.sync_now));
        synStateHint.setVisibility(View.VISIBLE);
    }

    /**
     * Success state: the button comes back, the hint is hidden, the success icon replaces the
     * progress bar and a long toast confirms.
     */
    private void changeSuccessState() {
        sysGatewayBtn.setClickable(true);
        synStateHint.setVisibility(View.INVISIBLE);
        sysGatewayBtn.setBackgroundResource(R.drawable.zq_public_green_btn);
        synState.setBackgroundResource(R.drawable.zq_setting_cloud_motion7);
        synState.setVisibility(View.VISIBLE);
        updateprogress.setVisibility(View.INVISIBLE);
        SystemUtil.toast(this, R.string.sync_success, Toast.LENGTH_LONG);
    }

    /**
     * Error state: unlike success, the hint stays visible with the error text and colour, next to
     * the error icon.
     */
    private void changeErrorState() {
        sysGatewayBtn.setClickable(true);
        sysGatewayBtn.setBackgroundResource(R.drawable.zq_public_green_btn);
        synStateHint.setText(R.string.sync_error);
        synStateHint.setTextColor(getResources().getColor(R.color.sync_error));
        updateprogress.setVisibility(View.INVISIBLE);
        synState.setBackgroundResource(R.drawable.zq_setting_cloud_erro);
        synState.setVisibility(View.VISIBLE);
        SystemUtil.toast(this, R.string.sync_error, Toast.LENGTH_LONG);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void syncResult(final int code, int error, byte[] data) {
        GLog.d(TAG, "code:" + code);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (code) {
                    // sync started
                    case 2001:
                        changeState();
                        break;
                    // sync succeeded
                    case 2002:
                        changeSuccessState();
                        break;
                    // sync failed
                    case 2003:
                        changeErrorState();
                        break;
                }
            }
        });
    }
}
