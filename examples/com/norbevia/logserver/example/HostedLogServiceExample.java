// Example of the service container's part in hosting the log server: it registers LogService and the
// request reporting handler with the engine, composes LogServiceHandler and drives the service through it.
package com.norbevia.logserver.example;

import com.norbevia.cclcfgapi.CCLConfigurationException;
import com.norbevia.cclcfgapi.CCLConfigurationFactory;
import com.norbevia.cclcfgapi.ICCLConfiguration;
import com.norbevia.indications.LogIndication;
import com.norbevia.logserver.LogService;
import com.norbevia.logserver.LogServiceHandler;
import com.norbevia.pogo.monitoring.RequestReporter;
import com.norbevia.pogo.monitoring.SimpleRequestReportingHandler;
import com.norbevia.pogo.pdk.Configuration;
import com.norbevia.pogo.pdk.PogoEngine;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

public class HostedLogServiceExample
{
	/**
	 * Builds the configuration, adds the reporting handler to the engine's pool before hosting,
	 * then logs two indications and takes the handler through suspend, resume, stop and dispose.
	 * The reporter's status is printed after each step and its request counts at the end.
	 */
	public static void main( String[] args ) throws Exception
	{
		ICCLConfiguration cfg = CCLConfigurationFactory.getInstance();
		try
		{
			// A failed init is only printed to standard error. The example then carries on with
			// the same configuration object rather than exiting.
			cfg.init();
		}
		catch ( CCLConfigurationException e )
		{
			System.err.println( e.getMessage() );
		}
		Configuration configuration = new Configuration( cfg );

		PogoEngine engine = new PogoEngine();
		SimpleRequestReportingHandler reportingHandler = new SimpleRequestReportingHandler();
		RequestReporter reporter = reportingHandler.getRequestReporter();
		// The handler test expects reconfigure to find the reporter in the pool under this name,
		// and expects the handler's reporter to stay null when nothing is added.
		engine.getHandlerPool().add( "logServiceReporter.logServiceReporter", reportingHandler );

		LogServiceHandler handler = host( engine, configuration );
		System.out.println( "reconfigure: reporter status " + reporter.getServiceStatus() );

		handler.log( serialize( "session.example", "f:0:example-session", "request-1", "first indication" ) );
		handler.log( serialize( "session.example", "f:0:example-session", "request-2", "second indication" ) );

		handler.suspend( true );
		System.out.println( "suspend: reporter status " + reporter.getServiceStatus() );
		handler.resume();
		System.out.println( "resume: reporter status " + reporter.getServiceStatus() );
		handler.stop();
		System.out.println( "stop: reporter status " + reporter.getServiceStatus() );
		handler.dispose();
		System.out.println( "reporter counts: " + reporter.getInitialRequests() + " received, "
			+ reporter.getSuccessfulRequests() + " processed" );
	}

	// Registers LogService with the engine, composes LogServiceHandler, starts the service and reconfigures the handler.
	public static LogServiceHandler host( PogoEngine engine, Configuration configuration ) throws Exception
	{
		LogService service = new LogService();
		// The attribute is set before compose, so it is already in the engine when the handler is
		// composed.
		engine.setContextAttribute( "com.norbevia.logserver.LogService", service );
		LogServiceHandler handler = new LogServiceHandler();
		handler.compose( engine );
		// Configure, initialize and start run in the same order as the test support's
		// startService, and only then is the handler reconfigured. The handler test expects the
		// reporter to read running as soon as host returns.
		service.configure( configuration );
		service.initialize();
		service.start();
		handler.reconfigure( configuration );
		return handler;
	}

	// Serializes an indication as a client does: the logger name, then the indication.
	private static byte[] serialize( String name, String sessionID, String requestID, String message ) throws IOException
	{
		LogIndication indication = new LogIndication( "EXAMPLE", 1 );
		indication.setLoggerName( name );
		indication.setSessionID( sessionID );
		indication.setRequestID( requestID );
		indication.setMessage( message );
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// Closing the object stream in try-with-resources flushes its buffered data into bos
		// before toByteArray reads it.
		try ( ObjectOutputStream oos = new ObjectOutputStream( bos ) )
		{
			oos.writeUTF( name );
			oos.writeObject( indication );
		}
		return bos.toByteArray();
	}
}
