/*
 * Worker loop that turns queued byte arrays into log records. Each array holds a UTF logger name
 * followed by one serialized object. The stream is restricted by INDICATION_FILTER and by
 * resolveClass, which both use isIndicationClass, and any proxy class is refused. The object,
 * either a LogIndication or an ObjectMessage whose first parameter is one, is written to a
 * ServerIndicationLogger and, for audit names, also to the server.Audit logger. The loop ends when
 * dequeue returns null after the queue shuts down.
 */
package com.norbevia.logserver;

import com.norbevia.indications.LogIPFLog;
import com.norbevia.indications.LogIndication;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.message.ObjectMessage;

class LogServerIndicationProcessor implements Runnable
{
	// Passes the indication classes and refuses any other before it is made; Log4j reads an ObjectMessage's parameter through it too.
	static final ObjectInputFilter INDICATION_FILTER = info -> info.serialClass() == null ? ObjectInputFilter.Status.UNDECIDED
		: isIndicationClass( info.serialClass() ) ? ObjectInputFilter.Status.ALLOWED : ObjectInputFilter.Status.REJECTED;

	private final LogServerIndicationQueue m_queue;


	LogServerIndicationProcessor( LogServerIndicationQueue queue )
	{
		m_queue = queue;
	}

	public void run()
	{
		// MAX_PRIORITY is 10, so workers run at priority 7.
		Thread.currentThread().setPriority( Thread.MAX_PRIORITY - 3 );
		LogIndication ind = null;
		byte[] indication = null;
		
		final Logger auditLogger =  LogManager.getLogger("server.Audit");
		
		// dequeue blocks until an indication is released and returns null only once the queue is
		// shut down and empty, which ends this worker.
		for ( indication = m_queue.dequeue(); indication != null; indication = m_queue.dequeue() )
		{
			try
			{
				try ( ByteArrayInputStream bis = new ByteArrayInputStream( indication, 0, indication.length );
					ObjectInputStream ois = new ObjectInputStream( bis ) {
						{
							setObjectInputFilter( INDICATION_FILTER );
						}
						@Override
						protected Class<?> resolveClass( ObjectStreamClass desc ) throws IOException, ClassNotFoundException
						{
							// Repeats the prefix check on every resolved class, independently of
							// the filter, so a class outside the allowed prefixes fails with
							// InvalidClassException.
							Class<?> c = super.resolveClass( desc );
							if ( !isIndicationClass( c ) )
								throw new InvalidClassException( desc.getName(), "Unexpected class in indication" );
							return c;
						}

						@Override
						protected Class<?> resolveProxyClass( String[] interfaces ) throws IOException, ClassNotFoundException
						{
							throw new InvalidClassException( "Unexpected proxy class in indication" );
						}
					}; ){

					
					// The request is counted before decoding, so an indication that fails or is
					// skipped is counted here but never reported as a success.
					if ( m_queue.m_reporter != null )
						m_queue.m_reporter.incrementInitialRequests( "logService" );
					long startTime = System.currentTimeMillis();

						// Order matters: the sender must write the logger name with writeUTF
						// before writing the object.
						String name = ois.readUTF();
						Object obj = ois.readObject();
						ois.close();
						
						ind = toLogIndication(obj);
						
						// continue leaves the try-with-resources block, which still closes both
						// streams.
						if (ind == null) continue;
						
						
	
						// Indications at the ALWAYS level go to the startup logger.
						if ( ind.getLevel() == 50000 )
						{
							ServerIndicationLogger serverIndicationLog = new ServerIndicationLogger( "startup." + name );
							serverIndicationLog.log( ind.getLevel(), ind );
						}
						else
						{
							ServerIndicationLogger serverIndicationLog = new ServerIndicationLogger( name );
							serverIndicationLog.log( ind.getLevel(), ind );
						}
	
						// Audit names reach two loggers: the name-based one above, and
						// server.Audit through logIndication.
						if ( name.startsWith( "Audit" ) || name.startsWith( "server.Audit" ))
						{
							logIndication(auditLogger, ind);
						}
	
	
						long endTime = System.currentTimeMillis();
						if ( m_queue.m_reporter != null )
							m_queue.m_reporter.reportSuccess( endTime - startTime );
	
				}


			}
			catch ( Exception x )
			{
				LogIPFLog.error( "LogServerIndicationProcessor caught exception: ", x );
			}
			catch ( OutOfMemoryError me )
			{
				// Catching the error keeps this worker alive; the failed indication is dropped and
				// the loop moves on to the next one.
				System.gc();               
				LogIPFLog.debug( "OutOfMemoryError caught.  Garbage collector has been called to free up memory." );
			}
		} // end for
	} // end run()



	/**
	 * Maps the numeric level onto the matching Log4j method; any other value is not written to the
	 * audit logger.
	 */
	private void logIndication (Logger auditLogger, LogIndication indication ) {
		switch ( indication.getLevel() )
		{
			case 10000:
				auditLogger.debug(indication);
				break;
			case 20000:
				auditLogger.info(indication);
				break;
			case 30000:
				auditLogger.warn(indication);
				break;
			case 40000:
				auditLogger.error(indication);
				break;
			case 50000:
				auditLogger.fatal(indication);
				break;
			default:
				break;
		}
	}
	
	
	
	/**
	 * Strips array layers first, so String[][] is judged as java.lang.String and passes.
	 * Primitives pass, as do names under java. or under the packages of LogIndication and
	 * ObjectMessage.
	 */
	private static boolean isIndicationClass( Class<?> c )
	{
		while ( c.isArray() )
			c = c.getComponentType();
		if ( c.isPrimitive() )
			return true;
		String n = c.getName();
		return n.startsWith( "java." )
			|| n.startsWith( packagePrefix( LogIndication.class ) )
			|| n.startsWith( packagePrefix( ObjectMessage.class ) );
	}

	private static String packagePrefix( Class<?> c )
	{
		String n = c.getName();
		// Keeps the trailing dot: com.norbevia.indications.LogIndication gives
		// com.norbevia.indications., so a package whose name merely begins with the same letters
		// does not match.
		return n.substring( 0, n.lastIndexOf( '.' ) + 1 );
	}

	/**
	 * Returns null for any other object, or for an ObjectMessage with no parameters, and run then
	 * skips it.
	 */
	private LogIndication toLogIndication(Object obj){
			ObjectMessage oMsg;
			LogIndication ind = null;
			
			if (obj instanceof LogIndication){
				ind = (LogIndication) obj;
			} else if (obj instanceof ObjectMessage){
				oMsg = (ObjectMessage) obj;
	
				Object[] parms = oMsg.getParameters();
				if (parms != null && parms.length>0){
					if (parms[0] instanceof LogIndication){
						ind = (LogIndication) parms[0];
					}
				}
			}
			
			return ind;
	}

	

}
