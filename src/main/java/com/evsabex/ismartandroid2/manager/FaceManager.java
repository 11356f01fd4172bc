/*
 * Stores and looks up face records through one DAO taken from the factory under the
 * FaceGroupConfig type, shared through a lazily created instance. Each filtered query builds a
 * list of SQL-style condition strings, joins them with "and" and hands them to the DAO, with
 * string values wrapped by quote; passing null conditions reads every row. addFace first deletes
 * any row with the same uid, so adding a uid again replaces the earlier record.
 */
package com.evsabex.ismartandroid2.manager;

import com.evsabex.ismartandroid2.dao.AbstractDao;
import com.evsabex.ismartandroid2.dao.DAOFactory;
import com.evsabex.ismartandroid2.model.FaceModel;

import java.util.ArrayList;
import java.util.List;

public class FaceManager
{
    /**
     * volatile makes the double-checked locking in getInstance hand other threads a fully built
     * instance.
     */
    private static volatile FaceManager mInstance;
    private AbstractDao<FaceModel> mFaceDao;

    public FaceManager()
    {
        mFaceDao = DAOFactory.getDao(DAOFactory.DaoType.FaceGroupConfig);
    }

    public static FaceManager getInstance()
    {
        // The unlocked check skips the lock once the instance exists, and the second check inside
        // the lock stops two racing threads from both constructing one.
        if (mInstance == null)
        {
            synchronized (FaceManager.class)
            {
                if (mInstance == null)
                {
                    mInstance = new FaceManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * 查询所有人脸数据
     * @return
     */
    public List<FaceModel> getAllFace()
    {
        return mFaceDao.getItemByFeiled(null,null,null);
    }

    /**
     * 查询某分组的所有人脸数据
     * @return
     */
    public List<FaceModel> getAllFace(String groupId)
    {
        List<String> fidelds = new ArrayList<>();
        fidelds.add("groupId = " + quote(groupId));
        return mFaceDao.getItemByFeiled(fidelds,"and",null);
    }
    /**
     * 添加人脸数据
     *
     * @param model
     * @return
     */
    public boolean addFace(FaceModel model)
    {
        // Deleting by uid first makes this a replace; the delete result is ignored and true is
        // returned whatever the insert did.
        deleteFaceById(model.getUid());
        mFaceDao.insertItem(model);
        return true;
    }

    /**
     * 删除人脸数据
     *
     * @param uid
     * @return
     */
    public boolean deleteFaceById(String uid)
    {
        List<String> fidelds = new ArrayList<>();
        fidelds.add("uid = " + quote(uid));
        return mFaceDao.deleteItemByFeiled(fidelds,"and");
    }
    /**
     * 通过图片路径查找人脸数据
     * @param imagePath
     * @return
     */
    public FaceModel selectFaceByPath(String imagePath)
    {
        List<String> fidelds = new ArrayList<>();
        fidelds.add("imagePath = " + quote(imagePath));
        List<FaceModel> faceModels = mFaceDao.getItemByFeiled(fidelds,"and",null);
        if (faceModels != null  && faceModels.size() > 0)
        {
            // When several rows share the path, only the first returned by the DAO is used; no
            // match or a null list gives null.
            return faceModels.get(0);
        }
        return null;
    }

    private static String quote(String value)
    {
        // Wraps the value in single quotes and doubles embedded quotes, e.g. O'Neil becomes
        // 'O''Neil'; a null value becomes the text 'null' through String.valueOf.
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }
}
