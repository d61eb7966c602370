// Stand-in for the maker's indications library: writes typed indications to the Log4j 2 logger of a name.
package com.norbevia.indications;

import com.norbevia.indications.convert.LogConvertUtils;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LogTypedLogger
{
	private static final Level ALWAYS = Level.forName( "ALWAYS", 0 );

	private final String m_name;
	private final Logger m_logger;

	private LogTypedLogger( String name )
	{
		m_name = name;
		m_logger = LogManager.getLogger( name );
	}

	public static LogTypedLogger getInstance( String name, Class<? extends LogIndication> indicationClass )
	{
		return new LogTypedLogger( name );
	}

	public static LogTypedLogger getLogger( String name )
	{
		return new LogTypedLogger( name );
	}

	public void log( LogIndication indication )
	{
		Level level;
		switch ( indication.getLevel() )
		{
			case 10000: level = Level.DEBUG; break;
			case 20000: level = Level.INFO; break;
			case 30000: level = Level.WARN; break;
			case 40000: level = Level.ERROR; break;
			case 50000: level = ALWAYS; break;
			default: return;
		}
		indication.setLoggerName( m_name );
		m_logger.log( level, LogConvertUtils.extractMessage( indication ) );
	}
}
