/*
 * Builds fixed-layout command frames for a networked door lock and passes each one to the
 * inherited sendCMD with a sequence number, which the method then returns. Every frame starts with
 * 0x3a and a command byte and leaves index 2 zero. Indexes 3 and 4 carry the 16-bit userId
 * big-endian, index 5 holds the count of payload bytes before the checksum, and the last byte is
 * the complement checksum from getCheckCode. Timestamps pass through paserTimeToBeijing, which
 * turns each date field into a byte whose hex digits match its decimal digits. Sequence bases come
 * lazily from netService.getSeqH(), are cached in the m-prefixed int fields, and feed
 * netService.getSeq on every call.
 */
package com.ixdelor.ismartandroid2.device;

import com.ixdelor.ismartandroid2.response.SmartHotelLockResponse;
import com.ixdelor.ismartandroid2.response.Status;
import com.ixdelor.ismartandroid2.utils.GLog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SmartHotelLock extends SmartDevice<SmartHotelLockResponse> {
    public static class RegisterList {
        public int userId;
        public int userType;
    }

    /**
     * Sequence bases that start at zero. A command fills its base from netService.getSeqH() the
     * first time it runs and reuses it afterwards. Zero is the only "not fetched yet" marker, so
     * if getSeqH returned zero the base would be fetched again on the next call.
     */
    private int mAddLockUserByCard;
    private int mAddLockUserByIdCard;
    private int mAddLockUserByPwd;
    private int mDelAllUser;
    private int mDelLockUserByCard;
    private int mDelLockUserByIDCard;
    private int mDelLockUserByPwd;
    private int mFactoryReset;
    private int mQueryRegisterUserId;
    private int mQueryUserStorage;
    private int mRemoteClose;
    private int mRemoteOpen;
    private int mRemoteSetOpenMode;
    private int mRemoteUnlockByPwd;
    private int mUpdatePwd;
    public static final int USERTYPE_PWD = 0, USERTYPE_CARD = 1, USERTYPE_IDCARD = 2;
    // 用户权限
    public static final int PERMISSION_NORMAL = 1, PERMISSION_SINGLE = 2, PERMISSION_TIME = 3, PERMISSION_STRESS = 4, PERMISSION_MANAGER = 8;
    /**
     * Operator id written into every frame. Only its low 16 bits are sent: the high byte goes to
     * index 3 and the low byte to index 4. It stays 0 until setUserId is called.
     */
    private int userId;

    /**
     * Passes fixed codes to SmartDevice and forwards the device and toUser strings unchanged.
     */
    public SmartHotelLock(String device, String toUser) {
        super(0x70, 0x10, device, toUser);
    }

    /********************************** 控制 ************************************************************/
    //新增密码用户
    public int AddLockUserByPwd(int mPermission, String pwd, long start, long end) {
        // Builds the 23-byte add-user frame (command 0x10, 16 payload bytes) for a password. Index
        // 6 is the type byte 0x01 and index 7 stays zero. The first six characters of pwd are read
        // as three hex pairs into 8 to 10, so "123456" gives 0x12, 0x34, 0x56. Index 11 is the
        // permission byte. Indexes 12 to 16 and 17 to 21 hold start and end as year, month, day,
        // hour and minute. A pwd shorter than six characters, or one that is not hex, throws
        // before anything is sent; extra characters are ignored.
        byte[] values = new byte[23];
        values[0] = 0x3a;
        values[1] = 0x10;
        values[3] = (byte) (userId >> 8);
        values[4] = (byte) userId;
        values[5] = 0x10;
        values[6] = 0x01;
        values[8] = (byte) Integer.valueOf(pwd.substring(0, 2), 16).intValue();
        values[9] = (byte) Integer.valueOf(pwd.substring(2, 4), 16).intValue();
        values[10] = (byte) Integer.valueOf(pwd.substring(4, 6), 16).intValue();
        values[11] = getUserLimit(mPermission);
        values[12] = paserTimeToBeijing(start, "yyyy");
        values[13] = paserTimeToBeijing(start, "MM");
        values[14] = paserTimeToBeijing(start, "dd");
        values[15] = paserTimeToBeijing(start, "HH");
        values[16] = paserTimeToBeijing(start, "mm");
        values[17] = paserTimeToBeijing(end, "yyyy");
        values[18] = paserTimeToBeijing(end, "MM");
        values[19] = paserTimeToBeijing(end, "dd");
        values[20] = paserTimeToBeijing(end, "HH");
        values[21] = paserTimeToBeijing(end, "mm");
        // The checksum covers the 22 bytes before it, so it must be computed after every other
        // index is filled.
        values[22] = getCheckCode(values, values.length - 1);
        if (this.mAddLockUserByPwd == 0) {
            this.mAddLockUserByPwd = netService.getSeqH();
        }
        int seq = netService.getSeq(this.mAddLockUserByPwd);
        sendCMD(false, (byte) 0x10, seq, values, null);
        return seq;
    }

    //新增IC卡用户
    public int AddLockUserByCard(String card, int mPermission, long start, long end) {
        // Same command byte, length and time layout as AddLockUserByPwd, but with type byte 0x06
        // and the card number as four bytes at 7 to 10. These come from the first eight hex
        // characters of card, so "A1B2C3D4" becomes 0xA1, 0xB2, 0xC3, 0xD4. Bytes above 0x7F are
        // stored as negative Java bytes, and the raw bits are what get sent.
        byte[] values = new byte[23];
        values[0] = 0x3a;
        values[1] = 0x10;
        values[3] = (byte) (userId >> 8);
        values[4] = (byte) userId;
        values[5] = 0x10;
        values[6] = 0x06;

        values[7] = (byte) Integer.valueOf(card.substring(0, 2), 16).intValue();
        values[8] = (byte) Integer.valueOf(card.substring(2, 4), 16).intValue();
        values[9] = (byte) Integer.valueOf(card.substring(4, 6), 16).intValue();
        values[10] = (byte) Integer.valueOf(card.substring(6, 8), 16).intValue();
        values[11] = getUserLimit(mPermission);
        values[12] = paserTimeToBeijing(start, "yyyy");
        values[13] = paserTimeToBeijing(start, "MM");
        values[14] = paserTimeToBeijing(start, "dd");
        values[15] = paserTimeToBeijing(start, "HH");
        values[16] = paserTimeToBeijing(start, "mm");
        values[17] = paserTimeToBeijing(end, "yyyy");
        values[18] = paserTimeToBeijing(end, "MM");
        values[19] = paserTimeToBeijing(end, "dd");
        values[20] = paserTimeToBeijing(end, "HH");
        values[21] = paserTimeToBeijing(end, "mm");
        values[22] = getCheckCode(values, values.length - 1);
        if (this.mAddLockUserByCard == 0) {
            this.mAddLockUserByCard = netService.getSeqH();
        }
        int seq = netService.getSeq(this.mAddLockUserByCard);
        sendCMD(false, (byte) 0x10, seq, values, null);
        return seq;
    }

    //新增IDCard用户
    public int AddLockUserByIdCard(String card, int mPermission, long start, long end) {
        // The ID-card variant needs 27 bytes, because its sixteen hex characters fill eight bytes
        // at 7 to 14. The payload count at index 5 is therefore 0x14 (20), the type byte is 0x03,
        // the permission byte moves to 15, and the start and end times shift to 16 to 25.
        byte[] values = new byte[27];
        values[0] = 0x3a;
        values[1] = 0x10;
        values[3] = (byte) (userId >> 8);
        values[4] = (byte) userId;
        values[5] = 0x14;
        values[6] = 0x03;
        values[7] = (byte) Integer.valueOf(card.substring(0, 2), 16).intValue();
        values[8] = (byte) Integer.valueOf(card.substring(2, 4), 16).intValue();
        values[9] = (byte) Integer.valueOf(card.substring(4, 6), 16).intValue();
        values[10] = (byte) Integer.valueOf(card.substring(6, 8), 16).intValue();
        values[11] = (byte) Integer.valueOf(card.substring(8, 10), 16).intValue();
        values[12] = (byte) Integer.valueOf(card.substring(10, 12), 16).intValue();
        values[13] = (byte) Integer.valueOf(card.substring(12, 14), 16).intValue();
        values[14] = (byte) Integer.valueOf(card.substring(14, 16), 16).intValue();
        values[15] = getUserLimit(mPermission);

        values[16] = paserTimeToBeijing(start, "yyyy");
        values[17] = paserTimeToBeijing(start, "MM");
        values[18] = paserTimeToBeijing(start, "dd");
        values[19] = paserTimeToBeijing(start, "HH");
        values[20] = paserTimeToBeijing(start, "mm");
        values[21] = paserTimeToBeijing(end, "yyyy");
        values[22] = paserTimeToBeijing(end, "MM");
        values[23] = paserTimeToBeijing(end, "dd");
        values[24] = paserTimeToBeijing(end, "HH");
        values[25] = paserTimeToBeijing(end, "mm");
        values[26] = getCheckCode(values, values.length - 1);
        if (this.mAddLockUserByIdCard == 0) {
            this.mAddLockUserByIdCard = netService.getSeqH();
        }
        int seq = netService.getSeq(this.mAddLockUserByIdCard);
        sendCMD(false, (byte) 0x10, seq, values, null);
        return seq;
    }

    //删除密码用户
    public int delPwdUser(int mUserId) {
        // Deletes one user with command 0x11 and type byte 0x01. The target id mUserId goes
        // big-endian into 7 and 8, so only its low 16 bits reach the lock; id 300 (0x12C) becomes
        // 0x01, 0x2C.
        byte[] values = new byte[10];
        values[0] = 0x3a;
        values[1] = 0x11;
        values[3] = (byte) (userId >> 8);
        values[4] = (byte) userId;
        values[5] = 0x03;
        values[6] = 0x01;
        values[7] = (byte) (mUserId >> 8);
        values[8] = (byte) mUserId;
        values[9] = getCheckCode(values, values.length - 1);
        if (this.mDelLockUserByPwd == 0) {
            this.mDelLockUserByPwd = netService.getSeqH();
        }
        int seq = netService.getSeq(this.mDelLockUserByPwd);
        sendCMD(false, (byte) 0x11, seq, values, null);
        return seq;
    }

    //删除IC用户
    public int delCardUser(int mUserId) {
        // Differs from delPwdUser only in the type byte 0x06 and its own sequence base.
        byte[] values = new byte[10];
        values[0] = 0x3a;
        values[1] = 0x11;
        values[3] = (byte) (userId >> 8);
        values[4] = (byte) userId;
        values[5] = 0x03;
        values[6] = 0x06;
        values[7] = (byte) (mUserId >> 8);
        values[8] = (byte) mUserId;
        values[9] = getCheckCode(values, values.length - 1);
        if (this.mDelLockUserByCard == 0) {
            this.mDelLockUserByCard = netService.getSeqH();
        }
        int seq = netService.getSeq(this.mDelLockUserByCard);
        sendCMD(false, (byte) 0x11, seq, values, null);
        return seq;
    }

    //删除IDCard用户
    public int delIdCardUser(int mUserId) {
        // Differs from delPwdUser only in the type byte 0x03 and its own sequence base.
        byte[] values = new byte[10];
        values[0] = 0x3a;
        values[1] = 0x11;
        values[3] = (byte) (userId >> 8);
        values[4] = (byte) userId;
        values[5] = 0x03;
        values[6] = 0x03;

        values[7] = (byte) (mUserId >> 8);
        values[8] = (byte) mUserId;
        values[9] = getCheckCode(values, values.length - 1);
        if (this.mDelLockUserByIDCard == 0) {
            this.mDelLockUserByIDCard = netService.getSeqH();
        }
        int seq = netService.getSeq(this.mDelLockUserByIDCard);
        sendCMD(false, (byte) 0x11, seq, values, null);
        return seq;
    }

    //查询注册用户
    public int queryRegisterUserId() {
        // Frames with no payload are seven bytes: header, userId, a zero count and the checksum.
        // With userId 0 the bytes before the checksum sum to 0x3a + 0x12 = 0x4C, so the checksum
        // is 0xB3.
        byte[] values = new byte[7];
        values[0] = 0x3a;
        values[1] = 0x12;
        values[3] = (byte) (userId >> 8);
        values[4] = (byte) userId;
        values[5] = 0x00;
        values[6] = getCheckCode(values, values.length - 1);
        if (this.mQueryRegisterUserId == 0) {
            this.mQueryRegisterUserId = netService.getSeqH();
        }
        int seq = netService.getSeq(this.mQueryRegisterUserId);
        sendCMD(false, (byte) 0x12, seq, values, null);
        return seq;
    }

    //更新密码
    public int updatePwd(int mkeyIndex, String npwd) {
        // mkeyIndex goes big-endian into 6 and 7 ahead of the three new password bytes, giving the
        // five payload bytes declared at index 5. npwd needs at least six hex characters.
        byte[] values = new byte[12];
        values[0] = 0x3a;
        values[1] = 0x13;
        values[3] = (byte) (userId >> 8);
        values[4] = (byte) userId;
        values[5] = 0x05;
        values[6] = (byte) (mkeyIndex >> 8);
        values[7] = (byte) mkeyIndex;
        values[8] = (byte) Integer.valueOf(npwd.substring(0, 2), 16).intValue();
        values[9] = (byte) Integer.valueOf(npwd.substring(2, 4), 16).intValue();
        values[10] = (byte) Integer.valueOf(npwd.substring(4, 6), 16).intValue();
        values[11] = getCheckCode(values, values.length - 1);
        if (this.mUpdatePwd == 0) {
            this.mUpdatePwd = netService.getSeqH();
        }
        int seq = netService.getSeq(this.mUpdatePwd);
        sendCMD(false, (byte) 0x13, seq, values, null);
        return seq;
    }

    //查询用户存储空间
    public int queryUserStorage() {
        // With userId 0 the bytes sum to 0x3a + 0x14 = 0x4E, and getCheckCode returns 0xB1. All
        // seven bytes then add to 0xFF.
        byte[] values = new byte[7];
        values[0] = 0x3a;
        values[1] = 0x14;
        values[3] = (byte) (userId >> 8);
        values[4] = (byte) userId;
        values[5] = 0x00;
        values[6] = getCheckCode(values, values.length - 1);
        if (this.mQueryUserStorage == 0) {
            this.mQueryUserStorage = netService.getSeqH();
        }
        int seq = netService.getSeq(this.mQueryUserStorage);
        sendCMD(false, (byte) 0x14, seq, values, null);
        return seq;
    }

    //删除所有用户
    public int deleteAllUser() {
        // Command 0x15 with an empty payload. Nothing here asks for confirmation: every call sends
        // the frame.
        byte[] values = new byte[7];
        values[0] = 0x3a;
        values[1] = 0x15;
        values[3] = (byte) (userId >> 8);
        values[4] = (byte) userId;
        values[5] = 0x00;
        values[6] = getCheckCode(values, values.length - 1);
        if (this.mDelAllUser == 0) {
            this.mDelAllUser = netService.getSeqH();
        }
        int seq = netService.getSeq(this.mDelAllUser);
        sendCMD(false, (byte) 0x15, seq, values, null);
        return seq;
    }

    /**
     * val is ignored; turning on sends the same frame as remoteUnlock and returns its sequence
     * number.
     */
    @Override
    public int turnOn(int val) {
        return remoteUnlock();
    }

    /**
     * val is ignored; turning off sends the same frame as remotelock.
     */
    @Override
    public int turnOff(int val) {
        return remotelock();
    }

    /**
     * A status refresh is a queryUserStorage frame; value is ignored and the returned sequence
     * number is discarded.
     */
    @Override
    protected void getStatusMethod(int value) {
        queryUserStorage();
    }

    //远程密码开锁
    public int remoteUnlockByPwd(String pwd) {
        // Command 0x21 puts the three password bytes straight after the count at 6 to 8. Unlike
        // the add-user frames, no type byte comes first. pwd needs at least six hex characters.
        byte[] values = new byte[10];
        values[0] = 0x3a;
        values[1] = 0x21;
        values[3] = (byte) (userId >> 8);
        values[4] = (byte) userId;
        values[5] = 0x03;
        values[6] = (byte) Integer.valueOf(pwd.substring(0, 2), 16).intValue();
        values[7] = (byte) Integer.valueOf(pwd.substring(2, 4), 16).intValue();
        values[8] = (byte) Integer.valueOf(pwd.substring(4, 6), 16).intValue();
        values[9] = getCheckCode(values, values.length - 1);
        if (this.mRemoteUnlockByPwd == 0) {
            this.mRemoteUnlockByPwd = netService.getSeqH();
        }
        int seq = netService.getSeq(this.mRemoteUnlockByPwd);
        sendCMD(false, (byte) 0x21, seq, values, null);
        return seq;
    }

    //远程设置开门模式
    public int remoteSetOpenMode() {
        // Command 0x22 with an empty payload, so no mode value travels in the frame.
        byte[] values = new byte[7];
        values[0] = 0x3a;
        values[1] = 0x22;
        values[3] = (byte) (userId >> 8);
        values[4] = (byte) userId;
        values[5] = 0x00;
        values[6] = getCheckCode(values, values.length - 1);
        if (this.mRemoteSetOpenMode == 0) {
            this.mRemoteSetOpenMode = netService.getSeqH();
        }
        int seq = netService.getSeq(this.mRemoteSetOpenMode);
        sendCMD(false, (byte) 0x22, seq, values, null);
        return seq;
    }

    //远程开锁
    public int remoteUnlock() {
        // Shares command byte 0x23 with remotelock; the single payload byte 0x02 here versus 0x01
        // there is the only difference in the frame. The two keep separate sequence bases.
        byte[] values = new byte[8];
        values[0] = 0x3a;
        values[1] = 0x23;
        values[3] = (byte) (userId >> 8);
        values[4] = (byte) userId;
        values[5] = 0x01;
        values[6] = 0x02;
        values[7] = getCheckCode(values, values.length - 1);
        if (this.mRemoteOpen == 0) {
            this.mRemoteOpen = netService.getSeqH();
        }
        int seq = netService.getSeq(this.mRemoteOpen);
        sendCMD(false, (byte) 0x23, seq, values, null);
        return seq;
    }

    //远程关锁
    public int remotelock() {
        byte[] values = new byte[8];
        values[0] = 0x3a;
        values[1] = 0x23;
        values[3] = (byte) (userId >> 8);
        values[4] = (byte) userId;
        values[5] = 0x01;
        values[6] = 0x01;
        values[7] = getCheckCode(values, values.length - 1);
        if (this.mRemoteClose == 0) {
            this.mRemoteClose = netService.getSeqH();
        }
        int seq = netService.getSeq(this.mRemoteClose);
        sendCMD(false, (byte) 0x23, seq, values, null);
        return seq;
    }

    //恢复出厂
    public int factoryReset() {
        // Command 0x31 with an empty payload, sent on every call without any further check.
        byte[] values = new byte[7];
        values[0] = 0x3a;
        values[1] = 0x31;
        values[3] = (byte) (userId >> 8);
        values[4] = (byte) userId;
        values[5] = 0x00;
        values[6] = getCheckCode(values, values.length - 1);
        if (this.mFactoryReset == 0) {
            this.mFactoryReset = netService.getSeqH();
        }
        int seq = netService.getSeq(this.mFactoryReset);
        sendCMD(false, (byte) 0x31, seq, values, null);
        return seq;
    }

    //设置系统时间
    public int setSystemTime(long mTime) {
        // Six time bytes, with seconds at index 11, make the payload count 0x06. A time of
        // 14:05:09 is sent as 0x14, 0x05, 0x09 for hour, minute and second.
        byte[] values = new byte[13];
        values[0] = 0x3a;
        values[1] = 0x41;
        values[3] = (byte) (userId >> 8);
        values[4] = (byte) userId;
        values[5] = 0x06;
        values[6] = paserTimeToBeijing(mTime, "yyyy");
        values[7] = paserTimeToBeijing(mTime, "MM");
        values[8] = paserTimeToBeijing(mTime, "dd");
        values[9] = paserTimeToBeijing(mTime, "HH");
        values[10] = paserTimeToBeijing(mTime, "mm");
        values[11] = paserTimeToBeijing(mTime, "ss");
        values[12] = getCheckCode(values, values.length - 1);
        if (this.mFactoryReset == 0) {
            this.mFactoryReset = netService.getSeqH();
        }
        int seq = netService.getSeq(this.mFactoryReset);
        sendCMD(false, (byte) 0x41, seq, values, null);
        return seq;
    }

    /**
     * Keeps commondId but always passes null to the superclass in place of the commond string.
     */
    @Override
    public int executeCMD(int commondId, String commond) {
        return super.executeCMD(commondId, null);
    }

    @Override
    protected void setCMD(Status status) {
        super.setCMD(status);
    }

    /**
     * The failure reply goes to callbackInterface only when one is set; otherwise it is dropped
     * without notice.
     */
    @Override
    public void callbackFail(SmartHotelLockResponse response) {
        if (this.callbackInterface != null) {
            this.callbackInterface.onFail(response);
        }
    }

    /**
     * Like callbackFail, the success reply is dropped when callbackInterface is null.
     */
    @Override
    public void callbackSuccess(SmartHotelLockResponse response) {
        if (this.callbackInterface != null) {
            this.callbackInterface.onSuccess(response);
        }
    }


    /**
     * Adds values[0] through values[checkCodeindex - 1] in byte arithmetic, wrapping modulo 256,
     * then returns the bitwise complement. The result makes the covered bytes plus the checksum
     * total 0xFF modulo 256: a sum of 0x4E yields 0xB1. The checksum byte itself is left out
     * because the loop stops before checkCodeindex.
     */
    private byte getCheckCode(byte[] values, int checkCodeindex) {
        byte sum = 0;
        for (int i = 0; i < checkCodeindex; i++) {
            sum += values[i];
        }
        return (byte) ((~sum) & 255);
    }

    /**
     * Formats timestamp (milliseconds) with timeStyle in the JVM default time zone, as
     * SimpleDateFormat does when no zone is set. It then reads the decimal digits as hex, so the
     * byte's hex digits repeat the decimal value: minute "59" becomes 0x59 (89) and hour "07"
     * becomes 0x07. Each call builds new formatters and logs the value through GLog.
     */
    public byte paserTimeToBeijing(long timestamp, String timeStyle) {
        SimpleDateFormat sdfos = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String retValue = "";
        Date date = new Date(timestamp);
        sdfos = new SimpleDateFormat(timeStyle);
        retValue = sdfos.format(date);
        // A four-digit year keeps only its last two digits, so it fits in one byte under the same
        // hex-digit scheme.
        if (timeStyle.equalsIgnoreCase("yyyy")) {
            retValue = retValue.substring(2, 4);
        }
        GLog.i("时间" + retValue + " timeType:" + timeStyle);
        return (byte) Integer.valueOf(retValue, 16).intValue();
    }

    public int getUserId() {
        return userId;
    }

    /**
     * Changes only frames built after this call. There is no range check, so ids above 0xFFFF lose
     * their upper bits when framed.
     */
    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * Returns 1, 2, 3, 4 or 8 unchanged, matching the PERMISSION_ constants. Any other value,
     * including 0 or a negative number, becomes 0 instead of throwing.
     */
    public static byte getUserLimit(int mPermission) {
        switch (mPermission) {
            case 1:
                return (byte) 1;
            case 2:
                return (byte) 2;
            case 3:
                return (byte) 3;
            case 4:
                return (byte) 4;
            case 8:
                return (byte) 8;
            default:
                return (byte) 0;
        }
    }
}
