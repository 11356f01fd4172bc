/*
 * Encodes a touch panel's name and its bound devices and scenes into one 260-byte buffer, then
 * sends that buffer as command 1 on every status poll. match fills the shared data field through
 * buildData and only then calls startStatus, so each poll sends the new configuration. stopMatch
 * stops the polling but leaves the buffer in place. Replies go through the callback pair to the
 * registered listener, if one is set.
 */
package com.ixdelor.ismartandroid2.device;

import com.ixdelor.ismartandroid2.model.BaseModel;
import com.ixdelor.ismartandroid2.model.DeviceInfo;
import com.ixdelor.ismartandroid2.model.SceneInfo;
import com.ixdelor.ismartandroid2.response.TouchSwitchStatus;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;

import java.io.UnsupportedEncodingException;

public class TouchSwitch extends AbstarctDevice<TouchSwitchStatus> {

    public TouchSwitch(String mac, String serialNo) {
        super(0x62, 0, mac, serialNo);
    }

    /**
     * Builds the panel configuration from the panel name and the bound devices / scenes,
     * then starts polling the status with it.
     */
    public void match(String panelName, BaseModel[] models) {
        buildData(panelName, models);
        startStatus();
    }

    public void stopMatch() {
        stopStatus();
    }

    // Layout: panel name at 0, 13-byte device entries from 26, scene names every 26 bytes from 104
    private void buildData(String panelName, BaseModel[] models) {
        // A new zero-filled buffer is made on every build, so bindings from an earlier match do
        // not remain. Empty or null slots stay all zero.
        data = new byte[260];
        // Slot i fixes where its entry lands. A device goes at 26 + 13i (slot 2 uses bytes
        // 52..64). A scene name goes at 104 + 26i (slot 1 uses bytes 130..155).
        for (int i = 0; i < models.length; i++) {
            BaseModel model = models[i];
            if (model != null) {
                if (model instanceof DeviceInfo) {
                    DeviceInfo device = (DeviceInfo) model;
                    // Device entry layout: byte 0 is the low byte of the device type, byte 1 the
                    // version, byte 2 the switch code, and bytes 3..10 the address. Bytes 11 and
                    // 12 stay zero.
                    data[i * 13 + 26] = (byte) (device.getDevicetype() & 0xff);
                    data[i * 13 + 26 + 1] = (byte) device.getVer();
                    int switchNum = 0;
                    // Only device types 24 to 31 carry a channel. Their switchNum 0..3 becomes
                    // code 0x11..0x14, and any other switchNum becomes 0x10. Every other device
                    // type also gets 0x10.
                    switch (device.getDevicetype()) {
                        case 29:
                        case 28:
                        case 31:
                        case 30:
                        case 24:
                        case 27:
                        case 26:
                        case 25:
                            switch (device.switchNum) {
                                case 0:
                                    switchNum = 0x11;
                                    break;
                                case 1:
                                    switchNum = 0x12;
                                    break;
                                case 2:
                                    switchNum = 0x13;
                                    break;
                                case 3:
                                    switchNum = 0x14;
                                    break;
                                default:
                                    switchNum = 0x10;
                                    break;
                            }
                            break;
                        default:
                            switchNum = 0x10;
                            break;
                    }
                    data[i * 13 + 26 + 2] = (byte) switchNum;
                    // Exactly 8 bytes of the converted address are copied, so the converter has to
                    // return at least 8 bytes.
                    byte[] add = ConvertUtils.boxAddrStringToByteArray(device.getAddr());
                    System.arraycopy(add, 0, data, 26 + i * 13 + 3, 8);
                } else if (model instanceof SceneInfo) {
                    SceneInfo scene = (SceneInfo) model;
                    // The scene name uses the platform default charset, while the panel name uses
                    // UTF-8. It is cut to 26 bytes so it stays inside its own slot.
                    byte[] nameByte = scene.getName().getBytes();
                    System.arraycopy(nameByte, 0, data, 104 + i * 26, Math.min(nameByte.length, 26));
                }
            }
        }

        byte[] panelNameByte;
        try {
            panelNameByte = panelName.getBytes("UTF-8");
            // The panel name is written last and is cut to 26 bytes so it stays before the first
            // device entry at byte 26.
            System.arraycopy(panelNameByte, 0, data, 0, Math.min(panelNameByte.length, 26));
        } catch (UnsupportedEncodingException e) {
            // If encoding fails, the name bytes stay zero, but the device and scene entries
            // already written are kept.
            e.printStackTrace();
        }
    }

    @Override
    protected void getStatusMethod(int seq) {
        // Each poll sends the whole configuration buffer with the sequence number supplied by the
        // poller.
        sendCMD(false, (byte) 1, seq, data, null);
    }

    @Override
    public void callbackSuccess(TouchSwitchStatus status) {
        if (callbackInterface != null) {
            callbackInterface.onSuccess(status);
        }
    }

    @Override
    public void callbackFail(TouchSwitchStatus status) {
        if (callbackInterface != null) {
            callbackInterface.onFail(status);
        }
    }
}
