// Stand-in for the maker's service container monitoring: the status names of a service.
package com.norbevia.pogo.monitoring;

public final class ServiceStatus
{
	public static final String UNKNOWN = "unknown";
}
