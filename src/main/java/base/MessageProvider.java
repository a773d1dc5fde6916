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
    private static String systemRealPath = "";
    private static Properties fileData = new Properties();

    public MessageProvider(String systemRealPath) {
        MessageProvider.systemRealPath = systemRealPath;
    }

    public void init(String configPath, boolean printFlag) throws Exception
    {
        try
        {
            Properties pp = mdsString.getProperityAllData(systemRealPath+"/"+configPath+"/"+fileName);
            Enumeration e = pp.keys();
            while(e.hasMoreElements()) {
                String key = (String) e.nextElement();
                String value = mdsTransCode.iso2utf8(pp.getProperty(key));
                fileData.put(mdsTransCode.iso2utf8(key), value);
                if(printFlag) logger.info(key + " = [" + value + "]");
            }
        }
        catch (Exception e)
        {
            logger.fatal("訊息資訊初始化設定失敗,系統無法正常運作,請重新啟動應用系統!", e);
            throw new Exception(e);
        }
    }
}
