/*
 * Base servlet for services that return a text body. GET and POST both call `processRequest`,
 * which opens a main-database connection and passes it to the subclass's `httpService`. The
 * returned buffer becomes the response; the connection is released and the body written in
 * `finally`.
 */
package base;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public abstract class MdsAbstractHttpService extends HttpServlet 
{
    protected Logger logger = Logger.getLogger("MdsHttpServiceLog");
    protected String _requestCharacterEncoding  = "UTF-8";
    protected String _responseContentType   = "text/html;charset=utf-8";
	
	protected void doGet( HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
	{
        logger.info("<<< HTTP GET >>>");
		processRequest( request, response );
	}
	
	protected void doPost( HttpServletRequest request, HttpServletResponse response) 
		throws ServletException, IOException 
	{
        logger.info("<<< HTTP POST >>>");
		processRequest( request, response );
	}

	/**
	 * The subclass builds the response text from the request and connection; the caller closes the
	 * connection.
	 */
	protected abstract StringBuffer httpService( HttpServletRequest request, MdsDbExtend mdsDB ) 
		throws Exception;
	
	protected void processRequest( HttpServletRequest request, HttpServletResponse response) 
		throws ServletException, IOException 
	{
        long beginTime = System.currentTimeMillis();
        // Set before any parameter is read.
        request.setCharacterEncoding( _requestCharacterEncoding );
        response.setContentType(_responseContentType);
        
        StringBuffer responseMsg = new StringBuffer();
        MdsDbExtend mdsDB = null;
        try {
            mdsDB = ConnectionProvider.getMdsDb();		
            responseMsg.append(httpService(request,mdsDB));
            logger.info("======================================================");          
            logger.info(" Http Service 執行成功");
            logger.info("======================================================");
        } 
        catch (Exception e) {
            // On failure, the exception text is appended and a 404 is sent; the `finally` block
            // still writes the buffer.
            responseMsg.append(e);
			response.sendError(HttpServletResponse.SC_NOT_FOUND,e.toString());
            logger.fatal("======================================================");
            logger.fatal(" Http Service 執行失敗",e);
            logger.fatal("======================================================");
        } 
        finally {
            // The connection is released on every path.
            if (mdsDB != null ) {
                mdsDB.disconnect();		
            }
    		PrintWriter out = response.getWriter();
    		out.println(responseMsg.toString());
    		out.flush();
    		out.close();
                logger.info("TotTime spend:"+((System.currentTimeMillis() - beginTime) / 1000.0));
    			logger.info("^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^");				               
        }
	}

}
