/*
 * Walks the user through a seven-step Wi-Fi setup for a doorbell, showing one step panel at a time
 * and swapping each step icon between an unreached and a reached image. The Wi-Fi name and
 * password gathered in step two are kept in fields by text watchers and checked before moving on.
 * In step five they are sent through the shared DoorBellTCPMangaer instance together with the
 * current network's gateway address. The manager reports back through configWifiResult, which
 * records the outcome in isWifiConfigSuccess and the device id in devMac; the step-six button then
 * branches on that state. Step seven hands the device id to AddProductDeviceActivity as a JSON
 * barcode.
 */
package com.evsabex.ismartandroid2.ui.activity.doorbell;

import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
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
import com.evsabex.ismartandroid2.ui.activity.AddProductDeviceActivity;
import com.evsabex.ismartandroid2.ui.activity.BaseActivity;
import com.p2p.rtdoobell.DoorBellTCPMangaer;

public class DoorBellRTWifiConfigActivity extends BaseActivity implements View.OnClickListener, DoorBellTCPMangaer.ConfigWifiListener {

    private final static String TAG = DoorBellRTWifiConfigActivity.class.getSimpleName();

    private ImageView one_step_iv, two_step_iv, three_step_iv, four_step_iv, five_step_iv, six_step_iv, seven_step_iv;
    private LinearLayout one_step_layout, two_step_layout, three_step_layout, four_step_layout, five_step_layout, six_step_layout, seven_step_layout;

    private LinearLayout seven_step_add;
    private Button six_step_bt;
    private DoorBellTCPMangaer doorbellTcpManager;
    /**
     * Name of the launching screen, read from the "class" extra; when it matches
     * DoorBellRTSettingActivity, the step-six button just closes this screen instead of continuing
     * to step seven.
     */
    private String previousClass = "";
    private TextView three_step_tips6Tv, three_step_tips7Tv;
    private TextView four_step_tips9Tv, four_step_tips10Tv;
    private TextView five_step_tip1_tv;
    private TextView six_step_tip1_tv;
    private TextView sevev_step_tip1_tv;

    /**
     * Seeded from the connected network's SSID in onCreate and then kept equal to the name field's
     * text by its watcher; it is never null, so the isEmpty check in onClick cannot throw.
     */
    private String wifiName = "";
    /**
     * Starts empty and follows the password field's text; while it is empty, step two will not
     * advance.
     */
    private String wifiPassword = "";
    // 0: not configured or failed, 1: configuring, 2: success
    private int isWifiConfigSuccess = 0;

    /**
     * Substring matched against network names: step two rejects a chosen network whose name
     * contains it, while step four moves on only when the phone is currently connected to a
     * network whose name contains it.
     */
    private static final String ROUTER = "RouterSet";
    /**
     * Device id reported by a successful configWifiResult; shown in step seven and sent as the
     * "ad" field of the barcode JSON.
     */
    private String devMac = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doorbell_wificonfig_layout);
        // This activity registers itself as the result listener of the shared manager here, before
        // step five can send anything.
        doorbellTcpManager = DoorBellTCPMangaer.getInstance();
        doorbellTcpManager.setConfigWifiListener(this);
        // wifiName must be set before initView, which copies it into the name field.
        wifiName = SystemUtil.getWifiSSID(this);
        if (wifiName == null) {
            wifiName = "";
        }
        initView();

        Bundle bunde = getIntent().getExtras();
        // Any extras at all switch the screen to reconfigure mode: the add-device area of step
        // seven is hidden and the step-six button is relabelled. If "class" is absent,
        // previousClass becomes null; equalsIgnoreCase(null) is false, so the step-six button then
        // follows the normal status branch.
        if (bunde != null) {
            previousClass = (String) bunde.get("class");
            GLog.d("TAG", "previousClass ======= " + previousClass + "  ");
            seven_step_add.setVisibility(View.GONE);
            six_step_bt.setText(R.string.complete);
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Looks up every step's icon, panel and tip views and wires all step buttons to onClick. It
     * ends on step one, so it must run after setContentView and after wifiName is known.
     */
    private void initView() {
        findViewById(R.id.backBtn).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.doorbell_wifi_config));
        findViewById(R.id.editBtn).setVisibility(View.INVISIBLE);
        findViewById(R.id.RT_doorBell).setVisibility(View.GONE);

        one_step_iv = ((ImageView) findViewById(R.id.one_step_iv));
        one_step_layout = ((LinearLayout) findViewById(R.id.one_step_layout));
        ((Button) findViewById(R.id.one_step_bt)).setOnClickListener(this);

        two_step_iv = ((ImageView) findViewById(R.id.two_step_iv));
        two_step_layout = ((LinearLayout) findViewById(R.id.two_step_layout));
        EditText wifiNameEt = (EditText) findViewById(R.id.wifi_name_edit);
        EditText wifiPasswordEt = (EditText) findViewById(R.id.wifi_password_edit);
        ((Button) findViewById(R.id.two_step_bt)).setOnClickListener(this);
        // The text is set before the watcher is added, so this initial fill does not go through
        // afterTextChanged; the field already holds the same value.
        wifiNameEt.setText(wifiName);
        wifiNameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                GLog.i(TAG, "wifiNameEt:" + s.toString());
                DoorBellRTWifiConfigActivity.this.wifiName = s.toString();
            }
        });

        wifiPasswordEt.setText(wifiPassword);
        wifiPasswordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                GLog.i(TAG, "wifiPassword changed");
                DoorBellRTWifiConfigActivity.this.wifiPassword = s.toString();
            }
        });

        three_step_iv = ((ImageView) findViewById(R.id.three_step_iv));
        three_step_layout = ((LinearLayout) findViewById(R.id.three_step_layout));
        three_step_tips6Tv = (TextView) findViewById(R.id.tips6);
        three_step_tips7Tv = (TextView) findViewById(R.id.tips7);
        ((Button) findViewById(R.id.three_step_bt)).setOnClickListener(this);


        four_step_iv = ((ImageView) findViewById(R.id.four_step_iv));
        four_step_layout = ((LinearLayout) findViewById(R.id.four_step_layout));
        four_step_tips9Tv = (TextView) findViewById(R.id.tips9);
        four_step_tips10Tv = (TextView) findViewById(R.id.tips10);

        ((Button) findViewById(R.id.four_step_bt)).setOnClickListener(this);

        five_step_iv = ((ImageView) findViewById(R.id.five_step_iv));
        five_step_layout = ((LinearLayout) findViewById(R.id.five_step_layout));
        five_step_tip1_tv = (TextView) findViewById(R.id.five_step_tip_1);

        ((Button) findViewById(R.id.five_step_bt)).setOnClickListener(this);

        six_step_iv = ((ImageView) findViewById(R.id.six_step_iv));
        six_step_layout = ((LinearLayout) findViewById(R.id.six_step_layout));
        six_step_tip1_tv = (TextView) findViewById(R.id.six_step_tips);
        six_step_bt = ((Button) findViewById(R.id.six_step_bt));
        six_step_bt.setOnClickListener(this);

        seven_step_iv = ((ImageView) findViewById(R.id.seven_step_iv));
        seven_step_layout = ((LinearLayout) findViewById(R.id.seven_step_layout));
        sevev_step_tip1_tv = (TextView) findViewById(R.id.seven_step_tips);
        ((Button) findViewById(R.id.seven_step_bt)).setOnClickListener(this);
        seven_step_add = ((LinearLayout) findViewById(R.id.seven_step_add));

        showOneStep();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.one_step_bt:
                showTwoStep();
                break;

            case R.id.two_step_bt:
                // Validation order: an empty name or password is reported first, then a name
                // containing ROUTER; only when both checks pass does step three appear.
                if (wifiName.isEmpty() || wifiPassword.isEmpty()) {
                    SystemUtil.toast(this, getString(R.string.wifi_no_empty), Toast.LENGTH_SHORT);
                } else if(wifiName.contains(ROUTER)) {
                    SystemUtil.toast(this,getString(R.string.doorbell_wifi_account),Toast.LENGTH_SHORT);
                }
                else {
                    showThreeStep();
                }
                break;
            case R.id.three_step_bt:
                showFourStep();
                break;
            case R.id.four_step_bt:
               // Reads the SSID live rather than using wifiName. If the phone is not yet on a
               // network whose name contains ROUTER, the system Wi-Fi settings open and this
               // screen stays on step four, so the button can be pressed again after switching.
               String ssId =  SystemUtil.getWifiSSID(this);
               if(ssId != null && ssId.contains(ROUTER)){
                   showFiveStep();
               }else {
                   Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                   startActivity(intent);
               }

                break;
            case R.id.five_step_bt:
                // The state goes to 1 before the send, so a result arriving later through
                // configWifiResult overwrites it with 0 or 2; while it stays 1, the step-six
                // button only shows a toast.
                isWifiConfigSuccess = 1;
                // Gateway of the network step four required, sent along with the name and password
                // entered in step two.
                String ip = getGatewayIp();
                GLog.i(TAG, "  ip:" + ip);
                doorbellTcpManager.sendData(ip, wifiName, wifiPassword);
                showSixStep();
                break;
            case R.id.six_step_bt:
                GLog.i(TAG, "  six_step_bt");
                // When launched from DoorBellRTSettingActivity, the button ends the screen
                // whatever the state. Otherwise 2 advances to step seven, 0 returns to step two
                // for another attempt, and 1 means no result has arrived yet.
                if (DoorBellRTSettingActivity.class.getSimpleName().toString().equalsIgnoreCase(previousClass)) {
                    finish();
                } else {
                    if (isWifiConfigSuccess == 2) {
                        showSevenStep();
                    } else if (isWifiConfigSuccess == 0) {
                        showTwoStep();
                    } else if (isWifiConfigSuccess == 1) {
                        SystemUtil.toast(this, getString(R.string.doorbell_wifi_configing), Toast.LENGTH_SHORT);
                    }

                }


                break;
            case R.id.seven_step_bt:
                // Barcode payload for AddProductDeviceActivity: org and tp are fixed, ad is
                // devMac, and ver is the string "1" rather than a number; this screen finishes
                // once the next one is started.
                Intent intent = new Intent();
                JSONObject json = new JSONObject();
                json.put("org", "ismart");
                json.put("tp", "DOORBELL");
                json.put("ad", devMac);
                json.put("ver", String.valueOf(1));
                intent.putExtra("barcode", json.toJSONString());
                intent.putExtra("deviceType", "DOORBELL");
                intent.setClass(this, AddProductDeviceActivity.class);
                startActivity(intent);
                finish();
                break;

        }
    }

    /**
     * Gateway IPv4 address of the current Wi-Fi network.
     *
     * @return dotted address, or null when the gateway is unknown
     */

    private String getGatewayIp() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        int ipAddress = dhcpInfo.gateway;
        if (ipAddress == 0) return null;
        // The last shift is arithmetic, so when the top octet is 128 or more the int is negative
        // and sign bits are shifted in; the & 0xFF mask keeps only the octet, for example 200
        // rather than -56.
        return ((ipAddress & 0xFF) + "." + ((ipAddress >> 8) & 0xFF) + "." + ((ipAddress >> 16) & 0xFF) + "."
                + (ipAddress >> 24 & 0xFF));
    }


    @Override
    public void configWifiResult(final int status, final String uuid) {
        // Any status other than 2 counts as failure and sets the state to 0, which makes the
        // step-six button return to step two.
        if( status != 2){
            isWifiConfigSuccess = 0;
        } else {
            isWifiConfigSuccess = 2;
        }
        // View changes are posted with runOnUiThread, so they happen on the main thread whichever
        // thread the manager calls back on; the Runnable reads the state field as it stands when
        // it runs.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isWifiConfigSuccess == 2) {
                    // devMac is written only on success, so a failed attempt leaves any earlier id
                    // in place.
                    devMac = uuid;
                    six_step_tip1_tv.setText(getString(R.string.doorbell_wifi_config_success));
                } else if (isWifiConfigSuccess == 0) {
                    six_step_tip1_tv.setText(getString(R.string.doorbell_wifi_config_fail));
                    // This is the same button held in six_step_bt; on failure it gets the retry
                    // label, and pressing it with state 0 goes back to step two.
                    Button btn = (Button) findViewById(R.id.six_step_bt);
                    btn.setText(getString(R.string.doorbell_wifi_config_agin));
                }
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Every showXStep method sets all seven icons and panels: steps up to and including the
     * current one get the _b image, later steps get the _a image, and only the current panel is
     * visible. Calling any one of them therefore fully replaces the previous step's screen state.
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
        three_step_tips6Tv.setText(R.string.wifi_config_step_rt_tip6);
        three_step_tips7Tv.setText(R.string.wifi_config_step_rt_tip7);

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
        four_step_tips9Tv.setText(R.string.wifi_config_step_rt_tip9);
        four_step_tips10Tv.setText(R.string.wifi_config_step_rt_tip10);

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
        // Appends wifiName, as it stands when the step is shown, to the string-resource prefix.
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
        // Reset to the in-progress text on each show, so a success or failure message from an
        // earlier attempt is replaced on a retry.
        six_step_tip1_tv.setText(getString(R.string.doorbell_wifi_configing));

        seven_step_iv.setImageResource(R.drawable.ic_wifi_seven_a);
        seven_step_layout.setVisibility(View.GONE);
    }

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
        // Step seven is reached only from the step-six button with state 2, so devMac here holds
        // the id from a successful result.
        sevev_step_tip1_tv.setText(getString(R.string.devic_mac) + devMac);
    }
}
