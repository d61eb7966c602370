/*
 * Loads logsv-version.properties from the class path and captures what Version.main prints to
 * System.out. It expects one line per number, such as Major Version: followed by the MAJVER value
 * and a newline.
 */
package com.norbevia.logserver;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class VersionTest
{
	@Test
	void printsTheNumbersOfThePropertiesFile() throws Exception
	{
		Properties props = new Properties();
		try ( InputStream is = Version.class.getClassLoader().getResourceAsStream( "logsv-version.properties" ) )
		{
			props.load( is );
		}
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut( new PrintStream( printed, true ) );
		try
		{
			Version.main( new String[0] );
		}
		finally
		{
			// Restored in finally so a failing main does not leave System.out redirected for later
			// tests.
			System.setOut( out );
		}
		String text = printed.toString();
		assertTrue( text.contains( "Major Version: " + props.getProperty( "MAJVER" ) + "\n" ), text );
		assertTrue( text.contains( "Minor Version: " + props.getProperty( "MINVER" ) + "\n" ), text );
		assertTrue( text.contains( "Major Build: " + props.getProperty( "MAJBLD" ) + "\n" ), text );
		assertTrue( text.contains( "Minor Build: " + props.getProperty( "MINBLD" ) + "\n" ), text );
	}
}
