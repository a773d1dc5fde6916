/*
 * Builds commons-dbcp `BasicDataSource` pools by name from platform.ini values read through
 * `EnvCtx`, caches them, and hands out `MdsDbExtend` wrappers attached to them. The static block
 * reads the pool names and default pool limits once, when the class loads; per-pool keys override
 * those defaults. `getDataSource` creates a pool lazily under synchronisation on first use, and
 * `closeDataSource` closes each cached pool. Failures are logged rather than thrown, so callers
 * still receive an `MdsDbExtend` even when its setup failed.
 */
package base;

import com.mds.mdsDB;
import com.mds.mdsString;

import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.log4j.Logger;

/**
 * ConnectionPool 維護相關設定
 * DataSource 參數設定會在 platform.ini 中取得
 */
public class ConnectionProvider
{
    private static Logger logger = Logger.getLogger("MdsLog");
    /**
     * Maps a pool name to its `BasicDataSource`; entries are added only by `newDataSource`.
     */
    private static Map DataSourceMap = new HashMap();
    // platform.ini 主鍵
    private static String keyPrefix = "dataSource";

    // 預設連接池設定, 可由 platform.ini 覆蓋
    private static int defaultInitialSize = 0;
    private static int defaultMaxActive = 20;
    private static int defaultMaxIdle = 5;
    private static int defaultMinIdle = 0;
    /**
     * Passed to dbcp `setMaxWait`, in milliseconds.
     */
    private static int defaultMaxWait = 10000;

    /**
     * Used as a key suffix: with `MainDB`, the connection string is read from `dataSource.MainDB`.
     */
    public static String mainDataSourceName = "MainDB";     // 指定連接池名稱(必要時請修正此值)
    public static String userDataSourceName = "UserDB";     // 指定連接池名稱(必要時請修正此值)
    public static String logDataSourceName = "LogDB";       // 指定連接池名稱(必要時請修正此值)

    static {
        // 從 platform.ini 中取得 dataSource.main 、 dataSource.user 及 dataSource.log 屬性
        mainDataSourceName = EnvCtx.getValueAsString(keyPrefix + ".main", mainDataSourceName);
        userDataSourceName = EnvCtx.getValueAsString(keyPrefix + ".user", userDataSourceName);
        logDataSourceName = EnvCtx.getValueAsString(keyPrefix + ".log", logDataSourceName);

        // 從 platform.ini 中取得連接池設定屬性
        defaultInitialSize = EnvCtx.getValueAsInt(keyPrefix + ".default.initialSize", defaultInitialSize);
        // Example key: `dataSource.default.maxActive`.
        defaultMaxActive = EnvCtx.getValueAsInt(keyPrefix + ".default.maxActive", defaultMaxActive);
        defaultMaxIdle = EnvCtx.getValueAsInt(keyPrefix + ".default.maxIdle", defaultMaxIdle);
        defaultMinIdle = EnvCtx.getValueAsInt(keyPrefix + ".default.minIdle", defaultMinIdle);
        defaultMaxWait = EnvCtx.getValueAsInt(keyPrefix + ".default.maxWait", defaultMaxWait);
    }

    /**
     * 取得 MdsDbExtend Class 物件
     * 
     * 會依據 EnvCtx 中 main 所設定的環境, 來取得 DB 連線資訊
     */
    public static MdsDbExtend getMdsDb() {
        return getMdsDbByName(mainDataSourceName);
    }
    
    /**
     * Connects directly from a settings vector, with no pool; the object is returned even if
     * `connect` threw.
     */
    public static MdsDbExtend getMdsDb(Vector vvData) {
        MdsDbExtend _mdsDB = null;
        try {
            _mdsDB = new MdsDbExtend();
            _mdsDB.connect(vvData);
        } catch (Exception e) {
            logger.fatal("===============================");
            logger.fatal("Connection 實例獲取失敗...",e);
            logger.fatal("===============================");
        } 
        return _mdsDB;
    }
    
    public static MdsDbExtend getMdsDb(String connStr) {
        // Splits the connection string on the `(^w^)` separator token into the settings vector.
        Vector vvData = mdsString.sepString(connStr,new String[]{"(^w^)"},false);
        return getMdsDb(vvData);
    }
    
    /**
     * 利用 dataStorageName 取得 MdsDbExtend 物件
     */
    public static MdsDbExtend getMdsDbByName(String dataStorageName) {
        // The pool is attached before `connect(1)`, and a forward-only statement is created on the
        // new connection.
        MdsDbExtend _mdsDB = new MdsDbExtend();
        try {
            _mdsDB.setDataSource(getDataSource(dataStorageName));
            _mdsDB.connect(1);
            _mdsDB.createStatement(ResultSet.TYPE_FORWARD_ONLY);
        } catch (Exception e) {
            logger.fatal("===============================");
            logger.fatal("Connection 獲取失敗..."+dataStorageName,e);
            logger.fatal("===============================");
        } 
        return _mdsDB;
    }

    /**
     * 預設取得 MainDB 資料庫連接池設定
     */
    public static DataSource getDataSource() {
        return getDataSource(mainDataSourceName);
    }

    /**
     * 利用 dataSourceName 取得連接池設定
     */
    public static synchronized DataSource getDataSource(String dataSourceName) {
        // Synchronisation stops two threads from building duplicate pools for the same name. If
        // creation fails, no entry is stored, this returns null, and the next call tries again.
        if( DataSourceMap.containsKey(dataSourceName) == false ){
            // 沒有連接池設定時產生一個新的連接池設定
            newDataSource(dataSourceName);
        }
        return (DataSource) DataSourceMap.get(dataSourceName);
    }

    /**
     * 新增資料庫連接池設定
     * 
     * 註: 目前支援 Oracle \Sybase \SQLServer 的動態產生測試語法
     */
    private static void newDataSource(String dataSourceName) {
        try {
            BasicDataSource bds = new BasicDataSource(); 

            // Example key for MainDB: `dataSource.MainDB`; an empty value aborts pool creation.
            String connStr = EnvCtx.getValueAsString(keyPrefix + "." + dataSourceName, "");
            if (connStr.equals("")) {
                throw new Exception("platform.ini 沒有定義 " + keyPrefix + "." + dataSourceName + " !!!");
            }
            
            Vector vvDataStorage = mdsString.sepString(connStr,new String[]{"(^w^)"},false);
            mdsDB db = new mdsDB(vvDataStorage);

            bds.setDriverClassName(db.getDB_SettingValue("DRIVER"));
            bds.setUsername(db.getDB_SettingValue("USERNAME"));
            bds.setPassword(db.getDB_SettingValue("PASSWORD"));
            bds.setUrl(db.getDB_SettingValue("URL"));

            // A per-pool key such as `dataSource.MainDB.maxActive` wins over the default.
            int initialSize = EnvCtx.getValueAsInt(keyPrefix + "." + dataSourceName + ".initialSize", defaultInitialSize);
            int maxActive = EnvCtx.getValueAsInt(keyPrefix + "." + dataSourceName + ".maxActive", defaultMaxActive);
            int maxIdle = EnvCtx.getValueAsInt(keyPrefix + "." + dataSourceName + ".maxIdle", defaultMaxIdle);
            int minIdle = EnvCtx.getValueAsInt(keyPrefix + "." + dataSourceName + ".minIdle", defaultMinIdle);
            int maxWait = EnvCtx.getValueAsInt(keyPrefix + "." + dataSourceName + ".maxWait", defaultMaxWait);

            bds.setInitialSize(initialSize);
            bds.setMaxActive(maxActive);
            bds.setMaxWait(maxWait);
            bds.setMaxIdle(maxIdle);
            bds.setMinIdle(minIdle);
            // `matches` must cover the whole string, so `(.*)` takes the rest after a
            // case-insensitive prefix. Any other prefix gets no validation query.
            if (connStr.matches("(?i)Oracle(.*)")) {
                bds.setValidationQuery("select 1 from dual");
            } else if (connStr.matches("(?i)SQLServer(.*)")) {
                bds.setValidationQuery("select 1");
            } else if (connStr.matches("(?i)Sybase(.*)")) {
                bds.setValidationQuery("select 1");
            }
            // Each connection is validated when borrowed.
            bds.setTestOnBorrow(true);
            // Stored only after the pool is fully configured, so a failure leaves no half-built
            // pool.
            DataSourceMap.put(dataSourceName, bds);
        } catch (Exception e) {
            logger.fatal("===============================");
            logger.fatal("New DataSource 失敗...",e);
            logger.fatal("===============================");
        }
    }

    /**
     * 關閉所有資料庫連接池
     */
    public static void closeDataSource() {
        // Keys are copied into an array first, and each close has its own try, so one failing pool
        // does not stop the rest from closing.
        String[] key = (String[])DataSourceMap.keySet().toArray(new String[0]);
        for (int i=0; i<key.length; i++) {
            try {
                logger.info("Close DataSource ...("+key[i]+")");
                ((BasicDataSource)DataSourceMap.get(key[i])).close();
            } catch (Exception e) {
                logger.fatal("===============================");
                logger.fatal("Close DataSource 失敗...("+key[i]+")",e);
                logger.fatal("===============================");
            }
        }
    }
}
