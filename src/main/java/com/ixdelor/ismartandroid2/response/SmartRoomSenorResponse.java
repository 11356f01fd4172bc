/*
 * Decodes a smart room sensor reply into counters, sensor readings, user and room names, and lists
 * of scenes, scene configs and voice orders. The base Status constructor copies the packet header
 * first, including the func field, and parseData then switches on that func to choose how the
 * payload is read. Each case fills only its own fields, so the other getters keep their defaults
 * of 0, empty string or empty list. All cases except -2 first check the trailing checksum byte
 * through checkDataValidity and set STATUS_ERROR if it fails.
 */
package com.ixdelor.ismartandroid2.response;

import com.ixdelor.ismartandroid2.aidl.Packet;
import com.ixdelor.ismartandroid2.utils.GLog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class SmartRoomSenorResponse extends Status {
    private static final long serialVersionUID = 1L;
    private int sceneNumber = 0;
    private int voiceOrderNumber = 0;
    private int isConfig = 0;
    private int received = 0;
    private int curTemperature = 0;
    private int curHumidity = 0;
    private int curLumen = 0;
    private int curPM25 = 0;
    private String userName = "";
    private String roomName = "";
    private List<String> scenes = new ArrayList<String>();
    private List<String> scenesConfig = new ArrayList<String>();
    private List<String> supportOrders = new ArrayList<String>();

    public SmartRoomSenorResponse(Packet packet) {
        super(packet);

        // The base constructor has already returned with default fields for a null packet, so
        // stopping here keeps status at 0, which is STATUS_ERROR.
        if (packet == null) {
            return;
        }

        // Any parse exception, such as a reply shorter than the indexes read below, is caught
        // here, so the object still builds, with status set to STATUS_ERROR and only part of the
        // fields set.
        try {
            if (packet.getFunc() == 0) {
                GLog.d("CallbackManager", "SmartRoomSenorResponse回调失败函数" + " seq:" + seq);
                status = STATUS_ERROR;
            } else {
                GLog.d("CallbackManager", "SmartRoomSenorResponse回调成功函数" + " seq:" + seq);
                // Status is set to normal before parsing, so parseData can still downgrade it to
                // STATUS_ERROR on a bad checksum.
                status = STATUS_NORMAL;
                parseData(packet);
                setSignal(packet.getSignal());
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = STATUS_ERROR;
            GLog.d("CallbackManager", "SmartRoomSenorResponse解析数据错误" + " seq:" + seq);
        }
    }

    public int getSceneNumber() {
        return sceneNumber;
    }

    public int getVoiceOrderNumber() {
        return voiceOrderNumber;
    }

    public int getIsConfig() {
        return isConfig;
    }

    public int getTemperature() {
        return curTemperature;
    }

    public int getHumidity() {
        return curHumidity;
    }

    public int getLumen() {
        return curLumen;
    }

    public int getPM2_5() {
        return curPM25;
    }

    public String getUserName() {
        return userName;
    }

    public String getRoomName() {
        return roomName;
    }

    public List<String> getScenes() {
        return scenes;
    }

    public List<String> getScenesConfig() {
        return scenesConfig;
    }

    public List<String> getVoiceOrders() {
        return supportOrders;
    }

    /**
     * Reads the payload by the func code copied in the base constructor; a func with no case
     * leaves every field unchanged.
     */
    private void parseData(Packet packet) {
        GLog.d("SmartRoomSenorResponse", "----func=" + func);
        byte[] data = packet.getData();
        String strData;

        switch (func) {
            // Reading sensor values skips the checksum check, so any payload of at least 12 bytes
            // is accepted.
            case -2:
                sceneNumber = data[0] & 0xff;
                voiceOrderNumber = data[1] & 0xff;
                GLog.d("SmartRoomSenorResponse", "----data[2]=" + data[2]);
                // Unlike the counters, this byte is not masked, so values 0x80 to 0xFF come out
                // negative.
                isConfig = data[2];
                received = data[3] & 0xff;
                // Each reading is a big-endian unsigned 16-bit value; for example, bytes 0x01 0x2C
                // give 1*256 + 44 = 300.
                curTemperature = ((data[4] & 0xff) * 256) + (data[5] & 0xff);
                curHumidity = ((data[6] & 0xff) * 256) + (data[7] & 0xff);
                curLumen = ((data[8] & 0xff) * 256) + (data[9] & 0xff);
                curPM25 = ((data[10] & 0xff) * 256) + (data[11] & 0xff);
                GLog.d("SmartRoomSenorResponse", "----sceneNumber=" + sceneNumber);
                break;
            case 35:
                if (!checkDataValidity(data)) {
                    status = STATUS_ERROR;
                    return;
                }
                try {
                    // The user name is the 25 bytes at offsets 11 to 35, and the room name is the
                    // 24 bytes at 36 to 59; padding NULs are left inside both strings.
                    byte[] tmp = new byte[25];
                    System.arraycopy(data, 11, tmp, 0, tmp.length);
                    // UTF-8 is a charset every Java platform must support, so this catch is not
                    // expected to run in practice.
                    userName = new String(tmp, "utf-8");
                    byte[] tmp1 = new byte[24];
                    System.arraycopy(data, 36, tmp1, 0, tmp1.length);
                    roomName = new String(tmp1, "utf-8");
                    GLog.d("SmartRoomSenorResponse", "----userName=" + userName + "---roomName=" + roomName);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    status = STATUS_ERROR;
                }
                break;
            case 50:
                if (!checkDataValidity(data)) {
                    status = STATUS_ERROR;
                    return;
                }
                try {
                    // Drops the last byte, which checkDataValidity has just confirmed is the
                    // checksum; a valid payload has at least one byte, so this length is never
                    // negative.
                    byte[] tmp = new byte[data.length - 1];
                    System.arraycopy(data, 0, tmp, 0, tmp.length);
                    strData = new String(tmp, "utf-8");
                    GLog.d("SmartRoomSenorResponse", "----scenesData=" + strData);
                    // Lists start empty, so an empty payload leaves the scene list empty.
                    if (strData.length() <= 0) {
                        return;
                    }
                    String[] strScenes = strData.split(",");
                    // split never returns null, but a payload of only commas, such as ",,", yields
                    // a zero-length array because trailing empty strings are dropped.
                    if (strScenes == null || strScenes.length <= 0) {
                        return;
                    }
                    scenes.clear();
                    for (int i = 0; i < strScenes.length; i++) {
                        scenes.add(strScenes[i]);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    status = STATUS_ERROR;
                }
                break;
            case 38:
                if (!checkDataValidity(data)) {
                    status = STATUS_ERROR;
                    return;
                }
                try {
                    byte[] tmp = new byte[data.length - 1];
                    System.arraycopy(data, 0, tmp, 0, tmp.length);
                    strData = new String(tmp, "utf-8");
                    if (strData.length() <= 0) {
                        return;
                    }
                    // Uses the same comma-separated layout as the scene list, but each entry also
                    // has NUL characters removed, so zero padding does not end up in the stored
                    // config.
                    String[] configArr = strData.split(",");
                    if (configArr == null || configArr.length <= 0) {
                        return;
                    }
                    scenesConfig.clear();
                    String config;
                    for (int i = 0; i < configArr.length; i++) {
                        config = configArr[i].replace("\0", "");
                        GLog.d("SmartRoomSenorResponse", "----config=" + config);
                        scenesConfig.add(config);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    status = STATUS_ERROR;
                }
                break;
            case 82:
                if (!checkDataValidity(data)) {
                    status = STATUS_ERROR;
                    return;
                }
                try {
                    byte[] tmp = new byte[data.length - 1];
                    System.arraycopy(data, 0, tmp, 0, tmp.length);
                    strData = new String(tmp, "utf-8");
                    GLog.d("SmartRoomSenorResponse", "----orderData=" + strData);
                    if (strData.length() <= 0) {
                        return;
                    }
                    // For example, "on,off" becomes the two voice orders "on" and "off".
                    String[] strOrders = strData.split(",");
                    if (strOrders == null || strOrders.length <= 0) {
                        return;
                    }
                    supportOrders.clear();
                    for (int i = 0; i < strOrders.length; i++) {
                        supportOrders.add(strOrders[i]);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    status = STATUS_ERROR;
                }
                break;
        }
    }
}
