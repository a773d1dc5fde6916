/*
 * Handles application startup and shutdown. On start it configures log4j from the config directory
 * under the web root, records the start time and initialises EnvCtx and MessageProvider from the
 * same directory. It then deletes old files from configured temporary directories. On shutdown it
 * closes the ConnectionProvider data source. Startup failures are logged as fatal and swallowed,
 * so steps after the failing one are skipped.
 */
package base;

import com.mds.mdsDateTime;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class MdsServletContextListener implements ServletContextListener{
    private Logger logger = Logger.getLogger("MdsLog");
    /**
     * Set on each startup to the current time in yyyyMMddHHmmss form; public so other classes can
     * read it.
     */
    public static String startUpTime = "";
    private static String version ="2009.6.10";
    public void contextInitialized(ServletContextEvent sce) {
        try{
            //--------- 取得真正路徑 ----------
            ServletContext servletContext = sce.getServletContext();
            String systemRealPath = servletContext.getRealPath("");

            //------ 取得設定檔路徑 xml檔名必須為 web.xml  java params 值必須為 Config-Path ------
            String configPath = servletContext.getInitParameter("Config-Path");
            // Defaults to /WEB-INF/conf when the init parameter is absent. The value is appended
            // directly to the real path, so it needs a leading slash.
            if (configPath  == null ){
                configPath  = "/WEB-INF/conf";
            }
            // Set before PropertyConfigurator runs, so log4j.properties can refer to ${WORKDIR}.
            System.setProperty("WORKDIR", systemRealPath);
            PropertyConfigurator.configure( new StringBuffer().append(systemRealPath).append(configPath).append("/log4j.properties").toString() );

            startUpTime = mdsDateTime.getNowDateTime("yyyyMMddHHmmss");
            logger.info("============================================");
            logger.info("程式版本         :" + version);
            logger.info("SystemRealPath   :" + systemRealPath);
            logger.info("SERVER 啟動的時間:" + startUpTime);
            logger.info("============================================");
            
            logger.info("初始化環境變數提供者");
            // EnvCtx must be initialised before deleteTempFile, which reads its delTempFile
            // settings.
            new EnvCtx(systemRealPath).init(configPath , false);
            
            logger.info("初始化訊息資訊");
            new MessageProvider(systemRealPath).init(configPath , false);
            
            logger.info("清除暫存檔");
            deleteTempFile(systemRealPath);        
            
            logger.info("============================================");
            logger.info("Web Server 初始化完成");
            logger.info("============================================");
        }catch (Exception e){
            logger.fatal("======================================================");
            logger.fatal("Web Server 初始化失敗", e);
            logger.fatal("======================================================");
        }
    }
  

    /**
     * Closes the shared data source when the web application is stopped.
     */
    public void contextDestroyed(ServletContextEvent sce) {
        logger.info("============================================");
        logger.info("Web Server 終止程序");
        logger.info("Close DataSource");
        ConnectionProvider.closeDataSource();
        logger.info("============================================");
    }

    private void deleteTempFile(String systemRealPath) throws Exception{
        //刪除keepDay天前的檔案
        int keepDay = EnvCtx.getValueAsInt("delTempFile.keepDay",0);

        String nowDate = mdsDateTime.getNowDateTime("yyyyMMdd");
        String date = mdsDateTime.getDateDiff_ForDay("yyyyMMdd", nowDate, -keepDay);

        logger.info("刪除" + date + "前產生的檔案");
        for (int i = 1; i < 10; i++) {
            String path =
                EnvCtx.getValueAsString("delTempFile.path." + String.valueOf(i),"");
            if (!"".equals(path)) {
                logger.info(">>>" + systemRealPath + path);
                deleteAllFile(new StringBuffer().append(systemRealPath).append(path).toString(), date);
            }
        }
     }

    /**
     * Recurses into subdirectories and passes each file to deleteFile. A path that does not exist
     * or cannot be listed is ignored. Directories themselves are never removed.
     */
    private void deleteAllFile(String path,String date) throws Exception{
        File f = new File(path);
        if(!f.exists()){
            return;
        }
        File[] ff = f.listFiles();
        if (ff == null) {
            return;
        }
        for(int i = 0;i < ff.length;i++){
            if(ff[i].isDirectory()){
                deleteAllFile(new StringBuffer().append(path).append("/").append(ff[i].getName()).toString(), date);
            }else if(ff[i].isFile()){
                deleteFile(ff[i],date);
            }
        }
    }

    private void deleteFile(File file,String date) throws Exception{
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        // The modification time is reduced to a yyyyMMdd day, so the time of day plays no part in
        // the comparison.
        String lastModified = sdf.format(new Date(file.lastModified()));

        int i = mdsDateTime.computerDiffDate(date, lastModified);

        // The file is deleted when the day difference from computerDiffDate between the cutoff and
        // the modification day is zero or below.
        if(i<=0){
            logger.info("刪除檔案:"+file.getAbsolutePath());
            file.delete();
        }
    }
}
