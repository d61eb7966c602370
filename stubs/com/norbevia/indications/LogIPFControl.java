// Stand-in for the maker's indications library: the messages of the log server's error codes.
package com.norbevia.indications;

public final class LogIPFControl
{
	public static String getErrMsg( short code )
	{
		switch ( code )
		{
			case 1: return "The cryptographic factory could not be initialized.";
			case 2: return "A socket of the log server failed.";
			case 3: return "The log server could not be started.";
			case 4: return "The log server settings could not be read.";
			case 5: return "The log server socket could not be created.";
			case 6: return "The audit database could not be reached.";
			default: return "Unknown log server error " + code + ".";
		}
	}
}
