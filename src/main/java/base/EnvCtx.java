package base;

import com.mds.mdsString;
import com.mds.mdsTransCode;

import java.util.Enumeration;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * 讀取 platform.ini 檔案內設定的屬性
 * 
 * 取用 EnvCtx.get("key值") 取得屬性資料
 *
 */
public class EnvCtx
{
    private Logger logger = Logger.getLogger("MdsLog");
    // default 的設定檔
    private static String fileName = "platform.ini";

    /*
     * 系統實際路徑
     * 在建構子中設定
     */
    private static String systemRealPath = "";
    private static Properties fileData =  new Properties();

	public EnvCtx(String systemRealPath) {
	    EnvCtx.systemRealPath = systemRealPath;
	}
	
	/**
	 * 初始化 PlatformIni 檔案
	 * @param configPath
	 * @param printFlag
	 * @throws Exception
	 */
	public void init(String configPath, boolean printFlag) throws Exception 
	{
		try 
		{
			Properties pp = mdsString.getProperityAllData(systemRealPath+"/"+configPath+"/"+fileName);
			Enumeration e = pp.keys();
			while(e.hasMoreElements()) {
				String isoKey = (String) e.nextElement();
				String key = mdsTransCode.iso2utf8(isoKey);
				String value = mdsTransCode.iso2utf8(pp.getProperty(isoKey));
				fileData.put(key, value);
				if(printFlag) logger.info(key + " = [" + value + "]");
			}
		} 
		catch (Exception e) 
		{
   	        logger.fatal("==============================================================");
           	logger.fatal("環境參數初始化設定失敗,系統無法正常運作,請重新啟動應用系統!", e);
  	        logger.fatal("==============================================================");
			throw new Exception(e);
		}		
	}

	/**
	 * 回傳系統實際路徑
	 */
	public static String getSystemRealPath() {
	    return systemRealPath;
	}
	
	/**
	 * 依參數回傳該key值的屬性資料
	 */
	public static String get(String key) {
	    return fileData.getProperty(key);
	}
	
	/**
	 * 回傳 platform.ini 中的設定資料
	 */
	public static Properties getPlatformIniData() {
	    return fileData;
	}

    /*----------------------------------------------------------------------
     * 從 platform.ini 中取得屬性並將指定的型態回傳
     *----------------------------------------------------------------------*/

    /**
     * 從 Platform.ini 中取資料值(Integer), 默認為 0
     * @param key = 要取得屬性的 key 值
     * @return 回傳 key 對應的值, 若有問題或找不到則回傳[0]
     */
    public static int getValueAsInt(String key) {
        return getValueAsInt(key, 0);
    }
    
    /**
     * 從 Platform.ini 中取資料值(Integer), 並設定默認值
     * @param key = 要取得屬性的 key 值
     * @param defaultValue = 預設的值
     * @return 回傳 key 對應的值, 若有問題或找不到則回傳給定的[defaultValue]
     */
    public static int getValueAsInt(String key, int defaultValue) {
        try {
            if (get(key) == null || !get(key).matches("\\d+")) {
                return defaultValue;
            }
            return Integer.parseInt(get(key));
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * 從 Platform.ini 中取資料值(String), 默認為空字串
     * @param key = 要取得屬性的 key 值
     * @return 回傳 key 對應的值, 若有問題或找不到則回傳[""]
     */
    public static String getValueAsString(String key) {
        return getValueAsString(key, "");
    }

    /**
     * 從 Platform.ini 中取資料值(String), 並設定默認值
     * @param key = 要取得屬性的 key 值
     * @param defaultValue = 預設的值
     * @return 回傳 key 對應的值, 若有問題或找不到則回傳給定的[defaultValue]
     */
    public static String getValueAsString(String key, String defaultValue) {
        try {
            if (get(key) == null || get(key).equals("")) {
                return defaultValue;
            }
            return get(key);
        } catch (Exception e) {
            return defaultValue;
        }
    }

}
