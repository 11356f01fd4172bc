/*
 * Builds fixed-length command frames for a networked lock and hands them to sendCMD. Every frame
 * starts with the lead byte 0x3a and a command byte, and carries userId high byte first in bytes 3
 * and 4. Byte 2 stays zero, byte 5 holds the frame length minus seven, and the last byte is a
 * complemented checksum from getCheckCode. Passwords become three bytes through changePassword,
 * and times become one byte per field through paserTimeToBeijing. Each sender caches a sequence
 * base from netService on first use, derives the call's sequence from it and returns that number,
 * so callers can match the reply that arrives through callbackSuccess or callbackFail.
 */
package com.ixdelor.ismartandroid2.device;

import com.ixdelor.ismartandroid2.response.SmartNBLockResponse;
import com.ixdelor.ismartandroid2.response.Status;
import com.ixdelor.ismartandroid2.utils.GLog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SmartNBLock extends SmartDevice<SmartNBLockResponse> {
    /**
     * Cached sequence bases, one per command kind. A value of 0 means none has been drawn yet, so
     * each is taken from netService.getSeqH() the first time its command is sent and reused after
     * that.
     */
    private int mRemoteOpen;
    private int mRemoteClose;
    private int mQueryBattery;
    private int mDelAllUser;

    private int mFactoryReset;
    /**
     * Read each time a frame is built and written high byte first into bytes 3 and 4, so only its
     * low 16 bits are sent; 0x0102 goes out as 0x01 then 0x02.
     */
    private int userId;
    private int mAddLockUserByPwd;
    private int mAddLockUserByCard;
    public static final int USERTYPE_PWD = 0;
    public static final int USERTYPE_CARD = 1;

    public static final int PERMISSION_NORMAL = 1;
    public static final int PERMISSION_SINGLE = 2;
    public static final int PERMISSION_TIME  = 3;
    public static final int  PERMISSION_STRESS = 4;
    public static final int  PERMISSION_MANAGER = 8;

    /**
     * Password that turnOn uses for remote unlock; until setPassword supplies six characters,
     * turnOn sends nothing.
     */
    private String mPassword;


    public SmartNBLock(String addr, String name) {
        super(112, 48, addr, name);
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }


    public void setPassword(String password) {
        this.mPassword = password;
    }

    /**
     * Packs a six-character hex string into three bytes, two characters per byte, so "12AB34"
     * gives 0x12, 0xAB, 0x34. A null string, or one of any other length, yields three zero bytes,
     * and non-hex characters make Integer.valueOf throw NumberFormatException.
     */
    private byte[] changePassword(String pwd) {
        byte[] pd = new byte[3];
        if (pwd != null && pwd.length() == 6) {
            pd[0] = (byte) Integer.valueOf(pwd.substring(0, 2), 16).intValue();
            pd[1] = (byte) Integer.valueOf(pwd.substring(2, 4), 16).intValue();
            pd[2] = (byte) Integer.valueOf(pwd.substring(4, 6), 16).intValue();
        }
        return pd;

    }

    /**
     * 添加用户
     */
    public int AddLockUserByPwd(String adminPwd,int permission, String pwd, long startTime, long endTime) {
        // The 26 bytes hold the admin password in 6 to 8, the new password in 11 to 13, the
        // permission in 14, the start time in 15 to 19, the end time in 20 to 24 (year, month,
        // day, hour, minute) and the checksum in 25; byte 10 stays zero.
        byte[] data = new byte[26];
        data[0] = 0x3a;
        data[1] = 0x10;
        data[3] = (byte) (userId >> 8);
        data[4] = (byte) userId;
        data[5] = 0x13;
        System.arraycopy(changePassword(adminPwd), 0, data, 6, 3);
        data[9] = 0x01;
        // Unlike adminPwd, pwd is parsed directly, so it must be non-null and have at least six
        // hex characters, or an exception is thrown before anything is sent; only its first six
        // characters are used.
        data[11] = (byte) Integer.valueOf(pwd.substring(0, 2), 16).intValue();
        data[12] = (byte) Integer.valueOf(pwd.substring(2, 4), 16).intValue();
        data[13] = (byte) Integer.valueOf(pwd.substring(4, 6), 16).intValue();
        data[14] = getUserLimit(permission);
        data[15] = paserTimeToBeijing(startTime, "yyyy");
        data[16] = paserTimeToBeijing(startTime, "MM");
        data[17] = paserTimeToBeijing(startTime, "dd");
        data[18] = paserTimeToBeijing(startTime, "HH");
        data[19] = paserTimeToBeijing(startTime, "mm");
        data[20] = paserTimeToBeijing(endTime, "yyyy");
        data[21] = paserTimeToBeijing(endTime, "MM");
        data[22] = paserTimeToBeijing(endTime, "dd");
        data[23] = paserTimeToBeijing(endTime, "HH");
        data[24] = paserTimeToBeijing(endTime, "mm");
        data[25] = getCheckCode(data, 25);
        // The first add by password fixes the base for all later ones, and each call derives a
        // fresh seqH from it.
        if (mAddLockUserByPwd == 0) {
            mAddLockUserByPwd = netService.getSeqH();
        }
        int seqH = netService.getSeq(mAddLockUserByPwd);
        sendCMD(false, (byte) 0x10, seqH, data, null);
        return seqH;
    }

    public int AddLockUserByCard(String adminPwd,String cardNumb,int permission, long startTime, long endTime) {
        byte[] data = new byte[26];
        data[0] = 0x3a;
        data[1] = 0x10;
        data[3] = (byte) (userId >> 8);
        data[4] = (byte) userId;
        data[5] = 0x13;
        System.arraycopy(changePassword(adminPwd), 0, data, 6, 3);
        data[9] = 0x06;
        // Same layout as AddLockUserByPwd except for byte 9. The first eight hex characters of
        // cardNumb fill bytes 10 to 13, so "0A1B2C3D" gives 0x0A, 0x1B, 0x2C, 0x3D.
        data[10] = (byte) Integer.valueOf(cardNumb.substring(0, 2), 16).intValue();
        data[11] = (byte) Integer.valueOf(cardNumb.substring(2, 4), 16).intValue();
        data[12] = (byte) Integer.valueOf(cardNumb.substring(4, 6), 16).intValue();
        data[13] = (byte) Integer.valueOf(cardNumb.substring(6, 8), 16).intValue();
        data[14] = getUserLimit(permission);
        data[15] = paserTimeToBeijing(startTime, "yyyy");
        data[16] = paserTimeToBeijing(startTime, "MM");
        data[17] = paserTimeToBeijing(startTime, "dd");
        data[18] = paserTimeToBeijing(startTime, "HH");
        data[19] = paserTimeToBeijing(startTime, "mm");
        data[20] = paserTimeToBeijing(endTime, "yyyy");
        data[21] = paserTimeToBeijing(endTime, "MM");
        data[22] = paserTimeToBeijing(endTime, "dd");
        data[23] = paserTimeToBeijing(endTime, "HH");
        data[24] = paserTimeToBeijing(endTime, "mm");
        data[25] = getCheckCode(data, 25);
        if (mAddLockUserByCard == 0) {
            mAddLockUserByCard = netService.getSeqH();
        }
        int seqH = netService.getSeq(mAddLockUserByCard);
        sendCMD(false, (byte) 0x10, seqH, data, null);
        return seqH;
    }


    public int setRemotePwd(String oldPwd, String newPwd) {
        byte[] data = new byte[13];
        data[0] = 0x3a;
        data[1] = (byte) 0xf3;
        data[3] = (byte) (userId >> 8);
        data[4] = (byte) userId;
        data[5] = 0x06;
        System.arraycopy(changePassword(oldPwd), 0, data, 6, 3);
        System.arraycopy(changePassword(newPwd), 0, data, 9, 3);
        data[12] = getCheckCode(data, 12);
        // Draws from the same cached base as queryBattery, so the two commands share one sequence
        // series.
        if (mQueryBattery == 0) {
            mQueryBattery = netService.getSeqH();
        }
        int seqH = netService.getSeq(mQueryBattery);
        sendCMD(false, (byte) 0xF3, seqH, data, null);
        return seqH;
    }

    public int queryBattery() {
        byte[] data = new byte[7];
        data[0] = 0x3a;
        data[1] = 0x22;
        data[3] = (byte) (userId >> 8);
        data[4] = (byte) userId;
        data[5] = 0x00;
        // With userId 0 the summed bytes are 0x3a and 0x22, a total of 0x5c, so the checksum is
        // 0xA3.
        data[6] = getCheckCode(data, 6);
        if (mQueryBattery == 0) {
            mQueryBattery = netService.getSeqH();
        }
        int seqH = netService.getSeq(mQueryBattery);
        sendCMD(false, (byte) 0x22, seqH, data, null);
        return seqH;
    }

    public int deleteAllUser(String pwd) {
        byte[] data = new byte[10];
        data[0] = 0x3a;
        data[1] = 0x15;
        data[3] = (byte) (userId >> 8);
        data[4] = (byte) userId;
        data[5] = 0x03;
        System.arraycopy(changePassword(pwd), 0, data, 6, 3);
        data[9] = getCheckCode(data, 9);
        if (mDelAllUser == 0) {
            mDelAllUser = netService.getSeqH();
        }
        int seqH = netService.getSeq(mDelAllUser);
        sendCMD(false, (byte) 0x15, seqH, data, null);
        return seqH;
    }

    @Override
    public int turnOn(int func) {
        // func is ignored. When mPassword is null or not six characters long, this returns 0
        // without sending, because remoteUnlock checks that first.
        return remoteUnlock(mPassword);
    }

    @Override
    public int turnOff(int func) {
        return remotelock();
    }

    @Override
    protected void getStatusMethod(int func) {
      queryBattery();
    }

    public int remoteUnlock(String pwd) {
        // Only this sender validates its input. It returns 0 rather than a sequence number when
        // pwd is null or not six characters, so 0 tells the caller that no frame went out.
        if(pwd!=null&&pwd.length()==6) {
            byte[] data = new byte[11];
            data[0] = 0x3a;
            data[1] = 0x23;
            data[3] = (byte) (userId >> 8);
            data[4] = (byte) userId;
            data[5] = 0x4;
            System.arraycopy(changePassword(pwd), 0, data, 6, 3);
            data[9] = 0x2;
            data[10] = getCheckCode(data, 10);
            if (mRemoteOpen == 0) {
                mRemoteOpen = netService.getSeqH();
            }
            int seqH = netService.getSeq(mRemoteOpen);
            sendCMD(false, (byte) 0x23, seqH, data, null);
            return seqH;
        }else{
            return 0;
        }
    }

    public int remotelock() {
        byte[] data = new byte[8];
        data[0] = 0x3a;
        data[1] = 0x23;
        data[3] = (byte) (userId >> 8);
        data[4] = (byte) userId;
        data[5] = 0x1;
        data[6] =0x1 ;
        data[7] = getCheckCode(data, 7);
        if (mRemoteClose == 0) {
            mRemoteClose = netService.getSeqH();
        }
        int seqH = netService.getSeq(mRemoteClose);
        sendCMD(false, (byte) 0x23, seqH, data, null);
        return seqH;
    }


    private int factoryReset() {
        byte[] data = new byte[7];
        data[0] = 0x3a;
        data[1] = 0x31;
        data[3] = (byte) (userId >> 8);
        data[4] = (byte) userId;
        data[5] = 0x00;
        data[6] = getCheckCode(data, 6);
        if (mFactoryReset == 0) {
            mFactoryReset = netService.getSeqH();
        }
        int seqH = netService.getSeq(mFactoryReset);

        sendCMD(false, (byte) 0x31, seqH, data, null);
        return seqH;
    }

    /**
     * Bytes 6 to 11 carry the last two digits of the year, then month, day, hour, minute and
     * second, each encoded by paserTimeToBeijing.
     */
    public int setSystemTime(long time) {
       
        byte[] data = new byte[13];
        data[0] = 0x3a;
        data[1] = 0x41;
        data[3] = (byte) (userId >> 8);
        data[4] = (byte) userId;
        data[5] = 0x06;
        data[6] = paserTimeToBeijing(time, "yyyy");
        data[7] = paserTimeToBeijing(time, "MM");
        data[8] = paserTimeToBeijing(time, "dd");
        data[9] = paserTimeToBeijing(time, "HH");
        data[10] = paserTimeToBeijing(time, "mm");
        data[11] = paserTimeToBeijing(time, "ss");
        data[12] = getCheckCode(data, 12);
        // Shares the mFactoryReset base with factoryReset.
        if (mFactoryReset == 0) {
            mFactoryReset = netService.getSeqH();
        }
        int seqH = netService.getSeq(mFactoryReset);

        sendCMD(false, (byte) 0x41, seqH, data, null);
        return seqH;
    }


    @Override
    public int executeCMD(int cmd, String value) {
        // The value argument is not passed on; the parent always receives null.
        return super.executeCMD(cmd, null);
    }


    @Override
    protected void setCMD(Status status) {
        super.setCMD(status);
    }

    @Override
    public void callbackSuccess(SmartNBLockResponse status) {
        if (callbackInterface != null) {
            callbackInterface.onSuccess(status);
        }
    }

    @Override
    public void callbackFail(SmartNBLockResponse status) {
        if (callbackInterface != null) {
            callbackInterface.onFail(status);
        }
    }


    /**
     * Adds bytes 0 to position-1 into a byte, wrapping at 8 bits, then takes the bitwise
     * complement. position is the index where the checksum will be stored, so that byte is left
     * out of the sum.
     */
    private byte getCheckCode(byte[] data, int position) {
        byte checkNum = 0;
        for (int i = 0; i < position; i++) {
            checkNum += data[i];
        }
        checkNum = (byte) (0xFF & ~checkNum);
        return checkNum;

    }

    /**
     * Formats time (epoch milliseconds) with the given SimpleDateFormat pattern in the JVM's
     * default time zone, then reads the decimal digits as hex, so each field travels as two digits
     * in one byte: minute 45 becomes "45" and then 0x45.
     */
    public byte paserTimeToBeijing(long time, String type) {
        SimpleDateFormat sdf;// 24小时制
        sdf = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");

        Date date = new Date(time);

        // 将给定的 Date 格式化为日期/时间字符串
        String beijinTime = new SimpleDateFormat(type).format(date);
        // A four-digit year would not fit in one byte, so only its last two digits are kept before
        // the hex parse.
        if (type.equalsIgnoreCase("yyyy")) {
            beijinTime = beijinTime.substring(2, 4);
        }
        GLog.i("时间" + beijinTime + " timeType:" + type);
        return (byte) Integer.valueOf(beijinTime, 16).intValue();
    }

    public static byte getUserLimit(int permission) {

        byte lockLimit = 0;

        switch (permission) {
            case PERMISSION_SINGLE:
                lockLimit = 0x2;
                break;
            case PERMISSION_STRESS:
                lockLimit = 0x4;
                break;
            case PERMISSION_TIME:
                lockLimit =0x3;
                break;
            case PERMISSION_MANAGER:
                lockLimit = 0x8;
                break;
            case PERMISSION_NORMAL:
                //普通用户
                lockLimit = 0x1;
                break;
        }
        // A permission value outside the five constants falls through the switch and returns 0.
        return lockLimit;
    }

}
