/*
 * Adapts ProxyServlet for the proxy application. It adds a flag to the variables used for
 * unauthorized responses, supplies the user authenticators from the Spring context, and hands
 * monitor node lookup to the inherited component.
 */
package com.torrerio.iportal.proxy;

import com.google.common.collect.Lists;
import com.torrerio.iportal.web.proxy.ProxyServlet;
import com.torrerio.iportal.web.proxy.components.UserAuthenticator;
import com.torrerio.iportal.web.proxy.components.impl.JwtAuthenticatorImpl;
import com.torrerio.server.config.MonitorNodeInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.context.ApplicationContext;

public class ProcessProxyServlet extends ProxyServlet {
    private static final long serialVersionUID = 201831515L;

    @Override
    public Map<String, Object> getUnauthorizeVariables(HttpServletRequest httpRequest) {
        // A new map is returned on each call; it stays empty unless tool reports the isSuperMapOL
        // custom type.
        Map<String, Object> variables = new HashMap<>();
        if (tool.isSuperMapOL()) {
            variables.put("isSupermapOL", true);
        }
        return variables;
    }

    @Override
    protected List<UserAuthenticator> getDefaultUserAuthenticatorList(ApplicationContext bean) {
        // The authenticators are added in this order; four are fetched by bean name and the JWT
        // one by type, and getBean throws if a name is missing or no unique JwtAuthenticatorImpl
        // bean exists.
        List<UserAuthenticator> userAuthenticatorList = Lists.newArrayList();
        userAuthenticatorList.add((UserAuthenticator) bean.getBean("tokenAuthenticator"));
        userAuthenticatorList.add((UserAuthenticator) bean.getBean("keyAuthenticator"));
        userAuthenticatorList.add((UserAuthenticator) bean.getBean("portalShiroUserAuthenticator"));
        userAuthenticatorList.add((UserAuthenticator) bean.getBean("guestAuthenticator"));
        userAuthenticatorList.add(bean.getBean(JwtAuthenticatorImpl.class));
        return userAuthenticatorList;
    }

    @Override
    protected MonitorNodeInfo getMonitorNode(String uriWithoutContext) {
        return monitorNodeInfoComponent.getMonitorNode(uriWithoutContext);
    }
}
