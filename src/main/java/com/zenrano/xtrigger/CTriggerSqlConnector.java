package com.zenrano.xtrigger;

import com.zenrano.xcommon.CConnectionFactory;
import com.zenrano.xcommon.CDriverWrapper;
import com.zenrano.xcommon.utils.CFileUtils;
import com.zenrano.xcommon.utils.CTextUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;

   //
   // * this class helps connecting to the database
   // *************************************************************************************************************

public class CTriggerSqlConnector
{
	/**
	 * Return codes of connectToXStudioDB. RETRY covers problems the caller can correct and try
	 * again, such as a missing driver, a bad class name or a refused connection. FAILURE is
	 * returned only when the local driver path cannot be turned into a URL.
	 */
	public static short CONNECTION_SUCCESS          = 0;

	public static short CONNECTION_FAILURE          = 1;

	public static short CONNECTION_RETRY            = 2;

	/**
	 * Written on every call that gets far enough to build a factory, even if that factory then
	 * fails to connect; the global copy is updated only on success.
	 */
	public static CConnectionFactory xstudioConnectionFactory;

   /**
   * connects to the XStudio DB with the properties passed as arguments<br>
   */
   public static short connectToXStudioDB(boolean jnlpMode, URL jnlpCodebaseURL, String jarPath, String classPath, String template, String server, String name, short databaseType, String username, String password, int maxNumberConnections, boolean sshTunnelingEnabled, String sshTunnelingServer, int sshTunnelingPort, boolean sshTunnelingUseXStudioLoginUsernamePassword, String sshTunnelingUsername, String sshTunnelingPassword, int sshTunnelingSourcePort, int sshTunnelingDestinationPort)
   {
      // Steps run in a fixed order: locate the driver jar, load and register its driver class,
      // build the URL, then test a connection. Each step relies on the one before, and the first
      // problem returns immediately.
      System.out.println("connecting to the database...");
      
      // checks if the jdbc driver file exists
      // *************************************************************************************************************
      Driver driverClassInstance = null;

      URL jdbcDriverURL = null;

      System.out.println("checking the jar file url...");

      // localy deployed application
      if (! jnlpMode)
      {
   	     try
	     {
            System.out.println("Driver file: jdbc/" + jarPath);

            // The path is relative, so it is resolved against the process working directory.
            File jdbcDriverFile = new File("jdbc/" + jarPath);
            
            // we first check in the jdbc directory and if we don't find it we check in the build/lib directory 

            if (! jdbcDriverFile.exists())
            {
           	   System.out.println("Driver file: build/lib/" + jarPath);
           	   
               jdbcDriverFile = new File("build/lib/" + jarPath);
            }            
            
            // Covers the case where the jar is in neither the jdbc nor the build/lib directory.
            if (! jdbcDriverFile.exists())
            {
               System.err.println("error: missing driver!");

               return CONNECTION_RETRY;
            }

            // This URL feeds the class loader below, so it must point at the jar file itself.
            jdbcDriverURL = jdbcDriverFile.toURI().toURL();

            System.out.println("Driver file URL: " + jdbcDriverURL);
         }
	     catch (Exception exception)
	     {
            System.err.println("MalformedURLException while getting the driver !!!");

            return CONNECTION_FAILURE;
         }
      }
      // webstart
      else
      {
         // checks for missing driver
         // -------------------------

         try
         {
            jdbcDriverURL = new URL(jnlpCodebaseURL, "xstudio/jdbc/" + jarPath);
         }
         catch (MalformedURLException murle)
         {
            // A malformed URL is left as null so that the existence check below reports it as a
            // missing driver and returns RETRY.
            jdbcDriverURL = null;
         }

         if (! CFileUtils.doesExist(jdbcDriverURL))
         {
            System.err.println("error: missing driver!");

            return CONNECTION_RETRY;
         }
      }
      
      System.out.println("driver found");      

      // checks if the classpath is valid
      // *************************************************************************************************************

      System.out.println("checking the driver classpath...");

      // A class loader is created on each call, so connecting twice loads the driver class twice.
      URL urls[] = new URL[] { jdbcDriverURL };

      // create a new URLClassLoader
      ClassLoader urlClassLoader = URLClassLoader.newInstance(urls, CTriggerSqlConnector.class.getClassLoader());

      // Child loader whose parent is this class's loader, so the driver class can see the
      // application classes.
      Class<?> driverClass;

      try
      {
         // load the JDBC driver class
         driverClass = Class.forName(classPath, true, urlClassLoader);         

         // we register the driver in the DriverManager so that classes 
         // not loaded by the systems classloader will find the driver
         DriverManager.registerDriver(new CDriverWrapper((Driver)driverClass.newInstance()));
      }
      catch (ClassNotFoundException e)
      {
         System.err.println("error: invalid classpath!");
            
         return CONNECTION_RETRY;
      }
      catch (SQLException e)
      {
         System.err.println("SQLException while registering the driver !!!");
         
         e.printStackTrace();
         
         return CONNECTION_RETRY;
      }
      catch (InstantiationException e)
      {
         System.err.println("InstantiationException while registering the driver !!!");
      
         e.printStackTrace();
      
         return CONNECTION_RETRY;
      }
      catch (IllegalAccessException e)
      {
         System.err.println("IllegalAccessException while registering the driver !!!");
      
         e.printStackTrace();
      
         return CONNECTION_RETRY;
      }

      System.out.println("valid classpath");

      System.out.println("checking the application connection template...");

      // gets the connection string to the DB
      // *************************************************************************************************************

      // edits connection url to allow unicode support
      // -------------------------------------

      // the server and name are escaped with CTextUtils.escapeStringforRegex() so that chars such as \ and $ are taken literally
      String connectionURLString = template.replaceFirst("database_server", CTextUtils.escapeStringforRegex(server)).replaceFirst("database_name", CTextUtils.escapeStringforRegex(name)).trim();

      // Only these two database types get the Unicode parameters appended.
      if (databaseType == 1 || databaseType == 4)
      {
         // The test is "> 0" rather than ">= 0", so a "?" in the very first position is treated as
         // no existing parameters.
         if (connectionURLString.indexOf("?") > 0) // the URL already has parameters
         {
            connectionURLString += "&useUnicode=true&characterEncoding=UTF8";
         }
         else
         {
            connectionURLString += "?useUnicode=true&characterEncoding=UTF8";
         }
      }

      System.out.println("connection URL: \"" + connectionURLString + "\"");
      System.out.println("account: " + "\"" + username + "\"");

      // we test with this custom connection factory implementation
      xstudioConnectionFactory = CConnectionFactory.getInstance(connectionURLString, username, password, maxNumberConnections, sshTunnelingEnabled, sshTunnelingServer, sshTunnelingPort, sshTunnelingUseXStudioLoginUsernamePassword, sshTunnelingUsername, sshTunnelingPassword, sshTunnelingSourcePort, sshTunnelingDestinationPort);

      // Acts as a trial connection; null means the settings are wrong and the caller may retry.
      if (xstudioConnectionFactory.getConnection() == null)
      {
         System.err.println("error: couldn't connect!");
      
         return CONNECTION_RETRY;
      }
      
      System.out.println("valid instance of the driver");

      System.out.println("setting connection factories...");
  	    	    
      // initialize trigger connection factory class
      // -------------------------------------------
      
      	// application factory replicates the parameters set to connect with xstudio
      CTriggerGlobals.applicationConnectionFactory = xstudioConnectionFactory;

      return CONNECTION_SUCCESS;        
   }
}
