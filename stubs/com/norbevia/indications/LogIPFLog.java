// Stand-in for the maker's indications library: the component's own diagnostic log, written through Log4j 2.
package com.norbevia.indications;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class LogIPFLog
{
	private static final Logger s_logger = LogManager.getLogger( LogIPFLog.class );

	public static void debug( String message ) { s_logger.debug( message ); }
	public static void debug( String message, Throwable t ) { s_logger.debug( message, t ); }
	public static void warn( String message ) { s_logger.warn( message ); }
	public static void warn( String message, Throwable t ) { s_logger.warn( message, t ); }
	public static void error( String message ) { s_logger.error( message ); }
	public static void error( String message, Throwable t ) { s_logger.error( message, t ); }
}
