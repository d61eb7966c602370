/*
 * Checks the hosted path, in which the example's host method registers the service, composes the
 * handler and reconfigures it. One test adds a request reporting handler to the engine's pool and
 * follows the reporter's status and counts through one indication, then suspend, resume, stop and
 * dispose. The other test leaves the pool empty and expects the handler to have no reporter while
 * logging still works.
 */
package com.norbevia.logserver;

import static com.norbevia.logserver.LogServerTestSupport.*;
import static com.norbevia.logserver.example.HostedLogServiceExample.host;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.norbevia.pogo.monitoring.RequestReporter;
import com.norbevia.pogo.monitoring.SimpleRequestReportingHandler;
import com.norbevia.pogo.pdk.Configuration;
import com.norbevia.pogo.pdk.PogoEngine;

import org.junit.jupiter.api.Test;

class LogServiceHandlerTest
{
	@Test
	void reconfigureAttachesTheReporterThatCountsAndFollowsTheService() throws Exception
	{
		Configuration configuration = new Configuration( settings( "port=" + freePort() + "\n" ) );
		PogoEngine engine = new PogoEngine();
		SimpleRequestReportingHandler reporting = new SimpleRequestReportingHandler();
		engine.getHandlerPool().add( "logServiceReporter.logServiceReporter", reporting );
		RequestReporter reporter = reporting.getRequestReporter();
		try ( Capture capture = new Capture() )
		{
			LogServiceHandler handler = host( engine, configuration );
			assertEquals( "running", reporter.getServiceStatus() );

			handler.log( serialize( "session.hosted", indication( "session.hosted", 20000, "f:0:HOSTED", "handed over" ) ) );
			assertEquals( "HOSTED", capture.await( "session.hosted", "handed over" ).getContextData().getValue( "sessionId" ) );
			handler.suspend( true );
			assertEquals( "suspended", reporter.getServiceStatus() );
			handler.resume();
			assertEquals( "running", reporter.getServiceStatus() );
			handler.stop();
			handler.dispose();
			// After stop and dispose the reporter is expected to read suspended, not a separate
			// stopped status. Both counts are expected to be 1, for the single indication logged.
			assertEquals( "suspended", reporter.getServiceStatus() );
			assertEquals( 1, reporter.getInitialRequests() );
			assertEquals( 1, reporter.getSuccessfulRequests() );
		}
	}

	@Test
	void withoutReportingHandlerTheServiceWorksUnreported() throws Exception
	{
		Configuration configuration = new Configuration( settings( "port=" + freePort() + "\n" ) );
		try ( Capture capture = new Capture() )
		{
			LogServiceHandler handler = host( new PogoEngine(), configuration );
			// m_reporter is read directly, which works because the test is in the handler's
			// package.
			assertNull( handler.m_reporter );
			handler.log( serialize( "session.alone", indication( "session.alone", 20000, "f:0:ALONE", "unreported" ) ) );
			capture.await( "session.alone", "unreported" );
			handler.stop();
			assertEquals( "suspended", handler.m_service.getServiceStatus() );
		}
	}
}
