/*
 * Runs the TCP listener: run opens a plain or SSL server socket, wakes the thread waiting in
 * LogService.start, then accepts connections and hands each to a LogTCPSocket thread that shares
 * this server's indication queue. shutdown, called from another thread, closes the server socket
 * so that accept fails and the loop ends. It then halts and joins every tracked handler and sets
 * m_flush, so run flushes and shuts down the queue on its way out. Both methods synchronize on
 * this object, so the handler list only changes under that one lock.
 */
package com.norbevia.logserver;

import com.norbevia.accman.jcam.crypto.CAMFactory;
import com.norbevia.indications.LogIPFConfigure;
import com.norbevia.indications.LogIPFLog;

import java.io.InterruptedIOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.LinkedList;

class LogServerConnection extends LogAbstractServer
{
	private boolean m_active = false;
	private LinkedList<LogTCPSocket> m_connections = new LinkedList<LogTCPSocket>();

	private ServerSocket m_serverSocket = null;
	private boolean m_flush = false;
	
	private static final int SOCKET_INFINITE_TIMEOUT = 0;
	private CAMFactory m_cf = null;

	LogServerConnection( int port, int workerThreads )
	{
		m_port = port;
		m_queue = new LogServerIndicationQueue( workerThreads );
		// The queue's worker threads start here, at construction, before any socket exists.
		m_queue.start();
	}

	public void run()
	{
		m_serverSocket = null;
		try
		{
			if ( LogIPFConfigure.enableSSL() )
			{
				m_serverSocket = getCAMFactory().createServerSocket( m_port, true );
				LogIPFLog.debug( "TCP Secure Server Socket created" );
			}
			else
			{
				m_serverSocket = new ServerSocket( m_port );
				LogIPFLog.debug( "TCP Server Socket created" );
			}
			if (null == m_serverSocket){
				LogServerMessage.logError( "StopService", LogIPFConfigure.getServerPort(), (short) 2,
						"Null Server socket" );
				m_serviceRunning = false;
				return;
			}
			// With a 2000 ms accept timeout, each quiet interval raises an InterruptedIOException
			// that is caught below and flushes a backlog smaller than the worker count.
			m_serverSocket.setSoTimeout( TIMEOUT );
			synchronized ( this )
			{
				notifyAll();
			}
			m_active = true;
		}
		catch ( Exception e )
		{
			m_active = false;
			m_serviceRunning = false;
			LogServerMessage.logError( "StopService", LogIPFConfigure.getServerPort(), (short) 5, e.getMessage() );
		}
		
		while ( m_active == true )
		{
			try
			{
				Socket s = m_serverSocket.accept();

				// Zero disables the read timeout on the accepted connection, so its handler can
				// block indefinitely waiting for data.
				s.setSoTimeout( SOCKET_INFINITE_TIMEOUT );

				LogTCPSocket t = new LogTCPSocket( s, m_queue );
				synchronized ( this )
				{
					// Finished handlers are dropped; a connection accepted once shutdown has begun is closed.
					m_connections.removeIf( c -> !c.isAlive() );
					if ( m_active )
					{
						m_connections.add( t );
						t.start();
					}
					else
						s.close();
				}
			}
			catch ( InterruptedIOException e )
			{
				m_queue.flush();
			}
			catch ( SocketException e )
			{
				// INFO: Socket may be closed if a halt/shutdown has occurred
				m_active = false;
			}
			catch ( Exception e )
			{
				m_active = false;
				LogIPFLog.error( "LogServerConnection.run caught exception: ", e );
			}
		}
		// Reached only after the loop ends; shutdown sets m_flush, so a pending backlog is
		// released before the workers are stopped.
		if ( m_queue != null )
		{
			if ( m_flush )
				m_queue.flush();
			m_queue.shutdown();
		}

	}

	synchronized void shutdown()
	{
		try
		{
			m_active = false;
			m_serverSocket.close();
		}
		catch ( Exception e )
		{
			LogIPFLog.error( "LogServerConnection.shutdown caught exception: ", e );
		}

		m_flush = true;

		while ( m_connections.size() > 0 )
		{
			LogTCPSocket t = m_connections.removeFirst();
			t.halt();
			try
			{
				t.join();
			}
			catch ( InterruptedException e )
			{
				LogIPFLog.error( "LogServerConnection.shutdown caught exception: ", e );
			}
		}
	}

	
	/**
	 * Creates the factory once and initializes it with a fixed service document; an initialization
	 * failure is logged, but the factory is still returned.
	 */
	private synchronized CAMFactory getCAMFactory(){
		if (null == m_cf){
			m_cf = new CAMFactory();
			try{
				m_cf.initialize("<initializeDocument><serviceID>IPF</serviceID></initializeDocument>".getBytes());
			}catch (Exception e){
				LogServerMessage.logError( "StopService", LogIPFConfigure.getServerPort(), (short) 1, e.getMessage() );
			}
		}
		return m_cf;
	}//end getCAMFactory()

	String getProtocol()
	{
		return "TCP";
	}


}
