// Stand-in for the maker's service container: the handlers registered with the engine, by name.
package com.norbevia.pogo.pdk;

import java.util.HashMap;
import java.util.Map;

public class HandlerPool
{
	private final Map<String, Handler> m_handlers = new HashMap<String, Handler>();

	public void add( String name, Handler handler )
	{
		m_handlers.put( name, handler );
	}

	public Handler find( String name )
	{
		return m_handlers.get( name );
	}
}
