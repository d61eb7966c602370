// Stand-in for the maker's service container monitoring: the handler that holds a request reporter.
package com.norbevia.pogo.monitoring;

import com.norbevia.pogo.pdk.Handler;

public class SimpleRequestReportingHandler implements Handler
{
	private final RequestReporter m_reporter = new RequestReporter();

	public RequestReporter getRequestReporter()
	{
		return m_reporter;
	}
}
