/*
 * Drives a device firmware upgrade through its gateway. It fetches the upgrade info and package
 * from the remote service, then steps the device through lock, unlock, per-page erase, chunked
 * send, CRC check and final start. Each device reply arrives through onSuccess, is decoded by
 * parseData and parseVaules, and the handler sends the next device command. The steps share the
 * current page, the page index, the chunk index within the page and a retry counter. startUpdate
 * must be given the downloaded data before replies drive the page steps, and results reach the
 * caller through the listener set by setUpdateCmdListener.
 */
package com.evsabex.ismartandroid2.interaction;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.device.AbstarctDevice;
import com.ixdelor.ismartandroid2.device.DeviceFactory;
import com.ixdelor.ismartandroid2.device.DeviceListener;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteUserService;
import com.ixdelor.ismartandroid2.response.Status;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 设备升级控制
 */
public class DeviceUpdateControl implements DeviceListener<Status> {

    private static final String TAG = DeviceUpdateControl.class.getSimpleName();

    /**
     * 网络异常
     */
    public static final int NETWORK_ERROR = 100000;
    /**
     * 升级数据不存在（升级信息）
     */
    public static final int UPGRADE_NOT_EXIST = 100025;

    /**
     * Command channel to the device; every upgrade step is sent through it, and its replies come
     * back to onSuccess and onFail.
     */
    private AbstarctDevice iDevice;
    private Device deviceModel;
    private Context context;
    /**
     * Page currently being transferred; it is only assigned by the 0x04 and 0x06 reply handlers.
     */
    private DeviceUpgradePageData pageData;
    /**
     * Index into upgradeData.dataList of the page being sent.
     */
    private int updatePageIndex = 0;
    /**
     * Index of the next chunk of pageData.valuePageList to send; it is reset to 0 whenever a page
     * is (re)started.
     */
    private int onePageIndex = 0;
    /**
     * Failure counter allowing one automatic resend: at 0 a failed step is retried, above 0 the
     * failure is reported to the listener, and success replies set it back to 0.
     */
    private int resetSend = 0;
    private DeviceUpgradeData upgradeData;
    private DeviceUpdateCmdListener listener;

    public DeviceUpdateControl(Context context, Device deviceModel) {
        this.context = context;
        this.deviceModel = deviceModel;
        Device gatewayDevice = null;
        // The three gateway types talk to the device at their own address; any other device is
        // reached through the gateway that owns it.
        if (this.deviceModel.getRctype().equalsIgnoreCase("GATEWAY") || this.deviceModel.getRctype().equalsIgnoreCase("GATEWAY_ROUTER_BOX") || this.deviceModel.getRctype().equalsIgnoreCase("GATEWAY_LINKAGE_BOX")) {
            iDevice = (AbstarctDevice) DeviceFactory.buildDevice(this.deviceModel, this.deviceModel.getAddr());
        } else {
            gatewayDevice = RoomManager.getInstance(this.context).searchGatewayByDeviceId(this.deviceModel.getId());
            // If no owning gateway is found, the device is built with a null address.
            iDevice = (AbstarctDevice) DeviceFactory.buildDevice(this.deviceModel, gatewayDevice != null ? gatewayDevice.getAddr() : null);
        }
        // Registers this object, so every device reply for the upgrade is handled by onSuccess and
        // onFail below.
        iDevice.setListener(this);
    }

    /**
     * 获取设备升级信息
     *
     * @param rcType
     * @param listener
     */
    public void getUpgradeInfo(String rcType, final DeviceUpgradeInfoListener listener) {
        RemoteUserService.getUpgradeInfo(rcType, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                // Three outcomes: an unparsable body and a transport failure are both reported as
                // NETWORK_ERROR, and a "result" of false is reported as UPGRADE_NOT_EXIST.
                JSONObject obj = JSONObject.parseObject(content);
                if (obj != null) {
                    if (obj.getBoolean("result")) {
                        JSONObject value = obj.getJSONObject("value");
                        if (listener != null)
                            listener.getDeviceUpgradeInfoSuccess(value.getString("softwareVersion"), value.getString("versionTips"));
                    } else {
                        if (listener != null)
                            listener.getDeviceUpgradeInfoFail(UPGRADE_NOT_EXIST, context.getString(R.string.device_update_tip_1));
                    }
                } else {
                    if (listener != null)
                        listener.getDeviceUpgradeInfoFail(NETWORK_ERROR, context.getString(R.string.network_error));
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                if (listener != null)
                    listener.getDeviceUpgradeInfoFail(NETWORK_ERROR, context.getString(R.string.network_error));
            }
        });
    }

    /**
     * 下载升级包
     *
     * @param rcType
     * @param listener
     */
    public void downloadUpgradeData(String rcType, final DeviceUpgradeDataListener listener) {
        RemoteUserService.downloadUpgradeData(rcType, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                JSONObject obj = JSONObject.parseObject(content);
                if (obj != null) {
                    // A false "result" is reported as NETWORK_ERROR here, unlike getUpgradeInfo,
                    // which reports UPGRADE_NOT_EXIST.
                    if (obj.getBoolean("result")) {
                        DeviceUpgradeData data = new DeviceUpgradeData();
                        data.bootAddr = obj.getIntValue("bootAddr");
                        data.dataSizePerSend = obj.getIntValue("dataSizePerSend");
                        data.dataList = new ArrayList<DeviceUpgradePageData>();
                        JSONArray value = obj.getJSONArray("value");
                        // Each array element becomes one page holding its number, its expected CRC
                        // and the list of chunk strings to send one by one.
                        if (value != null && value.size() > 0) {
                            for (int i = 0; i < value.size(); i++) {
                                DeviceUpgradePageData deviceUpgradePageData = new DeviceUpgradePageData();
                                deviceUpgradePageData.pageNum = value.getJSONObject(i).getIntValue("pageNum");
                                deviceUpgradePageData.CRCCode = value.getJSONObject(i).getIntValue("pageCRC");
                                // Turns an array-like string into a comma list by stripping
                                // brackets and quotes, e.g. ["a1","b2"] becomes a1,b2, which the
                                // split below turns into two chunks.
                                String dataValue = value.getJSONObject(i).getString("data").replace("[", "")
                                        .replace("]", "").replace("\"", "");
                                deviceUpgradePageData.valuePageList = new ArrayList<String>();
                                GLog.i(TAG, "-data:" + dataValue);
                                String[] datas = dataValue.split(",");
                                if (datas != null && datas.length > 0) {
                                    for (String string : datas) {
                                        GLog.i(TAG, "-valuePage:" + string);
                                        deviceUpgradePageData.valuePageList.add(string);
                                    }
                                }
                                GLog.i(TAG, "-valuePageList:" + deviceUpgradePageData.valuePageList.size());
                                data.dataList.add(deviceUpgradePageData);
                            }
                        }
                        if (listener != null)
                            listener.getDeviceUpgradeDataSuccess(data);
                    } else {
                        if (listener != null)
                            listener.getDeviceUpgradeDataFail(NETWORK_ERROR, context.getString(R.string.network_error));
                    }
                } else {
                    if (listener != null)
                        listener.getDeviceUpgradeDataFail(NETWORK_ERROR, context.getString(R.string.network_error));
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                if (listener != null)
                    listener.getDeviceUpgradeDataFail(NETWORK_ERROR, context.getString(R.string.network_error));
            }
        });
    }

    /**
     * 查询设备版本号（升级模块、固件信息）
     */
    public void readDeviceVersion() {
        iDevice.updateReadDeviceVersion();
    }

    /**
     * 开始升级
     */
    public void startUpdate(DeviceUpgradeData data) {
        // Kept for the reply handlers, which read bootAddr and dataList from it during the
        // transfer.
        upgradeData = data;
        // Starts the sequence by locking the upgrade with the device serial; the rest follows from
        // the device's replies.
        iDevice.updateLockUpgrade(android.os.Build.SERIAL);
    }

    @Override
    public void onSuccess(Status status) {
        GLog.i(TAG, "-onSuccess-status:" + status.getFunc());
        // Only function code -8 carries upgrade replies; every other successful status is only
        // logged.
        if (status.getFunc() == -8) {
            parseData(status.getData());
        }
    }

    @Override
    public void onFail(Status status) {
        GLog.i(TAG, "-onFail-status:" + status.getFunc());
        // The status function code is passed on as the cmd argument.
        if (listener != null)
            listener.deviceUpdateCmdResultFail(status.getFunc(), context.getString(R.string.device_update_tip_2));
    }

    private void parseData(byte[] data) {
        // Byte 0 is the command being answered and byte 1 its return status, so shorter frames are
        // dropped.
        if (data == null || data.length < 2) {
            GLog.i(TAG, "-parseData-invalid length");
            return;
        }
        int cmd = data[0];
        int retrunStatus = data[1];
        GLog.i(TAG, "-retrunStatus:" + retrunStatus);
        // 0x0F goes to the success handler, 0x0C to 0x0E go to retry or error handling, and any
        // other status is ignored without a callback.
        if (retrunStatus == 0x0F) {
            parseVaules(cmd, data);
        } else if (retrunStatus == 0x0C || retrunStatus == 0x0D || retrunStatus == 0x0E) {
            // On the first failure the step that follows the unlock is resent; any later failure
            // is reported through errTips.
            if (cmd == 0x08) {//解锁到升级状态
                if (resetSend == 0)
                    iDevice.updateStartUpgrade(upgradeData.bootAddr);
                if (resetSend > 0) {
                    errTips(cmd, retrunStatus);
                }
                resetSend += 1;
            } else {
                // Erase and ready-page failures get the same one-time resend through check-page
                // and ready-page; all other commands report at once.
                switch (cmd) {
                    case 0x03://擦除页
                        if (resetSend == 0)
                            iDevice.updateCheckPage((pageData.pageNum));
                        if (resetSend > 0) {
                            errTips(cmd, retrunStatus);
                        }
                        resetSend += 1;
                        break;
                    case 0x04://就绪发页数据
                        if (resetSend == 0)
                            iDevice.updateReadyPage((pageData.pageNum));
                        if (resetSend > 0) {
                            errTips(cmd, retrunStatus);
                        }
                        resetSend += 1;
                        break;
                    default:
                        errTips(cmd, retrunStatus);
                        break;
                }
            }
        }
    }

    /**
     * Maps the three failure statuses to user messages; any other status only logs and calls
     * nothing.
     */
    private void errTips(int cmd, int retrunStatus) {
        GLog.i(TAG, "-error-cmd:" + cmd + "---retrunStatus:" + retrunStatus);
        switch (retrunStatus) {
            case 0x0C:
                if (listener != null)
                    listener.deviceUpdateCmdResultFail(cmd, context.getString(R.string.device_update_tip_5));
                break;
            case 0x0D:
                if (listener != null)
                    listener.deviceUpdateCmdResultFail(cmd, context.getString(R.string.device_update_tip_4));
                break;
            case 0x0E:
                if (listener != null)
                    listener.deviceUpdateCmdResultFail(cmd, context.getString(R.string.device_update_tip_3));
                break;
        }
    }

    private void parseVaules(int cmd, byte[] data) {
        GLog.i(TAG, "cmd:" + cmd);
        switch (cmd) {
            // The case labels are the command byte of the reply, and each successful reply
            // triggers the next command of the transfer.
            case 0x0A://即将升级
                if (listener != null)
                    listener.deviceUpdateProcessTips(context.getString(R.string.device_update_tip_6));
                break;
            case 0x07://查询设备的升级模块和固件版本信息
                try {
                    // Frames need 9 header bytes plus 256 bytes of version text.
                    if (data.length < 9 + 256) {
                        GLog.i(TAG, "version data too short:" + data.length);
                        break;
                    }
                    byte[] datas = new byte[256];
                    System.arraycopy(data, 9, datas, 0, datas.length);
                    String tempVersion = new String(datas, "utf-8");
                    // The version field is NUL-padded, so the padding is removed before splitting,
                    // e.g. "M1--S2" followed by NULs yields module "M1" and software "S2".
                    tempVersion = tempVersion.replace("\0", "");
                    String[] versions = tempVersion.split("--");
                    GLog.i(TAG, "version:" + tempVersion);
                    // Fewer than two parts means no callback at all.
                    if (versions.length < 2) {
                        break;
                    }
                    if (listener != null)
                        listener.deviceUpdateQueryCmdSuccess(versions[0], versions[1]);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            case 0x08://已解锁
                // Unlocked: the counter is cleared so the next step gets its own retry.
                resetSend = 0;
                iDevice.updateunlockUpgrade(android.os.Build.SERIAL);
                break;
            case 0x01://擦除成功
                // The page was erased, so sending starts with the chunk at onePageIndex, which the
                // page-start paths set to 0.
                iDevice.updateSendPage((pageData.pageNum), onePageIndex, (pageData.valuePageList.get(onePageIndex)));
                break;
            case 0x02://第x页传输成功
                // After each chunk is acknowledged the index moves on; for a 3-chunk page the
                // third ack makes it 3, which triggers the page CRC check instead of another send.
                onePageIndex += 1;
                GLog.i(TAG, "updatePageIndex:" + updatePageIndex + "--onePageIndex:" + onePageIndex);
                if (onePageIndex >= pageData.valuePageList.size()) {
                    iDevice.updateCheckPage((pageData.pageNum));
                } else {
                    iDevice.updateSendPage((pageData.pageNum), onePageIndex, (pageData.valuePageList.get(onePageIndex)));
                }
                break;
            case 0x03://第x页CRC校验结果
                byte[] crc16 = new byte[2];
                if (data.length < 9 + crc16.length) {
                    GLog.i(TAG, "crc data too short:" + data.length);
                    break;
                }
                System.arraycopy(data, 9, crc16, 0, crc16.length);
                // The CRC the device computed is taken from the two bytes at offset 9 and compared
                // with the value from the download.
                int crc16Inte = ConvertUtils.byteToShort2(crc16[0], crc16[1]);
                GLog.i(TAG, "--crc16Inte:" + crc16Inte + "---pageData.CRCCode:" + pageData.CRCCode);
                // A match moves on to the ready-page step; a first mismatch erases and resends the
                // whole page from chunk 0, and a repeated mismatch is reported.
                if (crc16Inte == pageData.CRCCode) {
                    resetSend = 0;
                    iDevice.updateReadyPage((pageData.pageNum));
                } else {
                    if (resetSend == 0) {
                        onePageIndex = 0;
                        iDevice.updateErasePage((pageData.pageNum));
                    }
                    if (resetSend > 0) {
                        errTips(0x02, 0x0D);
                    }
                    resetSend += 1;
                }
                break;
            case 0x04://升级模块擦除Flag标志区
                resetSend = 0;
                // A page is finished, so the transfer moves to the next page or, after the last
                // one, starts the upgrade at bootAddr.
                updatePageIndex += 1;
                if (updatePageIndex >= upgradeData.dataList.size()) {
                    //所有页发送完成
                    iDevice.updateStartUpgrade(upgradeData.bootAddr);
                } else {
                    // Each new page restarts its chunks at 0 and begins with an erase; the erase
                    // reply then sends the first chunk.
                    onePageIndex = 0;
                    pageData = upgradeData.dataList.get(updatePageIndex);
                    iDevice.updateErasePage((pageData.pageNum));
                }
                break;
            case 0x09://flag标志写入
                iDevice.updateFlagPage();
                break;
            // Nothing further is sent after this reply and no listener callback is made.
            case 0x05://升级成功
                break;
            case 0x06://查询升级进度
                // 前60字节为各页是否为空的标志，其后为各页的CRC16（每个2字节）
                byte[] temp = new byte[256];
                if (data.length < 9 + temp.length) {
                    GLog.i(TAG, "progress data too short:" + data.length);
                    break;
                }
                System.arraycopy(data, 9, temp, 0, 256);
                List<Integer> tempisEmptys = new ArrayList<Integer>();
                List<Integer> tempCrc16s = new ArrayList<Integer>();
                // Reads 60 empty flags from bytes 0 to 59, then from byte 60 takes one CRC per
                // byte pair by stepping i twice per pass, so bytes 60 to 179 give 60 CRCs.
                for (int i = 0; i < 180; i += 1) {
                    if (i < 60) {
                        tempisEmptys.add((int) temp[i]);
                    } else if (i % 2 == 0) {
                        tempCrc16s.add(ConvertUtils.byteToShort2(temp[i], temp[i + 1]));
                    }
                    if (i >= 60) {
                        i = i + 1;
                    }
                }
                if (upgradeData != null && upgradeData.dataList.size() > 0) {
                    // Looks only at pages flagged 0; the last such page decides the index, which
                    // is set to that page if its CRC matches and to 0 otherwise.
                    for (int i = 0; i < upgradeData.dataList.size() && i < tempisEmptys.size() && i < tempCrc16s.size(); i++) {
                        // Example: flags 0,0,1 with both CRCs matching leaves the index at 1, so
                        // page 1 is erased and sent again from its first chunk.
                        if (tempisEmptys.get(i) == 0x00) {
                            if (tempCrc16s.get(i) == upgradeData.dataList.get(i).CRCCode) {
                                updatePageIndex = i;
                            } else {
                                updatePageIndex = 0;
                            }
                        }
                    }
                    GLog.i(TAG, "updatePageIndex:" + updatePageIndex);
                    // When the index equals the page count the transfer is taken as done and the
                    // upgrade starts; otherwise sending resumes at that page.
                    if (updatePageIndex == upgradeData.dataList.size()) {
                        // 固件已经传输完成
                        iDevice.updateStartUpgrade(upgradeData.bootAddr);
                    } else {
                        onePageIndex = 0;
                        pageData = upgradeData.dataList.get(updatePageIndex);
                        iDevice.updateErasePage((pageData.pageNum));
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 设置设备升级命令监听
     *
     * @param listener
     */
    public void setUpdateCmdListener(DeviceUpdateCmdListener listener) {
        // Without a listener, upgrade progress and failures are only logged.
        this.listener = listener;
    }

    /**
     * 设备升级命令监听
     */
    public interface DeviceUpdateCmdListener {
        /**
         * Receives the module and software version strings split from the 0x07 reply.
         */
        public void deviceUpdateQueryCmdSuccess(String module, String software);

        public void deviceUpdateProcessTips(String tips);

        /**
         * cmd is either the command byte of a failed reply or the function code of a failed
         * status.
         */
        public void deviceUpdateCmdResultFail(int cmd, String message);
    }

    /**
     * 获取升级固件监听
     */
    public interface DeviceUpgradeDataListener {
        /**
         * Gets the package already split into pages and chunks, ready to pass to startUpdate.
         */
        public void getDeviceUpgradeDataSuccess(DeviceUpgradeData data);

        public void getDeviceUpgradeDataFail(int errCode, String errMessage);
    }

    /**
     * 获取升级信息监听
     */
    public interface DeviceUpgradeInfoListener {
        public void getDeviceUpgradeInfoSuccess(String versionStr, String describe);

        public void getDeviceUpgradeInfoFail(int errCode, String errMessage);
    }

    /**
     * 升级包
     */
    public class DeviceUpgradeData {
        /**
         * Address passed to the device when the upgrade is started.
         */
        public int bootAddr;
        /**
         * Read from the download response's dataSizePerSend field.
         */
        public int dataSizePerSend;
        /**
         * Pages in send order; updatePageIndex indexes into this list.
         */
        public List<DeviceUpgradePageData> dataList;
    }

    /**
     * 升级包分页
     */
    public class DeviceUpgradePageData {
        /**
         * Page number sent with every erase, send, check and ready command for this page.
         */
        public int pageNum;
        /**
         * Expected page CRC, compared with the device's reply and with progress-query CRCs.
         */
        public int CRCCode;
        /**
         * Chunks sent one per command; onePageIndex walks this list.
         */
        public List<String> valuePageList;
    }
}
