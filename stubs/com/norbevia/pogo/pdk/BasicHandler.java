// Stand-in for the maker's service container: the base of a handler that is composed against the engine.
package com.norbevia.pogo.pdk;

import org.apache.log.Logger;

public abstract class BasicHandler implements Handler
{
	protected final Logger m_logger;

	public BasicHandler( Logger logger )
	{
		m_logger = logger;
	}

	public void compose( PogoEngine engine ) throws PogoException
	{
		compose_impl( engine );
	}

	public abstract void compose_impl( PogoEngine engine ) throws PogoException;

	public abstract void invokeImpl( MessageContext msgctx ) throws PogoException;
}
