/*
 * Reads indications from one client socket on its own thread and passes each to the shared queue
 * as a self-contained serialized byte array. run opens a filtered object stream and loops in
 * readIndications until the active flag is cleared, either by a read failure or by halt from
 * another thread, which also closes the stream.
 */
package com.norbevia.logserver;

import com.norbevia.indications.LogIPFConfigure;
import com.norbevia.indications.LogIPFLog;
import com.norbevia.indications.LogIndication;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.InterruptedIOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;

/**
 * Handles client connected over persistent TCP socket.  Will read indications
 * from this socket, and directly pass to the indication queue.
 *
 */
class LogTCPSocket extends Thread
{
    private final Socket m_socket;
    private ObjectInputStream m_ois;
    private boolean m_active;
    private LogServerIndicationQueue m_queue;

    LogTCPSocket(Socket socket,LogServerIndicationQueue queue)
    {
        m_socket = socket;
        m_queue = queue;

        try
        {
            // If setting linger fails, the handler starts inactive, so run opens the stream but
            // reads nothing.
            m_socket.setSoLinger(true,65000);
            m_active = true;
        }
        catch(Exception e)
        {
            LogServerMessage.logError("StartService",LogIPFConfigure.getServerPort(),(short)2,e.getMessage());
            m_active = false;
        }
    }

    public void run()
    {
        try
        {
            // The ObjectInputStream constructor reads the client's stream header, so this blocks
            // until the client sends it; try-with-resources closes the stream however the loop
            // ends.
            try(ObjectInputStream ois = new ObjectInputStream(new BufferedInputStream(m_socket.getInputStream())))
            {
                ois.setObjectInputFilter(LogServerIndicationProcessor.INDICATION_FILTER);
                m_ois = ois;
                readIndications();
            }
        }
        catch(Exception e)
        {
            LogServerMessage.logError("StartService",LogIPFConfigure.getServerPort(),(short)2,e.getMessage());
        }
    }

    private void readIndications()
    {
        while (m_active)
        {
            try
            {
                // Each record on the wire is a UTF name followed by one LogIndication; any other
                // object type fails the cast and ends the connection through the generic catch.
                String name = m_ois.readUTF();

                LogIndication ind = (LogIndication)m_ois.readObject();

                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                bos.reset();
                // A fresh stream per record writes its own header, so each enqueued byte array can
                // be read back alone.
                ObjectOutputStream oos = new ObjectOutputStream(bos);
                oos.writeUTF(name);
                oos.writeObject(ind);
                oos.close();

                byte[] indication = bos.toByteArray();
                m_queue.enqueue(indication);
            }

            catch(InterruptedIOException e)
            {
                m_active = false;
            }
            catch(EOFException e)
            {
                LogIPFLog.debug( "EOFException caught in TCPSocket handler.", e );
                m_active = false;
            }
            catch(Exception e)
            {
                // halt clears m_active before closing, so the exception caused by that close is
                // not reported as an error.
                if (m_active)
                    LogServerMessage.logError("StopService",LogIPFConfigure.getServerPort(),(short)2,e.getMessage());
                m_active = false;
            }
        }
    }

    synchronized void halt()
    {
        m_active = false;

        try
        {
            // Closing the stream unblocks a pending read in readIndications.
            m_ois.close();
        } catch(Exception ignore) {
        }
    }
}
