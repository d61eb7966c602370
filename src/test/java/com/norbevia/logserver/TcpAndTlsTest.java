/*
 * Exercises the TCP listener with plain and TLS sockets. Each connection gets one object stream
 * carrying pairs of a UTF logger name and an indication. The tests expect a refused class to close
 * its connection, two connections to be read side by side, and stop to close the rest. They also
 * expect a plain client to go unread on a TLS listener, and a port already bound to leave the
 * service failed.
 */
package com.norbevia.logserver;

import static com.norbevia.logserver.LogServerTestSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.Duration;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.jupiter.api.Test;

class TcpAndTlsTest
{
	private static void send( Socket socket, String session, String... messages ) throws Exception
	{
		// A new ObjectOutputStream writes a stream header, so send must be called once per socket.
		// A second call would put another header in the middle of the data.
		ObjectOutputStream oos = new ObjectOutputStream( socket.getOutputStream() );
		for ( String message : messages )
		{
			oos.writeUTF( "session.tcp" );
			oos.writeObject( indication( "session.tcp", 20000, session, message ) );
		}
		oos.flush();
	}

	@Test
	void connectionsCarryIndicationsUntilStopEndsThem() throws Exception
	{
		int port = freePort();
		try ( Capture capture = new Capture() )
		{
			LogService service = startService( "port=" + port + "\ntcp=true\n" );
			try ( Socket foreign = new Socket( "localhost", port ) )
			{
				ObjectOutputStream oos = new ObjectOutputStream( foreign.getOutputStream() );
				oos.writeUTF( "session.tcp" );
				oos.writeObject( new ProcessingRulesTest.Foreign() );
				oos.flush();
				// read returning -1 shows the server closed this connection after the refused
				// object.
				assertEquals( -1, foreign.getInputStream().read() );
			}
			assertFalse( ProcessingRulesTest.Foreign.s_read );
			// Gives the server time to finish with the refused connection before the connection
			// list is counted.
			Thread.sleep( 1000 );
			Socket first = new Socket( "localhost", port );
			Socket second = new Socket( "localhost", port );
			send( first, "f:0:FIRST", "one", "two", "three" );
			send( second, "f:0:SECOND", "alongside" );
			for ( String message : new String[] { "one", "two", "three" } )
				assertEquals( "FIRST", capture.await( "session.tcp", message ).getContextData().getValue( "sessionId" ) );
			assertEquals( "SECOND", capture.await( "session.tcp", "alongside" ).getContextData().getValue( "sessionId" ) );
			// The handler of the refused connection has finished and is no longer held.
			Field connections = LogServerConnection.class.getDeclaredField( "m_connections" );
			connections.setAccessible( true );
			assertEquals( 2, ( (List<?>) connections.get( service.m_server ) ).size() );

			assertTimeoutPreemptively( Duration.ofSeconds( 30 ), service::stop );
			assertEquals( -1, first.getInputStream().read() );
			assertEquals( -1, second.getInputStream().read() );
			first.close();
			second.close();
		}
	}

	@Test
	void tlsConnectionIsReadAndPlainClientIsNot() throws Exception
	{
		File keyStore = new File( Files.createTempDirectory( "logsv" ).toFile(), "server.p12" );
		// Makes a fresh RSA key pair in a PKCS12 store using the running JDK's keytool. The store
		// reaches the server through the standard javax.net.ssl key store properties, which are
		// cleared again in finally.
		Process keytool = new ProcessBuilder( System.getProperty( "java.home" ) + "/bin/keytool", "-genkeypair",
			"-alias", "logsv", "-keyalg", "RSA", "-dname", "CN=localhost", "-validity", "2", "-storetype", "PKCS12",
			"-keystore", keyStore.getPath(), "-storepass", "changeit" ).inheritIO().start();
		assertEquals( 0, keytool.waitFor() );
		System.setProperty( "javax.net.ssl.keyStore", keyStore.getPath() );
		System.setProperty( "javax.net.ssl.keyStorePassword", "changeit" );

		// The same store is the client's trust store, so the client accepts the server's
		// self-signed certificate for localhost.
		KeyStore trusted = KeyStore.getInstance( "PKCS12" );
		try ( InputStream is = new FileInputStream( keyStore ) )
		{
			trusted.load( is, "changeit".toCharArray() );
		}
		TrustManagerFactory tmf = TrustManagerFactory.getInstance( TrustManagerFactory.getDefaultAlgorithm() );
		tmf.init( trusted );
		SSLContext client = SSLContext.getInstance( "TLS" );
		client.init( null, tmf.getTrustManagers(), null );

		int port = freePort();
		try ( Capture capture = new Capture() )
		{
			LogService service = startService( "port=" + port + "\ntcp=true\nssl=true\n" );
			assertNotNull( capture.find( "server.Audit.IPF", "<item name=\"Secure\"><![CDATA[TRUE]]>" ) );
			try ( Socket plain = new Socket( "localhost", port );
				Socket secure = client.getSocketFactory().createSocket( "localhost", port ) )
			{
				// Plain bytes cannot complete a TLS handshake, so only the secure message is
				// expected. The plain message's absence is checked after stop.
				send( plain, "f:0:PLAIN", "plain text" );
				send( secure, "f:0:SECURE", "over tls" );
				assertEquals( "SECURE", capture.await( "session.tcp", "over tls" ).getContextData().getValue( "sessionId" ) );
			}
			service.stop();
			assertNull( capture.find( "session.tcp", "plain text" ) );
		}
		finally
		{
			System.clearProperty( "javax.net.ssl.keyStore" );
			System.clearProperty( "javax.net.ssl.keyStorePassword" );
		}
	}

	@Test
	void portInUseFailsTheStart() throws Exception
	{
		try ( ServerSocket taken = new ServerSocket( 0 ); Capture capture = new Capture() )
		{
			LogService service = startService( "port=" + taken.getLocalPort() + "\ntcp=true\n" );
			assertEquals( "failed", service.getServiceStatus() );
			assertNotNull( capture.find( "server.Audit.IPF", "StartService LogService [] status=Failed" ) );
		}
	}
}
