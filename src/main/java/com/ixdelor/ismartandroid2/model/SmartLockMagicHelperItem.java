/*
 * Plain holder of four int values with getters and setters; when flattened by BaseModel, getDBMap
 * omits id while it is 0, as it is on a new object, and any of the four set to -1.
 */
package com.ixdelor.ismartandroid2.model;

/**
 * 智能门锁魔棒子item信息Bean
 * 
 *
 */
public class SmartLockMagicHelperItem extends BaseModel {
	//主键
	private int id;
	//所属魔棒的识别id
	private int smartLockMagicHelperId;
	//关联的场景id
	private int lockScenceId;
	//序号
	private int number;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getSmartLockMagicHelperId() {
		return smartLockMagicHelperId;
	}
	public void setSmartLockMagicHelperId(int smartLockMagicHelperId) {
		this.smartLockMagicHelperId = smartLockMagicHelperId;
	}
	public int getLockScenceId() {
		return lockScenceId;
	}
	public void setLockScenceId(int lockScenceId) {
		this.lockScenceId = lockScenceId;
	}
	public int getNumber() {
		return number;
	}
	public void setNumber(int number) {
		this.number = number;
	}

	
}
