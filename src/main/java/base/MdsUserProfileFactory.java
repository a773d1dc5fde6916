/*
 * Resolves a profile's NDPPC_UID to a USERID on the user data source and writes the outcome back
 * into the same MdsUserProfile. fillUserProfile resets the error fields, asks findUserID twice in
 * a fixed order, and owns and closes the connection. useTestData fills a profile with fixed values
 * instead.
 */
package base;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.log4j.Logger;

/**
 * 依 NDPPC_UID 取得人員資料
 */
public class MdsUserProfileFactory {
    private static Logger logger = Logger.getLogger("MdsLog");

    /**
     * 由 EMPL_MAPPING 對應的 USERID, 否則由 EMPL 的 USERID 取得人員
     */
    public static void fillUserProfile(MdsUserProfile objUser) {
        // The error fields are reset first, so a reused profile never keeps an earlier failure.
        objUser.errorFlag = false;
        objUser.errorMsg = "";
        Connection conn = null;
        try {
            conn = ConnectionProvider.getDataSource(ConnectionProvider.userDataSourceName).getConnection();
            String uid = findUserID(conn, "select USERID from EMPL_MAPPING where NDPPC_UID=?", objUser.NDPPC_UID);
            // Falls back to EMPL when no mapping row exists, so a plain USERID resolves to itself;
            // for example, a mapping of portal01 to admin gives UID admin.
            if (uid == null) {
                uid = findUserID(conn, "select USERID from EMPL where USERID=?", objUser.NDPPC_UID);
            }
            if (uid == null) {
                objUser.errorFlag = true;
                objUser.errorMsg = "查無人員資料[" + objUser.NDPPC_UID + "]";
                return;
            }
            objUser.UID = uid;
        } catch (Exception e) {
            logger.error("取得人員資料失敗", e);
            objUser.errorFlag = true;
            objUser.errorMsg = e.toString();
        } finally {
            try {
                if (conn != null) conn.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns the first column of the first row, or null when the query finds nothing; the
     * statement is closed even when the query throws.
     */
    private static String findUserID(Connection conn, String sql, String value) throws Exception {
        PreparedStatement ps = conn.prepareStatement(sql);
        try {
            ps.setString(1, value);
            ResultSet rs = ps.executeQuery();
            return rs.next() ? rs.getString(1) : null;
        } finally {
            ps.close();
        }
    }

    /**
     * 測試用 token 的人員資料, 不查資料庫
     */
    public static void useTestData(MdsUserProfile objUser) {
        objUser.NDPPC_UID = "T122255521";
        objUser.UID = "T122255521";
        objUser.errorFlag = false;
        objUser.errorMsg = "";
    }
}
