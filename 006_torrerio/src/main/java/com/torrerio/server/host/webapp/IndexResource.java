/*
 * Serves the root path as a template-rendered login page and supplies the variables that template
 * uses.
 */
package com.torrerio.server.host.webapp;

import com.torrerio.server.api.Server;
import com.torrerio.server.common.ServerContainer;
import com.torrerio.services.providers.LicenseChecker;
import com.torrerio.services.providers.LicenseType;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.resources.JaxrsResourceBase;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;

@Path("/")
public class IndexResource extends JaxrsResourceBase {

    /**
     * 登录页
     *
     * @param request 请求
     * @return 登录页
     */
    @GET
    @Template(name = "index.ftl")
    public Object getLoginPage(@Context HttpServletRequest request) {
        // The returned object carries no data; the page content comes from index.ftl and the
        // variables in getCustomVariables.
        return new Object();
    }

    /**
     * 返回页面使用的变量，附加 OAuth 元信息和许可信息。
     *
     * @return 所有变量的Map.
     */
    @Override
    public Map<String, Object> getCustomVariables() {
        // Starts from the base class's variables, then adds OAuth metadata only when a current
        // server exists. The license flag is always added, so templates can rely on isIServerBasic
        // being present.
        Map<String, Object> map = super.getCustomVariables();
        Server server = ServerContainer.getCurrent();
        if (server != null) {
            map.put("metas", server.getConfig().listOAuthMetas());
        }
        map.put("isIServerBasic", LicenseChecker.isAllowed(LicenseType.BASIC));
        return map;
    }
}
