/*
 * Stores and reads color entries through a DAO obtained once from DAOFactory. Updates and deletes
 * for one entry pass the text condition "id = n" with the "and" joiner. Callers share one instance
 * through getInstance.
 */
package com.evsabex.ismartandroid2.manager;

import com.evsabex.ismartandroid2.dao.AbstractDao;
import com.evsabex.ismartandroid2.dao.DAOFactory;
import com.evsabex.ismartandroid2.model.ColorModel;

import java.util.ArrayList;
import java.util.List;

public class ColorManager {
    private static volatile ColorManager mInstance;
    private AbstractDao<ColorModel> dao;

    public ColorManager() {
        dao = DAOFactory.getDao(DAOFactory.DaoType.Color);
    }

    /**
     * Takes the class lock on every call, so only one instance is created even when threads race
     * on first use.
     */
    public static ColorManager getInstance() {
        synchronized (ColorManager.class) {
            if (null == mInstance) {
                mInstance = new ColorManager();
            }
        }
        return mInstance;
    }

    /**
     * The row id returned by insertItem is discarded, so true comes back whatever the insert
     * reports.
     */
    public boolean addColor(ColorModel colorModel) {
        dao.insertItem(colorModel);
        return true;
    }

    public boolean deleteColorById(int id) {
        List<String> where = new ArrayList<>();
        where.add("id = " + id);
        return dao.deleteItemByFeiled(where, "and");
    }

    public boolean updateColorById(ColorModel colorModel, int id) {
        List<String> where = new ArrayList<>();
        where.add("id = " + id);
        return dao.updateItemByFeiled(colorModel, where, "and");
    }

    public List<ColorModel> getAllColor() {
        return dao.getItemByFeiled(null, null, null);
    }

    public boolean deleteAllColor() {
        return dao.deleteItemByFeiled(null, null);
    }
}
