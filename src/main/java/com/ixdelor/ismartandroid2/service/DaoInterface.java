package com.ixdelor.ismartandroid2.service;

import java.util.List;

/**
 * Generic data access contract for records of type T; every write method reports success as a
 * boolean instead of throwing.
 */
public interface DaoInterface<T> {
    /**
     * 通过sql语句查询
     *
     * @param sql sql语句
     */
    List<T> selectQuery(String sql);
    /**
     * 执行sql语句
     *
     * @param sql sql语句
     */
    boolean excute(String sql);

    /**
     * 插入一条记录
     */
    boolean insertItem(T record);

    /**
     * 在事务中插入多条记录
     */
    boolean insertItemByTransaction(List<T> records);

    /**
     * 根据条件删除记录
     *
     * @param fields 删除条件属性的name
     * @param values 删除条件属性的value
     */
    boolean deleteItemByFeiled(List<String> fields, String values);

    /**
     * 根据条件更新记录
     *
     * @param record 更新后的记录
     * @param fields 更新条件属性的name
     * @param values 更新条件属性的value
     */
    boolean updateItemByFeiled(T record, List<String> fields, String values);

    /**
     * 查询指定字段最大值
     *
     * @param field  查询的字段名
     * @param fields 查询条件name
     * @param values 查询条件value
     */
    String getMax(String field, List<String> fields, String values);

    /**
     * 根据条件查询
     *
     * @param fields 查询条件name
     * @param values 查询条件value
     * @param order  指定排序字段
     */
    List<T> getItemByFeiled(List<String> fields, String values, String order);

    /**
     * 根据条件查询
     *
     * @param field  查询的字段名
     * @param values 查询条件values
     * @param order  指定排序字段
     */
    List<T> getItemInFeiled(String field, List<String> values, String order);
}
