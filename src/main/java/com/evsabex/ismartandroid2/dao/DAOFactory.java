/*
 * Maps each DaoType constant to a newly built DAO for one table, so callers pick a table by enum
 * value instead of naming a DAO class. Every call constructs a fresh object, and nothing is cached
 * or shared between calls.
 */
package com.evsabex.ismartandroid2.dao;

import com.ixdelor.ismartandroid2.model.BaseModel;

public class DAOFactory {

	/**
	 * Constant names are not always table names: DoorbellConfig selects table DoorBellConfig and
	 * SafetyAlarm selects alarmHistory, so check the DAO constructor for the real table.
	 */
	public enum DaoType {
		Camera, Custom, IRCodesBrandCache, IRCodesCache, Times, SafetyAlarm,Color,SmartLock,SmartLockHistory,SmartLockUserID,SmartWallSwitchConfig,DoorbellConfig,DoorBellCatMsg,FaceGroupConfig,RouterGatewayInfo
	}

	/**
	 * The cast to AbstractDao<T> is unchecked, so T is whatever the caller asks for; asking for
	 * the wrong model type compiles and fails with a ClassCastException only where an item is
	 * used.
	 */
	public static <T extends BaseModel> AbstractDao<T> getDao(DaoType type) {
		// Switching on a null type throws NullPointerException before any case is tried.
		switch (type) {
			case Custom:
				return (AbstractDao<T>) new CustomBaseDao();
			case Camera:
				return (AbstractDao<T>) new CameraBaseDao();
			case IRCodesCache:
				return (AbstractDao<T>) new IRCodesCacheBaseDao();
			case IRCodesBrandCache:
				return (AbstractDao<T>) new IRCodesBrandCacheBaseDao();
			case Times:
				return (AbstractDao<T>) new TimesBaseDao();
			case SafetyAlarm:
				return (AbstractDao<T>) new SafetyDeviceAlarmHistoryBaseDao();
			case Color:
				return (AbstractDao<T>) new ColorsBaseDao();
			case SmartLock:
				return (AbstractDao<T>) new SmartLockDao();
			case SmartLockHistory:
				return (AbstractDao<T>) new SmartLockHistoryDao();
			case SmartLockUserID:
				return (AbstractDao<T>) new SmartLockUserIdNameDao();
			case SmartWallSwitchConfig:
				return (AbstractDao<T>) new SmartWallSwitchConfigDao();
			case DoorbellConfig:
				return (AbstractDao<T>) new DoorBellDao();
			case DoorBellCatMsg:
				return (AbstractDao<T>) new DoorBellCatDao();
			case FaceGroupConfig:
				return (AbstractDao<T>) new FaceGroupDao();
			case RouterGatewayInfo:
				return (AbstractDao<T>) new RouterGatewayInfoDao();
			// No current constant reaches this, because every DaoType value has a case above; a
			// constant added to the enum without a case gets null.
			default:
				return null;
		}
	}

}
