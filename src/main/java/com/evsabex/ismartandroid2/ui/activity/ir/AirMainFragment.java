/*
 * Drives an air-conditioner remote screen with five mode radio buttons, fan-speed and
 * fan-direction cycle buttons, a circular temperature control and a power button, all backed by an
 * Aircondition state object supplied by the host activity. That state is kept in the private
 * CONFIG SharedPreferences under keys made of the lower-cased device address plus a field name. It
 * is loaded and painted onto the widgets in onResume and written back in onPause. Each user action
 * updates the state and labels, then hands the view to the host's irbtnClickListener. setDeviceAc
 * and setControlDevice are expected before onResume; while airDevice is null, most state work is
 * skipped.
 */
package com.evsabex.ismartandroid2.ui.activity.ir;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.device.Aircondition;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.ui.widge.CircularTouch;
import com.evsabex.ismartandroid2.ui.widge.CustomButton;

import java.util.Locale;

public class AirMainFragment extends Fragment implements
        View.OnLongClickListener, CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    private static final String TAG = "AirMainFragment";
    /**
     * Host activity. Its coolState flag is kept in step with the selected mode, and control events
     * end in its irbtnClickListener. setAirStatus and the handlers use it without a null check, so
     * it must be set before onResume.
     */
    public AirDeviceActivity ac;
    private RadioButton BtnCool;
    private RadioButton BtnHot;
    private RadioButton BtnAuto;
    private RadioButton BtnWind;
    private RadioButton BtnDehuminifier;
    private CircularTouch circularTouch;
    private Button air_wind_btn;
    private Button air_wind_direction_btn;
    private TextView wind_direction_auto_text;
    private TextView wind_speed_auto_text;
    private TextView air_mode_auto_text;
    private LinearLayout mode_text_group;
    private SharedPreferences sharedPreferences;
    /**
     * Set while setAirStatus checks the saved mode's radio button, so onCheckedChanged treats that
     * check as restoring state rather than a user choice and forwards nothing; onCheckedChanged
     * clears it on first use.
     */
    private boolean isInitClick = false;
    /**
     * Null until setControlDevice is called; the loader, painter, saver and the mode and fan
     * handlers skip their state work while it is null.
     */
    private Aircondition airDevice; // 空调命令控制操作
    private CustomButton powerBtn;
    private String coolKey;
    private String pointLocationX;
    private String pointLocationY;
    /**
     * Preference key for the target temperature: the lower-cased device address plus
     * airTemperature. It is built in onCreate and shared by the loader, saver and temperature
     * control.
     */
    public String tempNumKey;
    private Device device;
    iSmartApplication isapp;
    /**
     * Label resources indexed by fan speed minus one, so speed 1 shows auto and speed 4 shows
     * high.
     */
    private int[] airWindSpeedArr; // 风速
    /**
     * Label resources: index 0 is the auto-sweep label, and indexes 1 to 3 are the fixed
     * directions 1 to 3.
     */
    private int[] airWindDirectionArr; // 方向

    public void setDeviceAc(AirDeviceActivity ac) {
        this.ac = ac;
    }

    public void setControlDevice(Aircondition airDevice) {
        this.airDevice = airDevice;
    }

    /**
     * Copies this device's saved settings into airDevice. Missing keys fall back to cool mode (2),
     * fan speed 1, power off (0), direction 1 with auto sweep on (1) and 25 degrees. It needs
     * device and sharedPreferences, which onCreate and onCreateView set up.
     */
    private void readAirconditionData() /* 从配置中读取空调状态 */ {
        if (airDevice == null) {
            return;
        }

        String mac = device.getAddr().toLowerCase(Locale.CHINA);
        airDevice.setAirMode(sharedPreferences.getInt(mac + "airMode", 2));// 模式默认为制冷
        airDevice.setAirWindSpeed(sharedPreferences.getInt(mac + "airWindSpeed", 1));
        airDevice.setAirPowerStatus(sharedPreferences.getInt(mac + "airPowerStatus", 0));
        airDevice.setAirWindDirection(sharedPreferences.getInt(mac + "airWindDirection", 1));
        airDevice.setAirWindDirectionAutoStatus(sharedPreferences.getInt(mac + "airWindDirectionAutoStatus", 1));
        airDevice.setAirTemperature(sharedPreferences.getInt(tempNumKey, 25));

        GLog.i(TAG, "mac:" + mac);
    }

    /**
     * Paints airDevice's state onto the widgets; onResume calls it right after
     * readAirconditionData.
     */
    private void setAirStatus() /* 设置空调 开关、风速、风向、模式等。 */ {
        if (airDevice == null) {
            return;
        }
        // Raised so the setChecked call below is not forwarded as a user command.
        isInitClick = true;

        // Mode codes are 1 auto, 2 cool, 3 dehumidify, 4 fan and 5 heat. ac.coolState is false
        // only for heat, and an unknown code falls back to auto.
        switch (airDevice.getAirMode()) {
            case 1:
                ac.coolState = true;
                BtnAuto.setChecked(true);
                break;
            case 2:
                ac.coolState = true;
                BtnCool.setChecked(true);
                break;
            case 3:
                ac.coolState = true;
                BtnDehuminifier.setChecked(true);
                break;
            case 4:
                ac.coolState = true;
                BtnWind.setChecked(true);
                break;
            case 5:
                ac.coolState = false;
                BtnHot.setChecked(true);
                break;
            default:
                ac.coolState = true;
                BtnAuto.setChecked(true);
                break;
        }
        // Cleared again because setChecked fires no listener when the button is already checked.
        // Otherwise the flag would stay set and swallow the next real mode change.
        isInitClick = false;

        // Speeds 1..4 map to indexes 0..3, e.g. speed 3 shows airWindSpeedArr[2]; a stored speed
        // outside 1..4 throws ArrayIndexOutOfBoundsException.
        wind_speed_auto_text.setText(airWindSpeedArr[airDevice.getAirWindSpeed() - 1]);

        if (airDevice.getAirWindDirectionAutoStatus() == 1) { // 风向扫风默认是自动扫风
            wind_direction_auto_text.setText(airWindDirectionArr[0]);
        } else {
            // Fixed directions 1..3 index their own label directly, because index 0 is the auto
            // label.
            wind_direction_auto_text.setText(airWindDirectionArr[airDevice.getAirWindDirection()]);
        }

        // Status 0 picks the off images; any other value picks the on images.
        if (airDevice.getAirPowerStatus() == 0) {  // 空调开关默认是关闭
            powerBtn.setImageResource(R.drawable.zq_public_switch_btn_a, R.drawable.zq_public_switch_btn_b);
        } else {
            powerBtn.setImageResource(R.drawable.zq_public_switch_btn_c, R.drawable.zq_public_switch_btn_d);
        }

    }

    /**
     * Reads the Device from the hosting activity's intent extras. This runs before onCreateView
     * and onResume, which both depend on device and tempNumKey.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        airWindSpeedArr = new int[]{
                R.string.wind_speed_auto,
                R.string.wind_speed_low,
                R.string.wind_speed_min,
                R.string.wind_speed_high
        };

        airWindDirectionArr = new int[]{
                R.string.wind_direction_auto,
                R.string.wind_direction_up,
                R.string.wind_direction_min,
                R.string.wind_direction_down
        };

        device = (Device) getActivity().getIntent().getExtras().getSerializable("deviceinfo");

        tempNumKey = device.getAddr().toLowerCase(Locale.CHINA) + "airTemperature";

    }


    /**
     * Loading must come before painting so the widgets show the saved state rather than whatever
     * airDevice held.
     */
    @Override
    public void onResume() {
        super.onResume();
        readAirconditionData(); // 加载数据
        setAirStatus();  // 显示数据
    }

    /**
     * Saving before super.onPause keeps every change made since onResume each time the fragment
     * leaves the foreground.
     */
    @Override
    public void onPause() {
        saveDeviceStatus(); // 保存数据
        super.onPause();
    }

    /**
     * Writes each airDevice field back under the same keys that readAirconditionData reads.
     */
    private void saveDeviceStatus() /* 保存设备状态信息 */ {
        if (airDevice == null) {
            return;
        }

        // 记录状态
        SharedPreferences.Editor editor = sharedPreferences.edit();

        String mac = device.getAddr().toLowerCase(Locale.CHINA);
        editor.putInt(mac + "airPowerStatus", airDevice.getAirPowerStatus());
        editor.putInt(mac + "airWindSpeed", airDevice.getAirWindSpeed());
        editor.putInt(mac + "airWindDirection", airDevice.getAirWindDirection());
        editor.putInt(mac + "airWindDirectionAutoStatus", airDevice.getAirWindDirectionAutoStatus());
        editor.putInt(mac + "airMode", airDevice.getAirMode());

        // Only the remainder below 100 is stored, matching the % 100 applied when the temperature
        // control starts; e.g. 126 is saved as 26.
        editor.putInt(tempNumKey, airDevice.getAirTemperature() % 100);

        // commit writes synchronously, so the values are stored before onPause returns.
        editor.commit();
    }

    /**
     * Inflates the layout, binds widgets and listeners, and sets the starting temperature and
     * power images from preferences. onResume later repaints most of this from airDevice.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isapp = (iSmartApplication) getActivity().getApplication();
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.device_air_main_fragment, container, false);
        circularTouch = (CircularTouch) layout.findViewById(R.id.circularTouch);

        BtnCool = (RadioButton) layout.findViewById(R.id.radio_cool_btn);
        BtnHot = (RadioButton) layout.findViewById(R.id.air_mode_warm_btn);
        BtnAuto = (RadioButton) layout.findViewById(R.id.air_mode_auto_btn);
        BtnWind = (RadioButton) layout.findViewById(R.id.air_mode_wind_btn);
        BtnDehuminifier = (RadioButton) layout.findViewById(R.id.air_mode_dehuminifier_btn);
        mode_text_group = (LinearLayout) layout.findViewById(R.id.mode_text_group);

        air_wind_btn = (Button) layout.findViewById(R.id.air_wind_speed_btn);
        air_wind_direction_btn = (Button) layout.findViewById(R.id.air_wind_direction_btn);
        wind_direction_auto_text = (TextView) layout.findViewById(R.id.wind_direction_auto_text);
        wind_speed_auto_text = (TextView) layout.findViewById(R.id.wind_speed_auto_text);
        air_mode_auto_text = (TextView) layout.findViewById(R.id.air_mode_auto_text);

        powerBtn = (CustomButton) layout.findViewById(R.id.power_on_btn);

        // The preferences are opened here, so readAirconditionData and saveDeviceStatus rely on
        // the view having been created first.
        sharedPreferences = getActivity().getSharedPreferences("CONFIG", Context.MODE_PRIVATE);

        // These keys use the address as given, while tempNumKey and the state keys use the
        // lower-cased address.
        coolKey = device.getAddr() + "cool";
        pointLocationX = device.getAddr() + "x";
        pointLocationY = device.getAddr() + "y";

        powerBtn.setOnLongClickListener(this);
        BtnCool.setOnCheckedChangeListener(this);
        BtnHot.setOnCheckedChangeListener(this);
        BtnAuto.setOnCheckedChangeListener(this);
        BtnWind.setOnCheckedChangeListener(this);
        BtnDehuminifier.setOnCheckedChangeListener(this);
        air_wind_btn.setOnClickListener(this);
        air_wind_direction_btn.setOnClickListener(this);

        // coolState starts from the stored cool flag, defaulting to true; setAirStatus overrides
        // it on resume from the saved mode.
        if (ac != null) {
            ac.coolState = sharedPreferences.getBoolean(coolKey, true);
        }

        int[] point = new int[]{sharedPreferences.getInt(pointLocationX, -1), sharedPreferences.getInt(pointLocationY, -1)};

        // The control starts at the stored temperature reduced below 100, or 23 when none is
        // stored.
        circularTouch.setTemperature(sharedPreferences.getInt(tempNumKey, 23) % 100);
        circularTouch.setOnListener(new CircularTouch.OnListener() {
            @Override
            public void OnClickListener(View v) {
                // The host is told about the tap even when airDevice is null.
                ac.irbtnClickListener(v);
                if (airDevice == null) {
                    return;
                }

                SharedPreferences.Editor editor = sharedPreferences.edit();
                // The tapped view's tag must hold the temperature as a decimal integer. It is
                // saved at once and copied into airDevice.
                int tmp = Integer.parseInt(v.getTag().toString());
                editor.putInt(tempNumKey, tmp);
                GLog.v("CircularTouch", " point.x:" + circularTouch.getLocation()[0] + " point.y:" + circularTouch.getLocation()[1]);
                editor.commit();
                airDevice.setAirTemperature(tmp);
            }

            @Override
            public boolean OnLongClickListener(View v) {
                // Long presses are only forwarded; returning true consumes them.
                ac.irbtnClickListener(v);
                return true;
            }
        });

        // These power images come from a separate airPowerOn key; setAirStatus replaces them from
        // airPowerStatus once airDevice is set.
        if (sharedPreferences.getInt(device.getAddr() + "airPowerOn", 0) > 0) {
            powerBtn.setImageResource(R.drawable.zq_public_switch_btn_c, R.drawable.zq_public_switch_btn_d);
        } else {
            powerBtn.setImageResource(R.drawable.zq_public_switch_btn_a, R.drawable.zq_public_switch_btn_b);
        }

        return layout;
    }


    /**
     * Only the power button registers this listener. Returning true consumes the press so no
     * ordinary click follows.
     */
    @Override
    public boolean onLongClick(View v) {
        ac.irbtnClickListener(v);
        return true;
    }


    /**
     * Callbacks with isChecked false are ignored; only a newly checked button changes the mode.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (airDevice == null) {
            return;
        }
        if (isChecked) {
            // Position of the mode's label in mode_text_group: auto 0, cool 1, dehumidify 2, fan
            // 3, heat 4.
            int index = -1;
            switch (buttonView.getId()) {

                case R.id.radio_cool_btn: {
                    ac.coolState = true;//制冷状态
                    airDevice.setAirMode(2);
                    air_mode_auto_text.setText(R.string.air_mode_cool);
                    index = 1;
                }
                break;
                case R.id.air_mode_warm_btn: {
                    ac.coolState = false;//制热状态
                    airDevice.setAirMode(5);
                    air_mode_auto_text.setText(R.string.air_mode_warm);
                    index = 4;
                }
                break;
                case R.id.air_mode_auto_btn: {
                    ac.coolState = true;//制冷状态
                    airDevice.setAirMode(1);
                    air_mode_auto_text.setText(R.string.air_mode_auto);
                    index = 0;
                }
                break;
                case R.id.air_mode_wind_btn: {
                    ac.coolState = true;
                    airDevice.setAirMode(4);
                    air_mode_auto_text.setText(R.string.air_mode_wind);
                    index = 3;
                }
                break;
                case R.id.air_mode_dehuminifier_btn: {
                    ac.coolState = true;
                    airDevice.setAirMode(3);
                    air_mode_auto_text.setText(R.string.air_mode_dehuminifier);
                    index = 2;
                }
                break;
            }
            // All labels are reset to black before the chosen one is coloured, so only the current
            // mode stays highlighted.
            for (int i = 0; i < mode_text_group.getChildCount(); i++) {
                View view = mode_text_group.getChildAt(i);
                ((TextView) view).setTextColor(getResources().getColor(R.color.black));
            }
            View view = mode_text_group.getChildAt(index);
            ((TextView) view).setTextColor(getResources().getColor(R.color.title_red));


            // A check raised by setAirStatus just clears the flag; a user's check is forwarded to
            // the host.
            if (isInitClick) {
                isInitClick = false;
            } else {
                // In learning mode the button is unchecked again before forwarding. That uncheck
                // re-enters this method with isChecked false and does nothing.
                if (ac.isLearingModel()) {
                    buttonView.setChecked(false);
                }
                ac.irbtnClickListener(buttonView);
            }
        }
    }


    /**
     * Each press advances a cycle and stores it in airDevice. It leaves a command code in the
     * view's tag before the view is forwarded, and the host is called even when airDevice is null.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.air_wind_speed_btn: {
                if (airDevice != null) {
                    int windSpeed = airDevice.getAirWindSpeed();
                    // Speed cycles 1, 2, 3, 4, then back to 1, and the tag is 101 plus the new
                    // speed. E.g. speed 2 gives tag 104, label airWindSpeedArr[2] and new speed
                    // 104 - 102 + 1 = 3.
                    if (windSpeed == 4) {
                        v.setTag(102);
                        wind_speed_auto_text.setText(airWindSpeedArr[0]);
                    } else {
                        v.setTag(102 + windSpeed);
                        wind_speed_auto_text.setText(airWindSpeedArr[windSpeed]);
                    }
                    airDevice.setAirWindSpeed(Integer.parseInt(v.getTag().toString()) - 102 + 1);
                }
            }
            break;
            case R.id.air_wind_direction_btn: {
                if (airDevice != null) {
                    // Direction cycles auto, 1, 2, 3, then back to auto. Leaving auto sets tag 108
                    // and direction 109 - 108 = 1.
                    if (airDevice.getAirWindDirectionAutoStatus() == 1) {
                        v.setTag(108);
                        wind_direction_auto_text.setText(airWindDirectionArr[1]);
                        airDevice.setAirWindDirection(109 - Integer.parseInt(v.getTag().toString()));
                        airDevice.setAirWindDirectionAutoStatus(2);
                    } else {
                        // From direction 3 the tag is 109 and auto sweep is switched back on. The
                        // stored direction stays 3 but is not shown while the auto status is 1.
                        if (airDevice.getAirWindDirection() == 3) {
                            v.setTag(109);
                            wind_direction_auto_text.setText(airWindDirectionArr[0]);
                            airDevice.setAirWindDirectionAutoStatus(1);
                        } else {
                            // Tag 108 - d gives the new direction 109 - (108 - d) = d + 1. E.g.
                            // direction 1 gives tag 107, new direction 2 and label index 2.
                            v.setTag(108 - airDevice.getAirWindDirection());
                            wind_direction_auto_text.setText(airWindDirectionArr[airDevice.getAirWindDirection() + 1]);
                            airDevice.setAirWindDirection(109 - Integer.parseInt(v.getTag().toString()));
                            airDevice.setAirWindDirectionAutoStatus(2);
                        }
                    }
                }
            }
            break;
        }
        ac.irbtnClickListener(v);
    }
}
