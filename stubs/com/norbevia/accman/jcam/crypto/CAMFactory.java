// Stand-in for the maker's access manager crypto library: TLS server sockets from the JDK, keyed by the key
// store named in the standard javax.net.ssl.keyStore and javax.net.ssl.keyStorePassword properties.
package com.norbevia.accman.jcam.crypto;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class CAMFactory
{
	private SSLContext m_context;

	public void initialize( byte[] initializeDocument ) throws Exception
	{
		String keyStore = System.getProperty( "javax.net.ssl.keyStore" );
		if ( keyStore == null )
			throw new IllegalStateException( "No key store: javax.net.ssl.keyStore is not set" );
		char[] password = System.getProperty( "javax.net.ssl.keyStorePassword", "" ).toCharArray();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance( KeyManagerFactory.getDefaultAlgorithm() );
		kmf.init( KeyStore.getInstance( new File( keyStore ), password ), password );
		SSLContext context = SSLContext.getInstance( "TLS" );
		context.init( kmf.getKeyManagers(), null, null );
		m_context = context;
	}

	public ServerSocket createServerSocket( int port, boolean secure ) throws IOException
	{
		if ( m_context == null )
			throw new IOException( "CAMFactory is not initialized" );
		return m_context.getServerSocketFactory().createServerSocket( port );
	}
}
