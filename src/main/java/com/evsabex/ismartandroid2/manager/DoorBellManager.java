/*
 * Keeps doorbell configuration rows identified by a device mac and a path. The values are escaped,
 * quoted and joined with "and", then passed as conditions to a DAO obtained once from DAOFactory.
 * One instance is shared through getInstance.
 */
package com.evsabex.ismartandroid2.manager;

import com.evsabex.ismartandroid2.dao.AbstractDao;
import com.evsabex.ismartandroid2.dao.DAOFactory;
import com.evsabex.ismartandroid2.model.DoorBell;

import java.util.ArrayList;
import java.util.List;

public class DoorBellManager {

	private AbstractDao<DoorBell> mDoorBellDao;

	private static volatile DoorBellManager mInstance;

	private DoorBellManager() {

		mDoorBellDao = DAOFactory.getDao(DAOFactory.DaoType.DoorbellConfig);

	}

	public static DoorBellManager getInstance() {
		if (mInstance == null) {
			synchronized (DoorBellManager.class) {
				if (mInstance == null) {
					mInstance = new DoorBellManager();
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
	 * The insert result is not checked, so callers always receive true.
	 */
	public boolean insertDoorBell(DoorBell model) {
		mDoorBellDao.insertItem(model);
		return true;
	}

	/**
	 * Lists the rows stored under the mac, whatever their path.
	 */
	public List<DoorBell> getDoorBell(String mac) {

		List<String> where = new ArrayList<String>();
		where.add("mac='" + escapeSql(mac) + "'");

		return mDoorBellDao.getItemByFeiled(where, "and", null);
	}

	/**
	 * Narrows to one mac and path and returns the first match, or null when the DAO gives null or
	 * an empty list.
	 */
	public DoorBell getDoorBell(String mac, String path) {

		List<String> where = new ArrayList<String>();

		where.add("mac='" + escapeSql(mac) + "'");
		where.add("path='" + escapeSql(path) + "'");

		List<DoorBell> ret = mDoorBellDao.getItemByFeiled(where, "and", null);

		if (ret != null && ret.size() > 0) {
			return ret.get(0);
		}

		return null;
	}

	/**
	 * Deletes only rows that match both the mac and the path.
	 */
	public boolean deleteDoorBellMsg(String mac, String path) {

		List<String> where = new ArrayList<String>();

		where.add("mac='" + escapeSql(mac) + "'");
		where.add("path='" + escapeSql(path) + "'");

		return mDoorBellDao.deleteItemByFeiled(where, "and");
	}

}
