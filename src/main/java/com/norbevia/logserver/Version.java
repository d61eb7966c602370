package com.norbevia.logserver;

import com.norbevia.indications.LogIPFLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class Version
{
	private static int s_majorVersion;
	private static String s_majorVersionStr;
	private	static int s_minorVersion;
	private	static String s_minorVersionStr;
	private	static int s_majorBuild;
	private static String s_majorBuildStr;
	private	static int s_minorBuild;
	private static String s_minorBuildStr;

	/**
	Static constructor. Reads version numbers from properties file specified as a class resource.
	**/
	static
	{
		InputStream is = null;
		Properties props = new Properties();

		try
		{
			Class cl = Version.class;

			if ( null == cl )
			{
				is = ClassLoader.getSystemResourceAsStream("logsv-version.properties");
			}
			else
			{
				is = cl.getClassLoader().getResourceAsStream("logsv-version.properties");
			}

			if ( null != is )
			{
				props.load(is);
				is.close();
				is = null;

				s_majorVersion = Integer.parseInt(
									props.getProperty("MAJVER", "1"));
				s_minorVersion = Integer.parseInt(
									props.getProperty("MINVER", "0"));
				s_majorBuild = Integer.parseInt(
									props.getProperty("MAJBLD", "50"));
				s_minorBuild = Integer.parseInt(
									props.getProperty("MINBLD", "0"));
				props = null;
			}
			else
			{
				LogIPFLog.warn("LogServer: NULL InputStream");
			}
		}
		catch ( NumberFormatException nfe )
		{
			LogIPFLog.warn("LogServer: " + nfe.getMessage(), nfe );
		}
		catch ( IOException ioe )
		{
			LogIPFLog.warn("LogServer: " + ioe.getMessage(), ioe );
		}
		catch ( Exception ex )
		{
			LogIPFLog.warn("LogServer: " + ex.getMessage(), ex );
		}
	}

	/**
	Retrieve the major version number as a String.

	@return The major version number as a String.
	*/
	public static	String getMajorVersionStr()
	{
		if (null == s_majorVersionStr ) {
            s_majorVersionStr = String.valueOf(s_majorVersion);
		}

		return s_majorVersionStr;
	}

	/**
	Retrieve the major version number as an int.

	@return The major version number as an int.
	*/
	public static	int	getMajorVersion( ) {
		return s_majorVersion;
	}

	/**
	Retrieve the minor version number as a String.

	@return The minor version number as a String.
	*/
	public static	String getMinorVersionStr()
	{
		if ( null == s_minorVersionStr )
		{
			s_minorVersionStr =  String.valueOf(s_minorVersion);
		}
		return s_minorVersionStr;
	}

	/**
	Retrieve the minor version number as an int.

	@return The minor version number as an int.
	*/
	public static	int	getMinorVersion( )
	{
		return s_minorVersion;
	}

	/**
	Retrieve the major build number as a String.

	@return The major build number as a String.
	*/
	public static	String getMajorBuildStr()
	{
		if ( null == s_majorBuildStr )
		{
            s_majorBuildStr =  String.valueOf(s_majorBuild);
		}
		return s_majorBuildStr;
	}

	/**
	Retrieve the major build number as an int.

	@return The major build number as an int.
	*/
	public static	int	getMajorBuild( )
	{
		return s_majorBuild;
	}

	/**
	Retrieve the minor build number as a String.

	@return The minor build number as a String.
	*/
	public static	String getMinorBuildStr()
	{
		if ( null == s_minorBuildStr )
		{
            s_minorBuildStr = String.valueOf(s_minorBuild);
		}
		return s_minorBuildStr;
	}

	/**
	Retrieve the minor build number as an int.

	@return The minor build number as an int.
	*/
	public static	int	getMinorBuild( )
	{
		return s_minorBuild;
	}

    public static void main( String[] args )
	{
        System.out.println("Version numbers (as String objects)");
        System.out.println("Major Version: " + getMajorVersionStr());
        System.out.println("Minor Version: " + getMinorVersionStr());
        System.out.println("Major Build: " + getMajorBuildStr());
        System.out.println("Minor Build: " + getMinorBuildStr());

        System.out.println("");
        System.out.println("Version numbers (as int values)");
        System.out.println("Major Version: " + getMajorVersion());
        System.out.println("Minor Version: " + getMinorVersion());
        System.out.println("Major Build: " + getMajorBuild());
        System.out.println("Minor Build: " + getMinorBuild());

	} // main

} // final class Version
