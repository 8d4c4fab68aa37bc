/*
 * Serves the token page and issues access tokens. A POST is first normalised into a copy of its
 * parameters with a checked client binding (IP, referer or none). It is then authenticated. If the
 * caller is already logged in as the requested user, a built-in token is used and no password is
 * needed; otherwise the posted name and password are checked. The authentication result can put an
 * extended storage id in front of the user name, and then TokenUtil from the interface context
 * produces the token.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.InterfaceContext;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.resources.JaxrsResourceBase;
import com.torrerio.services.rest.resources.SecurityManageResource;
import com.torrerio.services.rest.util.HttpUtil;
import com.torrerio.services.security.BuiltInToken;
import com.torrerio.services.security.ClientIdentifyType;
import com.torrerio.services.security.GenerateTokenPostParameter;
import com.torrerio.services.security.Manager;
import com.torrerio.services.security.SecurityResourceUtils;
import com.torrerio.services.security.SecurityUtility;
import com.torrerio.services.security.TokenUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.core.Context;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.UsernamePasswordToken;

/**
 * 获取token值 POST 创建一个token
 *
 */
public class TokenServiceResource extends JaxrsResourceBase {

    /**
     * 构造ServiceResourceManager对象
     */
    private static ResourceManager resourceManager;

    static {
        // Message bundle for the validation and state errors thrown below.
        resourceManager = new ResourceManager("resource.securityManageResources");
    }

    /**
     * 获取页面URL GET
     *
     * @return Map<String,Object>
     */
    @GET
    @Template(name = "tokens.ftl")
    public Map<String, Object> getTokenServicePage(@Context HttpServletRequest req) {
        // GET only renders tokens.ftl, and the template gets an empty model.
        Map<String, Object> map = new HashMap<String, Object>();
        return map;
    }

    /**
     * 生成Token POST
     *
     * @param req
     * @return String
     */
    @POST
    @Template(name = "tokens.ftl")
    public String generateToken(@Context HttpServletRequest req,
            GenerateTokenPostParameter postParameter) {
        // Normalisation runs before the environment checks, so a malformed request is rejected
        // before the interface context, TokenUtil or Manager is used.
        GenerateTokenPostParameter finalPostParameter = normalizeTokenParameter(req, postParameter);
        InterfaceContext interfaceContext = this.getInterfaceContext();
        if (interfaceContext == null) {
            throw new IllegalStateException(
                    resourceManager.getMessage(SecurityManageResource.TOKENSERVICE_GENERATETOKEN_INTERFACECONTEXT_NULL));
        }

        TokenUtil tokenUtil = interfaceContext.getConfig(TokenUtil.class);
        if (tokenUtil == null) {
            throw new IllegalStateException(
                    resourceManager.getMessage(SecurityManageResource.TOKENSERVICE_GENERATETOKEN_CONFIG_TOKENUTIL_NULL));
        }

        if (Manager.getInstance() == null) {
            throw new IllegalStateException(
                    resourceManager.getMessage(SecurityManageResource.TOKENUTIL_GENERATETOKEN_SECURITY_ENVIRONMENT_NOTINITIALIZATION));
        }

        // 获取当前登录用户名
        String name = HttpUtil.getCurrentUserName(req);
        // Normalisation has already required the posted name to be non-null, so a null current
        // user never matches it and anonymous callers take the password branch.
        UsernamePasswordToken authenticationToken = null;
        // 判断当前登录用户名与传入的用户名是否一致，一致时与内置用户token生成方式一致
        if (StringUtils.equals(name, postParameter.userName)) {
            authenticationToken = new BuiltInToken(postParameter.userName)
                    .lookupRole(true).lookupPermission(true).save(true);
        } else {
            // Only this branch needs a password, which must be non-null. The name and password
            // used come from the normalised copy.
            checkNotEmpty(postParameter.password, resourceManager.getMessage(
                    SecurityManageResource.TOKENSERVICE_GENERATETOKEN_POSTPARAMETER_PASSWORD_NULL_OR_ZERO_LENGTH));
            authenticationToken = new UsernamePasswordToken(finalPostParameter.userName, finalPostParameter.password);
        }


        // token用户名校验
        AuthenticationInfo info = null;
        try {
            info = SecurityResourceUtils.authenticateToken(authenticationToken);
        } catch (AuthenticationException e) {
            // Authentication failures are rethrown as IllegalArgumentException with the original
            // message, the same exception type as the validation errors.
            throw new IllegalArgumentException(e.getMessage());
        }
        if (info == null) {
            throw new IllegalArgumentException(
                    resourceManager.getMessage(SecurityManageResource.TOKENUTIL_GENERATETOKEN_USERNAME_OR_PASSWORD_ERROR));
        }

        // If the authenticated user has an extended storage id, it is joined in front of the user
        // name with a fixed separator, so the name handed to TokenUtil carries both.
        String extendedStorageId = SecurityUtility.getExtendedStorageId(info);
        if (extendedStorageId != null) {
            finalPostParameter.userName = extendedStorageId + "*&^~"
                    + finalPostParameter.userName;
        }

        return tokenUtil.generateToken(finalPostParameter);
    }

    /**
     * Checks the posted parameters and returns a copy with its client binding resolved; the object
     * passed in is only read. The user name must be non-null, and expiration must not be negative
     * (zero passes). A missing clientType is treated as RequestIP.
     */
    private GenerateTokenPostParameter normalizeTokenParameter(HttpServletRequest req,
            GenerateTokenPostParameter parameter) {

        if (parameter == null) {
            throw new IllegalArgumentException(
                    resourceManager.getMessage(SecurityManageResource.TOKENSERVICE_GENERATETOKEN_POSTPARAMETER_NULL));
        }

        checkNotEmpty(parameter.userName,
                resourceManager.getMessage(SecurityManageResource.TOKENSERVICE_GENERATETOKEN_POSTPARAMETER_USENAME_NULL_OR_ZERO_LENGTH));

        if (parameter.expiration < 0) {
            throw new IllegalArgumentException(
                    resourceManager.getMessage(SecurityManageResource.TOKENSERVICE_GENERATETOKEN_POSTPARAMETER_EXPIRATION_INVALID));
        }


        GenerateTokenPostParameter finalPostParameter = new GenerateTokenPostParameter(parameter);
        ClientIdentifyType clientType = parameter.clientType;
        if (clientType == null) {
            clientType = ClientIdentifyType.RequestIP;
        }

        // IP needs a trimmed dotted-quad address, and Referer needs an http or https URL. NONE
        // sets ip and referer to empty strings. Any other value, including the RequestIP default,
        // becomes IP bound to the caller's remote address.
        switch (clientType) {
        case IP:
            checkNotEmpty(parameter.ip, resourceManager.getMessage(
                    SecurityManageResource.TOKENSERVICE_GENERATETOKEN_POSTPARAMETER_IP_NULL_OR_ZERO_LENGTH));
            String ip = parameter.ip.trim();
            boolean validIpAddress = isValidIpAddress(ip);
            if (!validIpAddress) {
                throw new IllegalArgumentException(
                        resourceManager.getMessage(SecurityManageResource.TOKENSERVICE_GENERATETOKEN_POSTPARAMETER_IP_INVALID));
            }

            finalPostParameter.ip = ip;
            break;
        case Referer:
            checkNotEmpty(parameter.referer, resourceManager.getMessage(
                    SecurityManageResource.TOKENSERVICE_GENERATETOKEN_POSTPARAMETER_REFERURL_NULL_OR_ZERO_LENGTH));
            String referer = parameter.referer.trim();
            if (referer.toLowerCase().startsWith("http://")
                    || referer.toLowerCase().startsWith("https://")) {
                // Drops the query string: a referer ending in '/page?x=1' keeps only the part up
                // to '/page'.
                int pos = referer.indexOf('?');
                if (pos > -1) {
                    referer = referer.substring(0, pos);
                }
            } else {
                throw new IllegalArgumentException(
                        resourceManager.getMessage(SecurityManageResource.TOKENSERVICE_GENERATETOKEN_POSTPARAMETER_REFERURL_INVALID));
            }

            finalPostParameter.referer = referer;
            break;
        case NONE:
            finalPostParameter.clientType = ClientIdentifyType.NONE;
            finalPostParameter.ip = "";
            finalPostParameter.referer = "";
            break;
        default:
            finalPostParameter.clientType = ClientIdentifyType.IP;
            checkNotEmpty(req.getRemoteAddr(), resourceManager.getMessage(
                    SecurityManageResource.TOKENSERVICE_GENERATETOKEN_POSTPARAMETER_REQUESTIP_UNKNOWN));
            finalPostParameter.ip = req.getRemoteAddr();
            break;
        }
        return finalPostParameter;
    }

    /**
     * 判断是否为合法IP
     *
     * @return 是否为合法IP
     */
    private static boolean isValidIpAddress(String value) {
        // 正则表达式判断ip是否合法
        String regex = "^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\."
                + "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\." + "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\."
                + "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$";

        return value.matches(regex);
    }

    /**
     * Throws IllegalArgumentException with the given message when val is null; any non-null string
     * passes, the empty string included.
     */
    private static void checkNotEmpty(String val, String errorMessage) {
        if (val == null) {
            throw new IllegalArgumentException(errorMessage);
        }
    }
}
