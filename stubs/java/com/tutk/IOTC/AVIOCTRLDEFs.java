// Stand-in for the TUTK IOTC SDK's AVIOCTRLDEFs: the IO-control types and structs the app uses
// for SD-card record playback, the camera's Wi-Fi list and pan/tilt.
package com.tutk.IOTC;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class AVIOCTRLDEFs {
    public static final int IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL = 0x031A;
    public static final int IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL_RESP = 0x031B;
    public static final int IOTYPE_USER_IPCAM_SETSTREAMCTRL_REQ = 0x0320;
    public static final int IOTYPE_USER_IPCAM_GETSTREAMCTRL_REQ = 0x0322;
    public static final int IOTYPE_USER_IPCAM_SETMOTIONDETECT_REQ = 0x0324;
    public static final int IOTYPE_USER_IPCAM_GETMOTIONDETECT_REQ = 0x0326;
    public static final int IOTYPE_USER_IPCAM_SETRECORD_REQ = 0x0310;
    public static final int IOTYPE_USER_IPCAM_GETRECORD_REQ = 0x0312;
    public static final int IOTYPE_USER_IPCAM_LISTEVENT_REQ = 0x0318;
    public static final int IOTYPE_USER_IPCAM_SETPASSWORD_REQ = 0x0332;
    public static final int IOTYPE_USER_IPCAM_LISTWIFIAP_REQ = 0x0340;
    public static final int IOTYPE_USER_IPCAM_SETWIFI_REQ = 0x0342;
    public static final int IOTYPE_USER_IPCAM_GETWIFI_REQ = 0x0344;
    public static final int IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_REQ = 0x0380;
    public static final int IOTYPE_USER_IPCAM_GET_TIMEZONE_REQ = 0x03A0;
    public static final int IOTYPE_USER_IPCAM_SET_TIMEZONE_REQ = 0x03B0;
    public static final int IOTYPE_USER_IPCAM_REBOOT_REQ = 0x03C0;
    /** Pan/tilt: this stand-in's own type and direction values; an 8-byte message, the direction first. */
    public static final int IOTYPE_USER_IPCAM_PTZ_COMMAND = 0x1001;
    public static final int AVIOCTRL_PTZ_UP = 1;
    public static final int AVIOCTRL_PTZ_DOWN = 2;
    public static final int AVIOCTRL_PTZ_LEFT = 3;
    public static final int AVIOCTRL_PTZ_RIGHT = 6;
    public static final int AVIOCTRL_RECORD_PLAY_PAUSE = 0x00;
    public static final int AVIOCTRL_RECORD_PLAY_STOP = 0x01;
    public static final int AVIOCTRL_RECORD_PLAY_END = 0x07;
    public static final int AVIOCTRL_RECORD_PLAY_START = 0x10;

    /** 8 bytes: short year (little endian), month, day, weekday, hour, minute, second (UTC). */
    public static class STimeDay {
        private final byte[] data = new byte[8];

        public STimeDay(byte[] bytes) {
            System.arraycopy(bytes, 0, data, 0, 8);
        }

        public byte[] toByteArray() {
            return data.clone();
        }

        public String getLocalTime() {
            Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            c.set((data[0] & 0xff) | (data[1] & 0xff) << 8, data[2] - 1, data[3], data[5], data[6], data[7]);
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return f.format(c.getTime());
        }
    }

    public static class SMsgAVIoctrlPlayRecord {
        public static byte[] parseContent(int channel, int command, int param, byte[] time) {
            byte[] r = new byte[24];
            int[] v = {channel, command, param};
            for (int i = 0; i < 12; i++) {
                r[i] = (byte) (v[i / 4] >> (8 * (i % 4)));
            }
            System.arraycopy(time, 0, r, 12, 8);
            return r;
        }
    }

    /** An event record: STimeDay, event type, status, 2 reserved bytes. */
    public static class SAvEvent {
        public static int getTotalSize() {
            return 12;
        }
    }

    /** A Wi-Fi access point: ssid[32], mode, enctype, signal, status. */
    public static class SWifiAp {
        public static int getTotalSize() {
            return 36;
        }
    }
}
