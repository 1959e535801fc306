/*
 * Stand-in for xUtils' WhereBuilder, which no registry serves: one "column op value" condition.
 * DbUtils checks the column against the entity's fields, accepts only the "=" operator, and
 * binds the value as a parameter.
 */
package com.lidroid.xutils.db.sqlite;

public class WhereBuilder {

	private final String columnName;
	private final String op;
	private final Object value;

	private WhereBuilder(String columnName, String op, Object value) {
		this.columnName = columnName;
		this.op = op;
		this.value = value;
	}

	public static WhereBuilder b(String columnName, String op, Object value) {
		return new WhereBuilder(columnName, op, value);
	}

	public String getColumnName() {
		return columnName;
	}

	public String getOp() {
		return op;
	}

	public Object getValue() {
		return value;
	}
}
