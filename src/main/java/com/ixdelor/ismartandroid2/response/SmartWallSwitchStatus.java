/*
 * Decodes a wall switch reply that holds the on/off state of up to four switches, each switch's
 * config mode and, depending on func, the user and room names or per-switch bound actions. The
 * constructor lets the base Status copy the header, then calls explainData, which switches on
 * func. A false result or any thrown exception, for example from a payload shorter than an index
 * read, sets STATUS_ERROR. getStatus and isOn expose the four states either as a bitmask or one
 * index at a time.
 */
package com.ixdelor.ismartandroid2.response;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.aidl.Packet;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class SmartWallSwitchStatus extends Status {
    private boolean switchOneOn;
    private boolean switchTwoOn;
    private boolean switchThreeOn;
    private boolean switchFourOn;
    /**
     * Holds one config mode per switch, indexed 0 to 3 for switches one to four.
     */
    private int[] switchConfigs = new int[4];
    /**
     * Stays null unless a func 53 reply was parsed.
     */
    private List<String> userConfigs;
    private String userName;
    private String roomName;

    public SmartWallSwitchStatus(Packet packet) {
        super(packet);
        try {
            // A null packet makes this call throw a NullPointerException, which the catch below
            // turns into STATUS_ERROR.
            if (packet.getFunc() == 0) {
                GLog.d("CallbackManager", "SmartWallSwitchStatus回调失败函数" + " seq:" + seq);
                status = STATUS_ERROR;
            } else {
                GLog.d("CallbackManager", "SmartWallSwitchStatus回调成功函数" + " seq:" + seq);
                setSignal(packet.getSignal());
                status = STATUS_NORMAL;
                if (!explainData(packet.getData())) {
                    status = STATUS_ERROR;
                    GLog.d("CallbackManager", "SmartWallSwitchStatus解析数据出错" + " seq:" + seq);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = STATUS_ERROR;
            GLog.d("CallbackManager", "wallSwtchCallBack解析数据出错" + " seq:" + seq);
        }

    }

    /**
     * Returns false for an empty payload or a bad checksum. Any other func value returns true and
     * leaves the fields at their defaults.
     */
    private boolean explainData(byte[] data) {
        if (data == null || data.length == 0) {
            return false;
        }
        GLog.d("CallbackManager", "func:" + func);
        switch (func) {
            case 50:
                if (!checkDataValidity(data)) {
                    return false;
                }
                // A state counts as on only when the byte is exactly 1; any other value means off.
                switchOneOn = data[0] == 1;
                switchTwoOn = data[1] == 1;
                switchThreeOn = data[2] == 1;
                switchFourOn = data[3] == 1;
                switchConfigs[0] = data[4];
                switchConfigs[1] = data[5];
                switchConfigs[2] = data[6];
                switchConfigs[3] = data[7];

                try {
                    // The user name is the 25 bytes at offsets 19 to 43 and the room name the 24
                    // bytes at 44 to 67, with NUL padding removed. An encoding failure is only
                    // logged and does not change the status.
                    byte[] tmp = new byte[25];
                    System.arraycopy(data, 19, tmp, 0, tmp.length);
                    userName = new String(tmp, "utf-8");
                    userName = userName.replace("\0", "");
                    byte[] tmp1 = new byte[24];
                    System.arraycopy(data, 44, tmp1, 0, tmp1.length);
                    roomName = new String(tmp1, "utf-8");
                    roomName = roomName.replace("\0", "");
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
                GLog.d("CallbackManager", "userName:" + userName + "roomName:" + roomName);
                break;
            case 53:
                if (!checkDataValidity(data)) {
                    return false;
                }
                switchOneOn = data[0] == 1;
                switchTwoOn = data[1] == 1;
                switchThreeOn = data[2] == 1;
                switchFourOn = data[3] == 1;
                // Byte 4 packs four 2-bit modes, with the high bits first. For example, 0xB1 (10
                // 11 00 01) gives modes 2, 3, 0 and 1 for switches one to four. The shift
                // sign-extends the byte, but the 0x03 mask discards the extra bits.
                switchConfigs[0] = (data[4] >> 6) & 0x03;
                switchConfigs[2] = (data[4] >> 2) & 0x03;
                switchConfigs[1] = (data[4] >> 4) & 0x03;
                switchConfigs[3] = data[4] & 0x03;
                GLog.d("CallbackManager", "switchConfigs[0]:" + switchConfigs[0] + "switchConfigs[1]:" + switchConfigs[1]);
                GLog.d("CallbackManager", "switchConfigs[2]:" + switchConfigs[2] + "switchConfigs[3]:" + switchConfigs[3]);
                String userConfig;
                userConfigs = new ArrayList<String>();
                try {
                    // Adds exactly one entry per switch, in switch order, so index i of
                    // userConfigs matches switchConfigs[i]. Modes 0, 1 and any other value add an
                    // empty string.
                    for (int i = 0; i < switchConfigs.length; i++) {
                        userConfig = "";
                        switch (switchConfigs[i]) {
                            case 0:
                                break;
                            case 1:
                                break;
                            case 2:
                                // Each switch owns a 24-byte block starting at 5 + 24*i. For
                                // example, switch 2 uses bytes 53 to 76, so a reply that sets mode
                                // 3 on switch four needs data up to offset 100.
                                int modelId = data[5 + 24 * i] & 0xff;
                                int sceneId = data[5 + 24 * i + 1] & 0xff;
                                int userId = data[5 + 24 * i + 2] & 0xff;

                                if (modelId == 29
                                        || modelId == 24
                                        || modelId == 30
                                        || modelId == 25
                                        || modelId == 31
                                        || modelId == 26
                                        || modelId == 28
                                        || modelId == 27) {
                                    // old scene numbers 17-20 become 0-3
                                    switch (userId) {
                                        case 17: {
                                            userId = 0;
                                            break;
                                        }
                                        case 18: {
                                            userId = 1;
                                            break;
                                        }
                                        case 19: {
                                            userId = 2;
                                            break;
                                        }
                                        case 20: {
                                            userId = 3;
                                            break;
                                        }
                                    }
                                }
                                // Bytes 3 to 10 of the block are an 8-byte device address. The
                                // config is joined as "model&scene&user&address".
                                byte[] tmp = new byte[8];
                                System.arraycopy(data, 5 + 24 * i + 3, tmp, 0, tmp.length);

                                String ip = ConvertUtils.boxAddrByteArrayToString(tmp);
                                userConfig = modelId + "&" + sceneId + "&" + userId + "&" + ip;
                                break;
                            case 3:
                                // In mode 3, the whole 24-byte block is read as UTF-8 text.
                                byte[] tmp1 = new byte[24];
                                System.arraycopy(data, 5 + 24 * i, tmp1, 0, tmp1.length);

                                userConfig = new String(tmp1, "utf-8");
                                userConfig = userConfig.replace("\0", "");
                                break;
                        }
                        GLog.d("CallbackManager", "i=" + i + "   userConfig:" + userConfig);
                        userConfigs.add(userConfig);
                    }
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
                break;
            case -2:
                // The -2 reply has the same first eight bytes as func 50 but is read without a
                // checksum check or names.
                switchOneOn = data[0] == 1;
                switchTwoOn = data[1] == 1;
                switchThreeOn = data[2] == 1;
                switchFourOn = data[3] == 1;
                switchConfigs[0] = data[4];
                switchConfigs[1] = data[5];
                switchConfigs[2] = data[6];
                switchConfigs[3] = data[7];
                break;

        }
        return true;
    }

    public boolean isSwitchOneOn() {
        return switchOneOn;
    }

    public void setSwitchOneOn(boolean switchOneOn) {
        this.switchOneOn = switchOneOn;
    }

    public boolean isSwitchTwoOn() {
        return switchTwoOn;
    }

    public void setSwitchTwoOn(boolean switchTwoOn) {
        this.switchTwoOn = switchTwoOn;
    }

    public boolean isSwitchThreeOn() {
        return switchThreeOn;
    }

    public void setSwitchThreeOn(boolean switchThreeOn) {
        this.switchThreeOn = switchThreeOn;
    }

    public boolean isSwitchFourOn() {
        return switchFourOn;
    }

    public void setSwitchFourOn(boolean switchFourOn) {
        this.switchFourOn = switchFourOn;
    }

    public String getUserName() {
        return userName;
    }

    public String getRoomName() {
        return roomName;
    }

    public int[] getSwitchConfig() {
        return switchConfigs;
    }

    public List<String> getUserConfig() {
        return userConfigs;
    }

    @Override
    public JSONObject getModelJSONObj() {
        return ConvertUtils.getValueJSONObj(this);
    }


    @Override
    public boolean isOn(int index) {
        switch (index) {
            case 0:
                return switchOneOn;
            case 1:
                return switchTwoOn;
            case 2:
                return switchThreeOn;
            case 3:
                return switchFourOn;
            default:
                return false;
        }
    }

    /**
     * Overrides the base getter to return a bitmask instead of the status code: bit i is set when
     * switch i+1 is on. For example, switches one and three on give 0b0101 = 5. When status is not
     * STATUS_NORMAL, the result is 0 whatever the switch fields hold.
     */
    public int getStatus() {
        int s = 0;
        if (status == STATUS_NORMAL) {
            if (switchOneOn) {
                s = s | 0x01;
            }

            if (switchTwoOn) {
                s = s | 0x01 << 1;
            }

            if (switchThreeOn) {
                s = s | 0x01 << 2;
            }

            if (switchFourOn) {
                s = s | 0x01 << 3;
            }
        }

        return s;
    }
}
