/*
 * Runs the UDP listener: run binds a datagram socket, starts the queue workers and wakes the
 * thread waiting in LogService.start whether or not binding succeeded. It then copies each
 * received datagram into its own array and enqueues it. shutdown sets m_run false and closes the
 * socket from another thread, so the blocked receive fails and the loop ends quietly; run then
 * flushes and shuts down the queue. logError builds the failure audit records that the TCP server
 * and LogService also use.
 */
package com.norbevia.logserver;

import com.norbevia.indications.LogAuditAccessIndication;
import com.norbevia.indications.LogIPFControl;
import com.norbevia.indications.LogIPFLog;
import com.norbevia.indications.LogTypedLogger;

import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

class LogServerMessage extends LogAbstractServer
{
	private DatagramSocket m_ds;
	private boolean m_run = true;
	private boolean m_flush = false;
	private static LogTypedLogger m_serverLogger = null;

	LogServerMessage( int port, int workerThreads )
	{
		// NORM_PRIORITY is 5, so this thread runs at 10, the maximum.
		setPriority( NORM_PRIORITY + 5 );
		m_port = port;
		m_queue = new LogServerIndicationQueue( workerThreads );
	}

	public void run()
	{
		// One receive buffer is reused for every datagram; 65536 bytes holds any UDP payload.
		byte[] rbuf = new byte[65536];
		DatagramPacket dp = null;

		try
		{
			m_ds = new DatagramSocket( m_port );
			m_ds.setSoTimeout( TIMEOUT );
			m_ds.setReceiveBufferSize( 65536 );
			m_ds.setSendBufferSize( 65536 );
			m_queue.start();
		}
		catch ( SocketException e1 ) {

			logError( "StartService", m_port, (short) 2, e1.getMessage() );
			m_run = false;
			m_serviceRunning = false;

		}
		catch ( Exception e ) {
			logError( "StartService", m_port, (short) 3, e.getMessage() );
			m_run = false;
			m_serviceRunning = false;

		} // end try-catch


		synchronized ( this )
		{
			notifyAll();
		}

		while ( m_run )
		{
			try
			{
				dp = new DatagramPacket( rbuf, rbuf.length );
				m_ds.receive( dp );

				byte[] indication = new byte[dp.getLength()];
				// Copies only the received length, because the next receive overwrites rbuf while
				// workers may still hold the earlier array.
				System.arraycopy( rbuf, 0, indication, 0, dp.getLength() );
				m_queue.enqueue( indication );
			}
			catch ( InterruptedIOException e )
			{
				// Raised when TIMEOUT passes without a datagram; flushing wakes a worker for a
				// backlog below the enqueue threshold.
				m_queue.flush();
			}
			catch ( Exception e )
			{
				// When shutdown closed the socket, m_run is already false, so the resulting
				// exception is not logged.
				if ( m_run )
					LogIPFLog.error( "LogServer stopping because of Exception ", e );
				m_run = false;
				m_serviceRunning = false;

			}
			catch ( OutOfMemoryError me )
			{
				System.gc();               
				LogIPFLog.debug( "OutOfMemoryException caught.  Garbage collector has been called to free up memory." );
			}
			catch ( Error e ){
				LogIPFLog.error("LogServerMessage - JVM error ", e);
				LogIPFLog.error("LogServer stopping");
				m_run = false;
				m_serviceRunning = false;
			}
		} // end while


		if ( m_queue != null )
		{
			if ( m_flush )
				m_queue.flush();
			m_queue.shutdown();
		}

		if ( m_ds != null )
			m_ds.close();

	}

	/**
	 * Writes the error to the IPF log, and writes a level 50000 Failed record to the
	 * server.Audit.IPF typed logger, which is created on first use. The port and error text go
	 * into CDATA items of the log data, and errCode selects the error message.
	 */
	protected static void logError( String opType, int port, short errCode, String errStr )
	{
		LogIPFLog.error( errStr );
		if ( null == m_serverLogger )
		{
			m_serverLogger = LogTypedLogger.getInstance( "server.Audit.IPF", LogAuditAccessIndication.class );
		}

		if ( m_serverLogger != null )
		{
			StringBuffer buffer = new StringBuffer( 160 );
			buffer.append( "<parameters>" );
			buffer.append( "<item name=\"Port\"><![CDATA[" );
			buffer.append( port );
			buffer.append( "]]></item>" );
			buffer.append( "<item name=\"Error\"><![CDATA[" );
			buffer.append( errStr );
			buffer.append( "]]></item>" );
			buffer.append( "</parameters>" );

			LogAuditAccessIndication errIndication = new LogAuditAccessIndication( "LOGSV", Version.getMajorBuild() );
			errIndication.setLevel( 50000 );
			errIndication.setOperation( opType );
			errIndication.setLogData( buffer.toString() );
			errIndication.setObjectPath( "" );
			errIndication.setObjectType( "LogService" );
			errIndication.setStatus( "Failed" );
			errIndication.setErrorMessage( LogIPFControl.getErrMsg( errCode ) );
			m_serverLogger.log( errIndication );

		}
	}

	void shutdown()
	{
		m_run = false;
		if ( m_ds != null )
			m_ds.close();
		m_ds = null;
		m_flush = true;

	}

	String getProtocol()
	{
		return "UDP";
	}

}
