/*
 * Stand-in for the maker's library com.mds, which can't be had: only the members that the project calls.
 */
package com.mds;

import java.io.File;

public class mdsDirFile {

    /**
     * 建立不存在的目錄
     */
    public static void createDirectory(String path) {
        new File(path).mkdirs();
    }
}
