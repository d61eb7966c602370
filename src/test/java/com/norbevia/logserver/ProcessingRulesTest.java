/*
 * Covers rules the service applies to what it receives, judged only by the events captured from
 * the root logger. Audit indications are expected to be copied to server.Audit at their own level.
 * An ObjectMessage wrapping an indication is expected to be accepted, while a class outside those
 * accepted is refused without blocking later datagrams. Further tests check a fatal call with a
 * throwable, suspend, resume and stop with queued indications, and the audit record for a
 * configured database.
 */
package com.norbevia.logserver;

import static com.norbevia.logserver.LogServerTestSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.time.Duration;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.message.ObjectMessage;
import org.junit.jupiter.api.Test;

class ProcessingRulesTest
{
	static class Foreign implements Serializable
	{
		private static final long serialVersionUID = 1L;
		/**
		 * Set only from readObject, so it shows whether the service ever deserialized a Foreign
		 * object; TcpAndTlsTest expects it to stay false. It is volatile because readObject runs
		 * on a service thread.
		 */
		static volatile boolean s_read;

		private void readObject( ObjectInputStream in ) throws IOException, ClassNotFoundException
		{
			in.defaultReadObject();
			s_read = true;
		}
	}

	@Test
	void auditIndicationsAlsoGoToTheAuditLoggerAtTheirOwnLevel() throws Exception
	{
		int port = freePort();
		// The two arrays pair up by index, for example 10000 with DEBUG and 50000 with FATAL.
		int[] levels = { 10000, 20000, 30000, 40000, 50000 };
		Level[] expected = { Level.DEBUG, Level.INFO, Level.WARN, Level.ERROR, Level.FATAL };
		try ( Capture capture = new Capture() )
		{
			LogService service = startService( "port=" + port + "\n" );
			for ( int i = 0; i < levels.length; i++ )
				sendUdp( port, "Audit.user", indication( "Audit.user", levels[i], "f:0:A", "audit level " + levels[i] ) );
			// server.Audit.run also counts as an audit name, so it is expected both under its own
			// name and under server.Audit. session.plain is not an audit name.
			sendUdp( port, "server.Audit.run", indication( "server.Audit.run", 20000, "f:0:A", "server audit" ) );
			sendUdp( port, "session.plain", indication( "session.plain", 20000, "f:0:A", "not audit" ) );

			for ( int i = 0; i < levels.length; i++ )
				assertEquals( expected[i], capture.await( "server.Audit", "audit level " + levels[i] ).getLevel() );
			capture.await( "server.Audit.run", "server audit" );
			capture.await( "server.Audit", "server audit" );
			capture.await( "session.plain", "not audit" );
			service.stop();
			// Checked only after stop, which the queue test below expects to finish writing, so
			// this absence is not just a slow write.
			assertNull( capture.find( "server.Audit", "not audit" ) );
		}
	}

	@Test
	void objectMessageIsAcceptedAndForeignClassIsRefused() throws Exception
	{
		int port = freePort();
		try ( Capture capture = new Capture() )
		{
			LogService service = startService( "port=" + port + "\n" );
			sendUdp( port, "session.wrapped", new ObjectMessage( indication( "session.wrapped", 20000, "f:0:W", "wrapped" ) ) );
			sendUdp( port, "session.foreign", new Foreign() );
			sendUdp( port, "session.after", indication( "session.after", 20000, "f:0:N", "after the refused one" ) );

			assertEquals( "W", capture.await( "session.wrapped", "wrapped" ).getContextData().getValue( "sessionId" ) );
			LogEvent refused = capture.await( e -> e.getThrown() instanceof InvalidClassException );
			assertEquals( Level.ERROR, refused.getLevel() );
			assertTrue( refused.getThrown().getMessage().contains( Foreign.class.getName() ) );
			capture.await( "session.after", "after the refused one" );
			service.stop();
		}
	}

	@Test
	void fatalWithAThrowableIsWrittenAtErrorLevel()
	{
		try ( Capture capture = new Capture() )
		{
			new ServerIndicationLogger( "session.fatal" ).fatal( new IllegalStateException( "fatal cause" ) );
			// find is used instead of await because the call above logs on the test thread. The
			// empty text matches any message.
			LogEvent fatal = capture.find( "session.fatal", "" );
			assertEquals( Level.ERROR, fatal.getLevel() );
			assertEquals( "fatal cause", fatal.getThrown().getMessage() );
		}
	}

	@Test
	void suspendHoldsIndicationsResumeWritesThemAndStopFinishesTheQueue() throws Exception
	{
		int port = freePort();
		try ( Capture capture = new Capture() )
		{
			LogService service = startService( "port=" + port + "\n" );
			service.suspend( true );
			sendUdp( port, "session.held", indication( "session.held", 20000, "f:0:H", "held" ) );
			// Three seconds with no event is taken to mean that the suspended service holds the
			// datagram.
			Thread.sleep( 3000 );
			assertNull( capture.find( "session.held", "held" ) );
			service.resume();
			capture.await( "session.held", "held" );

			service.suspend( true );
			// The indication is handed to log directly while the service is suspended. stop must
			// then return within 30 seconds with the queued indication already written.
			service.log( serialize( "session.queued", indication( "session.queued", 20000, "f:0:Q", "queued" ) ) );
			assertTimeoutPreemptively( Duration.ofSeconds( 30 ), service::stop );
			assertNotNull( capture.find( "session.queued", "queued" ) );
			assertNotNull( capture.find( "server.Audit.IPF", "StopService LogService [] status=Success" ) );
		}
	}

	@Test
	void databaseStatusIsAudited() throws Exception
	{
		try ( Capture capture = new Capture() )
		{
			new LogService().configure( settings( "dbURL=jdbc:h2:mem:audit\n" ) );
			String success = capture.await( "server.Audit.IPF", "status=Success" ).getMessage().getFormattedMessage();
			assertTrue( success.contains( "<item name=\"Audit Logging Tables\"><![CDATA[COGIPF_ACTION" ), success );
			capture.m_events.clear();

			// A TCP URL on a port nothing listens on, so the record must carry that URL and a
			// non-empty DB Error.
			String unreachable = "jdbc:h2:tcp://localhost:" + freePort() + "/audit";
			new LogService().configure( settings( "dbURL=" + unreachable + "\n" ) );
			String failed = capture.await( "server.Audit.IPF", "status=Failed" ).getMessage().getFormattedMessage();
			assertTrue( failed.contains( "<item name=\"DB URL\"><![CDATA[" + unreachable ), failed );
			assertTrue( failed.contains( "<item name=\"DB Error\"><![CDATA[" ) && !failed.contains( "DB Error\"><![CDATA[]]>" ), failed );
		}
	}
}
