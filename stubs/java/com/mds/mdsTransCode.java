/*
 * Stand-in for the maker's library com.mds, which can't be had: only the members that the project calls.
 */
package com.mds;

import java.nio.charset.StandardCharsets;

public class mdsTransCode {

    /**
     * 將以 ISO-8859-1 讀入的字串, 以 UTF-8 重新解讀
     */
    public static String iso2utf8(String s) {
        return s == null ? null : new String(s.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }
}
