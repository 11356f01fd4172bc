/*
 * Stores doorbell messages under a device mac, which is passed to a DAO obtained once from
 * DAOFactory as an escaped, quoted "mac='...'" condition. Reads return the messages by id
 * descending. getmUid forwards to the manager of the same name in the doorbell activity package,
 * whose instance holds the uid.
 */
package com.evsabex.ismartandroid2.manager;

import com.evsabex.ismartandroid2.dao.AbstractDao;
import com.evsabex.ismartandroid2.dao.DAOFactory;
import com.evsabex.ismartandroid2.model.CatMsgItemModel;

import java.util.ArrayList;
import java.util.List;

public class DoorBellCatManager {

	private AbstractDao<CatMsgItemModel> mDoorBellCatDao;

	private static volatile DoorBellCatManager mInstance;

	private DoorBellCatManager() {
		mDoorBellCatDao = DAOFactory.getDao(DAOFactory.DaoType.DoorBellCatMsg);
	}

	/**
	 * Double-checked locking over the volatile field, so racing first calls still build one
	 * instance.
	 */
	public static DoorBellCatManager getInstance() {
		if (mInstance == null) {
			synchronized (DoorBellCatManager.class) {
				if (mInstance == null) {
					mInstance = new DoorBellCatManager();
				}
			}
		}
		return mInstance;
	}

	// Doubles single quotes so the value stays inside its SQL string literal
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Uid of the cat-eye doorbell of the current session; its messages are stored under it.
	 */
	public String getmUid() {
		return com.evsabex.ismartandroid2.ui.activity.doorbell.DoorBellCatManager.getInstance().getmUid();
	}

	/**
	 * The insert result is ignored, and true is returned in every case.
	 */
	public boolean insertCatMsg(CatMsgItemModel model) {
		mDoorBellCatDao.insertItem(model);
		return true;
	}

	public List<CatMsgItemModel> getCatMsg(String mac) {
		List<String> where = new ArrayList<String>();

		where.add("mac='" + escapeSql(mac) + "'");

		List<CatMsgItemModel> ret = mDoorBellCatDao.getItemByFeiled(where,
				"and", "id DESC");
		return ret;
	}

	/**
	 * A row is removed only when both the mac and the id match.
	 */
	public boolean deleteCatMsg(String mac, int id) {
		List<String> where = new ArrayList<String>();

		where.add("mac='" + escapeSql(mac) + "'");
		where.add("id='" + id + "'");

		return mDoorBellCatDao.deleteItemByFeiled(where, "and");
	}

	public boolean deleteAllMsgByMac(String mac) {

		List<String> where = new ArrayList<String>();

		where.add("mac='" + escapeSql(mac) + "'");

		return mDoorBellCatDao.deleteItemByFeiled(where, "and");
	}

}
