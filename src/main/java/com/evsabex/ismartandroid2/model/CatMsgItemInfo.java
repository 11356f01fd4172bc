/*
 * Mutable record for one message entry tied to a device. It holds an id, device name, uid, event
 * id, image, time, record id and two selection flags, plus a date split into year, month and day.
 * Every field is public and also has a plain getter and setter, so code may reach the same value
 * either way.
 */
package com.evsabex.ismartandroid2.model;

import android.graphics.drawable.Drawable;

public class CatMsgItemInfo {
    public int mId;
    public String mDevName;
    public String mUid;
    public int mEventId;
    /**
     * Holds the Drawable reference itself, so this object shares the image with whoever set it.
     */
    public Drawable mImg;
    public boolean mIsSelected;
    public boolean mShowSelectBox;
    public int mRecordId;
    public long mTime;

    /**
     * Four distinct codes from 0 to 3; nothing in this class ties them to mEventId.
     */
    public static final int MSG_ID_ACCEPTED_CALL = 0x00;
    public static final int MSG_ID_REFUSE_CALL = 0x01;
    public static final int MSG_ID_MISSED_CALL = 0x02;
    public static final int MSG_ID_MOTION_DETECT = 0x03;

    /**
     * These date parts are kept apart from mTime, and the setters store each value as given, so
     * nothing keeps them consistent with mTime or with each other.
     */
    public int msgTimeYear;
    public int msgTimeMon;
    public int msgTimeDay;

    public int getmId() {
        return mId;
    }

    public void setmId(int mId) {
        this.mId = mId;
    }

    public String getmDevName() {
        return mDevName;
    }

    public void setmDevName(String mDevName) {
        this.mDevName = mDevName;
    }

    public int getmEventId() {
        return mEventId;
    }

    public void setmEventId(int mEventId) {
        this.mEventId = mEventId;
    }

    public Drawable getmImg() {
        return mImg;
    }

    public void setmImg(Drawable mImg) {
        this.mImg = mImg;
    }

    public boolean ismIsSelected() {
        return mIsSelected;
    }

    public void setmIsSelected(boolean mIsSelected) {
        this.mIsSelected = mIsSelected;
    }

    public int getmRecordId() {
        return mRecordId;
    }

    public void setmRecordId(int mRecordId) {
        this.mRecordId = mRecordId;
    }

    public boolean ismShowSelectBox() {
        return mShowSelectBox;
    }

    public void setmShowSelectBox(boolean mShowSelectBox) {
        this.mShowSelectBox = mShowSelectBox;
    }

    public long getmTime() {
        return mTime;
    }

    public void setmTime(long mTime) {
        this.mTime = mTime;
    }

    public String getmUid() {
        return mUid;
    }

    public void setmUid(String mUid) {
        this.mUid = mUid;
    }

    public int getMsgTimeDay() {
        return msgTimeDay;
    }

    public void setMsgTimeDay(int msgTimeDay) {
        this.msgTimeDay = msgTimeDay;
    }

    public int getMsgTimeMon() {
        return msgTimeMon;
    }

    public void setMsgTimeMon(int msgTimeMon) {
        this.msgTimeMon = msgTimeMon;
    }

    public int getMsgTimeYear() {
        return msgTimeYear;
    }

    public void setMsgTimeYear(int msgTimeYear) {
        this.msgTimeYear = msgTimeYear;
    }
}
