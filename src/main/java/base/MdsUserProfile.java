/*
 * Carries one signed-in person's session data; MdsUserProfileFactory fills UID from NDPPC_UID and
 * reports failure through errorFlag and errorMsg.
 */
package base;

import java.io.Serializable;

/**
 * 登入人員資料, 存放於 session 的 UserProfile
 */
public class MdsUserProfile implements Serializable {
    public String strRemoteAddr = "";
    public String ROLES = "";
    public String NDPPC_UID = "";
    public String UID = "";
    public boolean errorFlag = false;
    public String errorMsg = "";
}
