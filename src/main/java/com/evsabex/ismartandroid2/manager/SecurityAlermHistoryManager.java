/*
 * Stores alarm history records of security devices through one DAO behind a lazily created shared
 * instance. Each record has a read flag stored as text, with UN_READ "0" and READ "1". Queries
 * return every record with the highest id first, or only the unread ones, and setAlertRecordReaded
 * writes the READ flag through an update that is given no condition.
 */
package com.evsabex.ismartandroid2.manager;

import com.evsabex.ismartandroid2.dao.AbstractDao;
import com.evsabex.ismartandroid2.dao.DAOFactory;
import com.evsabex.ismartandroid2.model.SafetyDeviceAlarmHistoryModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 安防设备告警历史记录管理类
 */
public class SecurityAlermHistoryManager
{
    public static final String UN_READ = "0";
    public static final String READ = "1";
    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile SecurityAlermHistoryManager instance;
    private AbstractDao<SafetyDeviceAlarmHistoryModel> dao;

    private SecurityAlermHistoryManager()
    {
        dao = DAOFactory.getDao(DAOFactory.DaoType.SafetyAlarm);
    }

    public static SecurityAlermHistoryManager getInstance()
    {
        if (instance == null)
        {
            synchronized (SecurityAlermHistoryManager.class)
            {
                if (instance == null)
                {
                    instance = new SecurityAlermHistoryManager();
                }
            }
        }
        return instance;
    }

    /**
     * 获取所有记录
     *
     * @return
     */
    public List<SafetyDeviceAlarmHistoryModel> getAllRecord()
    {
        // "id DESC" puts the highest id first.
        return dao.getItemByFeiled(null, null, "id DESC");
    }

    /**
     * 插入
     *
     * @param models
     * @return
     */
    public boolean insertAlermHistory(List<SafetyDeviceAlarmHistoryModel> models)
    {
        // Each model is inserted separately rather than in one transaction, and true is returned
        // regardless of the results.
        for (SafetyDeviceAlarmHistoryModel model : models)
        {
            dao.insertItem(model);
        }
        return true;
    }

    /**
     * 获取所有未读记录
     *
     * @return
     */
    public List<SafetyDeviceAlarmHistoryModel> getUnReadRecord()
    {
        List<String> condition = new ArrayList<>();
        // The literal '0' matches UN_READ and is quoted because the flag is stored as text.
        condition.add("read = '0'");
        return dao.getItemByFeiled(condition, "and", null);
    }

    /**
     * 设置记录为已读
     *
     * @return
     */
    public boolean setAlertRecordReaded()
    {
        SafetyDeviceAlarmHistoryModel model = new SafetyDeviceAlarmHistoryModel();
        // A model with only the read flag set is handed to the DAO with null conditions, so this
        // call does not narrow the update to particular rows.
        model.setRead(READ);
        return dao.updateItemByFeiled(model, null, null);
    }
}
