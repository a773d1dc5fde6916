/*
 * Sends both GET and POST into one abstract processRequest after logging the HTTP method. It also
 * builds a relative URL back to ActionControlServlet that replays the current request's
 * parameters. Subclasses supply processRequest. getMainFrameURL reads only from the MdsRequest
 * wrapper it is given.
 */
package base;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public abstract class MdsAbstractServlet extends HttpServlet{
    
    /**
     * Logger
     * <p>Logger 為 for Output Log messages
     */
    protected Logger logger= Logger.getLogger("MdsLog");	
    /**
     * GET and POST share one code path, so a subclass behaves the same whichever method the form
     * or link uses.
     */
    protected void doGet(HttpServletRequest request,HttpServletResponse response)
    throws ServletException,IOException {	  	        
        logger.info("<<< HTTP GET >>>");
        processRequest(request,response);
    }
  
    protected void doPost(HttpServletRequest request,HttpServletResponse response)
    throws ServletException,IOException {
        logger.info("<<< HTTP POST >>>");
        processRequest(request,response);
    }
  
    protected abstract void processRequest(HttpServletRequest request,HttpServletResponse response)
            throws ServletException,IOException;

    /**
     * Returns an empty string when nextAPname is missing or empty, so no main-frame URL is built.
     * Otherwise each parameter except the excluded names is URL-encoded with the request's
     * character encoding and appended, then APname, nextAPname and pushButton/pushFun=load are
     * added. Example: APname=Login, nextAPname=A01, x=1 gives
     * ../../ActionControlServlet?x=1&APname=A01&nextAPname=A01&pushButton=load&pushFun=load.
     */
    public String getMainFrameURL(MdsRequest mdsRequest){
        String APname = mdsRequest.getParameter("APname");
        String nextAPname= mdsRequest.getParameter("nextAPname");
        
        if (nextAPname==null || "".equals(nextAPname)){
            return "";
        }
        
        // A missing APname, or one equal to login in any letter case, is replaced by the target,
        // so the rebuilt URL does not lead back to the login screen.
        if (APname==null || APname.matches("(?i)login")){
            APname = nextAPname;
        }

        Enumeration e = mdsRequest.getParameterNames();
        
        StringBuffer mainFrameURL = new StringBuffer();
        StringBuffer strParameter = new StringBuffer();
        
        while (e.hasMoreElements()) {
            String parameterName = (String)e.nextElement();
            String parameterValue = mdsRequest.getParameter(parameterName);
            //排除logintoken(token會被清空),最外層的ActionEventEnum
            //重新登入的UrL不做拼裝
            //KeyInBean酬載會有Password欄位，需從URL中剔除
            if (!parameterName.matches("logintoken|APname|nextAPname|pushButton|pushFun|_txtPassword")){
                try {
                    parameterValue = URLEncoder.encode(parameterValue,mdsRequest.getCharacterEncoding());
                } catch (UnsupportedEncodingException ex) {
                    ex.printStackTrace();
                }
                strParameter.append(parameterName ).append("=").append(parameterValue).append("&");
            }
        }
        // These pairs are appended once, after the loop has dropped any incoming copies.
        // pushFun=load ends the string without a trailing ampersand.
        strParameter.append("APname=")  .append(APname).append("&");
        strParameter.append("nextAPname=").append(nextAPname).append("&");
        strParameter.append("pushButton=load&");
        strParameter.append("pushFun=load");
        
        //---------- 開始 拼 URL ----------
        mainFrameURL.append("../../ActionControlServlet?").append(strParameter);

        logger.info("登入時,主畫面顯示URL<"+mainFrameURL+">");
        
        return mainFrameURL.toString();
    }
}
