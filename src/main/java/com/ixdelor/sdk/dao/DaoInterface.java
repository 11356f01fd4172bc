/*
 * Declares the common persistence operations each table DAO offers: transaction control, raw SQL
 * selection, and inserting and updating one or many model items. It also covers lookup and
 * deletion by field lists, a per-table seeding hook in initData, and running a batch of SQL
 * statements through excute.
 */
package com.ixdelor.sdk.dao;

import java.util.List;

public interface DaoInterface<T> {

	void beginTransaction();

	public void commitTransaction();

	public void rollbakcTransaction();

	public List<T> selectQuery(String sql) throws Exception;

	public int insertItem(T t) throws Exception;

	public int[] insertItem(List<T> list) throws Exception;

	public boolean updateItem(T t) throws Exception;

	public boolean updateItemById(List<T> list) throws Exception;

	public List<T> getItemByFeiled(List<String> fileds, String mode, String tableName) throws Exception;

	public List<T> getItemInFeiled(String tableName, List<String> fileds, String mode) throws Exception;


	public boolean deleteItemByFeiled(List<String> fileds, String mode) throws Exception;

	public void initData();

	public String getMax(String tablename, List<String> fileds, String mode) throws Exception;

	int[] excute(List<String> sqls) throws Exception;
}
