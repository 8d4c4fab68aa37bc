/*
 * Contract for relay services: a setting refreshes the known relay services, names can be tested
 * and listed, and a request for a named service is handled with the servlet request, the response
 * and a root path.
 */
package com.torrerio.server.impl.relay;

import com.torrerio.server.config.RelayServiceInfo;
import com.torrerio.server.config.RelayServiceSetting;
import java.util.List;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface RelayServiceManager {
    void refreshRelayServiceInfos(RelayServiceSetting setting);
    boolean isRelayService(String serviceName);
    List<RelayServiceInfo> getRelayServices();
    void handleRelayRequest(String serviceName, HttpServletRequest servletRequest, HttpServletResponse servletResponse, String rootPath);
    void dispose();
}
