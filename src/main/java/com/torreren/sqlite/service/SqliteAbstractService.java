/*
 * Implements the cache-table interface on SQLite through CommonSQLiteOpenHelper. It builds SQL
 * text from table and column names and passes condition values and paging numbers as bound
 * arguments. Query methods map each row onto a new instance of the given class by matching column
 * names to declared field names, and insertList reads those same fields back out. Every operation
 * takes the shared static LOCK, opens the database and closes it in finally, so no handle outlives
 * a call. A separate update-time table, keyed by table name and a condition string, records when
 * each slice of cached data was refreshed and how many rows it had.
 */
package com.torreren.sqlite.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torreren.sqlite.CommonSQLiteOpenHelper;
import com.torreren.utils.PrintLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 基于CommonSQLiteOpenHelper的缓存表操作，所有值都以参数方式绑定
 */
public class SqliteAbstractService<T> implements ISqliteBaseService<T> {

	private static final String TAG = "SqliteAbstractService";

	/**
	 * 读在界面线程、写在CommonSQLiteOpenHelper的更新线程，每次操作打开并关闭数据库，所以同一时刻只做一个操作
	 */
	private static final Object LOCK = new Object();

	/**
	 * Created once per service instance. Every method below asks it for a fresh database handle
	 * and closes that handle before releasing the lock.
	 */
	private CommonSQLiteOpenHelper helper;

	public SqliteAbstractService(Context context) {
		helper = new CommonSQLiteOpenHelper(context, CommonSQLiteOpenHelper.DB_NAME);
	}

	/**
	 * 拼接where条件，例如 mark = ? AND programId = ?；没有条件时返回null
	 */
	private String getWhere(String[] conditionColumns) {
		// Null or empty columns mean no filter. Callers then pass a null where clause, and SQLite
		// treats that as matching every row.
		if (conditionColumns == null || conditionColumns.length == 0) {
			return null;
		}
		StringBuilder where = new StringBuilder();
		for (int i = 0; i < conditionColumns.length; i++) {
			if (i > 0) {
				where.append(" AND ");
			}
			where.append(conditionColumns[i]).append(" = ?");
		}
		return where.toString();
	}

	/**
	 * 更新时间表中标识条件的WitchLines，例如 mark=video,programId=3；没有条件时为""
	 */
	private String getWitchLines(String[] conditionColumns, String[] conditionColumnValues) {
		StringBuilder witchLines = new StringBuilder();
		if (conditionColumns != null) {
			for (int i = 0; i < conditionColumns.length; i++) {
				if (i > 0) {
					witchLines.append(",");
				}
				// Values are indexed by column position, so the values array must be at least as
				// long as the columns array. Column order is part of the key: {mark, programId}
				// and {programId, mark} yield different strings, so reads and writes of the
				// update-time table must list their conditions identically.
				witchLines.append(conditionColumns[i]).append("=").append(conditionColumnValues[i]);
			}
		}
		return witchLines.toString();
	}

	/**
	 * 条件值加上追加的参数
	 */
	private String[] getArgs(String[] conditionColumnValues, String... more) {
		int count = conditionColumnValues == null ? 0 : conditionColumnValues.length;
		// Example: values {video, 3} with more {20, 40} give {video, 3, 20, 40}. Null values give
		// just the extra arguments.
		String[] args = new String[count + more.length];
		for (int i = 0; i < count; i++) {
			args[i] = conditionColumnValues[i];
		}
		for (int i = 0; i < more.length; i++) {
			args[count + i] = more[i];
		}
		return args;
	}

	/**
	 * Runs a single-value query under the lock and returns the first column of the first row. It
	 * returns 0 when there is no row or the query throws, so callers cannot tell an error from an
	 * empty result.
	 */
	private int queryInt(String sql, String[] args) {
		int count = 0;
		synchronized (LOCK) {
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor cursor = null;
			try {
				cursor = db.rawQuery(sql, args);
				if (cursor.moveToFirst()) {
					count = cursor.getInt(0);
				}
			} catch (Exception e) {
				PrintLog.printError(TAG, "查询失败：" + e.getMessage());
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				// Closed in finally so the handle is released even after a failed query.
				db.close();
			}
		}
		return count;
	}

	@Override
	public int searchCount(String tableName, String[] conditionColumns, String[] conditionColumnValues) {
		String where = getWhere(conditionColumns);
		String sql = "SELECT COUNT(*) FROM " + tableName + (where == null ? "" : " WHERE " + where);
		return queryInt(sql, getArgs(conditionColumnValues));
	}

	/**
	 * 从beginNum开始的step条记录中实际存在的记录数
	 */
	public int searchCountByPage(String tableName, String[] conditionColumns, String[] conditionColumnValues,
			int beginNum, int step) {
		String where = getWhere(conditionColumns);
		// Counts only the rows inside the requested page. With 45 matching rows, beginNum 40 and
		// step 20, the inner query yields 5 rows, so the result is 5.
		String sql = "SELECT COUNT(*) FROM (SELECT 1 FROM " + tableName + (where == null ? "" : " WHERE " + where)
				+ " LIMIT ? OFFSET ?)";
		// Step is appended before beginNum because the LIMIT placeholder comes before the OFFSET
		// placeholder.
		return queryInt(sql, getArgs(conditionColumnValues, String.valueOf(step), String.valueOf(beginNum)));
	}

	@Override
	public List<T> searchList(String tableName, String[] columns, String[] conditionColumns,
			String[] conditionColumnValues, int beginNum, int step, Class<T> pojoObj) {
		List<T> list = new ArrayList<T>();
		String where = getWhere(conditionColumns);
		StringBuilder sql = new StringBuilder("SELECT ");
		// Null or empty columns select every column, so each table column is tried against the
		// class's fields.
		if (columns == null || columns.length == 0) {
			sql.append("*");
		} else {
			for (int i = 0; i < columns.length; i++) {
				sql.append(i > 0 ? "," : "").append(columns[i]);
			}
		}
		sql.append(" FROM ").append(tableName);
		if (where != null) {
			sql.append(" WHERE ").append(where);
		}
		sql.append(" LIMIT ? OFFSET ?");
		synchronized (LOCK) {
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor cursor = null;
			try {
				cursor = db.rawQuery(sql.toString(),
						getArgs(conditionColumnValues, String.valueOf(step), String.valueOf(beginNum)));
				while (cursor.moveToNext()) {
					// Requires pojoObj to have an accessible no-argument constructor. If creation
					// fails, the outer catch ends the read and the rows built so far are returned.
					T pojo = pojoObj.newInstance();
					for (int i = 0; i < cursor.getColumnCount(); i++) {
						// Null columns are skipped, so the matching field keeps whatever value the
						// constructor left.
						if (cursor.isNull(i)) {
							continue;
						}
						try {
							// getDeclaredField sees only fields declared on pojoObj itself, not
							// inherited ones. A column with no such field is logged and skipped
							// without stopping the row.
							Field field = pojoObj.getDeclaredField(cursor.getColumnName(i));
							field.setAccessible(true);
							field.set(pojo, getCursorValue(cursor, i, field.getType()));
						} catch (NoSuchFieldException e) {
							PrintLog.printError(TAG, cursor.getColumnName(i) + ":" + e.getMessage());
						}
					}
					list.add(pojo);
				}
			} catch (Exception e) {
				PrintLog.printError(TAG, "查询" + tableName + "失败：" + e.getMessage());
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				db.close();
			}
		}
		return list;
	}

	/**
	 * 按字段类型读取列值
	 */
	private Object getCursorValue(Cursor cursor, int index, Class<?> type) {
		// Numeric field types read the column with the matching getter. Any type not listed here
		// receives the column as a String.
		if (type == Integer.class || type == int.class) {
			return cursor.getInt(index);
		} else if (type == Long.class || type == long.class) {
			return cursor.getLong(index);
		} else if (type == Float.class || type == float.class) {
			return cursor.getFloat(index);
		} else if (type == Double.class || type == double.class) {
			return cursor.getDouble(index);
		} else if (type == Boolean.class || type == boolean.class) {
			// Booleans are stored as text. "true" in any letter case reads as true; anything else,
			// including "1", reads as false. insertList writes booleans with toString, so the
			// values it stores round-trip.
			return Boolean.parseBoolean(cursor.getString(index));
		}
		return cursor.getString(index);
	}

	@Override
	public String searchUpdateTimeByTableName(String tableName, String[] conditionColumns,
			String[] conditionColumnValues) {
		// Returns only the time part of the pair, which is "" when the table and conditions have
		// no update-time row.
		return (String) searchUpdateTimeAndTotalCountByTableName(tableName, conditionColumns,
				conditionColumnValues)[0];
	}

	/**
	 * 表(及条件)的更新时间和总数：{String 更新时间(没有记录时为""), Integer 总数(没有记录时为0)}
	 */
	public Object[] searchUpdateTimeAndTotalCountByTableName(String tableName, String[] conditionColumns,
			String[] conditionColumnValues) {
		// These defaults stay in place when no row matches or the query fails.
		Object[] result = new Object[] { "", Integer.valueOf(0) };
		synchronized (LOCK) {
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor cursor = null;
			try {
				cursor = db.rawQuery("SELECT UpdateDateTime, totalCount FROM "
						+ CommonSQLiteOpenHelper.UPDATE_TIME_TABLE_NAME + " WHERE TableName = ? AND WitchLines = ?",
						new String[] { tableName, getWitchLines(conditionColumns, conditionColumnValues) });
				if (cursor.moveToFirst()) {
					result[0] = cursor.getString(0);
					result[1] = Integer.valueOf(cursor.getInt(1));
				}
			} catch (Exception e) {
				PrintLog.printError(TAG, "查询更新时间失败：" + e.getMessage());
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				db.close();
			}
		}
		return result;
	}

	@Override
	public void deleteTableData(String tableName, String[] conditionColumns, String[] conditionColumnValues) {
		synchronized (LOCK) {
			SQLiteDatabase db = helper.getWritableDatabase();
			try {
				// A null where clause from getWhere deletes every row of the table, and
				// getArgs(null) then supplies an empty argument array.
				db.delete(tableName, getWhere(conditionColumns), getArgs(conditionColumnValues));
			} catch (Exception e) {
				PrintLog.printError(TAG, "删除" + tableName + "失败：" + e.getMessage());
			} finally {
				db.close();
			}
		}
	}

	@Override
	public void insertList(String tableName, String[] columns, Class<T> pojoObj, List<T> list) {
		synchronized (LOCK) {
			SQLiteDatabase db = helper.getWritableDatabase();
			try {
				// All rows go in one transaction. An exception that reaches the catch skips
				// setTransactionSuccessful, so endTransaction rolls back every insert of this
				// call.
				db.beginTransaction();
				for (T pojo : list) {
					ContentValues values = new ContentValues();
					for (String column : columns) {
						try {
							// Each column name must equal a declared field name. If the field is
							// missing, the error is logged and that column is left out of the row.
							Field field = pojoObj.getDeclaredField(column);
							field.setAccessible(true);
							Object value = field.get(pojo);
							if (value == null) {
								values.putNull(column);
							} else if (value instanceof Integer) {
								values.put(column, (Integer) value);
							} else if (value instanceof Long) {
								values.put(column, (Long) value);
							} else if (value instanceof Float) {
								values.put(column, (Float) value);
							} else if (value instanceof Double) {
								values.put(column, (Double) value);
							} else {
								// Any other type, including Boolean and String, is stored as its
								// toString text.
								values.put(column, value.toString());
							}
						} catch (NoSuchFieldException e) {
							PrintLog.printError(TAG, column + ":" + e.getMessage());
						}
					}
					// SQLiteDatabase.insert reports a rejected row by returning -1 rather than
					// throwing, so such a row does not abort the transaction.
					db.insert(tableName, null, values);
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				PrintLog.printError(TAG, "插入" + tableName + "失败：" + e.getMessage());
			} finally {
				db.endTransaction();
				db.close();
			}
		}
	}

	@Override
	public void updateTimeTable(String tableName, String[] conditionColumns, String[] conditionColumnValues,
			String updateTime, int totalCount) {
		synchronized (LOCK) {
			SQLiteDatabase db = helper.getWritableDatabase();
			try {
				ContentValues values = new ContentValues();
				values.put("TableName", tableName);
				// Uses the same getWitchLines key that searchUpdateTimeAndTotalCountByTableName
				// queries with.
				values.put("WitchLines", getWitchLines(conditionColumns, conditionColumnValues));
				values.put("UpdateDateTime", updateTime);
				values.put("totalCount", totalCount);
				// With CONFLICT_REPLACE, a row that clashes with a unique or primary key
				// constraint is deleted and replaced by this one.
				db.insertWithOnConflict(CommonSQLiteOpenHelper.UPDATE_TIME_TABLE_NAME, null, values,
						SQLiteDatabase.CONFLICT_REPLACE);
			} catch (Exception e) {
				PrintLog.printError(TAG, "更新" + CommonSQLiteOpenHelper.UPDATE_TIME_TABLE_NAME + "失败：" + e.getMessage());
			} finally {
				db.close();
			}
		}
	}
}
