/*
 * Bundles the settings needed to open the application database: driver location and class, URL
 * template, credentials, pool size and an optional SSH tunnel. The constructor only copies each
 * argument into the public field of the same name, with no checks, and its parameter order matches
 * CTriggerSqlConnector.connectToXStudioDB.
 */
package com.zenrano.xtrigger;

import java.net.URL;

public class CDatabaseConnectionProperties
{
	// general info

	public boolean jnlpMode;

	public URL jnlpCodebaseURL;

	/**
	 * Driver jar file name; the connector looks for it under jdbc/ then build/lib/, or under the
	 * codebase's xstudio/jdbc/ when jnlpMode is set.
	 */
	public String jarPath;

	public String classPath;

	/**
	 * URL template; the connector replaces its first database_server and database_name with server
	 * and name.
	 */
	public String template;

	public String server;

	public String name;

	/**
	 * When this is 1 or 4, the connector appends UTF8 unicode parameters to the URL.
	 */
	public short databaseType;

	public String username;

	public String password;

	public int maxNumberConnections;

	// ssh tunneling info

	public boolean sshTunnelingEnabled;

	public String sshTunnelingServer;

	public int sshTunnelingPort;

	public boolean sshTunnelingUseXStudioLoginUsernamePassword;

	public String sshTunnelingUsername;

	public String sshTunnelingPassword;

	public int sshTunnelingSourcePort;

	public int sshTunnelingDestinationPort;

	public CDatabaseConnectionProperties(boolean jnlpMode, URL jnlpCodebaseURL, String jarPath, String classPath, String template, String server, String name, short databaseType, String username, String password, int maxNumberConnections, boolean sshTunnelingEnabled, String sshTunnelingServer, int sshTunnelingPort, boolean sshTunnelingUseXStudioLoginUsernamePassword, String sshTunnelingUsername, String sshTunnelingPassword, int sshTunnelingSourcePort, int sshTunnelingDestinationPort)
	{
		this.jnlpMode = jnlpMode;

		this.jnlpCodebaseURL = jnlpCodebaseURL;

		this.jarPath = jarPath;

		this.classPath = classPath;

		this.template = template;

		this.server = server;

		this.name = name;

		this.databaseType = databaseType;

		this.username = username;

		this.password = password;

		this.maxNumberConnections = maxNumberConnections;

		this.sshTunnelingEnabled = sshTunnelingEnabled;

		this.sshTunnelingServer = sshTunnelingServer;

		this.sshTunnelingPort = sshTunnelingPort;

		this.sshTunnelingUseXStudioLoginUsernamePassword = sshTunnelingUseXStudioLoginUsernamePassword;

		this.sshTunnelingUsername = sshTunnelingUsername;

		this.sshTunnelingPassword = sshTunnelingPassword;

		this.sshTunnelingSourcePort = sshTunnelingSourcePort;

		this.sshTunnelingDestinationPort = sshTunnelingDestinationPort;
	}
}
