// Stand-in for the maker's configuration API: the settings could not be read.
package com.norbevia.cclcfgapi;

public class CCLConfigurationException extends Exception
{
	private static final long serialVersionUID = 1L;

	public CCLConfigurationException( String message, Throwable cause )
	{
		super( message, cause );
	}
}
