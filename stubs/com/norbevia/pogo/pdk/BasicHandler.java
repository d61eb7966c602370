// Stand-in for the maker's service container: the base of a handler that is composed against the engine.
package com.norbevia.pogo.pdk;

import org.apache.log.Logger;

public abstract class BasicHandler implements Handler
{
	public BasicHandler( Logger logger )
	{
	}

	public void compose( PogoEngine engine ) throws PogoException
	{
		compose_impl( engine );
	}

	public abstract void compose_impl( PogoEngine engine ) throws PogoException;

	public abstract void invokeImpl( MessageContext msgctx ) throws PogoException;
}
