/*
 * Exercises account registration end to end: in test mode a blank login opens the application, and
 * requests then go through ActionControlServlet to EMP01012A_1. Tests check the page, the form
 * bean's message read back from the session, and whether the new account can log in or be found
 * through its portal mapping.
 */
package wap119;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import base.EnvCtx;
import base.MdsUserProfile;
import base.MdsUserProfileFactory;
import base.WebApp;

import java.util.Hashtable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

/**
 * 帳號註冊: 由 LoginServlet 測試模式下帳號空白的申請進入, 經 ActionControlServlet 執行
 */
public class EMP01012ATest {
    static WebApp app;
    MockHttpSession session = new MockHttpSession();

    @BeforeClass
    public static void start() throws Exception {
        app = new WebApp();
        // Test mode stays on for every test here, which makes the blank login in application
        // succeed.
        EnvCtx.getPlatformIniData().setProperty("useTestMode", "Y");
    }

    /**
     * A public class with a no-argument constructor that records whether it was ever constructed.
     */
    public static class NotAProgram {
        static boolean made;
        public NotAProgram() {
            made = true;
        }
    }

    @Before
    public void application() throws Exception {
        // Each test first logs in blank, which in test mode puts a login token in the session.
        assertEquals("jsp/page/center.jsp", app.login(session, "", ""));
    }

    String save(String userid, String pwd, String ndppcUid) throws Exception {
        assertEquals("jsp/wap119/EMP01012A.jsp", app.request(session, "/ActionControlServlet", "APname", "wap119.EMP01012A",
            "nextAPname", "wap119.EMP01012A", "pushButton", "save", "pushFun", "帳號註冊", "USERID", userid, "PWD", pwd, "NDPPC_UID", ndppcUid));
        // The controller keeps form beans in the session's _dataAREA table keyed by program name;
        // the message of the saved bean is returned.
        return ((EMP01012A) ((Hashtable) session.getAttribute("_dataAREA")).get("wap119.EMP01012A")).message;
    }

    @Test
    public void loadShowsTheForm() throws Exception {
        assertEquals("jsp/wap119/EMP01012A.jsp", app.request(session, "/ActionControlServlet", "id", "00", "APname", "wap119.EMP01012A",
            "pushButton", "load", "pushFun", "帳號註冊", "nextAPname", "wap119.EMP01012A", "_txtFirstEntry", "TRUE"));
    }

    @Test
    public void saveAddsAnAccountThatLogsIn() throws Exception {
        // Registers newuser with portal account portal9, then checks both the login and the
        // mapping lookup.
        assertEquals("帳號[newuser]註冊完成", save("newuser", "pw1", "portal9"));
        assertEquals("jsp/page/center.jsp", app.login(new MockHttpSession(), "newuser", "pw1"));
        MdsUserProfile profile = new MdsUserProfile();
        profile.NDPPC_UID = "portal9";
        MdsUserProfileFactory.fillUserProfile(profile);
        assertEquals("newuser", profile.UID);
    }

    @Test
    public void emptyFieldOrTakenAccountAddsNone() throws Exception {
        // An empty password is refused and no account is created, so logging in as nopwd fails.
        assertEquals("請輸入帳號及密碼", save("nopwd", "", ""));
        assertEquals("jsp/page/login119.jsp", app.login(new MockHttpSession(), "nopwd", ""));
        // An existing USERID is refused without changing its password, so "other" does not log in
        // as admin.
        assertEquals("帳號[admin]已存在,無法註冊", save("admin", "other", ""));
        assertEquals("jsp/page/login119.jsp", app.login(new MockHttpSession(), "admin", "other"));
    }

    @Test
    public void aClassThatIsNotAProgramIsNotMade() throws Exception {
        assertEquals("jsp/base/error.jsp", app.request(session, "/ActionControlServlet", "APname", NotAProgram.class.getName(),
            "nextAPname", "wap119.EMP01012A", "pushButton", "load", "pushFun", "帳號註冊"));
        // The controller must answer with the error page and never construct a class that is not a
        // program.
        assertFalse(NotAProgram.made);
    }

    @Test
    public void withoutLoginTokenTheErrorPage() throws Exception {
        MockHttpSession fresh = new MockHttpSession();
        // A fresh session has no login token, so the controller refuses the request and sets the
        // logged-out message.
        assertEquals("jsp/base/error.jsp", app.request(fresh, "/ActionControlServlet", "APname", "wap119.EMP01012A",
            "nextAPname", "wap119.EMP01012A", "pushButton", "load", "pushFun", "帳號註冊"));
        assertEquals("不好意思,您已經被登出系統,請關掉視窗重新登入(沒有token)", fresh.getAttribute("message"));
    }
}
