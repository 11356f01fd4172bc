// Stand-in for the IP-camera SDK demo bean com.ipcamer.demo.DateBean: a camera's date, time zone and NTP settings.
package com.ipcamer.demo;

public class DateBean {
    private int now;
    private int tz;
    private int ntp_enable;
    private String ntp_ser;

    public int getNow() {
        return now;
    }

    public void setNow(int now) {
        this.now = now;
    }

    public int getTz() {
        return tz;
    }

    public void setTz(int tz) {
        this.tz = tz;
    }

    public int getNtp_enable() {
        return ntp_enable;
    }

    public void setNtp_enable(int ntp_enable) {
        this.ntp_enable = ntp_enable;
    }

    public String getNtp_ser() {
        return ntp_ser;
    }

    public void setNtp_ser(String ntp_ser) {
        this.ntp_ser = ntp_ser;
    }
}
