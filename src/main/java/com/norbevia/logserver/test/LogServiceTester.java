package com.norbevia.logserver.test;

import com.norbevia.cclcfgapi.CCLConfigurationException;
import com.norbevia.cclcfgapi.CCLConfigurationFactory;
import com.norbevia.cclcfgapi.ICCLConfiguration;
import com.norbevia.indications.LogIPFConfigure;
import com.norbevia.logserver.LogService;

import java.io.IOException;

/**
 * This class is a simple console based log service application.
 */
public class LogServiceTester extends LogIPFConfigure
{
    /**
     * Produces a help message
     */
    public static void showHelp()
    {
        System.out.println( "Commands:" );
        System.out.println( "help\tDisplays this screen.\n" );
        System.out.println( "suspend\tThe Log Server stops accepting indications but will finish processing" );
        System.out.println( "\t\tthe queued indications.\n" );
        System.out.println( "resume\tThe Log Server will start accepting indications again.\n" );
        System.out.println( "stop\tThe Log Server stops accepting indications and once it finishes" );
        System.out.println( "\t\tprocessing the queued indications, it shuts down.\n" );
    }

    /**
     * Application entry point.
     * 
     * @param args the command line arguments.
     */
    public static void main( String args[] )
    {
        System.out.println( "Norbevia ReportNet Log Server Tester\n" );

        LogService service = new LogService();
        ICCLConfiguration cfg = CCLConfigurationFactory.getInstance();

        try
        {
             cfg.init();
        }
        catch( CCLConfigurationException ccle )
        {
            System.err.println( "ERROR: Problem encountered when"
                + " initializing the configuration." );
            System.err.println( ccle.getMessage() );
            ccle.printStackTrace( System.err );
        }

        // Cleared before the service is configured and started.
        LogServiceTester.useEncryption = false;

        // Startup goes on even when cfg.init() failed above.
        service.configure( cfg );
        service.initialize();
        service.start();
        System.out.println( "Log Service started." );
        System.out.print( "> " );
        boolean suspended = false;
        byte[] command = new byte[16];
        
        while(true)
        {
            try
            {
                // Reads at most 16 bytes per pass, so the rest of a longer line is read on the
                // next pass and tested as a command of its own.  The end of the input stops the service.
                if( System.in.read( command ) < 0 )
                    break;
            }
            catch( IOException ioe )
            {
                System.err.println( "ERROR: Problem encountered while reading" +
                    " command.  Log Service Tester is terminating." );
                System.err.println( ioe.getMessage() );
                ioe.printStackTrace( System.err );
                System.exit( 1 );
            }

            // Only the leading characters are tested, so bytes left in the buffer from an earlier,
            // longer command do not change which command matches.
            String commandString = new String( command );
            commandString = commandString.toLowerCase();
            // "st" must be told apart from "su", so a bare "s" matches neither and just shows the
            // prompt again.
            if( commandString.startsWith( "st" ) )
            {
                System.out.println();       // finish displaying the text
                break;
            }
            else if( commandString.startsWith( "su" ) )
            {
                // The flag makes a repeated suspend or resume do nothing.
                if( !suspended )
                {
                    service.suspend( true );
                    System.out.println( "Log Service suspended.\n" );
                    suspended = true;
                }
            }
            else if( commandString.startsWith( "r" ) )
            {
                if( suspended )
                {
                    service.resume();
                    System.out.println( "Log Service resumed.\n" );
                    suspended = false;
                }
            }
            else if( commandString.startsWith( "h" ) )
            {
                showHelp();
            }
            
            System.out.print( "> " );
        }
        
        // Only a command starting with "st", or the end of the input, leaves the loop and reaches this.
        service.stop();
        System.out.println( "Log Service stopped." );
        System.exit( 0 );
    }
}
