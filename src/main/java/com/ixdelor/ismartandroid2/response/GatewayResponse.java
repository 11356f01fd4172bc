/*
 * Decodes a gateway reply whose meaning is chosen by func. Func 0 is failure, -2 carries on/off
 * and timer flags, 84 a table of five timers, 70 a list of found devices, and 9 per-device index
 * entries keyed by short address. The constructor copies destination MAC, remote flag, IP, port
 * and device version from the packet before branching, because explainData depends on version. No
 * parse step here catches exceptions, so a short payload in the timer branch throws out of the
 * constructor.
 */
package com.ixdelor.ismartandroid2.response;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.aidl.Packet;
import com.ixdelor.ismartandroid2.device.FoundDevice;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GatewayResponse extends Status {

    private static final String TAG = "OutletGatewayStatus";

    private static final long serialVersionUID = 1714782675235000544L;

    private boolean isMainOn = false;
    private boolean isSecondaryOn = false;
    private boolean timerValid = false;
    private boolean utcValid = false;

    private long deviceUtc;

    private AlertTime timerArr[];

    private List<FoundDevice> deviceFoundList = new ArrayList<FoundDevice>();

    private boolean isRemote;
    private String destMac;
    private int version;
    /**
     * Keys are short addresses as formatted by ConvertUtils and then lower-cased, so a repeated
     * address keeps only its last entry.
     */
    Map<String, DeviceIndexStatus> deviceList = new HashMap<String, DeviceIndexStatus>();

    private String ip;
    private int port;

    public GatewayResponse(Packet packet) {
        super(packet);
        destMac = ConvertUtils.boxAddrByteArrayToString(packet.getDstMac());
        isRemote = packet.isRomete();
        ip = packet.getDestIp();
        port = packet.getSport();

        GLog.v(TAG, "srcIP:" + ip + "   desIP:" + packet.getDestIp());

        data = packet.getData();
        version = packet.getDeviceVersion();

        if (func == 0) {
            status = 0;
        } else if (func == -2) {
            explainData(packet.getData());
        } else if (func == 84) {
            explainTimmerData(packet.getData());

        } else if (func == 70) {
            explainDeviceList(packet.getData());
        } else if (func == 9) {
            // 每5个字节一组：2字节短地址、类型、状态、时间
            for (int i = 0, j = 1; i + 4 < data.length; i += 5, j += 1) {
                byte indexMac[] = {data[i], data[i + 1]};
                // An all-zero short address ends the whole constructor, so later groups are never
                // read.
                if (indexMac[0] == 0 && indexMac[1] == 0) {
                    return;
                }
                String mac = ConvertUtils.boxAddrByteArrayToString(indexMac);

                // The unsigned time byte must be below 2j + 5, so group 1 accepts values up to 6
                // and group 3 up to 10. Failing entries are skipped, but scanning goes on.
                if (((data[i + 4] & 0xFF) < ((j * 2) + 5))) {
                    DeviceIndexStatus index = new DeviceIndexStatus(mac, data[i + 2], data[i + 3], data[i + 4]);
                    deviceList.put(mac.toLowerCase(), index);
                }
            }
        }
    }

    private void explainData(byte[] d) {
        if (d == null || d.length == 0) {
            return;
        }

        GLog.i("  data.lenght:" + d.length);

        // A one-byte payload sets status 3 when the byte is 1 and 6 otherwise.
        if (d.length == 1) {
            status = (d[0] == 1 ? 3 : 6);
            return;
        }

        // When the version's low byte is 0x40 or 0x90, parsing stops here. Status stays as the
        // superclass left it and all flags stay false.
        if ((version & 0xFF) == 0x40 || (version & 0xFF) == 0x90) {
            return;
        }

        // A low nibble of 1 turns the secondary channel on. The high nibble uses a signed shift,
        // so 0x10 to 0x1F give main on and status 1, while bytes of 0x80 or more shift to negative
        // and count as off. For example, 0x11 turns both on.
        isSecondaryOn = ((d[0] & 0x0f) == 0x01);
        isMainOn = ((d[0] >> 4) == 0x01);
        status = (isMainOn ? 1 : 2);

        // d[1] is signed, so only 0x01 to 0x7F mark a timer as set.
        timerValid = (d[1] > 0);
        // This reads d[3] only when the payload has at least four bytes.
        utcValid = d.length > 3 && d[3] == 1;
    }


    private void explainDeviceList(byte d[]) {
        if (d == null) {
            return;
        }

        int len = d.length;
        // Each found device takes 10 bytes. A length that is not a multiple of 10 discards the
        // whole list, and FoundDevice receives the full array plus the record index.
        if (len == 0 || len % 10 != 0) {
            GLog.v(TAG, "没有搜索到设备或者返回数据错误:" + len);
            return;
        }

        for (int i = 0; i < (len / 10); i++) {
            FoundDevice device = new FoundDevice(d, i);
            deviceFoundList.add(device);
        }
    }

    private AlertTime[] explainTimmerData(byte[] d) {
        if (d == null) {
            return null;
        }

        // Builds five fresh slots when none exist yet.
        if (timerArr == null || timerArr.length != 5) {
            timerArr = new AlertTime[5];
            timerArr[0] = new AlertTime();
            timerArr[1] = new AlertTime();
            timerArr[2] = new AlertTime();
            timerArr[3] = new AlertTime();
            timerArr[4] = new AlertTime();
        }

        // Slot i reads 8 bytes starting at 8i + 4: number, set status, repeat flag, week, then
        // four bytes turned into UTC seconds by TimeUtils. Slot 4 reaches byte 43, so the payload
        // needs at least 44 bytes.
        for (int i = 0; i < timerArr.length; i++) {
            AlertTime alert = timerArr[i];
            alert.number = d[i * 8 + 4];
            timerArr[i].setStatus = d[i * 8 + 5];
            timerArr[i].RepeatFlag = d[i * 8 + 6];
            timerArr[i].Week = d[i * 8 + 7];

            byte[] tmp = new byte[4];
            System.arraycopy(d, i * 8 + 8, tmp, 0, 4);
            timerArr[i].UTCSec = TimeUtils.byteToTimeUTC(tmp);
        }
        return timerArr;
    }

    public boolean isMainOn() {
        return isMainOn;
    }

    public boolean isSecondaryOn() {
        return isSecondaryOn;
    }

    /**
     * 是否存在定时设定
     */
    public boolean isTimerValid() {
        return timerValid;
    }

    /**
     * 设备的UTC时间是否有效
     */
    public boolean isUtcValid() {
        return utcValid;
    }

    public long getDeviceUtc() {
        return deviceUtc;
    }

    public AlertTime[] getTimerArr() {
        return timerArr;
    }

    public List<FoundDevice> getDeviceFoundList() {
        return deviceFoundList;
    }

    public boolean isRemote() {
        return isRemote;
    }

    public String getdestMac() {
        return destMac;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public JSONObject getModelJSONObj() {
        return ConvertUtils.getValueJSONObj(this);
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public Map<String, DeviceIndexStatus> getDeviceList() {
        return deviceList;
    }

    /**
     * Holds one timer slot. As an inner class, each instance belongs to its enclosing response.
     */
    public class AlertTime {
        private byte number;
        private byte setStatus;

        private byte RepeatFlag;
        private byte Week;

        private long UTCSec;

        public void setNumber(byte number) {
            this.number = number;
        }

        public void setSetStatus(byte setStatus) {
            this.setStatus = setStatus;
        }

        public void setRepeatFlag(byte repeatFlag) {
            RepeatFlag = repeatFlag;
        }

        public void setWeek(byte week) {
            Week = week;
        }

        public void setUTCSec(long uTCSec) {
            UTCSec = uTCSec;
        }

        public byte getNumber() {
            return number;
        }

        public byte getSetStatus() {
            return setStatus;
        }

        public byte getRepeatFlag() {
            return RepeatFlag;
        }

        public byte getWeek() {
            return Week;
        }

        public long getUTCSec() {
            return UTCSec;
        }
    }

    public static class DeviceIndexStatus {

        private byte deviceType;
        private byte status;
        private int time;
        private String mac;

        public DeviceIndexStatus(String mac, byte deviceType, byte status, byte time) {
            this.deviceType = deviceType;
            this.status = status;
            // Masking stores the time byte as a value from 0 to 255.
            this.time = time & 0xFF;
            this.mac = mac;
        }

        public String getMac() {
            return mac;
        }

        public byte getDeviceType() {
            return deviceType;
        }

        public byte getStatus() {
            return status;
        }

        public int getTime() {
            return time;
        }
    }
}
