/*
 * Stand-in for the maker's library com.mds, which can't be had: only the members that the project calls.
 */
package com.mds.nfa9501.Utility;

import com.mds.mdsDB;
import com.mds.mdsDBI;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Vector;

import javax.sql.DataSource;

/**
 * 一條資料庫連線: 由 DataSource 取得, 或依連線字串設定以 DriverManager 開啟
 */
public class mdsDB95 extends mdsDB implements mdsDBI {
    private DataSource dataSource;
    private Connection conn;
    private Statement stmt;

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * 由 DataSource 取得連線
     */
    public void connect(int DbType) throws ClassNotFoundException, SQLException {
        conn = dataSource.getConnection();
    }

    /**
     * 依連線字串設定開啟連線
     */
    public void connect() throws ClassNotFoundException, SQLException {
        Class.forName(getDB_SettingValue("DRIVER"));
        conn = DriverManager.getConnection(getDB_SettingValue("URL"), getDB_SettingValue("USERNAME"), getDB_SettingValue("PASSWORD"));
    }

    public void connect(Vector vvData) throws ClassNotFoundException, SQLException {
        this.vvData = vvData;
        connect();
    }

    public Connection getConnection(Vector vvData) throws Exception {
        mdsDB95 db = new mdsDB95();
        db.connect(vvData);
        return db.conn;
    }

    public void createStatement(int type) throws SQLException {
        stmt = conn.createStatement(type, ResultSet.CONCUR_READ_ONLY);
    }

    private Statement statement() throws SQLException {
        if (stmt == null) {
            createStatement(ResultSet.TYPE_FORWARD_ONLY);
        }
        return stmt;
    }

    public ResultSet exeQuery(String sqlCommand) throws SQLException {
        statement().setMaxRows(0);
        return stmt.executeQuery(sqlCommand);
    }

    public ResultSet exeQuery(String sqlCommand, int maxRows) throws SQLException {
        statement().setMaxRows(maxRows);
        return stmt.executeQuery(sqlCommand);
    }

    public int exeUpdate(String sqlCommand) throws SQLException {
        return statement().executeUpdate(sqlCommand);
    }

    /**
     * 各列各欄的字串, SQL NULL 為 ""
     */
    public ArrayList getDataArrayList(ResultSet rs) throws SQLException {
        ArrayList rows = new ArrayList();
        int columns = rs.getMetaData().getColumnCount();
        while (rs.next()) {
            ArrayList row = new ArrayList();
            for (int i = 1; i <= columns; i++) {
                String value = rs.getString(i);
                row.add(value == null ? "" : value);
            }
            rows.add(row);
        }
        return rows;
    }

    /**
     * 關閉開啟的 Statement 與連線, 不丟出例外
     */
    public void disconnect() {
        try {
            if (stmt != null) stmt.close();
        } catch (SQLException e) {
        }
        try {
            if (conn != null) conn.close();
        } catch (SQLException e) {
        }
        stmt = null;
        conn = null;
    }
}
