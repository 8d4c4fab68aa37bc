package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.security.Manager;
import com.torrerio.services.security.ShiroUtil;
import com.torrerio.services.util.ResourceManager;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.POST;
import javax.ws.rs.core.Context;
import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.restlet.data.Status;

/**
 * Binds the third-party account of a first OAuth2 login to an existing user: the user signs in
 * with name and password, then the open id is bound to that user.
 */
public class BindOAuth2UserResource {

    @POST
    public MethodResult bind(@Context HttpServletRequest request, @Context HttpServletResponse response,
            BindParameter param) {
        checkNotBlank(param.openID, "openID");
        checkNotBlank(param.loginType, "loginType");
        checkNotBlank(param.userName, "userName");
        // Signing in checks the password; a wrong one ends here with the sign-in failure.
        ShiroUtil.login(request, response, new UsernamePasswordToken(param.userName,
                param.password == null ? new char[0] : param.password.toCharArray()));
        Manager.getInstance().getSecurityInfoDAO().bindOAuthUser(param.openID, param.loginType.toUpperCase(),
                param.userName);
        MethodResult methodResult = new MethodResult();
        methodResult.setSucceed(true);
        return methodResult;
    }

    private static void checkNotBlank(String value, String name) {
        if (StringUtils.isBlank(value)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    ResourceManager.getCommontypesResource().getMessage("CommonUtil.checkArgument.null", name));
        }
    }

    public static class BindParameter {
        public String openID;
        public String loginType;
        public String userName;
        public String password;
    }
}
