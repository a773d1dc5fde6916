/*
 * Stand-in for the maker's library com.mds, which can't be had: only the members that the project calls.
 * The client of the Service Entry sign-in server: it posts the request and keeps the answer.
 */
package com.mds.nfa9501.SE;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class Action {
    public String strAction = "";
    public String strUserID = "";
    public String strPassword = "";
    public String strRemoteAddr = "";
    public String strServiceEntryURL = "";
    private String responseXML = "";

    public void execute() throws Exception {
        String body = "strAction=" + URLEncoder.encode(strAction, "UTF-8")
            + "&strUserID=" + URLEncoder.encode(strUserID, "UTF-8")
            + "&strPassword=" + URLEncoder.encode(strPassword, "UTF-8")
            + "&strRemoteAddr=" + URLEncoder.encode(strRemoteAddr, "UTF-8");
        HttpURLConnection conn = (HttpURLConnection) new URL(strServiceEntryURL).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        OutputStream out = conn.getOutputStream();
        out.write(body.getBytes("UTF-8"));
        out.close();
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            answer.write(buf, 0, n);
        }
        in.close();
        responseXML = answer.toString("UTF-8");
    }

    public String getResponseXML() {
        return responseXML;
    }
}
