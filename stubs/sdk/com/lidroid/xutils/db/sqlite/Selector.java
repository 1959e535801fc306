/*
 * Stand-in for xUtils' Selector, which no registry serves: names the entity class to read and,
 * optionally, one where condition (a later where call replaces the earlier one).
 */
package com.lidroid.xutils.db.sqlite;

public class Selector<T> {

	private final Class<T> entityType;
	private WhereBuilder whereBuilder;

	private Selector(Class<T> entityType) {
		this.entityType = entityType;
	}

	public static <T> Selector<T> from(Class<T> entityType) {
		return new Selector<T>(entityType);
	}

	public Selector<T> where(String columnName, String op, Object value) {
		this.whereBuilder = WhereBuilder.b(columnName, op, value);
		return this;
	}

	public Class<T> getEntityType() {
		return entityType;
	}

	public WhereBuilder getWhereBuilder() {
		return whereBuilder;
	}
}
