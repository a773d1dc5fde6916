/*
 * Runs the real web application inside the tests: it reads web.xml, starts its listener on a
 * context rooted at src/main/webapp, and creates and initialises one servlet per servlet-mapping
 * keyed by url-pattern. request sends a POST with a given session to the servlet mapped to an
 * exact path and returns the forwarded page; login and update are shortcuts built on it and on the
 * user data source.
 */
package base;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.http.HttpServlet;
import javax.xml.parsers.DocumentBuilderFactory;

import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 測試用: 依 web.xml 啟動 listener 與 servlet, 系統實際路徑為 src/main/webapp (附帶的設定與 H2 記憶體資料庫)
 */
public class WebApp {
    /**
     * Relative paths tie the tests to the project root as working directory.
     */
    private final MockServletContext context = new MockServletContext("file:src/main/webapp");
    private final Map<String, HttpServlet> servlets = new HashMap<String, HttpServlet>();

    public WebApp() throws Exception {
        // web.xml is parsed once; the first listener-class found is started before any servlet is
        // created.
        Document webXml = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("src/main/webapp/WEB-INF/web.xml"));
        ((ServletContextListener) Class.forName(text(webXml.getDocumentElement(), "listener-class")).newInstance())
            .contextInitialized(new ServletContextEvent(context));
        // Servlet names map to classes first because each servlet-mapping refers to a servlet only
        // by name.
        Map<String, String> classes = new HashMap<String, String>();
        NodeList list = webXml.getElementsByTagName("servlet");
        for (int i = 0; i < list.getLength(); i++) {
            classes.put(text((Element) list.item(i), "servlet-name"), text((Element) list.item(i), "servlet-class"));
        }
        list = webXml.getElementsByTagName("servlet-mapping");
        for (int i = 0; i < list.getLength(); i++) {
            // Each mapping gets a new instance initialised with the shared context, so two
            // patterns for one servlet yield two instances.
            HttpServlet servlet = (HttpServlet) Class.forName(classes.get(text((Element) list.item(i), "servlet-name"))).newInstance();
            servlet.init(new MockServletConfig(context));
            servlets.put(text((Element) list.item(i), "url-pattern"), servlet);
        }
    }

    private static String text(Element parent, String tag) {
        // Takes the first matching descendant's trimmed text; a missing tag makes item(0) null and
        // the call throw.
        return parent.getElementsByTagName(tag).item(0).getTextContent().trim();
    }

    /**
     * 以 session 送出請求 (參數為名稱、值交替), 回傳 forward 的頁面
     */
    public String request(MockHttpSession session, String path, String... params) throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest(context, "POST", path);
        request.setSession(session);
        // Parameters come in name and value pairs, so ("hidFlag", "APPLICATION") adds
        // hidFlag=APPLICATION; an odd count runs past the array.
        for (int i = 0; i < params.length; i += 2) {
            request.addParameter(params[i], params[i + 1]);
        }
        MockHttpServletResponse response = new MockHttpServletResponse();
        // The path must equal a url-pattern exactly; anything else finds no servlet.
        servlets.get(path).service(request, response);
        // Tests compare this forwarded URL, such as "jsp/page/center.jsp".
        return response.getForwardedUrl();
    }

    public String login(MockHttpSession session, String username, String password) throws Exception {
        // hidFlag APPLICATION plus the two text fields is the form LoginServlet handles as a login
        // attempt.
        return request(session, "/LoginServlet", "hidFlag", "APPLICATION", "_txtUsername", username, "_txtPassword", password);
    }

    /**
     * Runs one statement on the user data source and disconnects even when it fails.
     */
    public static void update(String sql) throws Exception {
        MdsDbExtend db = ConnectionProvider.getMdsDbByName(ConnectionProvider.userDataSourceName);
        try {
            db.exeUpdate(sql);
        } finally {
            db.disconnect();
        }
    }
}
