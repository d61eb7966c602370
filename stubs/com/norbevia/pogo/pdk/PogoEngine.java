// Stand-in for the maker's service container: the engine's context attributes and handler pool.
package com.norbevia.pogo.pdk;

import java.util.HashMap;
import java.util.Map;

public class PogoEngine
{
	private final Map<String, Object> m_attributes = new HashMap<String, Object>();
	private final HandlerPool m_handlerPool = new HandlerPool();

	public Object getContextAttribute( String name )
	{
		return m_attributes.get( name );
	}

	public void setContextAttribute( String name, Object value )
	{
		m_attributes.put( name, value );
	}

	public HandlerPool getHandlerPool()
	{
		return m_handlerPool;
	}
}
