/*
 * Walks the user through a seven-step wizard that puts a mini doorbell on the home Wi-Fi, showing
 * one step panel at a time. onClick moves between steps. Step two hands the typed credentials to
 * ZenbeVanControl. Step four checks that the phone has joined the doorbell's own hotspot, and step
 * five starts a device search. wifiMsgResult then reports the outcome into isWifiConfigSuccess,
 * which the step-six button reads. On success the wizard either finishes (when opened from
 * DoorBellMiniActivity) or builds a barcode JSON from the reported MAC for
 * AddProductDeviceActivity; the control is connected in onStart, disconnected with its search
 * stopped in onStop, and closed in onDestroy.
 */
package com.evsabex.ismartandroid2.ui.activity.doorbell;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.interaction.ZenbeVanControl;
import com.evsabex.ismartandroid2.ui.activity.AddProductDeviceActivity;
import com.evsabex.ismartandroid2.ui.activity.BaseActivity;
import com.zenbevan.EllESDK.DevStatus.WIFIData;

public class DoorBellMiniWifiConfigActivity extends BaseActivity implements View.OnClickListener, ZenbeVanControl.ZenbeVanListener {

    private static final String TAG = DoorBellMiniWifiConfigActivity.class.getSimpleName();

    /**
     * SSID markers for the doorbell's own access point: step two rejects a home network whose name
     * contains either one, and step four requires the current SSID to contain one of them.
     */
    private static final String ellePrefix = "EllE.";
    private static final String SMART_DOORBELL = "SmartDoorBell.";

    /**
     * Step indicator icons; every showXStep sets the icons of the steps up to the current one to
     * the "_b" drawables and the later ones to "_a".
     */
    private ImageView one_step_iv, two_step_iv, three_step_iv, four_step_iv, five_step_iv, six_step_iv;
    private LinearLayout one_step_layout, two_step_layout, three_step_layout, four_step_layout, five_step_layout, six_step_layout, seven_step_layout, seven_step_add;
    private TextView five_step_tip1_tv, six_step_tip1_tv, sevev_step_tip1_tv;
    private Button six_step_bt;

    private ZenbeVanControl zenbeVanControl;

    /**
     * Kept in sync with the two edit fields by TextWatchers; they start as "" so the isEmpty and
     * contains checks in onClick never see null.
     */
    private String wifiName = "", wifiPassword = "";
    private ImageView seven_step_iv;

    /**
     * 0配置失败、1正在配置、2配置成功
     */
    private int isWifiConfigSuccess = 0;
    /**
     * MAC reported by a successful wifiMsgResult; it stays "" until then and is shown in step
     * seven and sent as "ad" in the barcode JSON.
     */
    private String devMac = "";

    private String deviceType = "";

    /**
     * Simple class name of the launching screen, read from the "class" extra; it stays "" when the
     * intent carries no extras.
     */
    private String previousClass = "";

    /**
     * When it matches previousClass, the wizard counts as a re-configuration: step seven's add
     * section is hidden and the step-six button finishes the activity instead of advancing.
     */
    private String simpleName = DoorBellMiniActivity.class.getSimpleName().toString();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doorbell_wificonfig_layout);
        // The control is created and given this listener before initView, so callbacks from the
        // search started at step five reach wifiMsgResult.
        zenbeVanControl = new ZenbeVanControl(this);
        zenbeVanControl.setZenbeVanListener(this);
        // The current SSID pre-fills the name field; null is replaced with "" so later isEmpty and
        // contains calls cannot throw.
        wifiName = SystemUtil.getWifiSSID(this);
        if (wifiName == null) {
            wifiName = "";
        }
        // initView reads wifiName to fill the field, so it must run after the SSID lookup above.
        initView();
        Bundle extras = getIntent().getExtras();
        GLog.d("TAG", "previousClass ======= " + previousClass + "  ");
        if (extras != null) {
            previousClass = (String) extras.get("class");
            GLog.d("TAG", "previousClass ======= " + previousClass + "  ");
            // Exact comparison here, while the step-six check uses equalsIgnoreCase; both hide the
            // add-device path when launched from DoorBellMiniActivity.
            if (simpleName.equals(previousClass)) {
                seven_step_add.setVisibility(View.GONE);
                six_step_bt.setText(R.string.complete);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connected on every start and paired with the disconnect in onStop.
        zenbeVanControl.connectGoogleApiClient();
    }

    @Override
    protected void onStop() {
        super.onStop();
        zenbeVanControl.disconnectGoogleApiClient();
        // A search begun at step five is stopped whenever the activity leaves the foreground; only
        // pressing the step-five button starts it again.
        zenbeVanControl.stopSearchDevs();
    }

    /**
     * Binds every step's views, wires each button to onClick, attaches the credential watchers,
     * and finishes by showing step one.
     */
    private void initView() {
        findViewById(R.id.backBtn).setOnClickListener(this);

        ((TextView) findViewById(R.id.title)).setText(getString(R.string.doorbell_wifi_config));
        findViewById(R.id.editBtn).setVisibility(View.INVISIBLE);
        //第一步
        one_step_iv = (ImageView) findViewById(R.id.one_step_iv);
        one_step_layout = (LinearLayout) findViewById(R.id.one_step_layout);
        Button one_step_bt = (Button) findViewById(R.id.one_step_bt);
        one_step_bt.setOnClickListener(this);
        //第二步
        two_step_iv = (ImageView) findViewById(R.id.two_step_iv);
        two_step_layout = (LinearLayout) findViewById(R.id.two_step_layout);
        EditText wifi_name_edit = (EditText) findViewById(R.id.wifi_name_edit);
        EditText wifi_password_edit = (EditText) findViewById(R.id.wifi_password_edit);
        Button two_step_bt = (Button) findViewById(R.id.two_step_bt);
        two_step_bt.setOnClickListener(this);
        wifi_name_edit.setText(wifiName);
        // afterTextChanged copies the field into wifiName on every edit, so onClick always sees
        // the latest text.
        wifi_name_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                GLog.i(TAG, "wifiNameEt:" + s.toString());
                wifiName = s.toString();
            }
        });
        // The password starts empty, so the user must type one before step two passes.
        wifi_password_edit.setText(wifiPassword);
        wifi_password_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                GLog.i(TAG, "wifiPassword length:" + s.length());
                wifiPassword = s.toString();
            }
        });

        //第三步
        three_step_iv = (ImageView) findViewById(R.id.three_step_iv);
        three_step_layout = (LinearLayout) findViewById(R.id.three_step_layout);
        Button three_step_bt = (Button) findViewById(R.id.three_step_bt);
        three_step_bt.setOnClickListener(this);

        //第四步
        four_step_iv = (ImageView) findViewById(R.id.four_step_iv);
        four_step_layout = (LinearLayout) findViewById(R.id.four_step_layout);
        Button four_step_bt = (Button) findViewById(R.id.four_step_bt);
        four_step_bt.setOnClickListener(this);

        //第五步
        five_step_iv = (ImageView) findViewById(R.id.five_step_iv);
        five_step_layout = (LinearLayout) findViewById(R.id.five_step_layout);
        five_step_tip1_tv = (TextView) findViewById(R.id.five_step_tip_1);
        Button five_step_bt = (Button) findViewById(R.id.five_step_bt);
        five_step_bt.setOnClickListener(this);
        //第六步
        six_step_iv = (ImageView) findViewById(R.id.six_step_iv);
        six_step_layout = (LinearLayout) findViewById(R.id.six_step_layout);
        six_step_tip1_tv = (TextView) findViewById(R.id.six_step_tips);
        six_step_bt = (Button) findViewById(R.id.six_step_bt);
        six_step_bt.setOnClickListener(this);

        //第七步
        seven_step_iv = (ImageView) findViewById(R.id.seven_step_iv);
        seven_step_layout = (LinearLayout) findViewById(R.id.seven_step_layout);
        sevev_step_tip1_tv = (TextView) findViewById(R.id.seven_step_tips);
        Button seven_step_bt = (Button) findViewById(R.id.seven_step_bt);
        seven_step_bt.setOnClickListener(this);

        // Section hidden in onCreate when the wizard was opened from DoorBellMiniActivity.
        seven_step_add = (LinearLayout) findViewById(R.id.seven_step_add);


        showOneStep();
    }

    @Override
    public void onClick(View v) {
        // Most buttons simply advance one step; only steps two, four and six check a condition
        // first.
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.one_step_bt:
                showTwoStep();
                break;
            case R.id.two_step_bt:
                // Both values must be non-empty. For example, an open network with an empty
                // password gets the wifi_no_empty toast and the wizard stays on step two.
                if (!wifiName.isEmpty() && !wifiPassword.isEmpty()) {
                    // Rejects the doorbell's own hotspot as the home network. For example,
                    // "SmartDoorBell.X" contains SMART_DOORBELL and gets the doorbell_wifi_account
                    // toast.
                    if (!wifiName.contains(ellePrefix) && !wifiName.contains(SMART_DOORBELL)) {
                        // The credentials are stored in the control now, before the phone switches
                        // to the doorbell's hotspot in step four.
                        zenbeVanControl.setDevWiFiConfig(wifiName, wifiPassword);
                        showThreeStep();
                    } else {
                        SystemUtil.toast(this, getString(R.string.doorbell_wifi_account), Toast.LENGTH_SHORT);
                    }
                } else {
                    SystemUtil.toast(this, getString(R.string.wifi_no_empty), Toast.LENGTH_SHORT);
                }
                break;
            case R.id.three_step_bt:
                showFourStep();
                break;
            case R.id.four_step_bt:
                // The SSID is read again at click time. If the phone is not yet on the doorbell's
                // hotspot, the system Wi-Fi settings open and the wizard stays on step four;
                // pressing again after joining advances.
                String wifiSSID = SystemUtil.getWifiSSID(this);
                if (wifiSSID != null && (wifiSSID.contains(ellePrefix) || wifiSSID.contains(SMART_DOORBELL))) {
                    showFiveStep();
                } else {
                    Intent wifiIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    startActivity(wifiIntent);
                }
                break;
            case R.id.five_step_bt:
                // Marks configuration as in progress before the search starts, so the step-six
                // button shows the "configuring" toast until wifiMsgResult sets 0 or 2.
                isWifiConfigSuccess = 1;
                zenbeVanControl.startSearchDevices();
                showSixStep();
                break;
            case R.id.six_step_bt:
                // With state 2 the wizard finishes or moves to step seven, with 0 it returns to
                // step two so credentials can be re-entered, and with 1 it only shows a toast.
                if (isWifiConfigSuccess == 2) {
                    if (simpleName.equalsIgnoreCase(previousClass)) {
                        finish();
                    } else {
                        showSevenStep();
                    }
                } else if (isWifiConfigSuccess == 0) {
                    showTwoStep();
                } else if (isWifiConfigSuccess == 1) {
                    SystemUtil.toast(this, getString(R.string.doorbell_wifi_configing), Toast.LENGTH_SHORT);
                }


                break;
            case R.id.seven_step_bt:
                // Builds a barcode JSON with org, tp, ad set to devMac and ver "1", hands it with
                // deviceType to AddProductDeviceActivity, then finishes so the wizard leaves the
                // back stack.
                Intent intent1 = new Intent();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("org", "ismart");
                jsonObject.put("tp", "MINI_DOORBELL");
                jsonObject.put("ad", devMac);
                jsonObject.put("ver", String.valueOf(1));
                intent1.putExtra("barcode", jsonObject.toJSONString());
                intent1.putExtra("deviceType", "MINI_DOORBELL");
                intent1.setClass(this, AddProductDeviceActivity.class);
                startActivity(intent1);
                finish();
                break;
            default:
                break;
        }

    }

    @Override
    public void findDeviceResult(String mac, int type, int ver) {
        GLog.i(TAG, "---findDeviceResult---- mac:" + mac + "type:" + type + "ver:" + ver);
    }

    @Override
    public void wifiMsgResult(int step, final String mac, int type, int ver, WIFIData wifiData) {
        GLog.i(TAG, "---wifiMsgResult--step:" + step + " mac:" + mac + " type:" + type + " ver:" + ver);
        if (step != 4) {
            isWifiConfigSuccess = 0;
        } else {
            isWifiConfigSuccess = 2;
        }
        // The state is set before posting, so the Runnable reads the new value; the views are then
        // updated on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (isWifiConfigSuccess == 2) {
                    // devMac is captured only on success, which is why step seven and the barcode
                    // need a successful result first.
                    devMac = mac;
                    six_step_tip1_tv.setText(getString(R.string.doorbell_wifi_config_success));
                } else if (isWifiConfigSuccess == 0) {
                    six_step_tip1_tv.setText(getString(R.string.doorbell_wifi_config_fail));
                    // Relabels the step-six button as a retry; with state 0, pressing it returns
                    // to step two.
                    Button six_step_bt = (Button) findViewById(R.id.six_step_bt);
                    six_step_bt.setText(getString(R.string.doorbell_wifi_config_agin));
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the control once the activity is destroyed.
        zenbeVanControl.close();
    }

    /**
     * Every showXStep follows one pattern: only the current step's layout is VISIBLE, and the
     * icons switch from "_b" to "_a" after the current step.
     */
    private void showOneStep() {
        one_step_iv.setImageResource(R.drawable.ic_wifi_one_b);
        one_step_layout.setVisibility(View.VISIBLE);
        two_step_iv.setImageResource(R.drawable.ic_wifi_two_a);
        two_step_layout.setVisibility(View.GONE);
        three_step_iv.setImageResource(R.drawable.ic_wifi_three_a);
        three_step_layout.setVisibility(View.GONE);
        four_step_iv.setImageResource(R.drawable.ic_wifi_four_a);
        four_step_layout.setVisibility(View.GONE);
        five_step_iv.setImageResource(R.drawable.ic_wifi_five_a);
        five_step_layout.setVisibility(View.GONE);
        six_step_iv.setImageResource(R.drawable.ic_wifi_six_a);
        six_step_layout.setVisibility(View.GONE);
        seven_step_iv.setImageResource(R.drawable.ic_wifi_seven_a);
        seven_step_layout.setVisibility(View.GONE);
    }

    private void showTwoStep() {
        one_step_iv.setImageResource(R.drawable.ic_wifi_one_b);
        one_step_layout.setVisibility(View.GONE);
        two_step_iv.setImageResource(R.drawable.ic_wifi_two_b);
        two_step_layout.setVisibility(View.VISIBLE);
        three_step_iv.setImageResource(R.drawable.ic_wifi_three_a);
        three_step_layout.setVisibility(View.GONE);
        four_step_iv.setImageResource(R.drawable.ic_wifi_four_a);
        four_step_layout.setVisibility(View.GONE);
        five_step_iv.setImageResource(R.drawable.ic_wifi_five_a);
        five_step_layout.setVisibility(View.GONE);
        six_step_iv.setImageResource(R.drawable.ic_wifi_six_a);
        six_step_layout.setVisibility(View.GONE);
        seven_step_iv.setImageResource(R.drawable.ic_wifi_seven_a);
        seven_step_layout.setVisibility(View.GONE);
    }

    private void showThreeStep() {
        one_step_iv.setImageResource(R.drawable.ic_wifi_one_b);
        one_step_layout.setVisibility(View.GONE);
        two_step_iv.setImageResource(R.drawable.ic_wifi_two_b);
        two_step_layout.setVisibility(View.GONE);
        three_step_iv.setImageResource(R.drawable.ic_wifi_three_b);
        three_step_layout.setVisibility(View.VISIBLE);
        four_step_iv.setImageResource(R.drawable.ic_wifi_four_a);
        four_step_layout.setVisibility(View.GONE);
        five_step_iv.setImageResource(R.drawable.ic_wifi_five_a);
        five_step_layout.setVisibility(View.GONE);
        six_step_iv.setImageResource(R.drawable.ic_wifi_six_a);
        six_step_layout.setVisibility(View.GONE);
        seven_step_iv.setImageResource(R.drawable.ic_wifi_seven_a);
        seven_step_layout.setVisibility(View.GONE);
    }

    private void showFourStep() {
        one_step_iv.setImageResource(R.drawable.ic_wifi_one_b);
        one_step_layout.setVisibility(View.GONE);
        two_step_iv.setImageResource(R.drawable.ic_wifi_two_b);
        two_step_layout.setVisibility(View.GONE);
        three_step_iv.setImageResource(R.drawable.ic_wifi_three_b);
        three_step_layout.setVisibility(View.GONE);
        four_step_iv.setImageResource(R.drawable.ic_wifi_four_b);
        four_step_layout.setVisibility(View.VISIBLE);
        five_step_iv.setImageResource(R.drawable.ic_wifi_five_a);
        five_step_layout.setVisibility(View.GONE);
        six_step_iv.setImageResource(R.drawable.ic_wifi_six_a);
        six_step_layout.setVisibility(View.GONE);
        seven_step_iv.setImageResource(R.drawable.ic_wifi_seven_a);
        seven_step_layout.setVisibility(View.GONE);
    }

    private void showFiveStep() {
        one_step_iv.setImageResource(R.drawable.ic_wifi_one_b);
        one_step_layout.setVisibility(View.GONE);
        two_step_iv.setImageResource(R.drawable.ic_wifi_two_b);
        two_step_layout.setVisibility(View.GONE);
        three_step_iv.setImageResource(R.drawable.ic_wifi_three_b);
        three_step_layout.setVisibility(View.GONE);
        four_step_iv.setImageResource(R.drawable.ic_wifi_four_b);
        four_step_layout.setVisibility(View.GONE);
        five_step_iv.setImageResource(R.drawable.ic_wifi_five_b);
        five_step_layout.setVisibility(View.VISIBLE);
        // Appends the network name entered at step two to the tip.
        five_step_tip1_tv.setText(getString(R.string.doorbell_wifi_config_tip1) + wifiName);
        six_step_iv.setImageResource(R.drawable.ic_wifi_six_a);
        six_step_layout.setVisibility(View.GONE);
        seven_step_iv.setImageResource(R.drawable.ic_wifi_seven_a);
        seven_step_layout.setVisibility(View.GONE);
    }

    private void showSixStep() {
        one_step_iv.setImageResource(R.drawable.ic_wifi_one_b);
        one_step_layout.setVisibility(View.GONE);
        two_step_iv.setImageResource(R.drawable.ic_wifi_two_b);
        two_step_layout.setVisibility(View.GONE);
        three_step_iv.setImageResource(R.drawable.ic_wifi_three_b);
        three_step_layout.setVisibility(View.GONE);
        four_step_iv.setImageResource(R.drawable.ic_wifi_four_b);
        four_step_layout.setVisibility(View.GONE);
        five_step_iv.setImageResource(R.drawable.ic_wifi_five_b);
        five_step_layout.setVisibility(View.GONE);
        six_step_iv.setImageResource(R.drawable.ic_wifi_six_b);
        six_step_layout.setVisibility(View.VISIBLE);
        // Resets the tip to "configuring" each time step six opens, replacing any earlier success
        // or failure text.
        six_step_tip1_tv.setText(getString(R.string.doorbell_wifi_configing));
        seven_step_iv.setImageResource(R.drawable.ic_wifi_seven_a);
        seven_step_layout.setVisibility(View.GONE);
    }

    /**
     * 进入第七步
     */
    private void showSevenStep() {
        one_step_iv.setImageResource(R.drawable.ic_wifi_one_b);
        one_step_layout.setVisibility(View.GONE);
        two_step_iv.setImageResource(R.drawable.ic_wifi_two_b);
        two_step_layout.setVisibility(View.GONE);
        three_step_iv.setImageResource(R.drawable.ic_wifi_three_b);
        three_step_layout.setVisibility(View.GONE);
        four_step_iv.setImageResource(R.drawable.ic_wifi_four_b);
        four_step_layout.setVisibility(View.GONE);
        five_step_iv.setImageResource(R.drawable.ic_wifi_five_b);
        five_step_layout.setVisibility(View.GONE);
        six_step_iv.setImageResource(R.drawable.ic_wifi_six_b);
        six_step_layout.setVisibility(View.GONE);
        seven_step_iv.setImageResource(R.drawable.ic_wifi_seven_b);
        seven_step_layout.setVisibility(View.VISIBLE);
        // Appends the MAC captured by the successful wifiMsgResult.
        sevev_step_tip1_tv.setText(getString(R.string.devic_mac) + devMac);
    }
}
