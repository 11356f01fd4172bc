/*
 * Builds a hotel room-controller status from a reply packet. A failure callback (packet function
 * 0) gives status 0; otherwise the signal is stored, status is set to 3 and explainData decodes
 * the payload, with status falling back to 0 if it returns false. explainData switches on the
 * inherited func: two layouts fill a 32-bit switch bitmap and 32 configuration bytes, and a third
 * decodes one configuration entry into road, switchConfigs and userConfigs. isOn reads single bits
 * of that bitmap.
 */
package com.ixdelor.ismartandroid2.response;

import com.ixdelor.ismartandroid2.aidl.Packet;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class SmartHotelRCUStatus extends Status {

    private int switchNumber;// 开关数量
    private byte[] switchConfigs; // 开关配置数组
    private int switchStatus; // 开关status
    private String userName; // 住户姓名
    private String roomName; // 房间号
    private byte[] road; // 路数数组
    private List<String> userConfigs;// 设备地址等信息
    private final String TAG = SmartHotelRCUStatus.class.getSimpleName();

    public SmartHotelRCUStatus(Packet packet) {
        super(packet);
        // An exception, such as a payload shorter than an index read, is printed and logged;
        // status keeps the value it had at that moment, for example 3 if explainData threw.
        try {
            if (packet.getFunc() == 0) {
                GLog.d(TAG, "回调失败函数 seq:" + seq);
                status = 0;
            } else {
                GLog.d(TAG, "回调成功函数 seq:" + seq);
                setSignal(packet.getSignal());
                status = 3;
                if (!explainData(packet.getData())) {
                    GLog.d(TAG, "解析数据出错 seq:" + seq);
                    status = 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            GLog.d(TAG, "解析数据出错 seq:" + seq);
        }
    }

    private boolean explainData(byte[] data) {
        if (data == null || data.length == 0) {
            return false;
        }
        GLog.d(TAG, "func:" + func);
        // func is not read from the payload here but taken as already held; any other value parses
        // nothing and returns true.
        switch (func) {
            case -2:
                // Layout: byte 0 is the switch count, bytes 1 to 4 the big-endian bitmap and bytes
                // 5 to 36 the configs, so at least 37 bytes are needed.
                switchNumber = data[0] & 0xff;
                switchStatus = ((data[1] & 0xff) << 24) + ((data[2] & 0xff) << 16) + (((data[3] & 0xff) << 8) + (data[4] & 0xff));
                switchConfigs = new byte[32];
                System.arraycopy(data, 5, switchConfigs, 0, 32);
                break;
            case 50:
                if (!checkDataValidity(data)) {
                    return false;
                }
                // Same as the previous layout without the count byte: bitmap in bytes 0 to 3 and
                // configs in bytes 4 to 35.
                switchStatus = ((data[0] & 0xff) << 24) + ((data[1] & 0xff) << 16) + (((data[2] & 0xff) << 8) + (data[3] & 0xff));
                switchConfigs = new byte[32];
                System.arraycopy(data, 4, switchConfigs, 0, 32);
                GLog.d(TAG, "userName:" + userName + "roomName:" + roomName);
                break;
            case 53:
                if (!checkDataValidity(data)) {
                    return false;
                }
                // A zero first byte sets status 0, yet parsing continues and true is returned, so
                // the constructor keeps the 0.
                if (data[0] == (byte) 0x00) {
                    status = 0;
                }
                // Entries are addressed with a 26-byte stride from byte 3, but with length 1 only
                // the entry at i = 0 is read.
                int length = 1;
                road = new byte[length];
                switchConfigs = new byte[length];
                userConfigs = new ArrayList<String>();
                try {
                    for (int i = 0; i < length; i++) {
                        road[i] = data[1];
                        switchConfigs[i] = data[2];
                        String userConfig = "";
                        switch (switchConfigs[i]) {
                            case 2:
                                // Config type 2 is a device reference: type in byte 3, box number
                                // in byte 4, address in byte 5 and an 8-byte MAC in bytes 6 to 13.
                                int deviceType = data[3 + 26 * i] & 0xff;
                                int deviceBoxNumber = data[4 + 26 * i] & 0xff;
                                int deviceAddress = data[5 + 26 * i] & 0xff;
                                // For device types 24 to 31, addresses 17 to 20 become 0 to 3;
                                // other types and addresses keep the raw value.
                                if (deviceType == 29 || deviceType == 24
                                        || deviceType == 30 || deviceType == 25
                                        || deviceType == 31 || deviceType == 26
                                        || deviceType == 28 || deviceType == 27) {
                                    switch (deviceAddress) {
                                        case 17:
                                            deviceAddress = 0;
                                            break;
                                        case 18:
                                            deviceAddress = 1;
                                            break;
                                        case 19:
                                            deviceAddress = 2;
                                            break;
                                        case 20:
                                            deviceAddress = 3;
                                            break;
                                    }
                                }
                                byte[] bdeviceMac = new byte[8];
                                System.arraycopy(data, 6 + 26 * i, bdeviceMac, 0, bdeviceMac.length);
                                String deviceMac = ConvertUtils.boxAddrByteArrayToString(bdeviceMac);
                                // Type 20 instead takes its address from byte 14, read signed.
                                if (deviceType == 20) {
                                    deviceAddress = data[14 + 26 * i];
                                }
                                // Example: type 29, box 1, address 18 yields "29&1&1&" followed by
                                // the MAC string.
                                userConfig = deviceType + "&" + deviceBoxNumber + "&" + deviceAddress + "&" + deviceMac;
                                break;
                            case 3:
                                byte[] broomName = new byte[24];
                                System.arraycopy(data, 3 + 26 * i, broomName, 0, broomName.length);
                                // Config type 3 is a 24-byte UTF-8 name in bytes 3 to 26 with NUL
                                // padding removed; type 0 and any other value add an empty string.
                                userConfig = new String(broomName, "utf-8").replace("\0", "");
                                break;
                            case 0:
                                break;
                        }
                        GLog.d(TAG, "i=" + switchConfigs[i] + "   userConfig:" + userConfig);
                        userConfigs.add(userConfig);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
        }
        return true;
    }

    public int getSwitchNumber() {
        return switchNumber;
    }

    public String getUserName() {
        return userName;
    }

    public String getRoomName() {
        return roomName;
    }

    public byte[] getSwitchConfig() {
        return this.switchConfigs;
    }

    public List<String> getUserConfig() {
        return userConfigs;
    }

    /**
     * Tests one bit of the switch bitmap: for index 0 to 30, Math.pow(2, index) is that bit's
     * mask, so a bitmap of 0x5 gives true for 0 and 2 and false for 1.
     */
    @Override
    public boolean isOn(int index) {
        int bit = 2;
        if (((switchStatus & (int) Math.pow(bit, index)) == (int) Math.pow(bit, index))) {
            return true;
        } else {
            return false;
        }
    }
}
