/*
 * Common base for the UDP and TCP listener threads: each subclass owns its receive loop, shutdown
 * and protocol name, while the synchronized helpers here forward reporter, suspend, resume and
 * enqueue calls to the subclass's indication queue.
 */
package com.norbevia.logserver;

import com.norbevia.pogo.monitoring.RequestReporter;

abstract class LogAbstractServer extends Thread
{
	protected LogServerIndicationQueue m_queue;
	protected int m_port;
	protected boolean m_serviceRunning = true;
	
	/**
	 * Socket timeout in milliseconds; each expiry lets a subclass loop call flush on its queue.
	 */
	protected static final int TIMEOUT = 2000;
	

	public abstract void run();
	abstract void shutdown();
	abstract String getProtocol();

	synchronized void setReporter( RequestReporter reporter ) {
		if ( m_queue != null )
			m_queue.m_reporter = reporter;
	}

	synchronized void activateQueue()
	{
		m_queue.activate();
	}
	
	synchronized void enqueue( byte[] indication )
	{
		m_queue.enqueue( indication );
	}
	
	synchronized void suspendQueue()
	{
		m_queue.suspend();
	}
	
	public boolean isServiceRunning(){
		return m_serviceRunning;
	}//end isServiceRunning()

}
