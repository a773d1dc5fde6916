/*
 * Wraps the incoming request without changing it, so form beans read parameters through its
 * inherited HttpServletRequest methods.
 */
package base;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * 包裝 HttpServletRequest 給 Servlet 與程式使用
 */
public class MdsRequest extends HttpServletRequestWrapper {
    public MdsRequest(HttpServletRequest request) {
        super(request);
    }
}
