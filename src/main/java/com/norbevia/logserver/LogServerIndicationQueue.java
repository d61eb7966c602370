/*
 * Buffer between the receiving threads and the worker threads: enqueue appends byte arrays, and
 * each worker created by start loops on dequeue until it returns null. Workers take turns through
 * the sequencer lock, so one worker at a time inspects the list while the others block on that
 * lock. suspend and activate toggle queueActive, which holds items back. shutdown clears
 * operational, which rejects new items and lets workers drain the list before they exit and are
 * joined.
 */
package com.norbevia.logserver;

import com.norbevia.indications.LogIPFLog;
import com.norbevia.pogo.monitoring.RequestReporter;

import java.util.LinkedList;

class LogServerIndicationQueue
{
	private int m_workerThreads;
	private Object sequencer = new Object();
	private boolean queueActive = true;
	private boolean operational = true;
	private LinkedList<Thread> processors = new LinkedList<Thread>();
	private LinkedList<byte[]> indications = new LinkedList<byte[]>();

	private static final int MAXIMUM_WORKER_THREADS = 20;
	private static final int MINIMUM_WORKER_THREADS = 1;
	/**
	 * Read directly by every processor to count requests; it may stay null.
	 */
	protected RequestReporter m_reporter = null;


	LogServerIndicationQueue( int workerThreads )
	{
		// Clamps the count to 1..20: a request for 0 workers gives 1, and a request for 50 gives
		// 20.
		if ( MAXIMUM_WORKER_THREADS < workerThreads )
			m_workerThreads = MAXIMUM_WORKER_THREADS;
		else if ( MINIMUM_WORKER_THREADS > workerThreads )
			m_workerThreads = MINIMUM_WORKER_THREADS;
		else
			m_workerThreads = workerThreads;
	}

	void start()
	{
		int i;
		for ( i = 0; i < m_workerThreads; i++ )
		{
			Thread processor = new Thread(new LogServerIndicationProcessor( this ));
			// Daemon workers do not keep the JVM alive if shutdown is never called.
			processor.setDaemon( true );
			processors.add( processor );
			processor.start();
		}
	}

	void enqueue( byte[] indication )
	{
		// Once shutdown has run, new indications are dropped without notice.
		if ( operational )
		{
			// Only wake a worker once more indications are waiting than there
			// are workers; smaller backlogs are released by flush().
			synchronized ( indications )
			{
				indications.add( indication );
				if ( indications.size() > m_workerThreads )
				{
					try
					{
						indications.notify();
					}
					catch ( Exception e )
					{
						LogIPFLog.error( "LogServerIndicationQueue.enqueue caught exception: ", e );
					}
				}
			}
		}
	}

	byte[] dequeue()
	{
		synchronized ( sequencer )
		{
			while ( true )
			{
				synchronized ( indications )
				{
					if ( indications.size() == 0 && !operational )
					{
						break;
					}
					else if ( ( queueActive || !operational ) && indications.size() > 0 )
					{
						return indications.removeFirst();
					}
					// Wait on the array of indications
					try
					{
						indications.wait();
					}
					catch ( Exception e )
					{
						LogIPFLog.error( "LogServerIndicationQueue.dequeue caught exception: ", e );
					}
				}
			}
		}
		return null;
	}

	void flush()
	{
		synchronized ( indications )
		{
			if ( indications.size() > 0 )
			{
				indications.notify();
			}
		}
	}

	void suspend()
	{
		synchronized ( this )
		{
			queueActive = false;
		}
	}

	void activate()
	{
		synchronized ( this )
		{
			queueActive = true;
			this.notify();
		}
	}

	void shutdown()
	{
		int i;

		synchronized ( this )
		{
			operational = false;
			this.notify();

		}
		// Signals once per worker and joins the workers in start order; each worker exits only
		// after finding the list empty.
		for ( i = 0; i < m_workerThreads; i++ )
		{
			synchronized ( indications )
			{
				indications.notify();
			}
			try
			{
				Thread processor = processors.removeFirst();
				processor.join();
			}
			catch ( Exception e )
			{
				LogIPFLog.error( "LogServerIndicationQueue.shutdown caught exception: ", e );
			}
		}
	}

	void clear()
	{
		synchronized ( indications )
		{
			try
			{
				indications.clear();
			}
			catch ( Exception e )
			{
				LogIPFLog.error( "LogServerIndicationQueue.clear caught exception: ", e );
			}
		}
	}


}
