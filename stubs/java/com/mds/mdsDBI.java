/*
 * Stand-in for the maker's library com.mds, which can't be had: only the members that the project calls.
 */
package com.mds;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface mdsDBI {
    ResultSet exeQuery(String sqlCommand) throws SQLException;

    void disconnect();
}
