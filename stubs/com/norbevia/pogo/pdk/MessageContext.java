// Stand-in for the maker's service container: the context of a request handed to a handler.
package com.norbevia.pogo.pdk;

public class MessageContext
{
}
