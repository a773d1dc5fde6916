/*
 * Drives LoginServlet through WebApp and checks the page it forwards to and what it leaves in the
 * session: login page greeting, successful login with token and menu, refusal messages, test-mode
 * registration entry, and single sign-on through a local HTTP server. The app is built once per
 * class, and each test gets its own session.
 */
package base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.apache.commons.dbcp.BasicDataSource;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

import com.sun.net.httpserver.HttpServer;

/**
 * 登入頁、帳號密碼登入、失敗訊息(連線歸還)、測試模式下帳號空白的申請、單一登入與測試用選單
 */
public class LoginServletTest {
    /**
     * Shared by all tests because starting the listener and servlets is done once in start.
     */
    static WebApp app;
    /**
     * JUnit makes a new instance per test, so each test starts with an empty session.
     */
    MockHttpSession session = new MockHttpSession();

    @BeforeClass
    public static void start() throws Exception {
        app = new WebApp();
    }

    String login(String username, String password) throws Exception {
        return app.login(session, username, password);
    }

    /**
     * The logintoken attribute is MIME Base64 of the token XML; decoding it lets the tests search
     * for Identity and Role elements.
     */
    String token() {
        return new String(Base64.getMimeDecoder().decode((String) session.getAttribute("logintoken")), StandardCharsets.UTF_8);
    }

    @Test
    public void withoutHidFlagTheLoginPageWelcomes() throws Exception {
        // A request without hidFlag only shows the login page with its welcome message.
        assertEquals("jsp/page/login119.jsp", app.request(session, "/LoginServlet"));
        assertEquals("歡迎使用,請輸入帳號/密碼", session.getAttribute("message"));
    }

    @Test
    public void seededUserLogsInWithItsMenuAndToken() throws Exception {
        assertEquals("jsp/page/center.jsp", login("admin", "admin119"));
        assertTrue(token().contains("<Identity>admin</Identity><Roles><Role>ADMIN</Role></Roles>"));
        assertEquals("admin", ((MdsUserProfile) session.getAttribute("UserProfile")).UID);
        String menuBar = (String) session.getAttribute("MenuBar");
        assertTrue(menuBar.contains("fun2('00','wap119.EMP01012A','帳號註冊','')"));
        // 測試用選單 (jsp/SMD0020.csv) 與資料庫的選單相同
        assertEquals(menuBar, new MdsMenuBar().getTestMenuBar());
    }

    @Test
    public void wrongPasswordOffDutyAndDeletedStayOnTheLoginPage() throws Exception {
        // Two extra accounts whose flags pick the refusal: offduty has ONDUTY 'N', gone has
        // DELETED 'Y'.
        WebApp.update("insert into EMPL values ('offduty', 'YWRtaW4xMTk=', 'ADMIN', 'N', 'N'), ('gone', 'YWRtaW4xMTk=', 'ADMIN', 'Y', 'Y')");
        assertEquals("jsp/page/login119.jsp", login("admin", "wrong"));
        assertTrue(((String) session.getAttribute("message")).startsWith("帳號密碼有誤或尚未申請帳號權限"));
        assertEquals("jsp/page/login119.jsp", login("offduty", "admin119"));
        assertTrue(((String) session.getAttribute("message")).contains("[offduty]已設定為不在職"));
        assertEquals("jsp/page/login119.jsp", login("gone", "admin119"));
        assertTrue(((String) session.getAttribute("message")).contains("[gone]已刪除"));
        // Zero active connections after three refusals shows each failed login returned its pooled
        // connection.
        assertEquals(0, ((BasicDataSource) ConnectionProvider.getDataSource(ConnectionProvider.userDataSourceName)).getNumActive());
    }

    @Test
    public void blankUsernameOpensTheRegistrationOnlyInTestMode() throws Exception {
        // Outside test mode blank credentials stay on the login page and store no profile.
        assertEquals("jsp/page/login119.jsp", login("", ""));
        assertNull(session.getAttribute("UserProfile"));
        // Test mode is switched back to N in finally so the other tests in this class see the
        // normal login.
        EnvCtx.getPlatformIniData().setProperty("useTestMode", "Y");
        try {
            assertEquals("jsp/page/center.jsp", login("", ""));
            assertTrue(((String) session.getAttribute("mainFrameURL")).contains("APname=wap119.EMP01012A&pushButton=load"));
        } finally {
            EnvCtx.getPlatformIniData().setProperty("useTestMode", "N");
        }
    }

    @Test
    public void singleSignOnMapsThePortalAccount() throws Exception {
        final StringBuffer asked = new StringBuffer();
        // Port 0 picks a free loopback port; the handler records the query string and answers a
        // single character, 0.
        HttpServer portal = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        portal.createContext("/", exchange -> {
            asked.append(exchange.getRequestURI().getQuery());
            exchange.sendResponseHeaders(200, 1);
            exchange.getResponseBody().write('0');
            exchange.close();
        });
        portal.start();
        try {
            // Points the servlet's single sign-on setting at the local server and maps portal01 to
            // admin.
            WebApp.update("insert into DIS_CONFIG values ('SingleSignOn_For_119_URL', 'http://localhost:" + portal.getAddress().getPort() + "/sso')");
            WebApp.update("insert into EMPL_MAPPING values ('portal01', 'admin')");
            assertEquals("jsp/page/center.jsp", login("portal01", "admin119"));
            // The servlet passed the typed account and password to the portal as Usrid and Pwd.
            assertEquals("Usrid=portal01&Pwd=admin119", asked.toString());
            // The token keeps the portal account as Identity while the profile UID is the mapped
            // admin.
            assertTrue(token().contains("<Identity>portal01</Identity>"));
            assertEquals("admin", ((MdsUserProfile) session.getAttribute("UserProfile")).UID);
        } finally {
            // Removing the setting and stopping the server keeps later logins off single sign-on.
            WebApp.update("delete from DIS_CONFIG");
            portal.stop(0);
        }
    }
}
