package platform;

import base.MdsRequest;

/**
 * 程式的 Form Bean: 由 request 取得畫面欄位
 */
public interface IFormBean {
    void setParameter(MdsRequest mdsRequest) throws Exception;
}
