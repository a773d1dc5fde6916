/*
 * Action for account registration: the controller injects the form bean and context, then
 * processRequest reacts to the pressed button. Only "save" does work, checking the input, refusing
 * a taken USERID and inserting EMPL plus an optional EMPL_MAPPING row in one transaction. The
 * result is written to formBean.message for the page to show.
 */
package wap119;

import base.ConnectionProvider;
import base.MdsDbExtend;
import base.MdsUserProfile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Hashtable;

import org.apache.log4j.Logger;
import org.apache.xml.security.utils.Base64;

import platform.IAction;
import platform.IFormBean;

/**
 * 帳號註冊 Action: load 顯示畫面, save 新增 EMPL (及 EMPL_MAPPING)
 */
public class EMP01012A_1 implements IAction {
    private Logger logger = Logger.getLogger("MdsLog");
    private EMP01012A formBean;
    private MdsDbExtend mdsDB;
    private Hashtable dataArea;
    private MdsUserProfile objUser;
    private String nextAPname;

    public void setFormBean(IFormBean formBean) {
        this.formBean = (EMP01012A) formBean;
    }

    public void setMdsDB(MdsDbExtend mdsDB) {
        this.mdsDB = mdsDB;
    }

    public void setDataArea(Hashtable dataArea) {
        this.dataArea = dataArea;
    }

    public void setObjUser(MdsUserProfile objUser) {
        this.objUser = objUser;
    }

    public void setNextAPname(String nextAPname) {
        this.nextAPname = nextAPname;
    }

    public String getNextAPname() {
        return nextAPname;
    }

    /**
     * The message is cleared on every call; any button other than "save", such as "load", just
     * redisplays the form.
     */
    public void processRequest(String pushButton) throws Exception {
        formBean.message = "";
        if ("save".equals(pushButton)) {
            save();
        }
    }

    private void save() throws Exception {
        // Both fields are required, and NDPPC_UID is optional.
        if (formBean.USERID.equals("") || formBean.PWD.equals("")) {
            formBean.message = "請輸入帳號及密碼";
            return;
        }
        Connection conn = ConnectionProvider.getDataSource(ConnectionProvider.userDataSourceName).getConnection();
        try {
            // Auto-commit is off so the EMPL and EMPL_MAPPING inserts take effect together at the
            // commit below.
            conn.setAutoCommit(false);
            PreparedStatement ps = conn.prepareStatement("select USERID from EMPL where USERID=?");
            ps.setString(1, formBean.USERID);
            // Any existing row with this USERID stops registration; returning inside the try still
            // closes the connection in finally.
            if (ps.executeQuery().next()) {
                formBean.message = "帳號[" + formBean.USERID + "]已存在,無法註冊";
                return;
            }
            // 密碼編碼方式與 LoginServlet 相同
            ps = conn.prepareStatement("insert into EMPL (USERID, PWD, ROLEID, ONDUTY, DELETED) values (?, ?, '', 'Y', 'N')");
            ps.setString(1, formBean.USERID);
            ps.setString(2, Base64.encode(formBean.PWD.getBytes()));
            ps.executeUpdate();
            // A mapping row is written only when a portal account was entered, which lets
            // fillUserProfile find this USERID from it.
            if (!formBean.NDPPC_UID.equals("")) {
                ps = conn.prepareStatement("insert into EMPL_MAPPING (NDPPC_UID, USERID) values (?, ?)");
                ps.setString(1, formBean.NDPPC_UID);
                ps.setString(2, formBean.USERID);
                ps.executeUpdate();
            }
            conn.commit();
            logger.info("帳號註冊:" + formBean.USERID);
            formBean.message = "帳號[" + formBean.USERID + "]註冊完成";
            // The password is cleared after success so the redisplayed form does not carry it.
            formBean.PWD = "";
        } finally {
            conn.close();
        }
    }
}
