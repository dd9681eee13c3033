package com.torreren.sqlite.service;

import java.util.List;

/**
 * 本地缓存表的操作。conditionColumns与conditionColumnValues一一对应，为null时不加条件
 */
public interface ISqliteBaseService<T> {

	/**
	 * 满足条件的记录数
	 */
	public int searchCount(String tableName, String[] conditionColumns, String[] conditionColumnValues);

	/**
	 * 从beginNum开始取最多step条记录，列值填入pojoObj中与列同名的字段
	 */
	public List<T> searchList(String tableName, String[] columns, String[] conditionColumns,
			String[] conditionColumnValues, int beginNum, int step, Class<T> pojoObj);

	/**
	 * 表(及条件)的更新时间，格式yyyy-MM-dd HH:mm:ss；没有记录时返回""
	 */
	public String searchUpdateTimeByTableName(String tableName, String[] conditionColumns,
			String[] conditionColumnValues);

	/**
	 * 删除满足条件的记录
	 */
	public void deleteTableData(String tableName, String[] conditionColumns, String[] conditionColumnValues);

	/**
	 * 把list中每个对象与columns同名的字段值插入表中
	 */
	public void insertList(String tableName, String[] columns, Class<T> pojoObj, List<T> list);

	/**
	 * 记录表(及条件)的更新时间和总数
	 */
	public void updateTimeTable(String tableName, String[] conditionColumns, String[] conditionColumnValues,
			String updateTime, int totalCount);
}
