// Stand-in for the maker's service container: a handler held in the engine's handler pool.
package com.norbevia.pogo.pdk;

public interface Handler
{
}
