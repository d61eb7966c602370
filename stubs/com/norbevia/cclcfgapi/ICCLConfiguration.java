// Stand-in for the maker's configuration API: the settings of a component.
package com.norbevia.cclcfgapi;

public interface ICCLConfiguration
{
	void init() throws CCLConfigurationException;

	String getProperty( String name );
}
