// Stand-in for the maker's service container: the base of a hosted service.
package com.norbevia.pogo.pdk;

public class DefaultService
{
}
