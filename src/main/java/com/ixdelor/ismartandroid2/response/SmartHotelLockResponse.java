/*
 * Decodes a hotel-lock reply from the inherited data array into result fields. Byte 1 selects the
 * command and the unsigned byte 2 is its state. Status is preset to 3; for every handled command,
 * state 0x01 sets resultBack true, 0xFF sets it false, and any other state drops status to 0. Some
 * commands also carry values: a new user id, password and card counts, or a user bitmap that
 * getUserId expands into mRegisterList using getBooleanArray.
 */
package com.ixdelor.ismartandroid2.response;

import com.ixdelor.ismartandroid2.aidl.Packet;
import com.ixdelor.ismartandroid2.device.SmartHotelLock;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 酒店锁响应
 */
public class SmartHotelLockResponse extends Status {
    private static final long serialVersionUID = -8483864463842440319L;
    private int remainPwdCount; // 剩余密码数量
    private int maxPwdCount; // 最大密码数量
    private int maxCardCount; // 最大卡片数量
    private int remainCardCount; // 剩余卡片数量
    /**
     * 返回查询结果
     */
    List<SmartHotelLock.RegisterList> mRegisterList;
    /**
     * 返回添加用户是成功还是失败
     */
    private boolean resultBack;
    /**
     * 新增用户返回 新增用户id
     */
    private int resultAddUserId;


    public int getResultAddUserId() {
        return resultAddUserId;
    }

    public void setResultAddUserId(int resultAddUserId) {
        this.resultAddUserId = resultAddUserId;
    }

    public int getRemainPwdCount() {
        return remainPwdCount;
    }

    public void setRemainPwdCount(int remainPwdCount) {
        this.remainPwdCount = remainPwdCount;
    }

    public int getMaxPwdCount() {
        return maxPwdCount;
    }

    public void setMaxPwdCount(int maxPwdCount) {
        this.maxPwdCount = maxPwdCount;
    }

    public int getMaxCardCount() {
        return maxCardCount;
    }

    public void setMaxCardCount(int maxCardCount) {
        this.maxCardCount = maxCardCount;
    }

    public int getRemainCardCount() {
        return remainCardCount;
    }

    public void setRemainCardCount(int remainCardCount) {
        this.remainCardCount = remainCardCount;
    }

    public boolean isResultBack() {
        return resultBack;
    }

    public void setResultBack(boolean resultBack) {
        this.resultBack = resultBack;
    }

    public List<SmartHotelLock.RegisterList> getmRegisterList() {
        return mRegisterList;
    }

    public void setmRegisterList(List<SmartHotelLock.RegisterList> mRegisterList) {
        this.mRegisterList = mRegisterList;
    }

    public SmartHotelLockResponse(Packet packet) {
        super(packet);
        // Missing or empty data leaves status and all fields untouched; there is no try/catch, so
        // a payload shorter than an index used below throws out of the constructor.
        if (data == null || data.length == 0)
            return;
        GLog.i("SmartHoteldata" + ConvertUtils.bytetoString(data));
        // func is read signed here, so only command bytes 0..127 can match the branches below.
        func = data[1];
        int state = data[2] & 0xff;
        // Because status is set before the branches, a command matching none of them still ends at
        // 3 with resultBack false.
        status = 3;
        if (func == 16) {
            if (state == 0x01) {
                // New user id is big-endian in bytes 6 and 7, both masked: 0x01, 0x2C gives 256 +
                // 44 = 300.
                setResultAddUserId(((data[6] & 0xff) << 8) + (data[7] & 0xff));
                setResultBack(true);
            } else if (state == 0xff) {
                setResultBack(false);
            } else {
                status = 0;
            }
        } else if (func == 17) {
            if (state == 0x01) {
                setResultBack(true);
            } else if (state == 0xff) {
                setResultBack(false);
            } else {
                status = 0;
            }
        } else if (func == 18) {
            // The list must exist before getUserId runs, since getUserId appends to it; a
            // non-success state leaves it empty rather than null.
            mRegisterList = new ArrayList<>();
            if (state == 0x01) {
                // 按位解析已注册的用户
                for (int i = 9; i <= 21; i++) {
                    // Bytes 9 to 21 are 13 bitmap bytes for type 0 users, ids 1 to 104.
                    getUserId(0, i, data[i]);
                }
                for (int i = 25; i <= 49; i++) {
                    // Bytes 25 to 49 are 25 bitmap bytes for type 1 users, ids 1 to 200.
                    getUserId(1, i, data[i]);
                }
                setResultBack(true);
            } else if (state == 0xff) {
                setResultBack(false);
            } else {
                status = 0;
            }
        } else if (func == 19) {
            if (state == 0x01) {
                setResultBack(true);
            } else if (state == 0xff) {
                setResultBack(false);
            } else {
                status = 0;
            }
        } else if (func == 20) {
            if (state == 0x01) {
                setResultBack(true);

                // Each count is two bytes big-endian with only the low byte masked, so 0x00, 0x64
                // gives 100; bytes 6 to 13 hold max passwords, remaining passwords, max cards and
                // remaining cards in that order.
                setMaxPwdCount((data[6] << 8) + (data[7] & 0xff));
                setRemainPwdCount((data[8] << 8) + (data[9] & 0xff));
                setMaxCardCount((data[10] << 8) + (data[11] & 0xff));
                setRemainCardCount((data[12] << 8) + (data[13] & 0xff));
            } else if (state == 0xff) {
                setResultBack(false);
            } else {
                status = 0;
            }
        } else if (func == 21) {
            if (state == 0x01) {
                setResultBack(true);
            } else if (state == 0xff) {
                setResultBack(false);
            } else {
                status = 0;
            }
        } else if (func == 33) {
            if (state == 0x01) {
                setResultBack(true);
            } else if (state == 0xff) {
                setResultBack(false);
            } else {
                status = 0;
            }
        } else if (func == 34) {
            if (state == 0x01) {
                setResultBack(true);
            } else if (state == 0xff) {
                setResultBack(false);
            } else {
                status = 0;
            }
        } else if (func == 35) {
            if (state == 0x01) {
                setResultBack(true);
            } else if (state == 0xff) {
                setResultBack(false);
            } else {
                status = 0;
            }
        } else if (func == 49) {
            if (state == 0x01) {
                setResultBack(true);
            } else if (state == 0xff) {
                setResultBack(false);
            } else {
                status = 0;
            }
        } else if (func == 65) {
            if (state == 0x01) {
                setResultBack(true);
            } else if (state == 0xff) {
                setResultBack(false);
            } else {
                status = 0;
            }
        }
    }

    /**
     * Expands one bitmap byte into RegisterList entries appended to mRegisterList, and always
     * returns null. Bit 0 (array index 7) is the first user of that byte, so the id is (position -
     * start) * 8 + bit + 1, with start 9 for type 0 and 25 for type 1. Example: position 10
     * holding 0x05 has bits 0 and 2 set, adding type 0 ids 9 and 11.
     */
    private List<Integer> getUserId(int type, int position, byte b) {
        byte[] byteResult = getBooleanArray(b);
        // Walking k from 7 down reads bits from least significant upward, so ids from one byte are
        // added in ascending order.
        for (int k = byteResult.length - 1; k >= 0; k--) {
            GLog.i("SmartHotelLockActivity->position:" + position + " byte:" + byteResult[k]);
            if (byteResult[k] == 0x01) {
                SmartHotelLock.RegisterList reg = new SmartHotelLock.RegisterList();
                if (type == 0) {
                    reg.userId = ((position - 6 - 3) * 8 + (7 - k)) + 1;
                    reg.userType = type;
                    mRegisterList.add(reg);
                } else {
                    reg.userId = ((position - 6 - 19) * 8 + (7 - k)) + 1;
                    reg.userType = type;
                    mRegisterList.add(reg);
                }
            }
        }
        return null;
    }

    /**
     * Splits a byte into eight 0/1 values with the most significant bit at index 0, so 0x05 gives
     * {0,0,0,0,0,1,0,1}.
     */
    public static byte[] getBooleanArray(byte b) {
        //8代表位的位数，默认这里使用8位
        byte[] array = new byte[8];
        for (int i = 7; i >= 0; i--) {
            array[i] = (byte) (b & 1);
            // The shift sign-extends negative bytes, but each of the eight passes takes only bit
            // 0, so the values read are still the original bits.
            b = (byte) (b >> 1);
        }
        return array;
    }
}
