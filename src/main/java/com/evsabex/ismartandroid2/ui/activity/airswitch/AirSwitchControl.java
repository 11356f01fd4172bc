/*
 * Wraps a SmartDevice for the air switch screens. The constructor makes this object the device's
 * listener, and onSuccess and onFail forward each status to one SmartAirSwitchListener, tagged
 * TYPE_AIR_SUCCESS or TYPE_AIR_FAIL. setSmartAirSwitchListener has to come before queryConfig or
 * startQuery, because both callbacks call the listener directly.
 */
package com.evsabex.ismartandroid2.ui.activity.airswitch;

import android.content.Context;

import com.ixdelor.ismartandroid2.device.DeviceListener;
import com.ixdelor.ismartandroid2.device.SmartDevice;
import com.ixdelor.ismartandroid2.response.SmartAirSwitchStatus;

public class AirSwitchControl implements DeviceListener<SmartAirSwitchStatus> {
    private final String TAG = AirSwitchControl.class.getSimpleName();
    private Context mContext;
    private SmartDevice mDevice;
    public static final int TYPE_AIR_FAIL=0;
    public static final int TYPE_AIR_SUCCESS=1;
    private SmartAirSwitchListener smartAirSwitchListener;

    public AirSwitchControl(Context context,SmartDevice device) {
        mContext = context;
        mDevice=device;
        mDevice.setListener(this);


    }

    @Override
    public void onSuccess(SmartAirSwitchStatus smartAirSwitchStatus) {
            smartAirSwitchListener.smartAirResult(TYPE_AIR_SUCCESS,smartAirSwitchStatus);

    }

    @Override
    public void onFail(SmartAirSwitchStatus smartAirSwitchStatus) {
            smartAirSwitchListener.smartAirResult(TYPE_AIR_FAIL,smartAirSwitchStatus);

    }

    public void queryConfig(){
        mDevice.queryStatus();
    }

    public void setSmartAirSwitchListener(SmartAirSwitchListener smartAirSwitchListener) {
        this.smartAirSwitchListener = smartAirSwitchListener;
    }

    /**
     * With isCalculate true, switchId goes to the device as given. Otherwise it is a circuit index
     * made into a one-bit mask 2^switchId, so switchId 3 sends 8.
     */
    public void turnOn(int switchId, boolean isCalculate) {
        if (isCalculate) {
            mDevice.turnOn(switchId);
        } else {
            int status = (int) Math.pow(2, switchId);
            mDevice.turnOn(status);
        }
    }

    /**
     * Uses the same value rule as turnOn.
     */
    public void turnOff(int switchId, boolean isCalculate) {
        if (isCalculate) {
            mDevice.turnOff(switchId);
        } else {
            int status = (int) Math.pow(2, switchId);
            mDevice.turnOff(status);
        }
    }

    public void startQuery(){
        mDevice.startStatus();
    }

    public interface SmartAirSwitchListener{
        void smartAirResult(int  flag,SmartAirSwitchStatus status);
    }
}
