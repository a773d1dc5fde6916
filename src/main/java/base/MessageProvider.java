/*
 * Loads message.ini from systemRealPath/configPath and can log each key and value; any failure is
 * logged as fatal and rethrown wrapped, so startup stops.
 */
package base;

import com.mds.mdsString;
import com.mds.mdsTransCode;

import java.util.Enumeration;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * 讀取 message.ini 檔案內設定的訊息
 */
public class MessageProvider
{
    private Logger logger = Logger.getLogger("MdsLog");
    private static String fileName = "message.ini";
    private String systemRealPath;

    public MessageProvider(String systemRealPath) {
        this.systemRealPath = systemRealPath;
    }

    public void init(String configPath, boolean printFlag) throws Exception
    {
        try
        {
            Properties pp = mdsString.getProperityAllData(systemRealPath+"/"+configPath+"/"+fileName);
            Enumeration e = pp.keys();
            // With printFlag false the loop never runs; values are re-read as UTF-8 because
            // Properties.load reads ISO-8859-1.
            while(printFlag && e.hasMoreElements()) {
                String key = (String) e.nextElement();
                logger.info(key + " = [" + mdsTransCode.iso2utf8(pp.getProperty(key)) + "]");
            }
        }
        catch (Exception e)
        {
            logger.fatal("訊息資訊初始化設定失敗,系統無法正常運作,請重新啟動應用系統!", e);
            throw new Exception(e);
        }
    }
}
