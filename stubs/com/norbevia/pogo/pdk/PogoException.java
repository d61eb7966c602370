// Stand-in for the maker's service container: a failure in a handler.
package com.norbevia.pogo.pdk;

public class PogoException extends Exception
{
	private static final long serialVersionUID = 1L;
}
