/*
 * Writes log indications received by the server through SLF4J, copying each indication's fields
 * into the calling thread's MDC just around the single log call. Every level method follows the
 * same pattern: fill the MDC with setupContext, log the text that LogConvertUtils extracts, then
 * empty the MDC with clearContext. The two log overloads route a numeric level to these methods,
 * and the static helpers convertLevel and makeRequestName derive MDC values from the indication.
 */
package com.norbevia.logserver;

import com.norbevia.indications.LogIndication;
import com.norbevia.indications.convert.LogConvertUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.slf4j.spi.MDCAdapter;

class ServerIndicationLogger
{
    /**
     * SLF4J logger chosen by name at construction; all output goes through it.
     */
    private Logger theLogger = null;


    /**
     * MDC keys filled by setupContext, which the logging configuration can place in its output
     * patterns.
     */
    public static final String MDC_LOGLEVEL = "logLevel";
    public static final String MDC_LOGGERNAME = "loggerName";
    public static final String MDC_THREADID = "threadId";
    public static final String MDC_ROOTID = "rootId";
    public static final String MDC_PARENTID = "parentId";
    public static final String MDC_CURRENTID = "currentId";
    public static final String MDC_CAM_PASSPORT = "sessionId";
    public static final String MDC_CLIENTADDRESS = "clientAddress";
    public static final String MDC_CLIENTPORT = "clientPort";
    public static final String MDC_SERVICENAME = "serviceName";
    public static final String MDC_REQUESTNAME = "requestName";
    public static final String MDC_LOGSESSION = "logSESSION";
    public static final String MDC_LOGSESSIONID = "logSESSIONID";
    public static final String MDC_PROCESSID = "processId";
    public static final String MDC_LOGMESSAGE = "logMessage";
    public static final String MDC_DELIMITER = "_";

    /**
     * Delimiters around an optional log session id embedded in a session id that starts with
     * "f:1:"; see setupContext.
     */
    public static final String SESSIONID_START_DELIMITER = "_{_";
    public static final String SESSIONID_END_DELIMITER = "_}_";
    public static final int SESSIONID_START_DELIMITER_LENGTH = SESSIONID_START_DELIMITER.length();

    // Binds SLF4J once, before the worker threads ask it for loggers and the MDC at the same time.
    static { LoggerFactory.getILoggerFactory(); }


    /**
     * The class argument is not used; the logger depends only on the name.
     */
    public ServerIndicationLogger(String name, Class<?> base)
    {
        theLogger = LoggerFactory.getLogger(name);
    }

    public ServerIndicationLogger(String name)
    {
        theLogger = LoggerFactory.getLogger(name);
    }

    public void trace(Object message)
    {
        MDCAdapter mdc = MDC.getMDCAdapter();
        setupContext(mdc, message);
        theLogger.trace(LogConvertUtils.extractMessage(message));
        clearContext(mdc);
    }

    public void trace(Object message, Throwable t)
    {
        MDCAdapter mdc = MDC.getMDCAdapter();
        setupContext(mdc, message);
        theLogger.trace(LogConvertUtils.extractMessage(message), t);
        clearContext(mdc);
    }

    public void debug(Object message)
    {
        MDCAdapter mdc = MDC.getMDCAdapter();
        setupContext(mdc, message);
        theLogger.debug(LogConvertUtils.extractMessage(message));
        clearContext(mdc);
    }

    public void debug(Object message, Throwable t)
    {
        MDCAdapter mdc = MDC.getMDCAdapter();
        setupContext(mdc, message);
        theLogger.debug(LogConvertUtils.extractMessage(message), t);
        clearContext(mdc);
    }

    public void error(Object message)
    {
        MDCAdapter mdc = MDC.getMDCAdapter();
        setupContext(mdc, message);
        theLogger.error(LogConvertUtils.extractMessage(message));
        clearContext(mdc);
    }

    public void error(Object message, Throwable t)
    {
        MDCAdapter mdc = MDC.getMDCAdapter();
        setupContext(mdc, message);
        theLogger.error(LogConvertUtils.extractMessage(message), t);
        clearContext(mdc);
    }

    public void info(Object message)
    {
        MDCAdapter mdc = MDC.getMDCAdapter();
        setupContext(mdc, message);
        theLogger.info(LogConvertUtils.extractMessage(message));
        clearContext(mdc);
    }

    public void info(Object message, Throwable t)
    {
        MDCAdapter mdc = MDC.getMDCAdapter();
        setupContext(mdc, message);
        theLogger.info(LogConvertUtils.extractMessage(message), t);
        clearContext(mdc);
    }

    public void warn(Object message)
    {
        MDCAdapter mdc = MDC.getMDCAdapter();
        setupContext(mdc, message);
        theLogger.warn(LogConvertUtils.extractMessage(message));
        clearContext(mdc);
    }

    public void warn(Object message, Throwable t)
    {
        MDCAdapter mdc = MDC.getMDCAdapter();
        setupContext(mdc, message);
        theLogger.warn(LogConvertUtils.extractMessage(message), t);
        clearContext(mdc);
    }

    /**
     * Logs the throwable at error level with an empty message and without setting up the MDC; the
     * clear still empties anything already in it.
     */
    public void fatal(Throwable t)
    {
        MDCAdapter mdc = MDC.getMDCAdapter();
        theLogger.error("", t);
        clearContext(mdc);
    }

    // Logs a fatal indication at info level
    public void fatalAsInfo(Object message)
    {
        MDCAdapter mdc = MDC.getMDCAdapter();
        setupContext(mdc, message);
        theLogger.info(LogConvertUtils.extractMessage(message));
        clearContext(mdc);
    }

    /**
     * Levels 10000 to 40000 go to debug, info, warn and error; 50000 is logged at info through
     * fatalAsInfo, and any other value is dropped without output.
     */
    public void log(int level, Object message)
    {
        switch (level)
        {
            case 10000:
                debug(message);
                break;
            case 20000:
                info(message);
                break;
            case 30000:
                warn(message);
                break;
            case 40000:
                error(message);
                break;
            case 50000:
                fatalAsInfo(message);
                break;
            default:
                break;
        }
    }


    /**
     * Unlike the overload without a throwable, 50000 goes to error here; other unlisted levels are
     * still dropped.
     */
    public void log(int level, Object message, Throwable t)
    {
        switch (level)
        {
            case 10000:
                debug(message, t);
                break;
            case 20000:
                info(message, t);
                break;
            case 30000:
                warn(message, t);
                break;
            case 40000:
            case 50000:
                error(message, t);
                break;
            default:
                break;
        }
    }


    /**
     * Gives the level name stored under the logLevel key; 40000 and 50000 both become ERROR, and
     * any unlisted level falls back to DEBUG, so the result is never null.
     */
    public static String convertLevel(LogIndication ind)
    {
        String strLevel = null;
        int level = ind.getLevel();
        switch (level)
        {
            case 10000:
                strLevel = "DEBUG";
                break;
            case 20000:
                strLevel = "INFO";
                break;
            case 30000:
                strLevel = "WARN";
                break;
            case 40000:
            case 50000:
                strLevel = "ERROR";
                break;
            default:
                strLevel = "DEBUG";
                break;
        }

        return strLevel;
    }
    //---------------------------------------------------------------------------
    public static void setupContext(MDCAdapter mdc, Object message)
    {
        // The message must be a LogIndication, otherwise this cast throws ClassCastException
        // before anything is put in the MDC.
        LogIndication ind = (LogIndication)message;

        mdc.put(MDC_LOGLEVEL, convertLevel(ind));
        String loggername = ind.getLoggerName();

        // Both prefixes are 8 characters long, so substring(8) strips them: "session.Billing" is
        // stored as "Billing".
        if( loggername.startsWith("session.") || loggername.startsWith("startup."))
            mdc.put(MDC_LOGGERNAME, loggername.substring(8, loggername.length()) );
        else
            mdc.put(MDC_LOGGERNAME, loggername); 

        mdc.put(MDC_THREADID, ind.getThreadID());

        String sessionid = ind.getSessionID();
        if (sessionid != null)
        {
            // For "f:1:abc_{_xyz_}_", start is 7, so sessionId is "abc"; end is 13, beyond 7 + 3,
            // so logSESSIONID becomes "xyz" and logSESSION "enabled". Without "_{_", everything
            // after the 4-character prefix becomes the session id.
            if (sessionid.startsWith("f:1:"))
            {
                int start = sessionid.indexOf(SESSIONID_START_DELIMITER);

                if (start == -1)
                {
                    mdc.put(MDC_CAM_PASSPORT, sessionid.substring(4));
                }
                else
                {
                    mdc.put(MDC_CAM_PASSPORT, sessionid.substring(4, start));

                    int end = sessionid.indexOf(SESSIONID_END_DELIMITER);
                    // A missing end delimiter, or one placed before or directly after the start
                    // delimiter, leaves both log session keys unset.
                    if (end > start + SESSIONID_START_DELIMITER_LENGTH)
                    {
                        mdc.put(MDC_LOGSESSIONID, sessionid.substring(start + SESSIONID_START_DELIMITER_LENGTH, end));
                        mdc.put(MDC_LOGSESSION, "enabled");
                    }
                }
            }
            else if (sessionid.startsWith("f:0:"))
            {
                mdc.put(MDC_CAM_PASSPORT, sessionid.substring(4));
            }
            else 
            {
                // add this one for any others that have an invalid prefix  
                mdc.put(MDC_CAM_PASSPORT,  sessionid );
            } 
        }
        else {
            // A null session id is recorded as "NA", so the sessionId key is always present.
            mdc.put(MDC_CAM_PASSPORT,  "NA" );
        } 


        mdc.put(MDC_CLIENTADDRESS, ind.getIPAddrStr());
        mdc.put(MDC_CLIENTPORT, Integer.toString(ind.getPort()));
        mdc.put(MDC_SERVICENAME, ind.getComponentID());
        mdc.put(MDC_REQUESTNAME, makeRequestName(MDC_DELIMITER, message)); // requestId + subrequestid + stepid
        mdc.put(MDC_ROOTID, ind.getRequestID());
        mdc.put(MDC_PARENTID, "");
        mdc.put(MDC_CURRENTID, ind.getSubRequestID());
        mdc.put(MDC_PROCESSID, Integer.toString(ind.getProcID()));

        mdc.put(MDC_LOGMESSAGE, LogConvertUtils.extractMessage(message));
    }

    //---------------------------------------------------------------------------

    public static void clearContext(MDCAdapter mdc)
    {
        // Empties the whole MDC of the current thread, including entries that setupContext did not
        // put there.
        mdc.clear();
    }

    //---------------------------------------------------------------------------


    public static String makeRequestName(String delim, Object message)
    {
        // For example, request "r1", sub-request "s2" and step "3" with delimiter "_" give
        // "r1_s2_3".
        LogIndication ind = (LogIndication)message;
        return ind.getRequestID() + delim + ind.getSubRequestID() + delim + ind.getStepID();
    }
}
