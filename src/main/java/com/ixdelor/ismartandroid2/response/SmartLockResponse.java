/*
 * Maps a door-lock reply in the inherited data array to a status code or to open-record data. Byte
 * 1 is the command and byte 2 its state. Commands 1 to 6 translate the state into a status value,
 * command 8 reads a record count with its own state byte, and command 9 decodes a list of 20-byte
 * open records.
 */
package com.ixdelor.ismartandroid2.response;

import com.ixdelor.ismartandroid2.aidl.Packet;
import com.ixdelor.ismartandroid2.device.SmartLock;

import java.util.ArrayList;
import java.util.List;

/**
 * 门锁响应
 */
public class SmartLockResponse extends Status {

    /**
     * 开锁记录
     */
    List<SmartLock.OpenRecord> mOpenRecords;
    /**
     * 开锁记录数量
     */
    int mOpenRecordCount;

    public SmartLockResponse(Packet packet) {
        super(packet);

        // Empty data returns early; unhandled commands leave status as it was, and with no
        // try/catch a too-short payload throws.
        if (data == null || data.length == 0)
            return;

        func = data[1];
        // State is read signed; all compared values are small, so bytes 0x80 and above land in the
        // else branches.
        int state = data[2];

        if (func == 1 || func == 3) {
            if (state == 0x01){
                status = 1;
            } else if (state == 0x02) {
                status = 4;
            } else {
                status = 0;
            }
        } else if (func == 2) {
            if (state == 0x01){
                status = 2;
            } else if (state == 0x02) {
                status = 4;
            } else {
                status = 0;
            }
        } else if (func == 6 || func == 4 || func == 5) {
            if (state == 0x01){
                status = 3;
            } else if (state == 0x03) {
                status = 5;
            }  else if (state == 0x02) {
                status = 6;
            } else if (state == 0x04) {
                status = 4;
            } else {
                status = 0;
            }
        } else if (func == 8) {
            // Count is unsigned big-endian in bytes 6 and 7, and this command's state is byte 9
            // rather than byte 2.
            mOpenRecordCount = ((data[6]&0xff)<<8)+(data[7]&0xff);
            byte recordState = data[9];
            if (recordState == 0x01){
                status = 1;
            } else if (recordState == 0x02) {
                status = 2;
            } else {
                status = 0;
            }
        } else if (func == 9) {
            mOpenRecords = new ArrayList<SmartLock.OpenRecord>();

            // 每条记录占 20 字节
            for (int i=0; i<data.length/20; i++){
                SmartLock.OpenRecord record = new SmartLock.OpenRecord();

                // Record i starts at byte 6 + 20 * i: open ways in 6 and 7, two big-endian user
                // ids in 8 to 11, year in 12 and 13, then month, day, hour, minute and second in
                // 14 to 18. Looping to data.length / 20 keeps the last byte read, at 20n - 2,
                // inside the array.
                byte openWay1 = data[6+i*20];
                byte openWay2 = data[7+i*20];

                int user1 = ((data[8+i*20]&0xff)<<8)+(data[9+i*20]&0xff);
                int user2 = ((data[10+i*20]&0xff)<<8)+(data[11+i*20]&0xff);

                int year = ((data[12+i*20]&0xff)<<8)+(data[13+i*20]&0xff);
                byte month = data[14+i*20];
                byte day = data[15+i*20];
                byte hour = data[16+i*20];
                byte minute = data[17+i*20];
                byte second = data[18+i*20];

                record.openWay1 = openWay1;
                record.openWay2 = openWay2;
                record.user1 = user1;
                record.user2 = user2;

                // Values below 10 get a leading zero, so hour 9, minute 5, second 30 become
                // "09:05:30"; the date is not padded, so month 3 and day 7 appear as "-3-7".
                String hourstr = ""+hour+":";
                if (hour<10)
                    hourstr = "0"+hourstr;
                String minutestr= ""+minute+":";
                if (minute<10)
                    minutestr = "0"+minutestr;
                String secondstr = ""+second;
                if (second<10)
                    secondstr = "0"+secondstr;
                record.time = hourstr+minutestr+secondstr;
                record.date = ""+year+"-"+month+"-"+day;
                mOpenRecords.add(record);
            }

        }
    }

    public List<SmartLock.OpenRecord> getOpenRecords() {
        return mOpenRecords;
    }

    public int getOpenRecordCount() {
        return mOpenRecordCount;
    }
}
