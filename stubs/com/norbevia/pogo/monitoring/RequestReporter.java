// Stand-in for the maker's service container monitoring: keeps a service's status and request counts.
package com.norbevia.pogo.monitoring;

public class RequestReporter
{
	private String m_serviceStatus = ServiceStatus.UNKNOWN;
	private int m_initialRequests;
	private int m_successfulRequests;

	public synchronized void setServiceStatus( String status )
	{
		m_serviceStatus = status;
	}

	public synchronized void incrementInitialRequests( String requestType )
	{
		m_initialRequests++;
	}

	public synchronized void reportSuccess( long elapsedMillis )
	{
		m_successfulRequests++;
	}

	public synchronized String getServiceStatus() { return m_serviceStatus; }
	public synchronized int getInitialRequests() { return m_initialRequests; }
	public synchronized int getSuccessfulRequests() { return m_successfulRequests; }
}
