/*
 * Stores per-key configuration of smart wall switches through one DAO behind a lazily created
 * shared instance. Rows are identified by deviceId and, within a device, by num. Queries and
 * deletes act on every row of a device. addOrUpdateSmartWallSwitchConfig either inserts a new row
 * or rewrites the row with the same deviceId and num.
 */
package com.evsabex.ismartandroid2.manager;

import com.evsabex.ismartandroid2.dao.AbstractDao;
import com.evsabex.ismartandroid2.dao.DAOFactory;
import com.evsabex.ismartandroid2.model.SmartWallSwitchConfigModel;

import java.util.ArrayList;
import java.util.List;

public class SmartWallSwitchConfigManager
{
    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile SmartWallSwitchConfigManager instance;
    private AbstractDao<SmartWallSwitchConfigModel> dao;

    private SmartWallSwitchConfigManager()
    {
        dao = DAOFactory.getDao(DAOFactory.DaoType.SmartWallSwitchConfig);
    }

    public static SmartWallSwitchConfigManager getInstance()
    {
        if (instance == null)
        {
            synchronized (TimerManager.class)
            {
                if (instance == null)
                {
                    instance = new SmartWallSwitchConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * 查询开关配置信息
     *
     * @param deviceId
     * @return
     */
    public List<SmartWallSwitchConfigModel> querySmartWallSwitchConfig(int deviceId)
    {
        List<String> fidelds = new ArrayList<>();
        // Returns every key row stored for the device.
        fidelds.add("deviceId = " + deviceId);
        return dao.getItemByFeiled(fidelds, "and", null);
    }

    /**
     * 添加或更新配置信息
     *
     * @param config
     */
    public void addOrUpdateSmartWallSwitchConfig(SmartWallSwitchConfigModel config)
    {
        // An id of zero or less marks a config not yet stored, so it is inserted. Otherwise the
        // update is keyed on deviceId and num, not on id: deviceId 7 and num 2 give "deviceId = 7"
        // and "num = 2" joined with "and".
        if (config.getId() <= 0)
        {
            dao.insertItem(config);
        } else
        {
            List<String> fidelds = new ArrayList<>();
            fidelds.add("deviceId = " + config.getDeviceId());
            fidelds.add("num = " + config.getNum());
            dao.updateItemByFeiled(config, fidelds, "and");
        }
    }

    /**
     * 删除配置
     *
     * @param deviceId
     * @return
     */
    public boolean deleteSmartWallSwitchConfig(int deviceId)
    {
        List<String> fidelds = new ArrayList<>();
        fidelds.add("deviceId = " + deviceId);
        // Removes every key row of the device.
        return dao.deleteItemByFeiled(fidelds, "and");
    }

    /**
     * 获取所有配置信息
     *
     * @return
     */
    public List<SmartWallSwitchConfigModel> getAllSmartWallSwitchConfigs()
    {
        // Null conditions and null ordering read every row.
        return dao.getItemByFeiled(null, null, null);
    }
}
