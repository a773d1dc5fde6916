/*
 * Form bean for account registration; setParameter copies USERID, PWD and NDPPC_UID from the
 * request, and message carries the result text back to the page.
 */
package wap119;

import base.MdsRequest;

import java.io.Serializable;

import platform.IFormBean;

/**
 * 帳號註冊 Form Bean
 */
public class EMP01012A implements IFormBean, Serializable {
    public String USERID = "";      // 帳號
    public String PWD = "";         // 密碼
    public String NDPPC_UID = "";   // 入口網帳號(選填)
    public String message = "";     // 畫面訊息

    public void setParameter(MdsRequest mdsRequest) {
        USERID = value(mdsRequest, "USERID");
        PWD = value(mdsRequest, "PWD");
        NDPPC_UID = value(mdsRequest, "NDPPC_UID");
    }

    /**
     * A missing parameter becomes "" and values are trimmed, so the save checks treat absent and
     * blank fields the same.
     */
    private static String value(MdsRequest mdsRequest, String name) {
        String value = mdsRequest.getParameter(name);
        return value == null ? "" : value.trim();
    }
}
