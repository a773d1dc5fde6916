/*
 * Extends mdsDB95 so that each SQL statement is logged at debug level before the parent runs it.
 * It also counts connections opened with and without a DataSource, and connections released. The
 * three counters are static and shared by every instance, so disconnect logs an application-wide
 * balance of opened minus returned connections.
 */
package base;

import com.mds.nfa9501.Utility.mdsDB95;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import org.apache.log4j.Logger;

public class MdsDbExtend
    extends mdsDB95 {
  private Logger logger = Logger.getLogger("MdsLog");
  
  /**
   * Each counter is only incremented inside a lock on the class object, so concurrent instances do
   * not lose updates.
   */
  private static int dataPoolingNum    = 0; //有使用DataSource的連線數
  private static int notDataPoolingNum = 0; //沒有使用DataSource的連線數
  private static int disconnectNum     = 0; //連線釋放數

    public MdsDbExtend() {
        super();
    }
    public ResultSet exeQuery(String sqlCommand) throws SQLException {
        logger.debug(new StringBuffer().append("[#####Execute sqlCommand]:")
                     .append(sqlCommand).
                     toString());
        return super.exeQuery(sqlCommand);
    }

    public ResultSet exeQuery(String sqlCommand, int maxRows) throws
        SQLException {
        logger.debug(new StringBuffer().append("[#####Execute sqlCommand]:")
                     .append(sqlCommand).toString());
        return super.exeQuery(sqlCommand, maxRows);
    }

    public int exeUpdate(String sqlCommand) throws SQLException {
        logger.debug(new StringBuffer().append("[#####Execute sqlCommand]:")
                     .append(sqlCommand).
                     toString());
        return super.exeUpdate(sqlCommand);
    }

    public Connection getConnection(Vector vvData) throws Exception {
        return super.getConnection(vvData);
    }

    public void connect() throws ClassNotFoundException, SQLException{
        super.connect();
        synchronized (MdsDbExtend.class) { ++notDataPoolingNum; }
        logger.debug(
          "[MdsDbExtend]沒有使用pooling,建立DB連線~~");
    }
    
    /**
     * The int overload is counted as pooled, and the no-argument overload above as unpooled.
     */
    public void connect(int DbType) throws ClassNotFoundException, SQLException {
        super.connect(DbType);
        synchronized (MdsDbExtend.class) { ++dataPoolingNum; }
        logger.debug(
          "[MdsDbExtend]使用pooling,取得DB連線~~");
    }    

    /**
     * The release is counted after super.disconnect() returns. The logged balance is, for example,
     * 5 pooled + 2 unpooled - 6 returned = 1 connection still held.
     */
    public void disconnect(){
        super.disconnect();
        synchronized (MdsDbExtend.class) { ++disconnectNum; }
        logger.info("[MdsDbExtend]取得連線數("+dataPoolingNum+" + "+notDataPoolingNum+")-還回連線數("+disconnectNum+")="+(dataPoolingNum+notDataPoolingNum-disconnectNum));

    }
}
