/*
 * Stand-in for the maker's library com.mds, which can't be had: only the members that the project calls.
 */
package com.mds;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;
import java.util.Vector;

public class mdsString {

    /**
     * 以任一分隔字串(照字面)切開 text, 回傳各段; flag 呼叫端皆傳 false, 此處不使用
     */
    public static Vector sepString(String text, String[] separators, boolean flag) {
        Vector items = new Vector();
        int start = 0;
        while (true) {
            int at = -1;
            String found = null;
            for (int i = 0; i < separators.length; i++) {
                int pos = text.indexOf(separators[i], start);
                if (pos != -1 && (at == -1 || pos < at)) {
                    at = pos;
                    found = separators[i];
                }
            }
            if (at == -1) {
                items.add(text.substring(start));
                return items;
            }
            items.add(text.substring(start, at));
            start = at + found.length();
        }
    }

    /**
     * 讀取 properties 檔
     */
    public static Properties getProperityAllData(String path) throws Exception {
        Properties pp = new Properties();
        InputStream in = new FileInputStream(path);
        try {
            pp.load(in);
        } finally {
            in.close();
        }
        return pp;
    }
}
