/*
 * Keeps a local cache of infrared remote brands and their codes in two DAOs, one for brands and
 * one for codes, both owned by one lazily created shared instance. Lookups build equality
 * conditions with quoted values joined with "and". List inserts go through the DAO's transactional
 * insert and return its result, while the single-item overloads build one model, insert it and
 * report true. clearAllIRCache empties the brand table first and the codes table second.
 */
package com.evsabex.ismartandroid2.manager;

import com.evsabex.ismartandroid2.dao.AbstractDao;
import com.evsabex.ismartandroid2.dao.DAOFactory;
import com.evsabex.ismartandroid2.model.IRCodesBrandCacheModel;
import com.evsabex.ismartandroid2.model.IRCodesCacheModel;

import java.util.ArrayList;
import java.util.List;

public class IRCodeCacheManager
{
    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile IRCodeCacheManager mInstance;
    private AbstractDao<IRCodesBrandCacheModel> mBrandDao;
    private AbstractDao<IRCodesCacheModel> mCodesDao;

    private IRCodeCacheManager()
    {
        mBrandDao = DAOFactory.getDao(DAOFactory.DaoType.IRCodesBrandCache);
        mCodesDao = DAOFactory.getDao(DAOFactory.DaoType.IRCodesCache);
    }

    public static IRCodeCacheManager getInstance()
    {
        if (mInstance == null)
        {
            synchronized (IRCodeCacheManager.class)
            {
                if (mInstance == null)
                {
                    mInstance = new IRCodeCacheManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * 获取某个品牌的所有遥控器码
     *
     * @param devType
     * @param devBrand
     * @param remoteType
     * @return
     */
    public List<IRCodesCacheModel> getCodeByBrandAndType(String devBrand, String devType, String remoteType)
    {
        // All three conditions must hold: the brand is matched against DisplayName. The argument
        // order is brand, type, remote type.
        List<String> fields = new ArrayList<>();
        fields.add("DisplayName=" + quote(devBrand));
        fields.add("DeviceType=" + quote(devType));
        fields.add("iremoteType=" + quote(remoteType));
        return mCodesDao.getItemByFeiled(fields, "and", null);
    }

    /**
     * 按设备类型、语言和面板类型查询本地缓存的品牌
     *
     * @param deviceType 设备类型
     * @param remoteType 面板类型
     * @return
     */
    public List<IRCodesBrandCacheModel> getAllBrandByDevicesType(String deviceType, String language, String remoteType)
    {
        List<String> fields = new ArrayList<>();
        // Device type, language and remote type must all match. The two-argument addBrand sets
        // only display name and device type on the model it writes.
        fields.add("DeviceType=" + quote(deviceType));
        fields.add("language=" + quote(language));
        fields.add("iremoteType=" + quote(remoteType));
        return mBrandDao.getItemByFeiled(fields, "and", null);
    }

    /**
     * 缓存品牌信息
     *
     * @param values
     * @return
     */
    public boolean addBrand(List<IRCodesBrandCacheModel> values)
    {
        // The whole list is written in one DAO transaction, and the DAO's boolean is passed back.
        return mBrandDao.insertItemByTransaction(values);
    }

    /**
     * 缓存品牌信息
     *
     * @param name
     * @param type
     * @return
     */
    public boolean addBrand(String name,String type)
    {
        // Only display name and device type are set; every other field keeps the model's default.
        // True is returned without checking the insert.
        IRCodesBrandCacheModel iRCodesBrandCacheModel = new IRCodesBrandCacheModel();
        iRCodesBrandCacheModel.setDeviceType(type);
        iRCodesBrandCacheModel.setDisplayName(name);
        mBrandDao.insertItem(iRCodesBrandCacheModel);
        return true;
    }

    /**
     * 缓存遥控器码信息到本地
     *
     * @param values
     * @return
     */
    public boolean addCode(List<IRCodesCacheModel> values)
    {
        return mCodesDao.insertItemByTransaction(values);
    }

    /**
     * 缓存遥控器码信息到本地
     *
     * @return
     */
    public boolean addCode(int modelID,String displayName,int keyName,String codeData,int enable,int codeLen,String deviceType)
    {
       // Copies each argument onto a new model. No remote type is set here, although
       // getCodeByBrandAndType filters on iremoteType.
       IRCodesCacheModel iRCodesCacheModel = new IRCodesCacheModel();
        iRCodesCacheModel.setCodeData(codeData);
        iRCodesCacheModel.setCodeLen(codeLen);
        iRCodesCacheModel.setDeviceType(deviceType);
        iRCodesCacheModel.setDisplayName(displayName);
        iRCodesCacheModel.setEnable(enable);
        iRCodesCacheModel.setKeyName(keyName);
        iRCodesCacheModel.setModelID(modelID);
        mCodesDao.insertItem(iRCodesCacheModel);
        return true;
    }

    /**
     * 清除所有遥控器码库缓存
     *
     * @return
     */
    public boolean clearAllIRCache()
    {
        // && short-circuits: if the brand delete returns false, the codes table is left untouched
        // and false is returned.
        boolean result = mBrandDao.deleteItemByFeiled(null,null);
        result = result && mCodesDao.deleteItemByFeiled(null,null);
        return result;
    }

    private static String quote(String value)
    {
        // Quotes the value and doubles embedded single quotes; null becomes the text 'null'.
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }
}
