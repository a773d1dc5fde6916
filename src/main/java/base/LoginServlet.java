/*
 * Handles the login form and decides where each request is forwarded. With no hidFlag it shows the
 * login page. In test mode, an APPLICATION request with a blank username gets a test profile.
 * Otherwise the username and the Base64-encoded password are checked against EMPL, and a
 * configured single-sign-on URL first triggers an HTTP call and switches the lookup to
 * EMPL_MAPPING. On success, the token from getTestToken is rewritten with the user's identity and
 * roles, and the token, profile, main frame URL and menu bar go into the session. Any failure
 * stores a message and forwards to the login page.
 */
package base;

import com.mds.mdsDBI;
import com.mds.nfa9501.SE.Action;
import com.mds.nfa9501.SE.Utility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.ResultSet;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.xml.security.utils.Base64;

/**
 * platform.ini 設定 useTestMode=Y 時, APPLICATION 且帳號空白以測試資料登入 , 其餘以資料庫帳號密碼驗證
 *
 */
public class LoginServlet extends MdsAbstractServlet
{
	/**
	 * Applied to the wrapped request before any parameter is read, so that Chinese form values
	 * decode correctly.
	 */
	protected String _encode="UTF-8";
	/**
	 * Used as the login page for the first visit and as the fallback target whenever processing
	 * fails.
	 */
	protected String _errorPage ="jsp/page/login119.jsp";

	/**
	 * GET and POST share the same handling, so a login link and a form post behave the same way.
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		logger.info("<<< HTTP GET >>>");
		processRequest(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		logger.info("<<< HTTP POST >>>");
		logger.info("<<< LoginServlet >>>");
		processRequest(request, response);
	}


	/**
	 * The target page starts empty and is set only on success. Each failure path leaves it empty,
	 * so the catch block can choose the login page.
	 */
	protected void processRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		long beginTime= System.currentTimeMillis();
		MdsRequest mdsRequest = new MdsRequest(request);
		// Creates the session if needed, because every branch below writes attributes such as
		// message or UserProfile into it.
		HttpSession session = request.getSession(true);
		mdsRequest.setCharacterEncoding(_encode);
		String hidFlag=mdsRequest.getParameter("hidFlag");
		// A missing hidFlag means the form was not submitted yet, so the welcome message is shown
		// and nothing is checked.
		if (hidFlag == null) {
			session.setAttribute("message","歡迎使用,請輸入帳號/密碼");
			RequestDispatcher dispatcher = request.getRequestDispatcher(_errorPage);
			dispatcher.forward(request, response);
			return;
		}
		// All three conditions are needed: the APPLICATION flag, an empty username and useTestMode
		// set to Y in the environment settings. Any other combination falls through to the
		// database check.
		if ("APPLICATION".equals(hidFlag) && mdsRequest.getParameter("_txtUsername").equals("") && "Y".equals(EnvCtx.getValueAsString("useTestMode"))) {//useTestMode
			logger.info("========測試用(useTestMode)========");
			MdsUserProfile objUser = new MdsUserProfile();
			objUser.strRemoteAddr = mdsRequest.getRemoteAddr();
			objUser.ROLES = "";
			// The profile is filled from test data, and the roles are left empty; the unmodified
			// test token is stored as the login token.
			MdsUserProfileFactory.useTestData(objUser);
			session.setAttribute("UserProfile", objUser);
			session.setAttribute("logintoken",getTestToken());
			// The main frame is fixed to the account registration action, and the menu bar is
			// empty, so a test session only reaches that screen.
			session.setAttribute("mainFrameURL", "../../ActionControlServlet?id=00&APname=wap119.EMP01012A&pushButton=load&pushFun=帳號註冊&nextAPname=wap119.EMP01012A&_txtFirstEntry=TRUE");
			session.setAttribute("MenuBar", "");
			RequestDispatcher dispatcher = request.getRequestDispatcher("jsp/page/center.jsp");
			dispatcher.forward(request, response);
			return;
		}

		MdsUserProfile objUser = new MdsUserProfile();
		objUser.strRemoteAddr = mdsRequest.getRemoteAddr();
		String APname = mdsRequest.getParameter("APname");
		String nextAPname = mdsRequest.getParameter("nextAPname");
		String pushButton = mdsRequest.getParameter("pushButton");
		String pushFun = mdsRequest.getParameter("pushFun");
		String strLog ="";
		String targetPage = "";
		try {
			try {
				// The login token is always built from the fixed test token. Only its identity,
				// roles and expiry are replaced further down after the account checks pass.
				String logintoken = getTestToken();
			String newToken=new String(Base64.decode(logintoken));
			String newRole="";
			String OnDutyFlag="";
			String DeletedFlag="";

				boolean accountFound=false;
				String password = mdsRequest.getParameter("_txtPassword");
				// EMPL.PWD is compared against the Base64 form of the typed password, so stored
				// passwords must be kept in the same encoding.
				password = Base64.encode(password.getBytes());
			mdsDBI db = ConnectionProvider.getMdsDbByName(ConnectionProvider.userDataSourceName);
			System.out.println("如果是桃園市,改為單一登入機制,一開始無法判斷縣市 ,只好以有沒有SSOURL當作判斷依據");
			String strurl = "";
			// Reads the single-sign-on URL from DIS_CONFIG. No row, or an empty value, leaves
			// strurl blank and keeps the plain EMPL lookup.
			String SQL = "select SET_NAME,SET_VALUE  from DIS_CONFIG where set_name ='SingleSignOn_For_119_URL' order by SET_NAME";
			ResultSet rs = db.exeQuery(SQL);
			if (rs.next()) {
				strurl   =rs.getString("SET_VALUE");
				 }
				 String strFlag = "";
					// Default lookup by USERID and encoded password. Quotes in the username are
					// doubled by escapeSql before concatenation.
					String strsql= "select ROLEID,ONDUTY,DELETED from EMPL where USERID='" + escapeSql(mdsRequest.getParameter("_txtUsername")) + "' and PWD='" + password + "'";
					// Only a configured SSO URL triggers the remote call and the switch to the
					// mapping-table lookup.
					if(!strurl.equals("") )
					{
					// Username and password are URL-encoded into the query string, and
					// String.valueOf turns a missing parameter into the text null instead of
					// failing.
					URL url = new URL(strurl+"?Usrid="+URLEncoder.encode(String.valueOf(mdsRequest.getParameter("_txtUsername")), "UTF-8")+"&Pwd="+URLEncoder.encode(String.valueOf(mdsRequest.getParameter("_txtPassword")), "UTF-8"));
		        	HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
					 httpConnection.setRequestMethod("POST");
					 httpConnection.setDoInput(true);
					 httpConnection.setDoOutput(true);
					 httpConnection.setRequestProperty("Content-Type", "application/json");
					 // Both timeouts are 15000 ms, so an unreachable SSO host delays the login by
					 // at most about 15 seconds per phase.
					 httpConnection.setConnectTimeout(15000);
					 httpConnection.setReadTimeout(15000);
					BufferedReader in = null;
					try {
						 in = new BufferedReader(new InputStreamReader(httpConnection.getInputStream()));

						String inputLine;
						while ((inputLine = in.readLine()) != null) {

							// Lines are joined with no separator; a body of a single line
							// containing 0 yields strFlag "0".
							strFlag += inputLine;
						}

						in.close();

					}   catch (Exception e2sso){
							// The failure is only logged, so the login continues and still
							// switches to the EMPL_MAPPING query below.
							logger.error(" SingleSignOn主機取得失敗",e2sso);
							if(in!=null)in.close();
					}

							// With SSO configured, the typed name is treated as an NDPPC_UID and
							// mapped to an EMPL USERID through EMPL_MAPPING. The password is still
							// checked against EMPL.
							strsql= "select ROLEID,ONDUTY,DELETED from EMPL where USERID=(select USERID from EMPL_MAPPING where NDPPC_UID='" + escapeSql(mdsRequest.getParameter("_txtUsername")) + "') and PWD='" + password + "'";
					}

					strFlag = strFlag == null ? "" : strFlag;

					System.out.println("strFlag================================" + strFlag + "####################################");
				 rs.close();
				 // The first result set is closed before it is reused for the account query.
				 rs = db.exeQuery(strsql);
				 if (rs.next()) {
					 // Null columns become empty strings, so the flag checks below compare against
					 // "" instead of failing on null.
					 newRole=rs.getString("ROLEID") == null ? "" : rs.getString("ROLEID");
					 OnDutyFlag = rs.getString("ONDUTY") == null ? "" : rs.getString("ONDUTY");
					 DeletedFlag  = rs.getString("DELETED") == null ? "" : rs.getString("DELETED");
					accountFound=true;
				 	}
					// Each rejection closes the result set and the connection before throwing,
					// because the shared catch block does not release them. The suffix is the
					// first variant when no SSO URL is set or the SSO reply was exactly "0", and
					// the second variant otherwise.
					if (!accountFound) {
							logger.fatal("帳號密碼有誤或尚未申請帳號權限,請確認後再重新登入" + (strurl.equals("") || strFlag.equals("0") ? ",但存在於入口網" : ",且不存在於入口網"));
							if(rs!=null)rs.close();
							if(db!=null)db.disconnect();
						throw new Exception("帳號密碼有誤或尚未申請帳號權限,請確認後再重新登入" + (strurl.equals("") || strFlag.equals("0") ? ",但存在於入口網" : ",且不存在於入口網"));
					}

					// Only ONDUTY equal to Y may log in; an empty or null value counts as not on
					// duty.
					if (!OnDutyFlag.equals("Y")) {
							logger.fatal("該人員帳號資料["+mdsRequest.getParameter("_txtUsername")+"]" + "已設定為不在職,無法登入系統" + (strurl.equals("") || strFlag.equals("0") ? ",但存在於入口網" : ",且不存在於入口網"));
							if(rs!=null)rs.close();
							if(db!=null)db.disconnect();
					throw new Exception("該人員帳號資料["+mdsRequest.getParameter("_txtUsername")+"]" + "已設定為不在職,無法登入系統" + (strurl.equals("") || strFlag.equals("0") ? ",但存在於入口網" : ",且不存在於入口網"));
					}


					// An account is rejected only when DELETED is exactly Y; empty or other values
					// pass.
					if (DeletedFlag.equals("Y")) {
							logger.fatal("該人員帳號資料["+mdsRequest.getParameter("_txtUsername")+"]" + "已刪除,無法登入系統" + (strurl.equals("") || strFlag.equals("0") ? ",但存在於入口網" : ",且不存在於入口網"));
							if(rs!=null)rs.close();
							if(db!=null)db.disconnect();
					throw new Exception("該人員帳號資料["+mdsRequest.getParameter("_txtUsername")+"]" + "已刪除,無法登入系統" + (strurl.equals("") || strFlag.equals("0") ? ",但存在於入口網" : ",且不存在於入口網"));
					}



	// Comma-separated ROLEID becomes role elements. For example, "A,B" gives
	// <Role>A</Role><Role>B</Role>, and an empty ROLEID gives a single empty <Role></Role>.
	String[] roles=newRole.split(",");
	String strRole = "";
	for(int i=0;i<roles.length;i++){
		strRole+="<Role>"+roles[i]+"</Role>";
	}

	// Each of the two fixed identity values that may appear in the test token is replaced by the
	// typed username. replaceFirst changes only the first match.
	newToken=newToken.replaceFirst("<Identity>RS106</Identity>","<Identity>"+mdsRequest.getParameter("_txtUsername")+"</Identity>");



	newToken=newToken.replaceFirst("<Identity>T122255521</Identity>","<Identity>"+mdsRequest.getParameter("_txtUsername")+"</Identity>");

	// Replaces everything between <Roles> and </Roles>, where 8 is the length of </Roles>. If
	// either tag is missing, indexOf gives -1, substring throws, and the catch block forwards to
	// the login page.
	newToken=newToken.substring(0,newToken.indexOf("<Roles>"))+"<Roles>"+strRole+"</Roles>"+newToken.substring(newToken.indexOf("</Roles>")+8);
	// Same splice for the expiry element, where 14 is the length of </expire_date>. The value is
	// replaced with a fixed literal.
	newToken=newToken.substring(0,newToken.indexOf("<expire_date>"))+"<expire_date>2030/03/19 17:27:02</expire_date>"+newToken.substring(newToken.indexOf("</expire_date>")+14);
	// Re-encodes the edited XML to Base64 from UTF-8 bytes, so Chinese usernames survive the round
	// trip.
	logintoken = Base64.encode(newToken.getBytes("UTF-8"));//utf-8

			if(rs!=null)rs.close();
			if(db!=null)db.disconnect();

				if(logintoken.equals("")){
					logger.fatal("登入失敗(沒有token)");
					throw new Exception("登入失敗(沒有token)");
				}
				// The rebuilt token must still yield a non-empty user ID through Utility, or the
				// login fails.
				String ndppcUid = Utility.getUserID(logintoken);
				if (ndppcUid.equals("")){
					logger.fatal("登入失敗(token有問題,UserID空白)");
					throw new Exception("登入失敗(token有問題,UserID空白)");
				}
				objUser.ROLES=Utility.getUserRoles(logintoken);//角色資料
				// The profile is keyed by the typed username, not by the ID read from the token.
				// It is refilled only when that differs from the profile's current NDPPC_UID.
				ndppcUid = mdsRequest.getParameter("_txtUsername");
				if (!ndppcUid.equals(objUser.NDPPC_UID)){
					objUser.NDPPC_UID=ndppcUid;
					MdsUserProfileFactory.fillUserProfile(objUser);
				}
				// fillUserProfile reports problems through errorFlag and errorMsg instead of
				// throwing, so they are turned into an exception here.
				if (objUser.errorFlag) {
					logger.fatal("取得人員資料時,發生錯誤:"+objUser.errorMsg);
					throw new Exception("取得人員資料時,發生錯誤:"+objUser.errorMsg);
				}
				// The target is set before the session writes. If one of them throws, the catch
				// block keeps this center page even though a message was stored.
				targetPage = "jsp/page/center.jsp";
				session.setAttribute("logintoken",logintoken);
				session.setAttribute("UserProfile", objUser);
				session.setAttribute("mainFrameURL", super.getMainFrameURL(mdsRequest));
				session.setAttribute("MenuBar", new MdsMenuBar().getMenuBar(logintoken));
				logger.info(" Request Process 執行成功");
				strLog = "正常";
			}
	catch (Exception e) {
		// Only an empty target falls back to the login page. The message drops the
		// java.lang.Exception prefix, so the user sees only the Chinese text.
		if ("".equals(targetPage)) targetPage = _errorPage;
				logger.fatal(" Request Process 執行失敗", e);
				session.setAttribute("message",e.toString().replaceAll("java.lang.Exception: ", ""));
				strLog = "異常:" + e.toString();
			}
		}
		catch (Throwable e) {
			// Errors that are not Exceptions always go to the login page and set no session
			// message.
			targetPage = _errorPage;
			logger.fatal(" Request Process 執行失敗", e);
		}
		logger.info(">>> _objUser.NDPPC_UID ="+objUser.NDPPC_UID);
		logger.info(">>> _objUser.UID       ="+objUser.UID);
		logger.info(">>> APname      = "+APname);//APname
		logger.info(">>> pushButton  = "+pushButton);
		logger.info(">>> pushFun     = "+pushFun);
		logger.info(">>> nextAPname  = "+nextAPname);
		logger.info(">>> targetPage  = "+targetPage);//targetPage
		// Elapsed time is logged in seconds, for example 1500 ms prints as 1.5.
		logger.info("TotTime spend:"+ ((System.currentTimeMillis()-beginTime)/1000.0));
		logger.info("^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^");//分隔線
		// Every path that gets this far forwards exactly once, to the center page or to the login
		// page.
		RequestDispatcher dispatcher = request.getRequestDispatcher(targetPage);
		dispatcher.forward(request, response);
	}

	/*
	 * 測試用 loginToken (Base64)
	 */
	protected String getTestToken(){
		// Returns a fixed Base64 text built in chunks. processRequest decodes it and requires
		// <Roles>, </Roles>, <expire_date> and </expire_date> to be present for its splices.
		StringBuffer token = new StringBuffer();

		token.append("PD94bWwgdmVyc2lvbj0iMS4wIiBlbmNvZGluZz0iVVRGLTgiPz4NCjxTZWN1cml0eVRva2VuPjxU");
		token.append("b2tlbkluZm8gSWQ9IlNTSVRva2VuIj48SWRlbnRpdHk+VDEyMjI1NTUyMTwvSWRlbnRpdHk+PFJv");
		token.append("bGVzPjxSb2xlPk5GQTkzXzE5PC9Sb2xlPjxSb2xlPk5GQTkzXzAwPC9Sb2xlPjxSb2xlPlJFTDAw");
		token.append("MTwvUm9sZT48Um9sZT5SSVQwMDE8L1JvbGU+PFJvbGU+UkRUMDAxPC9Sb2xlPjxSb2xlPlJLTTAw");
		token.append("MzwvUm9sZT48Um9sZT5SS00wMDQ8L1JvbGU+PFJvbGU+Uk1QMDAxPC9Sb2xlPjxSb2xlPlJQRTAw");
		token.append("MTwvUm9sZT48Um9sZT5SUE8wMDc8L1JvbGU+PFJvbGU+UlJCMDAxPC9Sb2xlPjxSb2xlPlJWSTAw");
		token.append("MTwvUm9sZT48Um9sZT5SV0gwMDc8L1JvbGU+PFJvbGU+UlBFMDA2PC9Sb2xlPjxSb2xlPlJETTAw");
		token.append("MTwvUm9sZT48Um9sZT5SRE0wMDI8L1JvbGU+PFJvbGU+UlJTMDAyPC9Sb2xlPjxSb2xlPlJSUzAw");
		token.append("MzwvUm9sZT48L1JvbGVzPjxpc3N1ZXI+SUlJPC9pc3N1ZXI+PGlzc3VlX2RhdGU+MjAwOS8wNi8w");
		token.append("NCAxNjoyMzowMzwvaXNzdWVfZGF0ZT48ZXhwaXJlX2RhdGU+MjAwOS8xMC8wNyAxNjoyMzowMzwv");
		token.append("ZXhwaXJlX2RhdGU+PC9Ub2tlbkluZm8+PGRzOlNpZ25hdHVyZSB4bWxuczpkcz0iaHR0cDovL3d3");
		token.append("dy53My5vcmcvMjAwMC8wOS94bWxkc2lnIyI+DQo8ZHM6U2lnbmVkSW5mbyB4bWxuczpkcz0iaHR0");
		token.append("cDovL3d3dy53My5vcmcvMjAwMC8wOS94bWxkc2lnIyI+DQo8ZHM6Q2Fub25pY2FsaXphdGlvbk1l");
		token.append("dGhvZCBBbGdvcml0aG09Imh0dHA6Ly93d3cudzMub3JnLzIwMDEvMTAveG1sLWV4Yy1jMTRuIyIg");
		token.append("eG1sbnM6ZHM9Imh0dHA6Ly93d3cudzMub3JnLzIwMDAvMDkveG1sZHNpZyMiLz4NCjxkczpTaWdu");
		token.append("YXR1cmVNZXRob2QgQWxnb3JpdGhtPSJodHRwOi8vd3d3LnczLm9yZy8yMDAwLzA5L3htbGRzaWcj");
		token.append("cnNhLXNoYTEiIHhtbG5zOmRzPSJodHRwOi8vd3d3LnczLm9yZy8yMDAwLzA5L3htbGRzaWcjIi8+");
		token.append("DQo8ZHM6UmVmZXJlbmNlIFVSST0iI1NTSVRva2VuIiB4bWxuczpkcz0iaHR0cDovL3d3dy53My5v");
		token.append("cmcvMjAwMC8wOS94bWxkc2lnIyI+DQo8ZHM6VHJhbnNmb3JtcyB4bWxuczpkcz0iaHR0cDovL3d3");
		token.append("dy53My5vcmcvMjAwMC8wOS94bWxkc2lnIyI+DQo8ZHM6VHJhbnNmb3JtIEFsZ29yaXRobT0iaHR0");
		token.append("cDovL3d3dy53My5vcmcvMjAwMS8xMC94bWwtZXhjLWMxNG4jIiB4bWxuczpkcz0iaHR0cDovL3d3");
		token.append("dy53My5vcmcvMjAwMC8wOS94bWxkc2lnIyIvPg0KPC9kczpUcmFuc2Zvcm1zPg0KPGRzOkRpZ2Vz");
		token.append("dE1ldGhvZCBBbGdvcml0aG09Imh0dHA6Ly93d3cudzMub3JnLzIwMDAvMDkveG1sZHNpZyNzaGEx");
		token.append("IiB4bWxuczpkcz0iaHR0cDovL3d3dy53My5vcmcvMjAwMC8wOS94bWxkc2lnIyIvPg0KPGRzOkRp");
		token.append("Z2VzdFZhbHVlIHhtbG5zOmRzPSJodHRwOi8vd3d3LnczLm9yZy8yMDAwLzA5L3htbGRzaWcjIj5E");
		token.append("aG1MQ0xZZEhpcUh2eHpZS01zR3JvZU5pR2c9PC9kczpEaWdlc3RWYWx1ZT4NCjwvZHM6UmVmZXJl");
		token.append("bmNlPg0KPC9kczpTaWduZWRJbmZvPg0KPGRzOlNpZ25hdHVyZVZhbHVlIHhtbG5zOmRzPSJodHRw");
		token.append("Oi8vd3d3LnczLm9yZy8yMDAwLzA5L3htbGRzaWcjIj4NCld6UmVaUkFVbWdaUHR3b2xNQmZtMDlJ");
		token.append("UWplNnVpbkpjUVlHKzRhVDBLUThOWHpoUmxndEo0LzZwZzlSeS94YzFyMTE2T0ZwMms0VFANCjNC");
		token.append("QTZ1OFpURG0xTUdzVVBxVlJ3SXNpdU5lUGl3QmVveVNHU1JYNmR5cUhhaEpLTHQ1dkZhRGp2WEIv");
		token.append("eHFFeWREMW9XaXBkL3FZcTENCjdwTTdKaXlPUGdhNTNOaUNqVVk9DQo8L2RzOlNpZ25hdHVyZVZh");
		token.append("bHVlPg0KPGRzOktleUluZm8geG1sbnM6ZHM9Imh0dHA6Ly93d3cudzMub3JnLzIwMDAvMDkveG1s");
		token.append("ZHNpZyMiPg0KPGRzOlg1MDlEYXRhIHhtbG5zOmRzPSJodHRwOi8vd3d3LnczLm9yZy8yMDAwLzA5");
		token.append("L3htbGRzaWcjIj4NCjxkczpYNTA5Q2VydGlmaWNhdGUgeG1sbnM6ZHM9Imh0dHA6Ly93d3cudzMu");
		token.append("b3JnLzIwMDAvMDkveG1sZHNpZyMiPg0KTUlJRGxEQ0NBdjJnQXdJQkFnSUJBVEFOQmdrcWhraUc5");
		token.append("dzBCQVFVRkFEQjlNUkV3RHdZRFZRUURFd2h0ZVdOc2FXVnVkREVMTUFrRw0KQTFVRUJoTUNWRmN4");
		token.append("RERBS0JnTlZCQWNUQTA5U1J6RVBNQTBHQTFVRUNCTUdWR0ZwY0dWcE1Rd3dDZ1lEVlFRS0V3TkpT");
		token.append("VWt4RERBSw0KQmdOVkJBc1RBMEZEU1RFZ01CNEdDU3FHU0liM0RRRUpBUllSYm05aWIyUjVRR2xw");
		token.append("YVM1dmNtY3VkSGN3SUJjTk1ERXdNVEF4TURndw0KTURBd1doZ1BNakE1T1RBeE1ERXdPREF3TURC");
		token.append("YU1IMHhFVEFQQmdOVkJBTVRDRzE1WTJ4cFpXNTBNUXN3Q1FZRFZRUUdFd0pVVnpFTQ0KTUFvR0Ex");
		token.append("VUVCeE1EVDFKSE1ROHdEUVlEVlFRSUV3WlVZV2x3WldreEREQUtCZ05WQkFvVEEwbEpTVEVNTUFv");
		token.append("R0ExVUVDeE1EUVVOSg0KTVNBd0hnWUpLb1pJaHZjTkFRa0JGaEZ1YjJKdlpIbEFhV2xwTG05eVp5");
		token.append("NTBkekNCbnpBTkJna3Foa2lHOXcwQkFRRUZBQU9CalFBdw0KZ1lrQ2dZRUFvQi9PUWpNWXJBWUMv");
		token.append("WHR3N2RoZXlyVzNlOUJhQWxEUk8xZkxOcVJqMVlyOG5WZ1dIRERaSmRmeEVmZnd2a1EzdUN3cg0K");
		token.append("dUxwUGlHem9NRTViYjNKRkFLV3ppUUgwNjY2Z0N1Yk9DZFc1WmhrVGZOOERaOEUzaFZlMnB0NHpk");
		token.append("Q0NTQnp5MzJuT08wSHdlNjdYLw0KZlk4TlRkTVNOYUtzV3diaE5zdVBTZkdUekJzQ0F3RUFBYU9D");
		token.append("QVNBd2dnRWNNQThHQTFVZEV3RUIvd1FGTUFNQkFmOHdIUVlEVlIwTw0KQkJZRUZIaFpta1pZMDhH");
		token.append("YzZsdTJkZnlSMm90ZmpPWkFNSUdvQmdOVkhTTUVnYUF3Z1oyQUZIaFpta1pZMDhHYzZsdTJkZnlS");
		token.append("Mm90Zg0Kak9aQW9ZR0JwSDh3ZlRFUk1BOEdBMVVFQXhNSWJYbGpiR2xsYm5ReEN6QUpCZ05WQkFZ");
		token.append("VEFsUlhNUXd3Q2dZRFZRUUhFd05QVWtjeA0KRHpBTkJnTlZCQWdUQmxSaGFYQmxhVEVNTUFvR0Ex");
		token.append("VUVDaE1EU1VsSk1Rd3dDZ1lEVlFRTEV3TkJRMGt4SURBZUJna3Foa2lHOXcwQg0KQ1FFV0VXNXZZ");
		token.append("bTlrZVVCcGFXa3ViM0puTG5SM2dnRUJNQXdHQTFVZER3UUZBd01ILzRBd0VRWUpZSVpJQVliNFFn");
		token.append("RUJCQVFEQWdBSA0KTUI0R0NXQ0dTQUdHK0VJQkRRUVJGZzk0WTJFZ1kyVnlkR2xtYVdOaGRHVXdE");
		token.append("UVlKS29aSWh2Y05BUUVGQlFBRGdZRUFGbnNZczc1Zw0KT2ptaXdzWFBKdWNkbVRFdnVHUGR2cmJJ");
		token.append("TWN5alNvUkplOUMrSVpyaGZXeHMxUTRNcUtwOHhuRTFyL25VVlVBT1ltOGpsUHU0RENWNA0KRVI0");
		token.append("RFMzZm01R2Vrdi9BUlVxMXRoUWFPRW1Rd2dTR0VXU01oYTVEUTRSVkM5KzJ5d1IrTkhjNnE5RS81");
		token.append("Y2dQZUpZQkpBSndCVkt1dA0KaTFMaDZyL0xlb2s9DQo8L2RzOlg1MDlDZXJ0aWZpY2F0ZT4NCjwv");
		token.append("ZHM6WDUwOURhdGE+DQo8L2RzOktleUluZm8+DQo8L2RzOlNpZ25hdHVyZT48L1NlY3VyaXR5VG9r");
		token.append("ZW4+DQo=");
		return token.toString();
	}

	//登入成功的話取得token
	protected String login(MdsRequest mdsRequest) throws Exception {
		// Builds a security-engine Action with the raw credentials, the client IP, the action name
		// Login and ServiceEntryURL from the environment. It returns the response XML, and any
		// exception is logged and yields an empty token.
		String token = "";
		try {
			String userID     = mdsRequest.getParameter("_txtUsername");

			String password = mdsRequest.getParameter("_txtPassword");
			Base64.encode(password.getBytes());

			//根據傳入資訊判斷帳號是否過關
			Action seAction = new Action();
			seAction.strUserID       = userID;
			seAction.strPassword     = password;
			seAction.strRemoteAddr   = mdsRequest.getRemoteAddr();//RemoteAddr取得是IP
			seAction.strAction       = "Login";
			seAction.strServiceEntryURL = EnvCtx.get("ServiceEntryURL");

			seAction.execute();//執行Action
			token = seAction.getResponseXML();
		}
		catch (Exception e) {
			token="";
			logger.error("登入失敗",e);
        }
        return token;
	}

	//單引號跳脫,避免SQL注入
	private static String escapeSql(String value) {
		// Doubles each single quote, so a'b becomes a''b. Null stays null, and the surrounding
		// concatenation then writes the text null.
		return value == null ? null : value.replace("'", "''");
	}
}
