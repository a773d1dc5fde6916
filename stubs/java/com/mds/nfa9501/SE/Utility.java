/*
 * Stand-in for the maker's library com.mds, which can't be had: only the members that the project calls.
 * It reads the login token without checking its signature (LoginServlet rewrites the token unsigned).
 */
package com.mds.nfa9501.SE;

import java.io.ByteArrayInputStream;
import java.util.Base64;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class Utility {

    /**
     * 登入 token 的 Identity, 無法讀取時回傳 ""
     */
    public static String getUserID(String token) {
        NodeList ids = read(token, "Identity");
        return ids == null || ids.getLength() == 0 ? "" : ids.item(0).getTextContent();
    }

    /**
     * 登入 token 的 Role, 組成 SQL IN 用的清單: 'A','B'
     */
    public static String getUserRoles(String token) {
        NodeList roles = read(token, "Role");
        StringBuffer sb = new StringBuffer();
        for (int i = 0; roles != null && i < roles.getLength(); i++) {
            if (i > 0) sb.append(",");
            sb.append("'").append(roles.item(i).getTextContent().replace("'", "''")).append("'");
        }
        return sb.toString();
    }

    private static NodeList read(String token, String tagName) {
        try {
            byte[] xml = Base64.getMimeDecoder().decode(token);
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml));
            return doc.getElementsByTagName(tagName);
        } catch (Exception e) {
            return null;
        }
    }
}
