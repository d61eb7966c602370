// Stand-in for the maker's indications library: the log indication that a component sends to the log server.
package com.norbevia.indications;

import java.io.Serializable;
import java.net.InetAddress;

public class LogIndication implements Serializable
{
	private static final long serialVersionUID = 1L;

	private int m_level = 20000;
	private String m_loggerName = "";
	private final String m_componentID;
	private final String m_threadID;
	private final int m_procID;
	private String m_ipAddr;
	private int m_port;
	private String m_sessionID;
	private String m_requestID = "";
	private String m_subRequestID = "";
	private String m_stepID = "";
	private String m_message = "";

	public LogIndication( String componentID, int build )
	{
		m_componentID = componentID;
		m_threadID = Thread.currentThread().getName();
		m_procID = (int) ProcessHandle.current().pid();
		try
		{
			m_ipAddr = InetAddress.getLocalHost().getHostAddress();
		}
		catch ( Exception e )
		{
			m_ipAddr = InetAddress.getLoopbackAddress().getHostAddress();
		}
	}

	public int getLevel() { return m_level; }
	public void setLevel( int level ) { m_level = level; }
	public String getLoggerName() { return m_loggerName; }
	public void setLoggerName( String loggerName ) { m_loggerName = loggerName; }
	public String getComponentID() { return m_componentID; }
	public String getThreadID() { return m_threadID; }
	public int getProcID() { return m_procID; }
	public String getIPAddrStr() { return m_ipAddr; }
	public int getPort() { return m_port; }
	public String getSessionID() { return m_sessionID; }
	public void setSessionID( String sessionID ) { m_sessionID = sessionID; }
	public String getRequestID() { return m_requestID; }
	public void setRequestID( String requestID ) { m_requestID = requestID; }
	public String getSubRequestID() { return m_subRequestID; }
	public void setSubRequestID( String subRequestID ) { m_subRequestID = subRequestID; }
	public String getStepID() { return m_stepID; }
	public void setStepID( String stepID ) { m_stepID = stepID; }
	public void setMessage( String message ) { m_message = message; }

	public String toString()
	{
		return m_message;
	}
}
