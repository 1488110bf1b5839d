/*
 * Builds a connection pool for one JDBC URL, optionally first opening an SSH local port forward
 * with JSch. getConnection and freeConnection hand the work to the pool, and the pool reads this
 * factory's traceEnabled flag to decide on routine traces. getInstance does not cache and builds a
 * new factory, and so a new pool, on every call.
 */
package com.zenrano.xcommon;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.sql.Connection;

public class CConnectionFactory implements IConstantsLog {
	
	private final String connectionString;
	private final CConnectionFactory$CConnectionPool pool;
	
	/**
	 * Read by the pool for its lower-priority traces; true unless setTraceEnabled changes it.
	 */
	boolean traceEnabled = true;
	
	long createdAtMillis = 0;
	
	long lastPoolCheckMillis = 0;

	/**
	 * Returns a new instance on each call; synchronized only serializes construction.
	 */
	public static synchronized CConnectionFactory getInstance(String connectionString, String user, String password, int maxConnections
			, boolean useSecureTunnel, String strRemoteHost, int intRemoteSshPort, boolean usePreviousUserInfos
			, String sshUser, String sshPwd, int intLocalSshPort, int intRemoteSqlPort) {
		return new CConnectionFactory(connectionString, user, password, maxConnections
				, useSecureTunnel, strRemoteHost, intRemoteSshPort, usePreviousUserInfos
				, sshUser, sshPwd, intLocalSshPort, intRemoteSqlPort);
	}

	
	public CConnectionFactory(String connectionString, String user, String password, int maxConnections
			, boolean useSecureTunnel, String strRemoteHost, int intRemoteSshPort, boolean usePreviousUserInfos
			, String sshUser, String sshPwd, int intLocalSshPort, int intRemoteSqlPort) {
		
		CTraceUtils.trace((short) 3, (short) 3, true, "[--------------]  ", "INFO : Creating pool...");

		this.connectionString = connectionString;
		
		if (useSecureTunnel) {
			CTraceUtils.trace((short) 3, (short) 3, true, "[--------------]  ", "-------------------- Establishing Secure SSH Tunnel -------------------");
			String usedSshUser = sshUser;
			String usedSshPwd = sshPwd;
			// With usePreviousUserInfos, the database user and password are used for the SSH login
			// instead of sshUser and sshPwd.
			if (usePreviousUserInfos) {
				usedSshUser = user;
				usedSshPwd = password;
			}
			
			try {
				JSch jsch = new JSch();
				// Host keys are looked up in the known_hosts file under the user's home directory.
				jsch.setKnownHosts(System.getProperty("user.home") + "/.ssh/known_hosts");
				
				CTraceUtils.trace((short) 3, (short) 3, true, "[--------------]  ", "Establishing Connection to " + strRemoteHost + " " + "on port " + 22 + " with account " + usedSshUser + "...");
				Session session = jsch.getSession(usedSshUser, strRemoteHost, intRemoteSshPort );
			    	session.setPassword(usedSshPwd);
	
			    session.connect();
			    // Forwards local port intLocalSshPort through the session to intRemoteSqlPort on
			    // the remote host; the returned value is the local port actually bound.
			    int assigned_port = session.setPortForwardingL(intLocalSshPort, strRemoteHost, intRemoteSqlPort);
			    CTraceUtils.trace((short) 3, (short) 3, true, "[--------------]  ", "Tunnel is up: " + "localhost:" + assigned_port+" --> " + strRemoteHost + ":" + intRemoteSqlPort);
			    }
			catch (Exception e) {
				System.out.println(e);
			}
			CTraceUtils.trace((short) 3, (short) 3, true, "[--------------]  ", "-----------------------------------------------------------------------");
		}
		pool = new CConnectionFactory$CConnectionPool(this, connectionString, user, password, maxConnections);
	}

	/**
	 * Returns null when the pool yields none, so callers must check the result.
	 */
	public synchronized Connection getConnection() {
		Connection connection;

		if (pool != null) {
			connection = pool.getConnection();

			if (connection != null) {
				return (connection);
			}
		}

		CTraceUtils.trace((short) 1, (short) 3, true, "[--------------]  ", "COULDN'T GET A NEW CONNECTION!");

		return null;
	}

	public synchronized void freeConnection(Connection connection) {
		// Null connections are ignored, so they never enter the reusable list.
		if (pool != null && connection != null) {
			pool.freeConnection(connection);
		}
	}

	public synchronized CConnectionFactory$CConnectionPool getPool() {
		return pool;
	}

	public String getConnectionString() {
		return connectionString;
	}

	public void setTraceEnabled(boolean traceEnabled) {
		this.traceEnabled = traceEnabled;
	}

	public synchronized void releaseAllFreeConnections() {
		if (pool != null) {
			pool.releaseAllFreeConnections();
		}
	}

	public void printConnectionStates() {
		System.out.println("nbOpenConnections=" + pool.nbOpenConnections + " reusableConnections=" + pool.reusableConnections.size());				
	}
}
