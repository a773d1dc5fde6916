/*
 * Stand-in for the maker's library com.mds, which can't be had: only the members that the project calls.
 */
package com.mds;

import java.util.Vector;

/**
 * 連線字串的設定: 資料庫名稱, 之後為 DRIVER=, URL=, USERNAME=, PASSWORD= 各項
 */
public class mdsDB {
    protected Vector vvData = new Vector();

    protected mdsDB() {
    }

    public mdsDB(Vector vvData) {
        this.vvData = vvData;
    }

    public String getDB_SettingValue(String key) {
        for (int i = 1; i < vvData.size(); i++) {
            String item = (String) vvData.get(i);
            if (item.startsWith(key + "=")) {
                return item.substring(key.length() + 1);
            }
        }
        return "";
    }
}
