/*
 * Starts MdsServletContextListener on a temporary web root holding its own platform.ini and checks
 * the startup results, then the connection provider, an HttpService subclass and file upload
 * against that root. startListener must run first: it writes the configuration, prepares one old
 * and one new temp file, and starts the listener before any test.
 */
package base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.sql.ResultSet;

import javax.servlet.ServletContextEvent;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;

/**
 * 啟動(platform.ini, 清除暫存檔)、連接池、HttpService 與圖檔上傳
 */
public class PlatformTest {
    /**
     * The temporary folder serves as the web root, so files written by the code under test land
     * inside it and are removed afterwards.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();
    static File webRoot, oldFile, newFile;
    /**
     * An in-memory H2 database; DB_CLOSE_DELAY=-1 keeps it alive after its last connection closes,
     * so data written through one connection is seen by the next.
     */
    static final String H2 = "H2(^w^)DRIVER=org.h2.Driver(^w^)URL=jdbc:h2:mem:platform;DB_CLOSE_DELAY=-1(^w^)USERNAME=sa(^w^)PASSWORD=";

    @BeforeClass
    public static void startListener() throws Exception {
        webRoot = folder.getRoot();
        File conf = new File(webRoot, "WEB-INF/conf");
        conf.mkdirs();
        // Sets a title, keeps temp files for three days under /temp, and names the data source
        // MainDB.
        Files.write(new File(conf, "platform.ini").toPath(), ("title=消防\ndelTempFile.keepDay=3\ndelTempFile.path.1=/temp\n"
            + "dataSource.MainDB=" + H2 + "\n").getBytes("UTF-8"));
        new File(conf, "message.ini").createNewFile();
        oldFile = new File(webRoot, "temp/sub/old.txt");
        oldFile.getParentFile().mkdirs();
        oldFile.createNewFile();
        // Backdated ten days, past the three-day keep, while new.txt stays current, so only
        // old.txt should be deleted.
        oldFile.setLastModified(System.currentTimeMillis() - 10L * 24 * 3600 * 1000);
        newFile = new File(webRoot, "temp/new.txt");
        newFile.createNewFile();
        // The file: base path makes the context's real paths resolve into the temporary folder.
        MockServletContext context = new MockServletContext("file:" + webRoot.getPath());
        new MdsServletContextListener().contextInitialized(new ServletContextEvent(context));
    }

    @Test
    public void listenerReadsPlatformIniAndDeletesOldTempFiles() {
        assertEquals("消防", EnvCtx.get("title"));
        assertFalse(oldFile.exists());
        assertTrue(newFile.exists());
    }

    @Test
    public void connectionsByDataSourceNameAndByConnectionString() throws Exception {
        // The table is created through the named data source and then read through the full
        // connection string; both reach the same in-memory database.
        MdsDbExtend db = ConnectionProvider.getMdsDbByName("MainDB");
        db.exeUpdate("create table T (ID int, NAME varchar(20))");
        assertEquals(1, db.exeUpdate("insert into T values (1, '甲')"));
        db.disconnect();

        db = ConnectionProvider.getMdsDb(H2);
        ResultSet rs = db.exeQuery("select NAME from T where ID=1");
        assertTrue(rs.next());
        assertEquals("甲", rs.getString(1));
        db.disconnect();
    }

    @Test
    public void httpServiceWritesItsAnswerAndAnswersAFailureWith404() throws Exception {
        // The service selects whatever expression the request carries, so "40+2" gives the answer
        // 42.
        MdsAbstractHttpService service = new MdsAbstractHttpService() {
            protected StringBuffer httpService(HttpServletRequest request, MdsDbExtend mdsDB) throws Exception {
                ResultSet rs = mdsDB.exeQuery("select " + request.getParameter("expr"));
                rs.next();
                return new StringBuffer(rs.getString(1));
            }
        };
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/service");
        request.setParameter("expr", "40+2");
        MockHttpServletResponse response = new MockHttpServletResponse();
        service.service(request, response);
        assertEquals(200, response.getStatus());
        assertEquals("42", response.getContentAsString().trim());

        // An unknown column makes the query throw, which the service answers with status 404.
        request.setParameter("expr", "no_such_column");
        response = new MockHttpServletResponse();
        service.service(request, response);
        assertEquals(404, response.getStatus());
    }

    @Test
    public void uploadFileStoresTheFileUnderTheRealPath() throws Exception {
        FileItem item = new DiskFileItemFactory().createItem("file", "text/plain", false, "photo.jpg");
        OutputStream out = item.getOutputStream();
        out.write("data".getBytes());
        out.close();
        // The stored name keeps the .jpg extension and the file holds the uploaded bytes under
        // /upload.
        String name = MdsFileUpload.uploadFile(item, "/upload");
        assertTrue(name.endsWith(".jpg"));
        assertEquals("data", new String(Files.readAllBytes(new File(webRoot, "upload/" + name).toPath())));
        // A short pause before uploading the same item again; the test requires the second stored
        // name to differ from the first.
        Thread.sleep(5);
        assertFalse(name.equals(MdsFileUpload.uploadFile(item, "/upload")));
        // A .jsp upload is refused with "", so only the two .jpg files remain in the directory.
        item = new DiskFileItemFactory().createItem("file", "text/plain", false, "page.jsp");
        item.getOutputStream().close();
        assertEquals("", MdsFileUpload.uploadFile(item, "/upload"));
        assertEquals(2, new File(webRoot, "upload").list().length);
    }
}
