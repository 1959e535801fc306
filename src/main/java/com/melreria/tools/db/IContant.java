/*
 * Database name and schema version that UserManager hands to the xUtils DbUtils configuration.
 */
package com.melreria.tools.db;

public class IContant
{
	public static final String DB_NAME = "qjt";

	public static final int DB_VERSION = 1;

}
