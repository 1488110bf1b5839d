/*
 * Wraps a JDBC Driver and forwards every Driver method to it with the same arguments, returning
 * its result or exception unchanged.
 */
package com.zenrano.xcommon;

import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Delegates every call to the wrapped JDBC driver.
 */
public class CDriverWrapper implements Driver {
	/**
	 * Set once at construction and never checked for null, so a null driver makes every call throw
	 * NullPointerException.
	 */
	private final Driver driver;


	public CDriverWrapper(java.sql.Driver driver) {
		this.driver = driver;
	}


	public boolean acceptsURL(String u)
		throws java.sql.SQLException {
		return driver.acceptsURL(u);
	}


	public java.sql.Connection connect(String u, java.util.Properties p)
		throws java.sql.SQLException {
		return driver.connect(u, p);
	}


	public int getMajorVersion() {
		return driver.getMajorVersion();
	}


	public int getMinorVersion() {
		return driver.getMinorVersion();
	}


	public DriverPropertyInfo[] getPropertyInfo(String u, Properties p)
		throws SQLException {
		return driver.getPropertyInfo(u, p);
	}


	public boolean jdbcCompliant() {
		return driver.jdbcCompliant();
	}


	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		// Also forwarded, so an SQLFeatureNotSupportedException from the wrapped driver reaches
		// the caller.
		return driver.getParentLogger();
	}
}
