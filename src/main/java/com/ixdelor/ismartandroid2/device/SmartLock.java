/*
 * Builds fixed-layout byte frames for a smart lock and sends them through the inherited sendCMD.
 * Each frame starts with 0x3A, a command byte, 0 and userId as two big-endian bytes, followed by a
 * byte equal to the frame length minus 7. Each frame ends with getCheckCode computed over all
 * earlier bytes. setUserId and setPassword should come first, because every frame carries userId
 * and turnOn/turnOff return 0 without sending when there is no password. Replies reach callers
 * only through callbackInterface.
 */
package com.ixdelor.ismartandroid2.device;

import com.ixdelor.ismartandroid2.response.SmartLockResponse;
import com.ixdelor.ismartandroid2.response.Status;

import java.util.Calendar;

public class SmartLock extends SmartDevice<SmartLockResponse> {

    /**
     * Written big-endian into bytes 3 and 4 of every frame, so only its low 16 bits are sent.
     */
    private int userId;
    /**
     * Raw password bytes placed at offset 10 of the open and close frames; at most 12 fit before
     * the checksum at byte 22.
     */
    private byte[] mPassword;
    /**
     * A high part allocated on first use and shared by all authorize calls.
     */
    private int mAuthorizeSeqH;

    public SmartLock(String name, String address) {
        super(112, 0, name, address);
    }

    @Override
    public void callbackFail(SmartLockResponse status) {
        // Forwards to the listener without calling the superclass handler or recording a response.
        if (callbackInterface != null) {
            callbackInterface.onFail(status);
        }
    }

    @Override
    public void callbackSuccess(SmartLockResponse status) {
        if (callbackInterface != null) {
            callbackInterface.onSuccess(status);
        }
    }

    @Override
    public int turnOn(int index) {
        // Returns 0 without sending when no password has been set or it is longer than 12 bytes.
        if (mPassword == null || mPassword.length > 12)
            return 0;
        int seq = netService.getSeq(seqH);
        byte[] data = new byte[23];
        data[0] = 0x3A;
        data[1] = 0x03;
        data[2] = 0x00;
        data[3] = (byte) (userId >> 8);
        data[4] = (byte) userId;
        data[5] = 0x10;
        System.arraycopy(mPassword, 0, data, 10, mPassword.length);
        data[22] = getCheckCode(data, 22);
        sendCMD(false, (byte) 1, seq, data, null);
        return seq;
    }

    @Override
    public int turnOff(int index) {
        if (mPassword == null || mPassword.length > 12)
            return 0;
        int seq = netService.getSeq(offSeqH);
        byte[] data = new byte[23];
        data[0] = 0x3A;
        // Differs from turnOn only in command byte 0x02 and in taking its seq from offSeqH; both
        // send function byte 1.
        data[1] = 0x02;
        data[2] = 0x00;
        data[3] = (byte) (userId >> 8);
        data[4] = (byte) userId;
        data[5] = 0x10;
        System.arraycopy(mPassword, 0, data, 10, mPassword.length);
        data[22] = getCheckCode(data, 22);
        sendCMD(false, (byte) 1, seq, data, null);
        return seq;
    }

    //布防
    public void fortification() {
        // A fresh high part is requested on every call and is not stored.
        int seq = netService.getSeq(netService.getSeqH());
        byte[] data = new byte[21];
        data[0] = 0x3A;
        data[1] = 12;
        data[2] = 0x00;
        data[3] = (byte) (userId >> 8);
        data[4] = (byte) userId;
        data[5] = 14;
        // Bytes 7 to 12 stay zero, and the local date and time fill 13 to 19: the year as two
        // big-endian bytes, and the month plus 1 because Calendar months start at 0.
        data[6] = 5;

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        data[13] = (byte) (year >> 8);
        data[14] = (byte) year;
        data[15] = (byte) (calendar.get(Calendar.MONTH) + 1);
        data[16] = (byte) calendar.get(Calendar.DATE);
        data[17] = (byte) calendar.get(Calendar.HOUR_OF_DAY);
        data[18] = (byte) calendar.get(Calendar.MINUTE);
        data[19] = (byte) calendar.get(Calendar.SECOND);
        data[20] = getCheckCode(data, 20);

        sendCMD(false, (byte) 12, seq, data, null);
    }

    //同步门锁时间
    public int syncTime() {
        byte[] data = new byte[18];
        int seq = netService.getSeq(netService.getSeqH());
        data[0] = 0x3A;
        data[1] = 11;
        data[2] = 0x00;
        data[3] = (byte) (userId >> 8);
        data[4] = (byte) userId;
        data[5] = 11;
        // Seconds since the Unix epoch; their low 32 bits go big-endian into bytes 6 to 9,
        // followed by the same date-time layout as fortification.
        long currentTime = System.currentTimeMillis() / 1000;
        data[6] = (byte) (currentTime >> 24);
        data[7] = (byte) (currentTime >> 16);
        data[8] = (byte) (currentTime >> 8);
        data[9] = (byte) currentTime;
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        data[10] = (byte) (year >> 8);
        data[11] = (byte) year;
        data[12] = (byte) (calendar.get(Calendar.MONTH) + 1);
        data[13] = (byte) calendar.get(Calendar.DATE);
        data[14] = (byte) calendar.get(Calendar.HOUR_OF_DAY);
        data[15] = (byte) calendar.get(Calendar.MINUTE);
        data[16] = (byte) calendar.get(Calendar.SECOND);
        data[17] = getCheckCode(data, 17);
        sendCMD(false, (byte) -5, seq, data, null);
        return seq;
    }

    /**
     * 授权管理
     *
     * @param fc       功能码，6时附带pin码
     * @param username 用户名
     * @param authTime 授权时间
     * @param pin      pin码
     * @return 命令序列号
     */
    public int authorize(int fc, String username, String authTime, int pin) {
        byte[] data = new byte[35];
        data[0] = 0x3A;
        data[1] = (byte) fc;
        data[2] = 0x00;
        data[3] = (byte) (userId >> 8);
        data[4] = (byte) userId;
        data[5] = 28;
        // PIN bytes 6 to 9 are filled only for function code 6 and stay zero otherwise.
        if (fc == 6) {
            //4字节pin码
            data[6] = (byte) (pin >> 24);
            data[7] = (byte) (pin >> 16);
            data[8] = (byte) (pin >> 8);
            data[9] = (byte) pin;
        }
        // username and authTime use the platform default charset and take 12 bytes each, at
        // offsets 10 and 22; a longer encoding makes arraycopy throw before anything is sent.
        byte[] nameBytes = username.getBytes();
        System.arraycopy(nameBytes, 0, data, 10, nameBytes.length);

        byte[] authTimeBytes = authTime.getBytes();
        System.arraycopy(authTimeBytes, 0, data, 22, authTimeBytes.length);

        data[34] = getCheckCode(data, 34);
        if (mAuthorizeSeqH == 0) {
            mAuthorizeSeqH = netService.getSeqH();
        }
        int seq = netService.getSeq(mAuthorizeSeqH);
        sendCMD(false, (byte) fc, seq, data, null);
        return seq;
    }

    @Override
    public int executeCMD(int function, String data) {
        // The data argument is dropped, and the superclass always receives null.
        return super.executeCMD(function, null);
    }

    /**
     * 检查命令类型，自定义跟一般设备不同的模块<br>根据序列号来判断
     */
    @Override
    protected void setCMD(Status command) {
        super.setCMD(command);
    }


    @Override
    protected void getStatusMethod(int seq) {
        // The seq comes from the superclass caller. With userId 0, the bytes 3A 08 00 00 00 04 sum
        // to 0x46, which gives checksum 0xB9.
        byte[] data = new byte[11];
        data[0] = 0x3A;
        data[1] = 8;
        data[2] = 0x00;
        data[3] = (byte) (userId >> 8);
        data[4] = (byte) userId;
        data[5] = 0x04;
        data[10] = getCheckCode(data, 10);
        sendCMD(false, (byte) -1, seq, data, null);
    }

    /**
     * @param openID 从记录上次的openID开始
     * @param size   记录数量
     */
    public int getOpenRecords(int openID, int size) {
        byte[] data = new byte[11];
        data[0] = 0x3A;
        data[1] = 9;
        data[2] = 0x00;
        data[3] = (byte) (userId >> 8);
        data[4] = (byte) userId;
        data[5] = 0x04;
        // openID and size are sent as 16-bit big-endian values, so 300 becomes 0x01 0x2C and
        // anything above 65535 loses its high bits.
        data[6] = (byte) (openID >> 8);
        data[7] = (byte) openID;
        data[8] = (byte) (size >> 8);
        data[9] = (byte) size;
        data[10] = getCheckCode(data, 10);
        int seq = netService.getSeq(seqH);
        sendCMD(false, (byte) 9, seq, data, null);
        return seq;
    }

    public void setPassword(String password) {
        // The length is checked only at send time, in turnOn and turnOff.
        mPassword = password.getBytes();
    }

    private byte getCheckCode(byte[] data, int length) {
        byte code = 0;
        // The sum wraps inside a byte and is then bit-inverted; a sum of 0x46 gives 0xB9.
        for (int i = 0; i < length; i++) {
            code += data[i];
        }
        return (byte) ((~code) & 0xFF);
    }

    public static class OpenRecord {
        public String date;
        public String time;
        public int openWay1;
        public int user1;
        public int openWay2;
        public int user2;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
