/*
 * Starts the console tester as a separate JVM, using this test's class path and a temporary
 * working directory. It writes commands to the child's standard input and collects its merged
 * output on a daemon thread. Each step waits until given text appears a set number of times. The
 * second test supplies no settings file and expects the configuration error to be printed while
 * the server still starts.
 */
package com.norbevia.logserver;

import static com.norbevia.logserver.LogServerTestSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.norbevia.logserver.test.LogServiceTester;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** Runs the console program as a user does: a child process that is typed to and read from. */
class LogServiceTesterTest
{
	/**
	 * StringBuffer is used because the reader thread appends while the test thread reads, and each
	 * of its operations is synchronized.
	 */
	private final StringBuffer m_output = new StringBuffer();
	private Process m_process;
	private OutputStream m_input;

	private void start( Path workingDirectory ) throws IOException
	{
		// The child gets no logsv.config property, so its configuration looks for logsv.properties
		// in this working directory. That is how the first test supplies settings and the second
		// supplies none.
		m_process = new ProcessBuilder( Path.of( System.getProperty( "java.home" ), "bin", "java" ).toString(), "-cp",
			System.getProperty( "java.class.path" ), LogServiceTester.class.getName() ).directory( workingDirectory.toFile() ).redirectErrorStream( true ).start();
		m_input = m_process.getOutputStream();
		Thread reader = new Thread( () -> {
			try ( InputStream in = m_process.getInputStream() )
			{
				byte[] b = new byte[4096];
				for ( int n = in.read( b ); n >= 0; n = in.read( b ) )
					m_output.append( new String( b, 0, n, StandardCharsets.UTF_8 ) );
			}
			catch ( IOException e )
			{
			}
		} );
		// As a daemon, the reader does not keep the test JVM alive if the child never closes its
		// output.
		reader.setDaemon( true );
		reader.start();
	}

	private void type( String command ) throws IOException
	{
		m_input.write( ( command + "\n" ).getBytes( StandardCharsets.UTF_8 ) );
		m_input.flush();
	}

	private void await( String text, int count ) throws InterruptedException
	{
		for ( int i = 0; i < 200; i++ )
		{
			// split with limit -1 keeps trailing empty parts, so the number of parts is one more
			// than the number of occurrences. For example, "a X b X" split on X gives 3 parts,
			// which passes for count 2.
			if ( m_output.toString().split( Pattern.quote( text ), -1 ).length > count )
				return;
			Thread.sleep( 100 );
		}
		m_process.destroyForcibly();
		fail( "no \"" + text + "\" in:\n" + m_output );
	}

	private void stopAndExit() throws Exception
	{
		type( "stop" );
		await( "Log Service stopped.", 1 );
		assertTrue( m_process.waitFor( 20, TimeUnit.SECONDS ) );
		assertEquals( 0, m_process.exitValue() );
	}

	@Test
	void takesCommandsAndWritesIndicationsSentOverUdp() throws Exception
	{
		Path dir = Files.createTempDirectory( "logsv" );
		int port = freePort();
		Files.writeString( dir.resolve( "logsv.properties" ), "port=" + port + "\nworkerThreads=2\n" );
		start( dir );
		await( "Log Service started.", 1 );
		assertTrue( m_output.toString().contains( "StartService LogService [] status=Success" ), m_output.toString() );

		type( "help" );
		await( "Commands:", 1 );
		assertTrue( m_output.toString().contains( "suspend\tThe Log Server stops accepting indications" ) );

		sendUdp( port, "session.client", indication( "session.client", 20000, "f:0:CONSOLE", "first from client" ) );
		sendUdp( port, "session.client", indication( "session.client", 20000, "f:0:CONSOLE", "second from client" ) );
		// Both datagrams write this same context line, so it must appear twice.
		await( "sessionId=CONSOLE requestName=req_sub_step clientAddress=", 2 );

		type( "suspend" );
		await( "Log Service suspended.", 1 );
		type( "resume" );
		await( "Log Service resumed.", 1 );
		stopAndExit();
		assertTrue( m_output.toString().contains( "StopService LogService [] status=Success" ), m_output.toString() );
	}

	@Test
	void settingsThatCannotBeReadAreReportedAndTheServerStartsOnDefaults() throws Exception
	{
		Path dir = Files.createTempDirectory( "logsv" );
		start( dir );
		await( "Log Service started.", 1 );
		String output = m_output.toString();
		assertTrue( output.contains( "ERROR: Problem encountered when initializing the configuration." ), output );
		assertTrue( output.contains( "Cannot read the settings logsv.properties" ), output );
		assertTrue( output.contains( "<![CDATA[9362]]>" ), output );
		stopAndExit();
	}
}
