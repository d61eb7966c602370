// Stand-in for the maker's service container: the configuration handed to a service.
package com.norbevia.pogo.pdk;

import com.norbevia.cclcfgapi.ICCLConfiguration;

public class Configuration
{
	private final ICCLConfiguration m_configuration;

	public Configuration( ICCLConfiguration configuration )
	{
		m_configuration = configuration;
	}

	public ICCLConfiguration getICCLConfiguration()
	{
		return m_configuration;
	}
}
