/*
 * Persists router gateway records through one DAO behind a lazily created shared instance. Reads
 * build column conditions, with integers inlined and strings quoted, joined with "and".
 * Single-record lookups return the first match or null. Updates are keyed on the record's id, and
 * deletes either remove every row or remove the rows for one mac.
 */
package com.evsabex.ismartandroid2.manager;

import com.ixdelor.ismartandroid2.model.RouterGatewayInfo;
import com.evsabex.ismartandroid2.dao.AbstractDao;
import com.evsabex.ismartandroid2.dao.DAOFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 路由器设备网关信息表
 */
public class RouterGatewayInfoDBManager
{
    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile RouterGatewayInfoDBManager mInstance;
    private AbstractDao<RouterGatewayInfo> routerGatewayInfoDao;

    private RouterGatewayInfoDBManager()
    {
        routerGatewayInfoDao = DAOFactory.getDao(DAOFactory.DaoType.RouterGatewayInfo);
    }

    public static RouterGatewayInfoDBManager getInstance()
    {
        if (mInstance == null)
        {
            synchronized (RouterGatewayInfoDBManager.class)
            {
                if (mInstance == null)
                {
                    mInstance = new RouterGatewayInfoDBManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * 获取数据库中所有网关设备
     *
     * @return
     */
    public List<RouterGatewayInfo> getRouterGatewayInfos()
    {
        // Null conditions and null ordering read every row.
        return routerGatewayInfoDao.getItemByFeiled(null, null, null);
    }

    /**
     * 根据iftttEnable获取网关设备
     *
     * @return
     */
    public List<RouterGatewayInfo> getRouterGatewayInfos(int enable)
    {
        List<String> fields = new ArrayList<>();
        // The integer is appended unquoted, e.g. enable 1 gives "iftttEnable = 1".
        fields.add("iftttEnable = " + enable);
        return routerGatewayInfoDao.getItemByFeiled(fields, "and", null);
    }

    public List<RouterGatewayInfo> getRouterGatewayInfosByIsConfig(int IsConfig){
        List<String> fields = new ArrayList<>();
        // Same inline integer pattern, filtering on the isConfig column.
        fields.add("isConfig = " + IsConfig);
        return routerGatewayInfoDao.getItemByFeiled(fields, "and", null);
    }


    /**
     * 根据网关设备mac地址获取网关设备
     *
     * @param gatewayMac
     * @return
     */
    public RouterGatewayInfo getRouterGatewayInfo(String gatewayMac)
    {
        List<String> fields = new ArrayList<>();
        fields.add("mac=" + quote(gatewayMac));
        List<RouterGatewayInfo> routerGatewayInfos = routerGatewayInfoDao.getItemByFeiled(fields, "and", null);
        // Several rows with the same mac yield the first one the DAO returns; none yields null.
        if (routerGatewayInfos.size() > 0)
        {
            return routerGatewayInfos.get(0);
        }
        return null;
    }

    /**
     * 根据主机ip地址和mac地址获取网关设备
     *
     * @param id
     * @return
     */
    public RouterGatewayInfo getRouterGatewayInfoByIP(String id, String hostMac)
    {
        List<String> fields = new ArrayList<>();
        // Both the local IP, passed in the parameter named id, and the mac must match.
        fields.add("localIP=" + quote(id));
        fields.add("mac=" + quote(hostMac));
        List<RouterGatewayInfo> routerGatewayInfos = routerGatewayInfoDao.getItemByFeiled(fields, "and", null);
        if (routerGatewayInfos.size() > 0)
        {
            return routerGatewayInfos.get(0);
        }
        return null;
    }

    /**
     * 插入一条网关设备信息
     *
     * @param routerGatewayInfo
     * @return
     */
    public boolean insertRouterGatewayInfo(RouterGatewayInfo routerGatewayInfo)
    {
        // Returns true without checking the DAO insert.
        routerGatewayInfoDao.insertItem(routerGatewayInfo);
        return true;
    }

    /**
     * 根据id更新网关设备信息
     *
     * @param routerGatewayInfo
     * @return
     */
    public boolean updateRouterGatewayInfo(RouterGatewayInfo routerGatewayInfo)
    {
        List<String> fields = new ArrayList<>();
        // The condition comes from the record's own id, e.g. id 5 gives "id=5", so the record must
        // already carry its stored id; with a single condition the joiner is passed as null.
        fields.add("id=" + routerGatewayInfo.getId());
        return routerGatewayInfoDao.updateItemByFeiled(routerGatewayInfo, fields, null);
    }

    /**
     * 删除所有网关设备
     *
     * @return
     */
    public boolean deleteRouterGatewayInfo()
    {
        // Null conditions target every row.
        return routerGatewayInfoDao.deleteItemByFeiled(null, null);
    }

    /**
     * 根据mac地址移除网关设备
     *
     * @param mac
     * @return
     */
    public boolean deleteRouterGatewayInfoByMac(String mac)
    {
        List<String> fields = new ArrayList<>();
        fields.add("mac=" + quote(mac));
        // A single mac condition, with the joiner passed as null.
        return routerGatewayInfoDao.deleteItemByFeiled(fields, null);
    }

    private static String quote(String value)
    {
        // Quotes the value and doubles embedded single quotes; null becomes the text 'null'.
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }
}
