// Stand-in for the maker's indications library: the log server's settings, read from the configuration API.
package com.norbevia.indications;

import com.norbevia.cclcfgapi.ICCLConfiguration;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class LogIPFConfigure
{
	protected static boolean useEncryption = true;

	private static int s_port = 9362;
	private static int s_workerThreads = 5;
	private static boolean s_tcp;
	private static boolean s_ssl;
	private static String s_dbURL = "";
	private static String s_dbStatus;
	private static String s_dbErrorMessage;

	public static void serverInit( ICCLConfiguration configuration )
	{
		s_dbURL = setting( configuration, "dbURL", "" );
		s_tcp = Boolean.parseBoolean( setting( configuration, "tcp", "false" ) );
		s_ssl = Boolean.parseBoolean( setting( configuration, "ssl", "false" ) );
		s_port = Integer.parseInt( setting( configuration, "port", "9362" ) );
		s_workerThreads = Integer.parseInt( setting( configuration, "workerThreads", "5" ) );
		if ( isDBAppenderDefined() )
		{
			try ( Connection connection = DriverManager.getConnection( s_dbURL ) )
			{
				s_dbStatus = "Success";
				s_dbErrorMessage = "";
			}
			catch ( SQLException e )
			{
				s_dbStatus = "Failed";
				s_dbErrorMessage = e.getMessage();
			}
		}
	}

	private static String setting( ICCLConfiguration configuration, String name, String defaultValue )
	{
		String value = configuration.getProperty( name );
		return value == null || value.trim().isEmpty() ? defaultValue : value.trim();
	}

	public static int getServerPort() { return s_port; }
	public static int getServerWorkerThreads() { return s_workerThreads; }
	public static boolean enableTCP() { return s_tcp; }
	public static boolean enableSSL() { return useEncryption && s_ssl; }
	public static boolean isDBAppenderDefined() { return !s_dbURL.isEmpty(); }
	public static String getDBURL() { return s_dbURL; }
	public static String getDBInitializationStatus() { return s_dbStatus; }
	public static String getDBErrorMessage() { return s_dbErrorMessage; }
}
