package com.norbevia.logserver;

import com.norbevia.indications.LogIPFLog;
import com.norbevia.pogo.monitoring.RequestReporter;
import com.norbevia.pogo.monitoring.SimpleRequestReportingHandler;
import com.norbevia.pogo.pdk.BasicHandler;
import com.norbevia.pogo.pdk.Configuration;
import com.norbevia.pogo.pdk.Handler;
import com.norbevia.pogo.pdk.MessageContext;
import com.norbevia.pogo.pdk.PogoEngine;
import com.norbevia.pogo.pdk.PogoException;

import org.apache.log.Hierarchy;
import org.apache.log.Logger;

/**
 * This is the log server service handler which implements the service side indication forwarding and monitoring
 *
 */
public class LogServiceHandler extends BasicHandler
{
    public LogServiceHandler()
    {
        super(cat);
    }

    private static final Logger cat =
        Hierarchy.getDefaultHierarchy().getLoggerFor(LogService.class.getName());

    protected LogService m_service = null;

    protected PogoEngine m_engine = null;

    protected RequestReporter m_reporter = null;

    /**
     * Standard pogo configure method for handlers.
     */
    public void configure(Configuration config)
    {
    }

    /**
     * Standard POGO handler reconfigure method.
     */
    public void reconfigure(Configuration config)
    {
        // The request reporting handler instance is looked up through the engine's handler pool
        if (m_reporter != null) return; // Already registered with the service status

        try
        {
            Handler h = m_engine.getHandlerPool().find("logServiceReporter.logServiceReporter");

            if (h != null && h instanceof SimpleRequestReportingHandler)
            {
                SimpleRequestReportingHandler srrh = (SimpleRequestReportingHandler)h;
                m_reporter = srrh.getRequestReporter();
                m_service.setReporter(m_reporter); // Let the monitoring reporter know about the service status
                m_reporter.setServiceStatus(m_service.getServiceStatus());
            }
        }
        catch (Exception x)
        {
            LogIPFLog.error("LogServiceHandler.reconfigure caught exception: ", x);
        }
    }

    /**
     * Standard pogo handler initialize method for POGO lifecycle.
     */
    public void initialize()
    {
    }

    /**
     * Standard pogo handler start method for POGO lifecycle.
     */
    public void start()
    {
    }

    /**
     * Standard pogo handler suspend method.
     */
    public void suspend(boolean flag)
    {
        m_service.suspend(flag);
    }

    /**
     * Standard pogo handler resume method.
     */
    public void resume()
    {
        m_service.resume();
    }

    /**
     * Standard pogo handler stop method.
     */
    public void stop()
    {
        m_service.stop();
    }

    /**
     * Standard pogo handler dispose method.
     */
    public void dispose()
    {
        m_service.dispose();
    }

    /**
     * log method with entire indication.
     */
    public void log(byte[] indication)
    {
        m_service.log(indication);
    }

    /**
     * POGO compose method. Block which will be called once
     * Fetches the log service from the engine's context attributes
     */
    public void compose_impl(PogoEngine engine) throws PogoException
    {
        m_engine = engine;
        m_service = (LogService)m_engine.getContextAttribute("com.norbevia.logserver.LogService");
    }

    /**
     * POGO invoke method. Block which will be called to process invokes
     * Does nothing with the message context
     */
    public void invokeImpl(MessageContext msgctx) throws PogoException
    {
        // Empty method
    }

}
