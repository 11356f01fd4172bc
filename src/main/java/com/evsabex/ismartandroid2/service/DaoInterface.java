package com.evsabex.ismartandroid2.service;

import java.util.List;

public interface DaoInterface<T> {
	/**
	 * 插入数据到表中
	 * @param object T 对象 
	 * @return 1 success -1 faile
	 */
	public int insertItem(T object) ;
	
	/**
	 * Deletes rows whose column named by feild matches the given values.
	 */
	public boolean deleteItemByFeiled( List<String> deleteFeild,String feild);
	/**
	 * insert data from the list,using transaction feature;
	 * @param objects object list
	 * @return true :all data insert ok false insert error;
	 */
	public boolean insertItemByTransaction(List<T> objects);
	/**
	 * get the data from the feild
	 */
	public List<T> getItemByFeiled(List<String> getFeild,String feild,String value);
	/**
	 * according to the feild,get the object from the data base
	 */
	public List<T> getItemInFeiled(String feild,List<String> values,String feild2);
	/**
	 * update the item in db
	 */
	public boolean updateItemByFeiled(T item,List<String> fields,String feild_name);
	/**
	 * Runs raw SQL directly, so callers must build a valid statement themselves.
	 */
	public  int excute(String sql) ;
	public  List<T> selectQuery(String sql) ;
	/**
	 * Returns the largest value of fieldname as a string, narrowed by getFeild matched against
	 * originFiled.
	 */
	public String getMax(String fieldname,List<String> getFeild, String originFiled);
		
}
