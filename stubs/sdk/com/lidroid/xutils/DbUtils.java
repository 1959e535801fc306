/*
 * Stand-in for the xUtils DbUtils library, which no registry serves: a small object/table mapper
 * on android.database.sqlite. Each entity class gets one table named after the class (dots become
 * underscores), with one column per declared non-static, non-transient field of type String
 * (TEXT) or int/Integer (INTEGER); fields of other types are not stored. A field named "id" of an
 * int type is the INTEGER PRIMARY KEY AUTOINCREMENT key. A where condition compares one column
 * with "=" only; every value goes to SQLite as a bound parameter, and where columns are checked
 * against the entity's fields and quoted.
 */
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DbUtils {

	private static final String KEY_NAME = "id";
	private static final Map<Class<?>, Table> TABLES = new ConcurrentHashMap<Class<?>, Table>();

	private final SQLiteDatabase db;
	private volatile boolean allowTransaction;

	private DbUtils(SQLiteDatabase db) {
		this.db = db;
	}

	public static DbUtils create(DaoConfig config) {
		SQLiteDatabase db = config.getContext().openOrCreateDatabase(config.getDbName(), Context.MODE_PRIVATE, null);
		if (db.getVersion() != config.getDbVersion()) {
			db.setVersion(config.getDbVersion());
		}
		return new DbUtils(db);
	}

	public void configAllowTransaction(boolean allowTransaction) {
		this.allowTransaction = allowTransaction;
	}

	public void close() {
		db.close();
	}

	public void createTableIfNotExist(Class<?> entityType) throws DbException {
		try {
			createTable(table(entityType));
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	public void save(Object entity) throws DbException {
		boolean inTransaction = beginTransaction();
		try {
			Table table = table(entity.getClass());
			createTable(table);
			ContentValues values = new ContentValues();
			for (Column column : table.columns) {
				if (!column.key) {
					putValue(values, column, column.field.get(entity));
				}
			}
			String nullColumnHack = values.size() == 0 && table.key != null ? table.key.name : null;
			long rowId = db.insertOrThrow(quote(table.name), nullColumnHack, values);
			if (table.key != null) {
				table.key.field.set(entity, Integer.valueOf((int) rowId));
			}
			if (inTransaction) {
				db.setTransactionSuccessful();
			}
		} catch (RuntimeException e) {
			throw new DbException(e);
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		} finally {
			if (inTransaction) {
				db.endTransaction();
			}
		}
	}

	public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
		boolean inTransaction = beginTransaction();
		try {
			Table table = table(entityType);
			if (tableExists(table)) {
				List<String> args = new ArrayList<String>();
				String where = whereBuilder == null ? null : whereClause(table, whereBuilder, args);
				db.delete(quote(table.name), where, args.toArray(new String[args.size()]));
			}
			if (inTransaction) {
				db.setTransactionSuccessful();
			}
		} catch (RuntimeException e) {
			throw new DbException(e);
		} finally {
			if (inTransaction) {
				db.endTransaction();
			}
		}
	}

	public <T> List<T> findAll(Class<T> entityType) throws DbException {
		try {
			return query(table(entityType), entityType, null, false);
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	public <T> T findFirst(Selector<T> selector) throws DbException {
		try {
			Class<T> entityType = selector.getEntityType();
			List<T> found = query(table(entityType), entityType, selector.getWhereBuilder(), true);
			return found.isEmpty() ? null : found.get(0);
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	private <T> List<T> query(Table table, Class<T> entityType, WhereBuilder whereBuilder, boolean firstOnly)
			throws DbException {
		if (!tableExists(table)) {
			return firstOnly ? Collections.<T>emptyList() : new ArrayList<T>();
		}
		StringBuilder sql = new StringBuilder("SELECT ");
		for (int i = 0; i < table.columns.size(); i++) {
			if (i > 0) {
				sql.append(", ");
			}
			sql.append(quote(table.columns.get(i).name));
		}
		sql.append(" FROM ").append(quote(table.name));
		List<String> args = new ArrayList<String>();
		if (whereBuilder != null) {
			sql.append(" WHERE ").append(whereClause(table, whereBuilder, args));
		}
		sql.append(" ORDER BY ").append(table.key != null ? quote(table.key.name) : "rowid");
		if (firstOnly) {
			sql.append(" LIMIT 1");
		}
		List<T> result = new ArrayList<T>();
		Cursor cursor = db.rawQuery(sql.toString(), args.toArray(new String[args.size()]));
		try {
			Constructor<T> constructor = entityType.getDeclaredConstructor();
			constructor.setAccessible(true);
			while (cursor.moveToNext()) {
				T entity = constructor.newInstance();
				for (int i = 0; i < table.columns.size(); i++) {
					readValue(cursor, i, table.columns.get(i).field, entity);
				}
				result.add(entity);
			}
		} catch (ReflectiveOperationException e) {
			throw new DbException("cannot build " + entityType.getName() + " from a row", e);
		} finally {
			cursor.close();
		}
		return result;
	}

	/** Builds a "column = ?" clause for one condition and appends its bound argument to args. */
	private static String whereClause(Table table, WhereBuilder whereBuilder, List<String> args) throws DbException {
		Column column = table.column(whereBuilder.getColumnName());
		if (column == null) {
			throw new DbException("no column " + whereBuilder.getColumnName() + " in " + table.name);
		}
		if (!"=".equals(whereBuilder.getOp() == null ? null : whereBuilder.getOp().trim())) {
			throw new DbException("unsupported operator " + whereBuilder.getOp());
		}
		args.add(String.valueOf(whereBuilder.getValue()));
		return quote(column.name) + " = ?";
	}

	private void createTable(Table table) {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(table.name)).append(" (");
		for (int i = 0; i < table.columns.size(); i++) {
			Column column = table.columns.get(i);
			if (i > 0) {
				sql.append(", ");
			}
			sql.append(quote(column.name)).append(' ').append(column.sqlType);
			if (column.key) {
				sql.append(" PRIMARY KEY AUTOINCREMENT");
			}
		}
		sql.append(')');
		db.execSQL(sql.toString());
	}

	private boolean tableExists(Table table) {
		Cursor cursor = db.rawQuery("SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = ?",
				new String[] { table.name });
		try {
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	/** Opens a transaction when they are allowed; tells whether one was opened. */
	private boolean beginTransaction() throws DbException {
		if (!allowTransaction) {
			return false;
		}
		try {
			db.beginTransaction();
			return true;
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	private static void putValue(ContentValues values, Column column, Object value) {
		if (value == null) {
			values.putNull(column.name);
		} else if (value instanceof String) {
			values.put(column.name, (String) value);
		} else {
			values.put(column.name, (Integer) value);
		}
	}

	private static void readValue(Cursor cursor, int index, Field field, Object entity) throws IllegalAccessException {
		Class<?> type = field.getType();
		if (cursor.isNull(index)) {
			if (!type.isPrimitive()) {
				field.set(entity, null);
			}
			return;
		}
		if (type == String.class) {
			field.set(entity, cursor.getString(index));
		} else {
			field.set(entity, Integer.valueOf(cursor.getInt(index)));
		}
	}

	private static String sqlType(Class<?> type) {
		if (type == String.class) {
			return "TEXT";
		}
		if (type == int.class || type == Integer.class) {
			return "INTEGER";
		}
		return null;
	}

	private static String quote(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	private static Table table(Class<?> entityType) throws DbException {
		Table table = TABLES.get(entityType);
		if (table == null) {
			table = new Table(entityType);
			if (table.columns.isEmpty()) {
				throw new DbException("no storable fields in " + entityType.getName());
			}
			TABLES.put(entityType, table);
		}
		return table;
	}

	private static final class Column {
		final Field field;
		final String name;
		final String sqlType;
		final boolean key;

		Column(Field field, String sqlType, boolean key) {
			this.field = field;
			this.name = field.getName();
			this.sqlType = sqlType;
			this.key = key;
		}
	}

	private static final class Table {
		final String name;
		final List<Column> columns = new ArrayList<Column>();
		Column key;

		Table(Class<?> entityType) {
			name = entityType.getName().replace('.', '_');
			for (Field field : entityType.getDeclaredFields()) {
				int modifiers = field.getModifiers();
				if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
					continue;
				}
				String sqlType = sqlType(field.getType());
				if (sqlType == null) {
					continue;
				}
				field.setAccessible(true);
				Class<?> type = field.getType();
				boolean isKey = KEY_NAME.equals(field.getName()) && key == null
						&& (type == int.class || type == Integer.class);
				Column column = new Column(field, sqlType, isKey);
				if (isKey) {
					key = column;
					columns.add(0, column);
				} else {
					columns.add(column);
				}
			}
		}

		/** Finds a column by exact name first, then ignoring case. */
		Column column(String name) {
			String trimmed = name.trim();
			for (Column column : columns) {
				if (column.name.equals(trimmed)) {
					return column;
				}
			}
			for (Column column : columns) {
				if (column.name.equalsIgnoreCase(trimmed)) {
					return column;
				}
			}
			return null;
		}
	}

	public static class DaoConfig {
		private final Context context;
		private String dbName = "default.db";
		private int dbVersion = 1;

		public DaoConfig(Context context) {
			this.context = context;
		}

		public Context getContext() {
			return context;
		}

		public String getDbName() {
			return dbName;
		}

		public void setDbName(String dbName) {
			if (dbName != null && dbName.length() > 0) {
				this.dbName = dbName;
			}
		}

		public int getDbVersion() {
			return dbVersion;
		}

		public void setDbVersion(int dbVersion) {
			this.dbVersion = dbVersion;
		}
	}
}
