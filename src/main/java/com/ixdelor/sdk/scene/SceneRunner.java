/*
 * Runs a scene's actions, read by index from a SceneAdapter, by building a device object for each
 * one, sending its command and reporting every state change to an ActionListener. In ordered mode
 * one action is in flight at a time, and each success or failure callback advances to the next
 * index. In unordered mode execute sends all actions in one loop, and each later response is
 * matched to its action through the seq the device returned. mCurrent is the shared cursor: -1
 * means idle, otherwise it is the index of the last action started.
 */
package com.ixdelor.sdk.scene;

import com.ixdelor.ismartandroid2.device.DeviceFactory;
import com.ixdelor.ismartandroid2.device.DeviceListener;
import com.ixdelor.ismartandroid2.device.IRemoteBase;
import com.ixdelor.ismartandroid2.device.SmartBuleLock;
import com.ixdelor.ismartandroid2.device.SmartDevice;
import com.ixdelor.ismartandroid2.device.SmartHotelLock;
import com.ixdelor.ismartandroid2.device.SmartLock;
import com.ixdelor.ismartandroid2.device.SmartNBLock;
import com.ixdelor.ismartandroid2.response.Status;
import com.ixdelor.ismartandroid2.utils.GLog;

import java.util.HashMap;
import java.util.Map;

public class SceneRunner implements DeviceListener<Status> {
    private static final String TAG = "SceneRunner";
    private int mCurrent = -1;
    private SceneAdapter mAdapter;
    private ActionListener mListener;
    private boolean mRemoteMode;
    private int maxCount = 0;
    private volatile boolean stop = false; //是否停止执行动作

    private boolean isOrderExexute = true;
    /**
     * Maps the seq returned by each send to its action; it is read only in unordered mode, where
     * responses may arrive in any order.
     */
    private Map<Integer, ActionData> cacheAction = new HashMap<Integer, ActionData>();

    public SceneRunner(boolean isOrderExexute) {
        this.isOrderExexute = isOrderExexute;
    }

    public SceneRunner() {

    }

    /**
     * Does nothing while a run is in progress, and the adapter must be set first. maxCount keeps
     * the action count taken at start for callers of maxCount().
     */
    public synchronized void execute(boolean isRemote) {
        if (mCurrent != -1) {
            return;
        }
        this.mRemoteMode = isRemote;
        stop = false;
        maxCount = mAdapter.getActionCount();
        // In ordered mode this runs once and callbacks drive the rest. Otherwise, for three
        // actions, run moves the cursor to 0, 1, 2 and then 3, where run resets it to -1 and the
        // loop ends.
        do {
            run();
        } while (mCurrent != -1 && mCurrent < mAdapter.getActionCount() && !isOrderExexute);
    }

    private void run() {
        // Advancing first means that in ordered mode the cursor names the action whose result is
        // pending, which getActionData relies on.
        mCurrent++;
        if (mCurrent >= mAdapter.getActionCount()) {
            GLog.i(TAG, "场景执行完成");
            mCurrent = -1;
            return;
        }
        ActionData item = mAdapter.getActionData(mCurrent);
        // After stop, each remaining action is marked STATUS_STOP and passed to onFail without
        // sending. In ordered mode onFail calls run again, so every remaining action is marked in
        // one chain of calls.
        if (stop) { //收到停止指令
            item.setSendState(ActionData.STATUS_STOP);
            onFail(null);
            return;
        }
        String gatewayMac = item.getGatewayMac();
        String data = item.getData();
        String deviceMac = item.getDeviceMac();
        int deviceVer = item.getDeviceVer();

        int deviceType = item.getDeviceType();
        int func = item.getFunc();
        String pwd = item.getPwd();
        int userId = item.getUserId();
        item.setSendState(ActionData.STATUS_SENDING);
        if (mListener != null) {
            mListener.onActionStateChange(item);
        }
        int seq = 0;
        // Only the low byte of the type selects these branches, so 0x142 and 0x42 both take the
        // first one. The lock branch below compares the full value.
        if ((deviceType & 0xff) == 0x42 || (deviceType & 0xff) == 0x43) {
            SmartDevice mIBeacon = (SmartDevice) DeviceFactory.buildDevice(deviceType, deviceVer, deviceMac, gatewayMac);
            mIBeacon.setRemoteMode(mRemoteMode);
            mIBeacon.setListener(this);
            seq = mIBeacon.executeCMD(func, data);
        } else if ((deviceType & 0xff) == 0x20) {
            // The infrared device is addressed by the infrared box address, not by the action's
            // device address.
            IRemoteBase mIRemote = (IRemoteBase) DeviceFactory.buildDevice(deviceType, deviceVer, item.getIrboxMac(), gatewayMac);
            mIRemote.setRemoteMode(mRemoteMode);
            mIRemote.setListener(this);
            // A missing key, or a null or empty box address, ends the step locally with its own
            // status, and no seq is cached for it.
            if (item.getIrKey() != null) {
                if (item.getIrboxMac() != null && !item.getIrboxMac().equals("")) {
                    seq = mIRemote.sendIRKey(item.getIrKey());
                } else {
                    item.setSendState(ActionData.STATUS_NO_IRBOX);
                    onFail(null);
                    return;
                }
            } else {
                item.setSendState(ActionData.STATUS_NO_KEY);
                onFail(null);
                return;
            }
        } else {
            // The lock class is chosen by deviceVer. Each lock is given the user id and remote
            // mode, plus the password in the branches that set one.
            if (deviceType == 0x70) {
                SmartDevice device;
                if (deviceVer == 0x10) {
                    device = (SmartDevice) DeviceFactory.buildDevice(deviceType, deviceVer, deviceMac, gatewayMac);
                    ((SmartHotelLock) device).setUserId(userId);
                    ((SmartHotelLock) device).setRemoteMode(mRemoteMode);
                } else if (deviceVer == 0x20) {
                    device = (SmartDevice) DeviceFactory.buildDevice(deviceType, deviceVer, deviceMac, gatewayMac);
                    ((SmartBuleLock) device).setUserId(userId);
                    ((SmartBuleLock) device).setRemoteMode(mRemoteMode);
                } else if (deviceVer == 0x30) {
                    device = (SmartDevice) DeviceFactory.buildDevice(deviceType, deviceVer, deviceMac, gatewayMac);
                    ((SmartNBLock) device).setUserId(userId);
                    ((SmartNBLock) device).setPassword(pwd);
                    ((SmartNBLock) device).setRemoteMode(mRemoteMode);
                } else {
                    device = (SmartDevice) DeviceFactory.buildDevice(deviceType, deviceVer, deviceMac, gatewayMac);
                    ((SmartLock) device).setPassword(pwd);
                    ((SmartLock) device).setUserId(userId);
                    ((SmartLock) device).setRemoteMode(mRemoteMode);
                }
                device.setListener(this);
                seq = device.executeCMD(func, data);
            } else {
                SmartDevice mGDevice = (SmartDevice) DeviceFactory.buildDevice(deviceType, deviceVer, deviceMac, gatewayMac);
                mGDevice.setRemoteMode(mRemoteMode);
                mGDevice.setListener(this);
                seq = mGDevice.executeCMD(func, data);
            }
        }
        GLog.i(TAG, " mCurrent:" + mCurrent + "    send seq:" + seq);
        cacheAction.put(seq, item);
    }

    public void stop() {
        stop = true;
    }

    /**
     * In unordered mode, a response whose seq was never cached yields null here.
     */
    private ActionData getActionData(Status state) {
        ActionData actiondata;
        // without a status (local failure) the action being run is the current one
        if (isOrderExexute || state == null) {
            actiondata = mAdapter.getActionData(mCurrent);
        } else {
            GLog.i(TAG, "recieve seq:" + state.getSeq());
            actiondata = cacheAction.get(state.getSeq());
        }
        return actiondata;
    }

    @Override
    public void onSuccess(Status success) {
        ActionData actionData = getActionData(success);
        actionData.setSendState(ActionData.STATUS_SUCCESS);
        try {
            ActionData clone = (ActionData) actionData.clone();
            // For device types 0x18 through 0x1f the reported copy takes its func from the
            // response, while the stored action keeps its own.
            if (success.getDeviceType() == 0x1d ||
                    success.getDeviceType() == 0x1e ||
                    success.getDeviceType() == 0x1f ||
                    success.getDeviceType() == 0x1c ||
                    success.getDeviceType() == 0x18 ||
                    success.getDeviceType() == 0x19 ||
                    success.getDeviceType() == 0x1a ||
                    success.getDeviceType() == 0x1b) {
                clone.setFunc(success.getFunc());
            }
            // The next action starts before this result reaches the listener, so the listener may
            // see the next SENDING state first.
            if (isOrderExexute) {
                run();
            }
            if (mListener != null) {
                mListener.onActionStateChange(clone);
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFail(Status errorCode) {
        ActionData actionData = getActionData(errorCode);
        // A null status keeps the state run already set, such as STOP, NO_KEY or NO_IRBOX, instead
        // of overwriting it with FAILED.
        if(errorCode!=null){
            actionData.setSendState(ActionData.STATUS_FAILED);
        }
        try {
            ActionData clone = (ActionData) actionData.clone();
            if (errorCode != null && (errorCode.getDeviceType() == 0x1d ||
                    errorCode.getDeviceType() == 0x1e ||
                    errorCode.getDeviceType() == 0x1f ||
                    errorCode.getDeviceType() == 0x1c ||
                    errorCode.getDeviceType() == 0x18 ||
                    errorCode.getDeviceType() == 0x19 ||
                    errorCode.getDeviceType() == 0x1a ||
                    errorCode.getDeviceType() == 0x1b)) {
                clone.setFunc(errorCode.getFunc());
            }
            if (isOrderExexute) {
                run();
            }
            if (mListener != null) {
                mListener.onActionStateChange(clone);
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    public void setAdapter(SceneAdapter adapter) {
        mAdapter = adapter;
    }

    public void setListener(ActionListener listener) {
        mListener = listener;
    }

    public boolean isRunning() {
        return mCurrent != -1 ? true : false;
    }

    public int maxCount() {
        return maxCount;
    }
}
