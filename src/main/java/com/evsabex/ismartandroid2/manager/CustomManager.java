/*
 * Keeps custom entries keyed by a name together with a device id. Each lookup becomes condition
 * strings joined with "and" and is handed to a DAO obtained once from DAOFactory. Names are
 * quote-escaped before being embedded, and device ids are embedded as plain numbers. Callers share
 * one instance from getInstance.
 */
package com.evsabex.ismartandroid2.manager;

import com.evsabex.ismartandroid2.dao.AbstractDao;
import com.evsabex.ismartandroid2.dao.DAOFactory;
import com.evsabex.ismartandroid2.model.CustomModel;

import java.util.ArrayList;
import java.util.List;

public class CustomManager {
	private static volatile CustomManager mInstance;
	private AbstractDao<CustomModel> dao;

	public CustomManager() {
		dao = DAOFactory.getDao(DAOFactory.DaoType.Custom);
	}

	public static CustomManager getInstance() {
		synchronized (CustomManager.class) {
			if (null == mInstance) {
				mInstance = new CustomManager();
			}
		}
		return mInstance;
	}

	// Doubles single quotes so the value stays inside its SQL string literal
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * The insert result is dropped, so the return is true regardless.
	 */
	public boolean addCustom(CustomModel customModel) {
		dao.insertItem(customModel);
		return true;
	}

	public boolean deleteCustomeByNameAddress(String name, int deviceId) {
		List<String> where = new ArrayList<>();
		where.add("name = '" + escapeSql(name) + "'");
		where.add("deviceId = " + deviceId);
		return dao.deleteItemByFeiled(where, "and");
	}

	public boolean deleteCustomByAddress(int deviceId) {
		List<String> where = new ArrayList<>();
		where.add("deviceId = " + deviceId);
		return dao.deleteItemByFeiled(where, "and");
	}

	/**
	 * Rows are matched on the model's own name and deviceId, so the model must still carry the key
	 * of the row being replaced; a renamed model targets the row with the new name instead.
	 */
	public boolean updateCustomByAddress(CustomModel customModel) {
		List<String> where = new ArrayList<>();
		where.add("name = '" + escapeSql(customModel.getName()) + "'");
		where.add("deviceId = " + customModel.getDeviceId());
		return dao.updateItemByFeiled(customModel, where, "and");
	}

	public List<CustomModel> getCustomByAddress(int deviceId) {
		List<String> where = new ArrayList<>();
		where.add("deviceId = " + deviceId);
		return dao.getItemByFeiled(where, "and", null);
	}

	/**
	 * Returns the first match, or null when the DAO gives null or an empty list.
	 */
	public CustomModel getCustomByNameAddress(String name, int deviceId) {
		List<String> where = new ArrayList<>();
		where.add("name = '" + escapeSql(name) + "'");
		where.add("deviceId = " + deviceId);
		List<CustomModel> list = dao.getItemByFeiled(where, "and", null);
		if (null == list || list.size() < 1) {
			return null;
		}
		return list.get(0);
	}

	public List<CustomModel> getAllCustom() {
		return dao.getItemByFeiled(null, null, null);
	}
}
