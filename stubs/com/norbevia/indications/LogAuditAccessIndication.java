// Stand-in for the maker's indications library: an audit indication of an operation on an object.
package com.norbevia.indications;

public class LogAuditAccessIndication extends LogIndication
{
	private static final long serialVersionUID = 1L;

	private String m_operation = "";
	private String m_objectPath = "";
	private String m_objectType = "";
	private String m_status = "";
	private String m_errorMessage = "";
	private String m_logData = "";

	public LogAuditAccessIndication( String componentID, int build )
	{
		super( componentID, build );
	}

	public void setOperation( String operation ) { m_operation = operation; }
	public void setObjectPath( String objectPath ) { m_objectPath = objectPath; }
	public void setObjectType( String objectType ) { m_objectType = objectType; }
	public void setStatus( String status ) { m_status = status; }
	public void setErrorMessage( String errorMessage ) { m_errorMessage = errorMessage; }
	public void setLogData( String logData ) { m_logData = logData; }

	public String toString()
	{
		return m_operation + " " + m_objectType + " [" + m_objectPath + "] status=" + m_status
			+ " error=" + m_errorMessage + " " + m_logData;
	}
}
