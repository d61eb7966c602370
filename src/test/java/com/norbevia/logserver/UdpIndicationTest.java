/*
 * Sends datagrams with different session ID forms and expects each one written under the
 * indication's logger name, with its values in the context data. f:0:PLAIN and f:1:ONE give PLAIN
 * and ONE as sessionId. An _{_LOGSESSION7_}_ marker also sets logSESSIONID and logSESSION. Any
 * other prefix is kept whole, and a null session gives NA.
 */
package com.norbevia.logserver;

import static com.norbevia.logserver.LogServerTestSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.LogEvent;
import org.junit.jupiter.api.Test;

class UdpIndicationTest
{
	@Test
	void datagramIsWrittenWithTheIndicationContextInTheMDC() throws Exception
	{
		int port = freePort();
		try ( Capture capture = new Capture() )
		{
			LogService service = startService( "port=" + port + "\n" );
			sendUdp( port, "session.udp", indication( "session.udp", 20000, "f:0:PLAIN", "zero form" ) );
			sendUdp( port, "session.udp", indication( "session.udp", 20000, "f:1:ONE", "one form" ) );
			sendUdp( port, "session.udp", indication( "session.udp", 20000, "f:1:TWO_{_LOGSESSION7_}_", "log session form" ) );
			sendUdp( port, "session.udp", indication( "session.udp", 20000, "x:OTHER", "other prefix" ) );
			sendUdp( port, "session.udp", indication( "session.udp", 30000, null, "no session" ) );
			// The datagram name differs from the indication's logger name. The event is expected
			// under the indication's name at INFO, despite level 50000, with the datagram name
			// only in loggerName.
			sendUdp( port, "boot", indication( "startup.boot", 50000, "f:0:S", "always level" ) );

			LogEvent zero = capture.await( "session.udp", "zero form" );
			assertEquals( "PLAIN", zero.getContextData().getValue( "sessionId" ) );
			assertEquals( "req_sub_step", zero.getContextData().getValue( "requestName" ) );
			// For the name session.udp sent ahead of the object, loggerName is expected to be udp.
			assertEquals( "udp", zero.getContextData().getValue( "loggerName" ) );
			assertEquals( Level.INFO, zero.getLevel() );
			assertEquals( "ONE", capture.await( "session.udp", "one form" ).getContextData().getValue( "sessionId" ) );
			LogEvent logSession = capture.await( "session.udp", "log session form" );
			assertEquals( "LOGSESSION7", logSession.getContextData().getValue( "logSESSIONID" ) );
			assertEquals( "enabled", logSession.getContextData().getValue( "logSESSION" ) );
			assertEquals( "x:OTHER", capture.await( "session.udp", "other prefix" ).getContextData().getValue( "sessionId" ) );
			LogEvent none = capture.await( "session.udp", "no session" );
			assertEquals( "NA", none.getContextData().getValue( "sessionId" ) );
			assertEquals( Level.WARN, none.getLevel() );
			assertNull( none.getContextData().getValue( "logSESSIONID" ) );

			LogEvent always = capture.await( "startup.boot", "always level" );
			assertEquals( Level.INFO, always.getLevel() );
			assertEquals( "boot", always.getContextData().getValue( "loggerName" ) );
			assertNull( capture.find( "boot", "always level" ) );
			service.stop();
		}
	}
}
