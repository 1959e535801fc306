/*
 * Stand-in for xUtils' DbException, which no registry serves: the checked exception that the
 * DbUtils stand-in throws for any SQLite or mapping failure.
 */
package com.lidroid.xutils.exception;

public class DbException extends Exception {

	private static final long serialVersionUID = 1L;

	public DbException(String message) {
		super(message);
	}

	public DbException(Throwable cause) {
		super(cause);
	}

	public DbException(String message, Throwable cause) {
		super(message, cause);
	}
}
