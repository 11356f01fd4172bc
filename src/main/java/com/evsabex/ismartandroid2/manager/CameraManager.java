/*
 * Stores camera records through a DAO obtained from DAOFactory for the Camera type, addressing
 * rows by a cameraId column. Each lookup, update and delete builds a one-element list of SQL
 * condition text, which it passes to the DAO with "and" as the joiner. addCamera deletes any row
 * with the same ID before inserting, so adding acts as a replace. getInstance hands out one shared
 * instance, although the constructor is also public.
 */
package com.evsabex.ismartandroid2.manager;

import com.evsabex.ismartandroid2.dao.AbstractDao;
import com.evsabex.ismartandroid2.dao.DAOFactory;
import com.evsabex.ismartandroid2.model.CameraModel;

import java.util.ArrayList;
import java.util.List;

public class CameraManager {

    private AbstractDao<CameraModel> dao;
    /**
     * volatile makes the instance written inside the synchronized block visible to all threads
     * that read it.
     */
    private static volatile CameraManager mInstance = null;

    public CameraManager() {
        dao = DAOFactory.getDao(DAOFactory.DaoType.Camera);
    }

    /**
     * The lock is taken on every call, not only the first, so creation happens at most once.
     */
    public static CameraManager getInstance() {
        synchronized (CameraManager.class) {
            if (mInstance == null) {
                mInstance = new CameraManager();
            }
        }
        return mInstance;
    }

    // Doubles single quotes so the value stays inside its SQL string literal
    private static String escapeSql(String value) {
        // Example: "a'b" becomes "a''b". Null passes through as null, and the concatenation at the
        // call sites then writes the text null between the quotes.
        return value == null ? null : value.replace("'", "''");
    }

    public boolean addCamera(CameraModel camera) {
        // The delete runs first so that the same camera ID never ends up in two rows. The method
        // returns true whatever the DAO calls do.
        deleteCameraByCameraID(camera.getCameraID());
        dao.insertItem(camera);
        return true;
    }

    public boolean deleteCameraByCameraID(String cameraId) {
        List<String> filed = new ArrayList<>();
        filed.add("cameraId = '" + escapeSql(cameraId) + "'");
        return dao.deleteItemByFeiled(filed, "and");
    }

    public boolean deleteAllCamera() {
        // Passes no conditions and no joiner to the DAO.
        return dao.deleteItemByFeiled(null, null);
    }

    public boolean updateCameraByCamaraID(CameraModel cameraModel, String cameraId) {
        List<String> filed = new ArrayList<>();
        filed.add("cameraId = '" + escapeSql(cameraId) + "'");
        return dao.updateItemByFeiled(cameraModel, filed, "and");
    }

    public List<CameraModel> getAllCamera() {
        // Passes no conditions, joiner or third argument, so the result is whatever the DAO
        // returns for an unfiltered query.
        return dao.getItemByFeiled(null, null, null);
    }

    public CameraModel getCameraByCameraID(String cameraId) {
        List<String> filed = new ArrayList<>();
        filed.add("cameraId = '" + escapeSql(cameraId) + "'");
        List<CameraModel> libraries = dao.getItemByFeiled(filed, "and", null);
        // Returns only the first row when several share an ID, or null when the DAO gives null or
        // an empty list.
        if (null != libraries && libraries.size() > 0) {
            return libraries.get(0);
        }
        return null;
    }

    /**
     * Builds the same condition and makes the same DAO call as updateCameraByCamaraID, passing the
     * whole model rather than just a name field.
     */
    public boolean updateCameraName(CameraModel cameraModel, String cameraId) {
        List<String> filed = new ArrayList<>();
        filed.add("cameraId = '" + escapeSql(cameraId) + "'");
        return dao.updateItemByFeiled(cameraModel, filed, "and");
    }
}
