/*
 * Gives the tests one way to start the log service, feed it and watch what it writes. settings
 * writes the given properties to a temporary file and points the configuration at it before init,
 * and startService runs configure, initialize and start on a new LogService. Indications are
 * serialized as a UTF logger name followed by the object and sent as one datagram to the loopback
 * address. Capture keeps every event that reaches the root logger, and tests poll it until a match
 * arrives or the wait runs out.
 */
package com.norbevia.logserver;

import static org.junit.jupiter.api.Assertions.fail;

import com.norbevia.cclcfgapi.CCLConfigurationFactory;
import com.norbevia.cclcfgapi.ICCLConfiguration;
import com.norbevia.indications.LogIndication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;

/** Starts the service as its programs do, sends indications as a client does and captures what is written. */
class LogServerTestSupport
{
	static ICCLConfiguration settings( String properties ) throws Exception
	{
		Path file = Files.createTempFile( "logsv", ".properties" );
		Files.writeString( file, properties );
		// The configuration takes its file name from the logsv.config system property at init, so
		// the property must be set first. It stays set for later tests in the same JVM.
		System.setProperty( "logsv.config", file.toString() );
		ICCLConfiguration cfg = CCLConfigurationFactory.getInstance();
		cfg.init();
		return cfg;
	}

	static LogService startService( String properties ) throws Exception
	{
		LogService service = new LogService();
		service.configure( settings( properties ) );
		service.initialize();
		service.start();
		return service;
	}

	/**
	 * Binding port 0 lets the system pick a free port; the socket is then closed so the service
	 * can bind that number.
	 */
	static int freePort() throws IOException
	{
		try ( ServerSocket s = new ServerSocket( 0 ) )
		{
			return s.getLocalPort();
		}
	}

	static LogIndication indication( String name, int level, String sessionID, String message )
	{
		LogIndication ind = new LogIndication( "TEST", 1 );
		ind.setLoggerName( name );
		ind.setLevel( level );
		ind.setSessionID( sessionID );
		ind.setRequestID( "req" );
		ind.setSubRequestID( "sub" );
		ind.setStepID( "step" );
		ind.setMessage( message );
		return ind;
	}

	static byte[] serialize( String name, Object payload ) throws IOException
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try ( ObjectOutputStream oos = new ObjectOutputStream( bos ) )
		{
			oos.writeUTF( name );
			oos.writeObject( payload );
		}
		return bos.toByteArray();
	}

	static void sendUdp( int port, String name, Object payload ) throws IOException
	{
		byte[] b = serialize( name, payload );
		try ( DatagramSocket ds = new DatagramSocket() )
		{
			ds.send( new DatagramPacket( b, b.length, InetAddress.getLoopbackAddress(), port ) );
		}
	}

	/** Records every event that reaches the root logger. */
	static final class Capture extends AbstractAppender implements AutoCloseable
	{
		final List<LogEvent> m_events = new CopyOnWriteArrayList<LogEvent>();

		Capture()
		{
			// The arguments are the name capture, no filter, no layout, and true so that
			// exceptions thrown from append are ignored. start comes before the appender is added,
			// because log4j does not deliver events to an appender that is not started.
			super( "capture", null, null, true, Property.EMPTY_ARRAY );
			start();
			LoggerContext ctx = (LoggerContext) LogManager.getContext( false );
			// The appender is added with no level or filter, and updateLoggers makes loggers that
			// already exist pick up the change.
			ctx.getConfiguration().getRootLogger().addAppender( this, null, null );
			ctx.updateLoggers();
		}

		public void append( LogEvent event )
		{
			// toImmutable copies the event, since log4j may reuse a mutable event after append
			// returns.
			m_events.add( event.toImmutable() );
		}

		private static Predicate<LogEvent> written( String logger, String text )
		{
			return e -> e.getLoggerName().equals( logger ) && e.getMessage().getFormattedMessage().contains( text );
		}

		LogEvent find( String logger, String text )
		{
			return m_events.stream().filter( written( logger, text ) ).findFirst().orElse( null );
		}

		LogEvent await( String logger, String text ) throws InterruptedException
		{
			return await( written( logger, text ) );
		}

		LogEvent await( Predicate<LogEvent> match ) throws InterruptedException
		{
			// Polls every 100 ms up to 150 times, which is about 15 seconds. CopyOnWriteArrayList
			// lets the appender add events while this loop iterates over a snapshot.
			for ( int i = 0; i < 150; i++ )
			{
				for ( LogEvent e : m_events )
					if ( match.test( e ) )
						return e;
				Thread.sleep( 100 );
			}
			fail( "not written: " + m_events.size() + " events seen" );
			return null;
		}

		public void close()
		{
			LoggerContext ctx = (LoggerContext) LogManager.getContext( false );
			ctx.getConfiguration().getRootLogger().removeAppender( getName() );
			ctx.updateLoggers();
			stop();
		}
	}
}
