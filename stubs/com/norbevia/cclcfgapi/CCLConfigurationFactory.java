// Stand-in for the maker's configuration API: settings read from a properties file, named by the system
// property logsv.config, else logsv.properties in the working directory.
package com.norbevia.cclcfgapi;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class CCLConfigurationFactory
{
	public static ICCLConfiguration getInstance()
	{
		return new ICCLConfiguration()
		{
			private final Properties m_properties = new Properties();

			public void init() throws CCLConfigurationException
			{
				String file = System.getProperty( "logsv.config", "logsv.properties" );
				try ( InputStream is = new FileInputStream( file ) )
				{
					m_properties.load( is );
				}
				catch ( IOException e )
				{
					throw new CCLConfigurationException( "Cannot read the settings " + file + ": " + e.getMessage(), e );
				}
			}

			public String getProperty( String name )
			{
				return m_properties.getProperty( name );
			}
		};
	}
}
