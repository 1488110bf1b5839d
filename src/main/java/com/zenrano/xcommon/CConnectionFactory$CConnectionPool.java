/*
 * Keeps JDBC connections for one URL so they can be reused: getConnection takes the oldest free
 * connection, checks that it is still valid, and creates a new one through DriverManager when none
 * is free. freeConnection puts a connection back and trims the free list when it grows past 5.
 * nbOpenConnections counts connections handed out and not yet freed, and it drives the trace
 * thresholds and the creation limit. Every method that changes the list or the counter is
 * synchronized on the pool, and the owning factory's traceEnabled flag controls the routine
 * traces.
 */
package com.zenrano.xcommon;

import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * Pool of JDBC connections used by a {@link CConnectionFactory}.
 */
public
	class CConnectionFactory$CConnectionPool {

		private final String			url;
		private final String			user;
		private final String			password;
		private final int				maxConnections;
		/**
		 * Incremented when a connection is reused or created, and decremented by freeConnection
		 * but never below zero, so free connections are not counted.
		 */
		int								nbOpenConnections;

		/**
		 * Free connections in the order they were returned; getConnection takes from the front and
		 * freeConnection appends at the back.
		 */
		final Vector					reusableConnections;

		/**
		 * Set on each get and free; the accessors can read or overwrite it.
		 */
		private long					lastSqlActivityTimestamp;

		/**
		 * Counts written by the last routine trace, so that trace repeats only when one of them
		 * changes.
		 */
		long							lastTracedOpenConnections;
		long							lastTracedReusableConnections;

		final CConnectionFactory	factory;


		/**
		 * Creates a new pool instance.
		 */
		public CConnectionFactory$CConnectionPool(CConnectionFactory factory, String url, String user, String password, int maxConnections) {
			this.factory = factory;
			nbOpenConnections = 0;
			reusableConnections = new Vector();
			lastSqlActivityTimestamp = CCalendarUtils.getCurrentTimeMillis();
			
			lastTracedOpenConnections = 0;
			lastTracedReusableConnections = 0;

			this.url = url;
			this.user = user;
			this.password = password;
			this.maxConnections = maxConnections;
		}


		/**
		 * Returns a reusable connection, or a new one when none is free.
		 *
		 * @return the connection, or null if none could be obtained
		 */
		public synchronized Connection getConnection() {
			Connection connection;

			lastSqlActivityTimestamp = CCalendarUtils.getCurrentTimeMillis();

			// More connections in use than the maximum is traced as an error, and more than 80% of
			// the maximum as a warning. Otherwise, with tracing on, counts are traced only when
			// they changed. With maxConnections 10, 9 in use is a warning because 9 > 8.0; with
			// maxConnections 0, any connection in use takes the first branch.
			if (nbOpenConnections > maxConnections) {
				CTraceUtils.trace((short) 1, (short) 3, true, "[--------------]  ", "nbOpenConnections=" + nbOpenConnections + "/" + maxConnections
						+ " + reusableConnections=" + reusableConnections.size());				
			}
			else if (nbOpenConnections > 0.8 * maxConnections) {
				CTraceUtils.trace((short) 2, (short) 3, false, "[--------------]  ", "nbOpenConnections=" + nbOpenConnections + "/" + maxConnections
						+ " reusableConnections=" + reusableConnections.size());				
			}
			else if (factory.traceEnabled) {

				if (nbOpenConnections != lastTracedOpenConnections
						||
						reusableConnections.size() != lastTracedReusableConnections) {
					
					CTraceUtils.trace((short) 3, (short) 3, false, "[--------------]  ", "nbOpenConnections=" + nbOpenConnections + "/" + maxConnections
							+ " reusableConnections=" + reusableConnections.size());				
					
					lastTracedOpenConnections = nbOpenConnections;
					lastTracedReusableConnections = reusableConnections.size();
				}
			}

			if (reusableConnections.size() > 0) {
				// The connection is removed before it is checked, so a bad one never goes back
				// into the list.
				connection = (Connection) reusableConnections.firstElement();
				reusableConnections.removeElementAt(0);

				try {
					// Waits up to 1 second for validation. A stale connection is closed and dropped and the
					// method recurses until it finds a good connection or creates a new one.
					if ((null == connection) || (!connection.isValid(1)) || (connection.isClosed())) {
						CTraceUtils.trace((short) 2, (short) 3, false, "[--------------]  ", "Removed null, invalid or closed connection. Trying to get another one from the pool...");
						if (null != connection) {
							connection.close();
						}
						// The dropped connection needs no decrement because free connections are
						// not counted.
						connection = getConnection();
					}
					else {
						nbOpenConnections++;
					}
				}
				catch (SQLException e) {
					CTraceUtils.trace((short) 1, (short) 3, true, "[--------------]  ", "Removed a connection on exception. Trying to get another one from the pool...");
					e.printStackTrace();
					// After a validation error the taken connection is dropped without being
					// closed, and another is sought the same way.
					connection = getConnection();
				}
			}
			else {
				// maxConnections 0 means no limit. Otherwise a connection is created only while
				// fewer than the maximum are in use, for example at 4 of 5.
				if (maxConnections == 0 || nbOpenConnections < maxConnections) {
					if (factory.traceEnabled) {
						CTraceUtils.trace((short) 2, (short) 3, false, "[--------------]  ", "No more free connection in the pool. Creating a new one from scratch...");
					}
					
					connection = createConnection();
				}
				else {
					CTraceUtils.trace((short) 1, (short) 3, true, "[--------------]  ", "No more free connection in the pool and not granted to create new ones (this should NEVER happen)!");
					// CConnectionFactory turns this null into an error trace and also returns
					// null.
					return null;
				}
			}

			return (connection);
		}

		
		/**
		 * Creates a new connection, retrying up to 18 times every 10 seconds.
		 *
		 * @return the new connection, or the last (unusable) result
		 */
		private synchronized Connection createConnection() {
			if (factory.traceEnabled) {
				CTraceUtils.trace((short) 3, (short) 3, false, "[--------------]  ", "creating new connection=" + (nbOpenConnections + 1) + " maxNumberConnections=" + maxConnections
						+ " reusableConnections=" + this.reusableConnections.size() + ")");
			}


			Connection connection = null;
			// Each attempt builds fresh properties and adds user and password only when they are
			// non-null. An SQLException waits 10 seconds before the next try, so 18 failures block
			// about 180 seconds while the pool lock is held. A null or invalid connection is
			// retried at once.
			for(int i = 1; i <= 18; i++) {
				try {
					Properties properties = new Properties();

					if (user != null)
						properties.put ("user", user);
					if (password != null)
						properties.put ("password", password);

					connection = DriverManager.getConnection(url, properties);

					// Only a connection that validates within 1 second is counted and returned.
					if (connection != null && connection.isValid(1) && !connection.isClosed()) {
						nbOpenConnections++;
						return (connection);
					}
					
					CTraceUtils.trace((short) 1, (short) 3, true, "[--------------]  ", "Couldn't create a new connection");
					
				}
				catch (SQLException e) {
					CTraceUtils.trace((short) 1, (short) 3, true, "[--------------]  ", "Attempt #"+i+"): " + e.getCause() + " : " + e.getErrorCode() + ". Trying again in 10 seconds...");
					
					CUtils.sleep(10000);
				}
			}
			
			CTraceUtils.trace((short) 1, (short) 3, true, "[--------------]  ", "Couldn't connect. Aborting...");
			// After 18 failures this is null or the last connection that failed validation, and
			// nbOpenConnections is not incremented.
			return connection;
		}


		/**
		 * Gives a connection back to the pool.
		 *
		 * @param connection the connection to free
		 */
		public synchronized void freeConnection(Connection connection) {
			lastSqlActivityTimestamp = CCalendarUtils.getCurrentTimeMillis();

			// The connection is appended even if it is closed or already listed; it is checked
			// only when it is taken again.
			reusableConnections.addElement(connection);

			if (nbOpenConnections > 0)
				nbOpenConnections--;

			notifyAll();

			// Trimming runs at 6 or more free connections, and releaseUselessFreeConnections trims
			// from 5 up, so here it always cuts the list to 3.
			if (reusableConnections.size() > 5) {
				releaseUselessFreeConnections();
			}
		}


		/**
		 * Closes and removes all the free connections.
		 */
		public synchronized void releaseAllFreeConnections() {
			CTraceUtils.trace((short) 2, (short) 3, false, "[--------------]  ", "Releasing ALL the available free connections...");

			Enumeration enumeration = reusableConnections.elements();

			while (enumeration.hasMoreElements()) {
				Connection connection = (Connection) enumeration.nextElement();

				try {
					connection.close();
				}
				catch (SQLException e) {
					CTraceUtils.trace((short) 1, (short) 3, true, "[--------------]  ", "Couldn't close connections properly...");
				}
			}

			// nbOpenConnections is left alone because free connections are not counted in it.
			reusableConnections.removeAllElements();

			notifyAll();
		}


		/**
		 * Closes and removes the free connections, keeping the first 3.
		 */
		public synchronized void releaseUselessFreeConnections() {
			CTraceUtils.trace((short) 2, (short) 3, false, "[--------------]  ", "Releasing ALL the available free connections except 3...");

			// With 4 free connections nothing is closed. Removal always takes index 3, so the 3
			// oldest free connections stay.
			if (3 < reusableConnections.size() - 1) {
				while (reusableConnections.size() > 3) {
					Connection connection = (Connection) reusableConnections.get(3);

					try {
						connection.close();
					}
					catch (SQLException e) {
						CTraceUtils.trace((short) 1, (short) 3, true, "[--------------]  ", "Couldn't close connections properly...");
					}

					reusableConnections.removeElementAt(3);
				}
			}

			notifyAll();
		}


		/**
		 * @return the lastSqlActivityTimestamp
		 */
		public long getLastSqlActivityTimestamp() {
			return lastSqlActivityTimestamp;
		}


		/**
		 * @param lastSqlActivityTimestamp the lastSqlActivityTimestamp to set
		 */
		public void setLastSqlActivityTimestamp(long lastSqlActivityTimestamp) {
			this.lastSqlActivityTimestamp = lastSqlActivityTimestamp;
		}


		public long getNumberOfReusableConnections() {
			// The int size is widened to long.
			return reusableConnections.size();
		}


		public long getNbOpenConnections() {
			return nbOpenConnections;
		}
	}
