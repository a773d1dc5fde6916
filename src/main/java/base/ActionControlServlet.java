/*
 * Handles each page request in a fixed sequence: it resolves a login token, loads the user
 * profile, runs the page's form bean and action (both found by reflection from the `APname`
 * parameter), and forwards to a JSP. Three session attributes carry state between requests:
 * `logintoken`, `UserProfile` and `_dataAREA`. `_dataAREA` is a Hashtable of form beans keyed by
 * class name, plus a `pageFlow` list of page names. `eventProcess` returns the next page name,
 * `processRequest` turns that dotted name into a JSP path, and `doPageFlowUpdate` grows or trims
 * the page stack. Failures put a message in the session attribute `message` and forward to a
 * fallback page.
 */
package base;

import com.mds.nfa9501.SE.Utility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import platform.IAction;
import platform.IFormBean;

public class ActionControlServlet extends MdsAbstractServlet {
    /**
     * Applied to the request before any parameter is read, so parameter values decode with this
     * charset.
     */
    protected String _encode = "UTF-8";
    /**
     * Forward target when no page could be resolved, or when a non-Exception Throwable escapes.
     */
    protected String _errorPage = "jsp/base/error.jsp";


	protected void processRequest( HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        long beginTime = System.currentTimeMillis();
        MdsRequest mdsRequest = new MdsRequest(request);
        HttpSession session = request.getSession(true);
        mdsRequest.setCharacterEncoding( _encode );
        
        // 基於單一登入機制, 登入 token 由參數或 session 取得
        String logintoken = mdsRequest.getParameter("logintoken");
        // A token in the request parameter takes precedence over the one in the session; an empty
        // string marks a missing token, which is rejected at the first check below.
        if(logintoken == null) {
        	logintoken = (String) session.getAttribute("logintoken");
        }
        if(logintoken == null) {
        	logintoken = "";
        }

        // The profile is reused from the session, so `fillUserProfile` only runs when the resolved
        // UID differs from the cached `NDPPC_UID`.
        MdsUserProfile objUser = (MdsUserProfile) session.getAttribute("UserProfile");
        if (objUser == null) {
            objUser = new MdsUserProfile();
        }
        objUser.strRemoteAddr = mdsRequest.getRemoteAddr();
		
        String APname =  mdsRequest.getParameter("APname");
        String nextAPname = mdsRequest.getParameter("nextAPname");
        String pushButton = mdsRequest.getParameter("pushButton");
        String pushFun = mdsRequest.getParameter("pushFun");
        // Created fresh when the session has none; it is only saved back to the session on the
        // success path.
        Hashtable dataAREA = (Hashtable) session.getAttribute("_dataAREA");
        
        if (dataAREA == null) {
        	dataAREA = new Hashtable();
        }
        // The list lives inside `dataAREA`, so changes that `doPageFlowUpdate` makes to this same
        // object persist when `dataAREA` is stored in the session.
        List pageFlow = (ArrayList) dataAREA.get("pageFlow");
        if (pageFlow == null) {
        	pageFlow = new ArrayList();
            dataAREA.put("pageFlow",pageFlow);
        }

        String strLog = "";
        String targetPage = "";

		try{
	        try {
				// Each exception thrown in this block is caught below, and its message goes to the
				// session attribute `message` for the error page.
				if(logintoken.equals("")) {
	        		logger.error("不好意思,您已經被登出系統,請關掉視窗重新登入(沒有token)");
	        		throw new Exception("不好意思,您已經被登出系統,請關掉視窗重新登入(沒有token)");
	        	}

	        	// 透過 API 由登入 token 取得 NDPPC UID
	        	String ndppcUid = Utility.getUserID(logintoken);
	        	
	        	// 取不到 UID 時後續步驟會出問題, 這裡先檢查
	        	if (ndppcUid.equals("")) {
	        		logger.error("不好意思,您已經被登出系統,請關掉視窗重新登入(token有問題,UserID空白)");
	        		throw new Exception("不好意思,您已經被登出系統,請關掉視窗重新登入(token有問題,UserID空白)");
	        	}

	        	// Roles are reloaded on every request, even when the UID is unchanged.
	        	objUser.ROLES = Utility.getUserRoles(logintoken);

	        	if(!ndppcUid.equals(objUser.NDPPC_UID)) {
    	        	objUser.NDPPC_UID = ndppcUid;
	        		MdsUserProfileFactory.fillUserProfile(objUser);
	        	}
	        	
				if(objUser.errorFlag) {
					// 產生錯誤
					logger.error("取得人員資料時,發生錯誤:" + objUser.errorMsg);
		        	throw new Exception("取得人員資料時,發生錯誤:" + objUser.errorMsg);
				}

				targetPage = eventProcess( mdsRequest, APname, nextAPname, pushButton, objUser, dataAREA, pageFlow );
	            
	            // An empty result means `eventProcess` caught an exception. For `load`, the
	            // generic error page is used; otherwise the current page is shown again, e.g.
	            // APname `app.a01.A01` gives `jsp/app/a01/A01.jsp`.
	            if("".equals(targetPage)){
	            	if("load".equals(pushButton)) {
	            		targetPage = _errorPage;
	            	} 
	            	else {
		            	targetPage = "jsp/" + APname.replace('.','/') + ".jsp";
	            	}
	            	logger.error("事件處理時,發生錯誤,導向:"+targetPage);
	            	throw new Exception("事件處理時,發生錯誤,導向:"+targetPage);
	            }
	            
	            // 將 class 路徑定義字元替換成為 jsp (檔名) 路徑
            	targetPage = "jsp/" + targetPage.replace('.','/') + ".jsp";
	            
				// Runs only on success, as do the session writes below; a failed request leaves
				// the page stack and session state as they were.
				doPageFlowUpdate(dataAREA, pageFlow, APname, nextAPname, pushButton);
				
				session.setAttribute("logintoken",logintoken);
		        session.setAttribute("UserProfile",objUser);
		        session.setAttribute("_dataAREA" , dataAREA);
		        logger.info(" Request Process 執行成功");
		        strLog = "正常";
	        } 
	        catch (Exception e) {
	        	// Keeps a page already chosen on the empty-result path, so that page is shown
	        	// again with the error message.
	        	if("".equals(targetPage)) { 
	            	targetPage = _errorPage;     
	            }           
	            logger.error(" Request Process 執行失敗", e);
	            // Removes the exception class prefix so that only the message text reaches the
	            // page.
	            session.setAttribute("message",e.toString().replaceAll("java.lang.Exception: ", ""));
	            strLog = "異常:"+e.toString();
	        }			
		}
		catch (Throwable e) {
			// Non-Exception Throwables skip the message attribute and always go to the error page.
			targetPage = _errorPage;
			logger.error(" Request Process 執行失敗", e);
		}
	    finally 
	    {
	    	logger.info(">>> 客戶端 的 IP 位置 = "+mdsRequest.getRemoteAddr());
	        logger.info(">>> _objUser.NDPPC_UID = "+objUser.NDPPC_UID);
	        logger.info(">>> _objUser.UID       = "+objUser.UID);
            logger.info(">>> APname      = "+APname);
	        logger.info(">>> pushButton  = "+pushButton);
	        logger.info(">>> pushFun     = "+pushFun);
	        logger.info(">>> nextAPname  = "+nextAPname);
	        logger.info(">>> targetPage  = "+targetPage);
	        logger.info("TotTime spend:"+((System.currentTimeMillis() - beginTime) / 1000.0));
            logger.info("^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^");

	        // Runs in `finally`, so every outcome, including failures, ends in a forward to
	        // `targetPage`.
	        RequestDispatcher dispatcher = request.getRequestDispatcher(targetPage);
            dispatcher.forward(request, response);	            
		}
	}
	
	/**
	 * Treats `pageFlow` as a stack of page names. An empty stack gets `nextAPname` pushed. When
	 * `APname` is on top, a new `nextAPname` is pushed; a name already on the stack causes
	 * everything above it to be popped. Example: with [A,B,C], APname C and next A, it pops C then
	 * B, leaving [A]. If `APname` is not on top, the stack is left unchanged.
	 */
	protected void doPageFlowUpdate(Hashtable dataAREA, List pageFlow, String APname, String nextAPname, String pushButton) {
		logger.debug("pageFlow.size()="+pageFlow.size()); 
		// APname = 本APName , nextAPname = 下APName
		// >>>如果目前走到第一支程式
		if(pageFlow.size()==0) {
			pageFlow.add(nextAPname);
        } 
		/*
		 * 前程式.下個Form名稱與後程式.本Form名稱必須相同才可以
		 */
		else if(APname.equals(pageFlow.get(pageFlow.size()-1))){
        	// >>>如果 是新的下個程式 就 加到堆疊裡
        	if(pageFlow.indexOf(nextAPname)==-1) {
        		pageFlow.add(nextAPname);
        	} 
        	// 如果是舊的，就要把該程式以下所有程式堆疊的資料清掉
        	else if(pageFlow.indexOf(nextAPname)!=-1) {
        		// `indexOf` is re-evaluated on each pass but stays the same, because only entries
        		// after that index are removed.
        		for(int i=pageFlow.size()-1;i>pageFlow.indexOf(nextAPname);i--) {
        			logger.debug("pageFlow.get(i)="+pageFlow.get(i));
        			// Dropping the popped page's form bean means a later visit to that page builds
        			// a fresh bean.
        			dataAREA.remove(pageFlow.get(i));
        			pageFlow.remove(i);
        		}
        	}
        }		
        // Logs the stack, e.g. `pageFlow>>>>>>A>>>B>>>END`.
        StringBuffer sb = new StringBuffer();
        sb.append("pageFlow>>>");
        for(int i=0;i<pageFlow.size();i++) { 
        	sb.append(">>>").append(pageFlow.get(i)); 
        }
        sb.append(">>>END");
    	logger.info(sb.toString());		
	}	
	
	/**
	 * Takes the form bean from `dataAREA` by APname, or creates it by reflection. It binds request
	 * parameters unless the button is `load`, then builds the `APname_1` action, wires in the
	 * bean, connection, data area, user and next name, and runs it. Returns the action's next page
	 * name, or "" after any exception.
	 */
	protected String eventProcess( 
		MdsRequest mdsRequest, 
		String APname, 
		String nextAPname,
		String pushButton,
        MdsUserProfile objUser,
        Hashtable dataAREA,
        List pageFlow) throws Exception 
	{
		MdsDbExtend db = null;
        try 
        {
            IFormBean formBean = (IFormBean) dataAREA.get(APname);
            if (formBean == null) {
                // Loads the class without static initialisation; `newInstance` below triggers it.
                Class formClass = Class.forName(APname, false, getClass().getClassLoader());
                // The class is type-checked before instantiation, so a request-supplied name only
                // ever instantiates an `IFormBean` implementation.
                if (!IFormBean.class.isAssignableFrom(formClass)) {
                    throw new Exception("不是程式的 Form 類別:" + APname);
                }
                formBean = (IFormBean) formClass.newInstance();
                dataAREA.put(APname, formBean);
            }
            // On `load`, binding is skipped, so the bean keeps its stored or default values.
            if( !pushButton.equals("load") ){
	            formBean.setParameter(mdsRequest);
            }
            // One connection per event, released in `finally`.
            db = ConnectionProvider.getMdsDb();
            
            Class actionClass = Class.forName(APname+"_1", false, getClass().getClassLoader());
            if (!IAction.class.isAssignableFrom(actionClass)) {
                throw new Exception("不是程式的 Action 類別:" + APname + "_1");
            }
            IAction action = (IAction) actionClass.newInstance();
            action.setFormBean(formBean);
            action.setMdsDB(db);
            action.setDataArea(dataAREA);
            action.setObjUser(objUser);        
            action.setNextAPname(nextAPname);
            action.processRequest(pushButton);
            // The bean is stored again under its own class name.
            dataAREA.put(formBean.getClass().getName(), formBean);	// 重新放進去
            nextAPname=action.getNextAPname();
        } 
        catch (Exception e) 
        {
        	// The empty string is the failure signal that `processRequest` checks.
        	nextAPname = "";
        	logger.fatal("事件處理:"+mdsRequest.getRemoteAddr()+" "+objUser.UID+"<-ERROR->");
        	logger.fatal("", e);
        } 
        finally 
        {
        	if (db != null) {
        		db.disconnect();
        	}
        }
        return nextAPname;
	}
}
