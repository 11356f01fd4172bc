/*
 * Stores and looks up infrared key codes for devices through two DAOs: one holds a row per key
 * (IRKey) and the other a library row per device (IRLib). Lookups build filter strings of the form
 * "deviceid=N" and "name=K", join two of them with "and", and take the first row that matches.
 * getIRKey and checkKeyExist fall back from the key table to the library table, so a device with
 * only a library entry still yields a key, reported with code type 2. One shared instance is
 * created lazily, and it keeps the context from the first getInstance call.
 */
package com.ixdelor.ismartandroid2.manager;

import android.content.Context;

import com.ixdelor.ismartandroid2.model.IRKey;
import com.ixdelor.ismartandroid2.model.IRLib;
import com.ixdelor.sdk.dao.DaoFactory;
import com.ixdelor.sdk.dao.DaoInterface;

import java.util.ArrayList;
import java.util.List;

public class KeyManager {

    private Context mCtx;
    private DaoInterface<IRKey> mKeyDao;
    private DaoInterface<IRLib> mKeyDaoHxd;

    private KeyManager(Context ctx) {
        this.mCtx = ctx;
        // The DAO obtained with 7 backs the per-key table and the one obtained with 8 backs the
        // library table; every other method relies on this pairing.
        mKeyDao = DaoFactory.getDao(7, ctx);
        mKeyDaoHxd = DaoFactory.getDao(8, ctx);
    }

    /**
     * volatile makes the instance written inside the lock visible to threads that pass the
     * unlocked null check.
     */
    private volatile static KeyManager mInstance;

    /**
     * The second null check inside the lock stops two racing first callers from each building an
     * instance; the ctx of later calls is ignored.
     */
    public static KeyManager getInstance(Context ctx) {
        if (mInstance == null) {
            synchronized (KeyManager.class) {
                if (mInstance == null) {
                    mInstance = new KeyManager(ctx);
                }
            }
        }
        return mInstance;
    }


    /**
     * Returns the stored key's code type when that exact key exists, otherwise 2 when the device
     * has a library entry (the same type getIRKey gives a key built from the library), otherwise
     * -1. Both getters swallow DAO exceptions and return null, so a lookup failure reads as "not
     * found".
     */
    public int checkKeyExist(int deviceId, int key) {
        IRKey keyCode = getKeyCode(deviceId, key);
        if (keyCode != null) {
            //该键值是否存在
            return keyCode.getCodeType();
        } else {
            IRLib lib = getLib(deviceId);
            if (lib != null) {
                return 2;
            }
        }
        return -1;
    }

    /**
     * 添加到Key表
     *
     * @param irKey
     * @return
     */
    public boolean addIRKey(IRKey irKey) {

        try {
            // The generated row id is written back into the passed object so the caller can refer
            // to the stored row; if the insert throws, the id is left unset and false is returned.
            long id = mKeyDao.insertItem(irKey);
            irKey.setId(id);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 添加到Lib表
     *
     * @param irLib
     * @return
     */
    public boolean addIRLib(IRLib irLib) {
        try {
            long id = mKeyDaoHxd.insertItem(irLib);
            irLib.setId(id);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 删除指定有红外发码编码库
     *
     * @param key
     * @return
     */
    public boolean deleteIRLib(int key) {
        List<String> list = new ArrayList<String>();
        list.add("deviceid=" + key);
        try {
            // A single condition needs no joiner, so null is passed.
            return mKeyDaoHxd.deleteItemByFeiled(list, null);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 删除该设备的所有按键
     *
     * @param deviceId
     * @return
     */
    public boolean deleteDeviceKeys(int deviceId) {
        List<String> list = new ArrayList<>();
        list.add("deviceid=" + deviceId);
        try {
            // Unlike deleteIRLib, a DAO failure here is rethrown as an unchecked exception rather
            // than returned as false.
            return mKeyDao.deleteItemByFeiled(list, null);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * 删除该设备的单个按键
     *
     * @param deviceId
     * @param key
     * @return
     */
    public boolean deleteDeviceKey(int deviceId, int key) {
        try {
            List<String> list = new ArrayList<>();
            list.add("deviceid=" + deviceId);
            list.add("name=" + key);
            return mKeyDao.deleteItemByFeiled(list, "and");
        } catch (Exception e) {
            // This method also rethrows unchecked, without printing the stack trace first.
            throw new RuntimeException(e);
        }
    }

    /**
     * 获取红外发码编码信息根据Id
     *
     * @param deviceId
     * @return
     */
    public IRLib getLib(int deviceId) {
        List<String> list = new ArrayList<String>();
        list.add("deviceid=" + deviceId);
        IRLib irLib = null;
        try {
            // Only the first matching row is used; any further library rows with the same deviceid
            // are ignored, and null is returned when there is none or the query throws.
            List<IRLib> lib = mKeyDaoHxd.getItemByFeiled(list, null, null);
            if (lib.size() > 0) {
                irLib = lib.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return irLib;
    }

    /**
     * 获取所有库内数据
     *
     * @return
     * @throws Exception
     */
    public List<IRLib> getAllLib() throws Exception {
        return mKeyDaoHxd.getItemByFeiled(null, null, null);
    }

    /**
     * 获取红外按键编码
     *
     * @param deviceId
     * @param key
     * @return
     */
    public IRKey getKeyCode(int deviceId, int key) {
        List<String> list = new ArrayList<String>();
        list.add("deviceid=" + deviceId);
        list.add("name=" + key);
        IRKey item = null;
        try {
            // Both conditions must hold, and the key number is matched against the name column;
            // for example deviceId 5 and key 12 filter on deviceid=5 and name=12.
            List<IRKey> code = mKeyDao.getItemByFeiled(list, "and", null);
            if (code.size() > 0) {
                item = code.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * 获取红外按键
     * 先获取Key表中IRKey
     * 未获取到则到Lib中获取IRLib，并用其数据组装IRKey
     * 若获取到，则返回IRKey
     * 否则，返回null
     *
     * @param deviceId
     * @param key
     * @return
     */
    public IRKey getIRKey(int deviceId, int key) {
        IRKey keyCode = getKeyCode(deviceId, key);
        if (keyCode == null) {
            IRLib lib = getLib(deviceId);
            if (lib != null) {
                // Builds an unsaved key from the library's data and code group with code type 2;
                // it is never inserted, so it has no row id.
                keyCode = new IRKey(key, deviceId, lib.getData(), lib.getCodeGroup(), 2);
            }
        }

        return keyCode;
    }

    /**
     * 获取所有红外按键编码
     *
     * @return
     * @throws Exception
     */
    public List<IRKey> getAllKeys() throws Exception {
        return mKeyDao.getItemByFeiled(null, null, null);
    }


    /**
     * @param code
     * @param subcode
     * @param status     0：关，1：开 2: 把电器当做开关。
     * @return
     */
    public boolean checkKeyMatch(int code, int subcode, int status) {
        //查看是否为关闭键或打开键
        if (status == 0) {
            // Status 0 accepts only code 0x20 with subcode 0x00.
            if (code == 0x20 && subcode == 0x00) {
                return true;
            }
        } else if (status == 1 || status == 2) {
            // Status 1 or 2 accepts 0x20 with subcode 0x10, or code 0x45 with any subcode; for
            // example (0x45, 0x33, 1) returns true but (0x45, 0x33, 0) returns false. Any other
            // status always returns false.
            if ((code == 0x20 && subcode == 0x10) || (code == 0x45)) {
                return true;
            }
        }
        return false;
    }

}
