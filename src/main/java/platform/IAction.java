/*
 * Contract for a program's action: the controller injects the form bean, database, data area, user
 * and next program through setters, calls processRequest with the pressed button, then reads
 * getNextAPname.
 */
package platform;

import base.MdsDbExtend;
import base.MdsUserProfile;

import java.util.Hashtable;

/**
 * 程式的 Action: 依 pushButton 處理 Form Bean, 並決定下一支程式
 */
public interface IAction {
    void setFormBean(IFormBean formBean);

    void setMdsDB(MdsDbExtend mdsDB);

    void setDataArea(Hashtable dataArea);

    void setObjUser(MdsUserProfile objUser);

    void setNextAPname(String nextAPname);

    String getNextAPname();

    void processRequest(String pushButton) throws Exception;
}
