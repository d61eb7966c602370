/*
 * Service lifecycle wrapper for the log server. configure reads the port, worker count and TCP/SSL
 * settings and audits the database appender status. initialize then builds either a
 * LogServerConnection or a LogServerMessage as m_server, so configure must come first and
 * initialize must run before start, suspend, resume, stop or log. start launches the server thread
 * and waits for its socket, suspend and resume toggle the queue, and stop shuts the server down,
 * joins it and drops it. Each state change is pushed to the reporter when one is set.
 */
package com.norbevia.logserver;

import com.norbevia.cclcfgapi.ICCLConfiguration;
import com.norbevia.indications.LogAuditAccessIndication;
import com.norbevia.indications.LogIPFConfigure;
import com.norbevia.indications.LogIPFControl;
import com.norbevia.indications.LogIPFLog;
import com.norbevia.indications.LogTypedLogger;
import com.norbevia.pogo.monitoring.RequestReporter;
import com.norbevia.pogo.monitoring.ServiceStatus;
import com.norbevia.pogo.pdk.Configuration;
import com.norbevia.pogo.pdk.DefaultService;

public class LogService extends DefaultService {
	private static final String SERVER_AUDIT_IPF_LOGGER = "server.Audit.IPF";
    /**
     * May be null; every audit record written here is guarded by that check.
     */
    private static final LogTypedLogger serverLogger =  LogTypedLogger.getLogger(SERVER_AUDIT_IPF_LOGGER);


    protected static final String COMPONENT_SHORT_NAME = "LOGSV";
    
	protected int m_port, m_workerThreads;
	protected boolean m_tcpServer, m_secureMode;
	
	protected LogAbstractServer m_server;
	protected RequestReporter m_reporter;
	protected String m_serviceStatus = ServiceStatus.UNKNOWN;

	/**
	 * Forwarded only if a server already exists; the server's queue holds its own reference.
	 */
	public void setReporter( RequestReporter reporter )
	{
		m_reporter = reporter;
		if ( m_server != null )
			m_server.setReporter( m_reporter );
	}

	public void configure( Configuration configuration )
	{
		// Use the ICCL Configuration
		configure( configuration.getICCLConfiguration() );
	}
	
	public void configure(ICCLConfiguration configuration) {
		
		//Initialize logging.
		try	{
			LogIPFConfigure.serverInit( configuration );
		}
		catch (Exception e)	{
			// The error is logged, and configuration continues with whatever port and settings
			// LogIPFConfigure then returns.
			LogServerMessage.logError( "StartService", LogIPFConfigure.getServerPort(), (short) 4, e.getMessage() );
		}
		m_port = LogIPFConfigure.getServerPort();
		m_workerThreads = LogIPFConfigure.getServerWorkerThreads();
		// When TCP is not enabled, m_tcpServer keeps its prior value (false on a new instance) and
		// m_secureMode is not set, so UDP is reported as not secure.
		if ( LogIPFConfigure.enableTCP() )
		{
			m_tcpServer = true;
			m_secureMode = LogIPFConfigure.enableSSL();
		}
		
		if ( LogIPFConfigure.isDBAppenderDefined() && null != serverLogger ){

			String status = LogIPFConfigure.getDBInitializationStatus();

			StringBuffer buffer = new StringBuffer( 160 );
			buffer.append( "<parameters>" );
			buffer.append( "<item name=\"DB URL\"><![CDATA[" );
			buffer.append( LogIPFConfigure.getDBURL() );
			buffer.append( "]]></item>" );

			LogAuditAccessIndication dbStatusIndication = new LogAuditAccessIndication( COMPONENT_SHORT_NAME, Version.getMajorBuild() );
			dbStatusIndication.setLevel( 50000 );
			dbStatusIndication.setOperation( "StartService" );
			dbStatusIndication.setObjectType( "LogService" );
			dbStatusIndication.setObjectPath( "" );

			// A Failed status adds the database error to the log data; any other status lists the
			// audit tables instead.
			if ( status.equalsIgnoreCase( "Failed" ) )
			{
				dbStatusIndication.setErrorMessage( LogIPFControl.getErrMsg( (short) 6 ) );
				buffer.append( "<item name=\"DB Error\"><![CDATA[" );
				buffer.append( LogIPFConfigure.getDBErrorMessage() );
				buffer.append( "]]></item>" );
			}
			else
			{
				buffer.append( "<item name=\"Audit Logging Tables\"><![CDATA[" );
				buffer.append( "COGIPF_ACTION, COGIPF_NATIVEQUERY, COGIPF_PARAMETER, COGIPF_RUNJOB, COGIPF_RUNJOBSTEP, COGIPF_RUNREPORT, COGIPF_USERLOGON, COGIPF_VIEWREPORT, COGIPF_SYSPROPS" );
				buffer.append( "]]></item>" );
			}
			buffer.append( "</parameters>" );
			dbStatusIndication.setStatus( status );
			dbStatusIndication.setLogData( buffer.toString() );
			serverLogger.log( dbStatusIndication );
		}
	}

	public void initialize() {
		if ( m_tcpServer ){
			m_server = new LogServerConnection( m_port, m_workerThreads );
		}else{
			m_server = new LogServerMessage( m_port, m_workerThreads );
		}
		// Daemon, so the listener thread does not keep the JVM alive by itself.
		m_server.setDaemon( true );
	}

	public void start() {
		m_serviceStatus = "starting";
		if ( null != m_reporter )
			m_reporter.setServiceStatus( m_serviceStatus );
		//Start Log Server.
		synchronized( m_server ) {
			m_server.start();
			try { m_server.wait(); }
			catch ( InterruptedException e ) {}
		}
		//If server did not start fail the service.
		if ( false == m_server.isServiceRunning() ) {
			m_serviceStatus = "failed";
		} else {
			m_serviceStatus = "running";
		}
		if ( null != m_reporter )
			m_reporter.setServiceStatus( m_serviceStatus );
		
		// Log a server start indication
		if ( null != serverLogger ){
			String status, errMsg;
			if ( true == m_server.isServiceRunning() ) {
				status = "Success";
				errMsg = "";
			}else {
				status = "Failed";
				errMsg = "";
			}
			
			StringBuffer buffer = new StringBuffer( 160 );
			buffer.append( "<parameters>" );
			buffer.append( "<item name=\"Port\"><![CDATA[" );
			buffer.append( m_port );
			buffer.append( "]]></item>" );
			buffer.append( "<item name=\"Mode\"><![CDATA[" );
			buffer.append( m_server.getProtocol() );
			buffer.append( "]]></item>" );

			buffer.append( "<item name=\"Secure\"><![CDATA[" );
			buffer.append( m_secureMode ? "TRUE" : "FALSE" );
			buffer.append( "]]></item>" );
			buffer.append( "</parameters>" );

			LogAuditAccessIndication startIndication = new LogAuditAccessIndication( COMPONENT_SHORT_NAME, Version.getMajorBuild() );
			startIndication.setLevel( 50000 );
			startIndication.setOperation( "StartService" );
			startIndication.setObjectType( "LogService" );
			startIndication.setObjectPath( "" );
			startIndication.setStatus( status );
			startIndication.setErrorMessage( errMsg );
			startIndication.setLogData( buffer.toString() );
			serverLogger.log( startIndication );
		}
	}

	public void suspend(boolean immediate) {
		m_serviceStatus = "stopping";
		if ( null != m_reporter )
			m_reporter.setServiceStatus( m_serviceStatus );
		// The queue is suspended whether or not the suspend is immediate.
		m_server.suspendQueue();	
		m_serviceStatus = "suspended";
		if ( null != m_reporter )
			m_reporter.setServiceStatus( m_serviceStatus );
	}

	public void resume() {
		m_serviceStatus = "starting";
		if ( null != m_reporter )
			m_reporter.setServiceStatus( m_serviceStatus );
		// Lets workers take queued indications again.
		m_server.activateQueue();
		m_serviceStatus = "running";
		if ( null != m_reporter )
			m_reporter.setServiceStatus( m_serviceStatus );
	}

	public void stop() {
		m_serviceStatus = "stopping";
		if ( null != m_reporter )
			m_reporter.setServiceStatus( m_serviceStatus );
		// shutdown makes run leave its loop. join returns only after run has flushed and shut down
		// the queue, which joins the workers once the list is empty, so pending indications are
		// written before the stop record.
		m_server.shutdown();
		try {
			m_server.join();
		} catch ( InterruptedException e ) {
			LogIPFLog.debug("LogServer main thread interrupted during join.");
		}
		m_serviceStatus = "suspended";
		if ( null != m_reporter )
			m_reporter.setServiceStatus( m_serviceStatus );

		// Log a server stop indication
		if ( serverLogger != null ){
			StringBuffer buffer = new StringBuffer( 160 );
			buffer.append( "<parameters>" );
			buffer.append( "<item name=\"Port\"><![CDATA[" );
			buffer.append( m_port );
			buffer.append( "]]></item>" );
			buffer.append( "<item name=\"Mode\"><![CDATA[" );
			buffer.append( m_server.getProtocol() );
			buffer.append( "]]></item>" );
			buffer.append( "<item name=\"Secure\"><![CDATA[" );
			buffer.append( m_secureMode ? "TRUE" : "FALSE" );
			buffer.append( "]]></item>" );
			buffer.append( "</parameters>" );

			LogAuditAccessIndication stopIndication = new LogAuditAccessIndication( COMPONENT_SHORT_NAME, Version.getMajorBuild() );
			stopIndication.setLevel( 50000 );
			stopIndication.setOperation( "StopService" );
			stopIndication.setLogData( buffer.toString() );
			stopIndication.setObjectPath( "" );
			stopIndication.setObjectType( "LogService" );
			stopIndication.setStatus( "Success" );
			stopIndication.setErrorMessage( "" );
			serverLogger.log( stopIndication );

		}

		// From here m_server is null, so initialize must run again before another start.
		m_server = null;

		try { Thread.sleep( 1000 ); } catch ( Exception e ) {}
	}

	public void dispose() {
	}

	// Hands a serialized indication to the server's queue for the worker threads.
	public void log( byte[] indication )
	{
		m_server.enqueue( indication );
	}

	
	String getServiceStatus() {
		return m_serviceStatus;
	}


}
