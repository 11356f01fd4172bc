/*
 * Gives the app one shared access point for stored TimesModel records. The single instance gets
 * its DAO once from DAOFactory. Each method then turns a device MAC or a row id into a condition
 * string and passes it, joined with "and", to that DAO.
 */
package com.evsabex.ismartandroid2.manager;

import com.evsabex.ismartandroid2.dao.AbstractDao;
import com.evsabex.ismartandroid2.dao.DAOFactory;
import com.evsabex.ismartandroid2.model.TimesModel;

import java.util.ArrayList;
import java.util.List;

public class TimerManager {
    /**
     * volatile makes the double-checked lock in getInstance hand other threads a fully built
     * instance.
     */
    private static volatile TimerManager instance = null;
    private AbstractDao<TimesModel> dao;

    private TimerManager() {
        dao = DAOFactory.getDao(DAOFactory.DaoType.Times);
    }


    public static TimerManager getInstance() {
        if (instance == null) {
            synchronized (TimerManager.class) {
                // Checked again under the lock because two threads can both pass the first null
                // test, and only the first to enter may create the instance.
                if (instance == null) {
                    instance = new TimerManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns true whatever insertItem does, so the caller cannot learn about a failed insert from
     * this value.
     */
    public boolean addTimes(TimesModel timesModel) {
        dao.insertItem(timesModel);
        return true;
    }


    public boolean deleteTimesByDeviceMac(String deviceMac) {
        List<String> fields = new ArrayList<>();
        fields.add("devMac = " + quoteLiteral(deviceMac));
        return dao.deleteItemByFeiled(fields, "and");
    }

    public boolean updateTimesByDeviceMac(TimesModel timesModel, String deviceMac) {
        List<String> fields = new ArrayList<>();
        fields.add("devMac = " + quoteLiteral(deviceMac));
        return dao.updateItemByFeiled(timesModel, fields, "and");
    }

    /**
     * 根据ID来更新定时信息
     */
    public boolean updateTimesById(TimesModel timesModel, int id) {
        List<String> fields = new ArrayList<>();
        fields.add("id = " + id);
        return dao.updateItemByFeiled(timesModel, fields, "and");
    }

    public List<TimesModel> getTimesByDeviceMac(String deviceMac) {
        List<String> fields = new ArrayList<>();
        fields.add("devMac = " + quoteLiteral(deviceMac));
        return dao.getItemByFeiled(fields, "and", null);
    }

    public List<TimesModel> getAllTimes() {
        return dao.getItemByFeiled(null, null, null);
    }

    /**
     * Wraps the value in single quotes and doubles any quote inside it, so a'b becomes 'a''b'. A
     * null MAC becomes the literal 'null'.
     */
    private static String quoteLiteral(String value) {
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }
}
