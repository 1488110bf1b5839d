/*
 * Opens a URLConnection on its own thread with connect and read timeouts. The caller starts the
 * thread and must wait for run to finish before calling getConnection, because the field stays
 * null until openConnection returns.
 */
package com.zenrano.xcommon;

import java.net.URL;
import java.net.URLConnection;

public class CThreadOpenConnection extends Thread
{

	URL url = null;
	URLConnection connection = null;
	private final int connectTimeout;
	private final int readTimeout;

	/**
	 * Both timeouts default to 1500 milliseconds.
	 */
	public CThreadOpenConnection( URL _url )
	{
		url = _url;
		connectTimeout = 1500;
		readTimeout = 1500;
	}

	public CThreadOpenConnection( URL _url, int _connectTimeout, int _readTimeout )
	{
		url = _url;
		connectTimeout = _connectTimeout;
		readTimeout = _readTimeout;
	}

	@Override
	public void run()
	{
		try
		{
			connection = url.openConnection();
			connection.setConnectTimeout(connectTimeout);
			connection.setReadTimeout(readTimeout); // in milliseconds
			connection.connect();
		}
		catch (Exception e)
		{
			System.out.println("thread open url connection exception: " + url + " : " + e.toString());
			System.out.println("- connect timeout:                    " + connection.getConnectTimeout());
			System.out.println("- read timeout:                       " + connection.getReadTimeout());
		}
	}

	public URLConnection getConnection()
	{
		return this.connection;
	}
}
