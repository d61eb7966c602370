// Stand-in for the maker's indications library: turns an indication into the text that is logged.
package com.norbevia.indications.convert;

public final class LogConvertUtils
{
	public static String extractMessage( Object message )
	{
		return String.valueOf( message );
	}
}
