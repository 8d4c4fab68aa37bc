/*
 * A JAX-RS POST endpoint that turns someone signed in through an external OAuth2 provider into a
 * local user and logs them in. It requires openID and loginType, then takes the body's user or a
 * new one, replaces an unacceptable name and always sets a random 32-character password. Roles
 * start from the iPortal registration defaults and gain the local roles that the login type's
 * OAuthConfig roleMapping JSON maps from the provider's roles. The user is put in the
 * THIRD_PART_AUTHORIZED group, stored with Manager.addUser and logged in through ShiroUtil with a
 * BuiltInToken.
 */
package com.torrerio.services.rest.resources.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.torrerio.server.api.Server;
import com.torrerio.server.common.ServerContainer;
import com.torrerio.server.config.IportalSetting;
import com.torrerio.server.config.OAuthConfig;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.security.BuiltInToken;
import com.torrerio.services.security.Constant;
import com.torrerio.services.security.ExtendedOAuthManager;
import com.torrerio.services.security.Manager;
import com.torrerio.services.security.OAuth2Client;
import com.torrerio.services.security.OAuth2Util;
import com.torrerio.services.security.OAuthUserInfo;
import com.torrerio.services.security.ShiroUtil;
import com.torrerio.services.security.User;
import com.torrerio.services.util.ProductTypeUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.SecureRandomTool;
import com.torrerio.services.util.Tool;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.ws.rs.POST;
import javax.ws.rs.core.Context;

import org.apache.commons.lang3.StringUtils;
import org.restlet.data.Status;

public class OAuth2Resource {

    private static final int PASSWORD_LENGTH = 32;
    /**
     * Each character of a generated password is drawn from this pool, one SecureRandom index per
     * position.
     */
    private static final char[] PASSWORD_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghighlmnoprstuvwxyz0123456789-+=@!.?*~$,<>/".toCharArray();

    @POST
    public MethodResult createUser(@Context HttpServletRequest request, @Context HttpServletResponse response, CreateParameter param) throws IOException {
        // Both required fields are checked before any user state is built, so a 400 here changes
        // nothing.
        if(StringUtils.isBlank(param.openID)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, ResourceManager.getCommontypesResource().getMessage("CommonUtil.checkArgument.null", "openID"));
        }
        if(param.loginType == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, ResourceManager.getCommontypesResource().getMessage("CommonUtil.checkArgument.null", "loginType"));
        }
        MethodResult methodResult = new MethodResult();
        User user = param.user;
        if(user == null){
            user = new User();
        }
        // A name that fails checkName is replaced by an alternative built from the login type and
        // the supplied nickname.
        if(!OAuth2Util.checkName(user.name)){
            user.name = OAuth2Util.getAlternativeName(param.loginType, param.nickname);
        }
        // Stays empty unless the product is iPortal, IAM is off and the supplied nickname passes
        // checkNickname.
        String nickname = "";
        // Any password in the body is always overwritten with a fresh random one.
        user.password = generatePassword(PASSWORD_LENGTH);

        List<String> userRoleList = new ArrayList<>();
        // Default roles apply only to iPortal; other product types start with an empty role list.
        if(ProductTypeUtil.ProductType.iPortal.equals(ProductTypeUtil.getProductType())) {
            //iPortal的显示名称（用户尚未注册时显示在登录页的昵称）
            if(!Tool.isIAM() && OAuth2Util.checkNickname(param.nickname)){
                nickname = param.nickname;
            }
            IportalSetting iportalSetting = Manager.getInstance().getIportalSetting();
            //只有注册设置中允许注册为数据中心用户时，才添加DATA_CENTER角色
            if("PORTAL_USER".equals(iportalSetting.registerSetting.defaultRole) && iportalSetting.registerSetting.allowDataCenterRole) {
                userRoleList.add("PORTAL_USER");
                userRoleList.add("DATA_CENTER");
            } else {
                userRoleList.add(iportalSetting.registerSetting.defaultRole);
            }
        }
        // The external roles are the provider's answer for the login held in this session, not those the body names.
        String[] roles = getProviderRoles(request, param.loginType);
        OAuthConfig oAuthConfig = getOAuthConfig(param.loginType);
        if(oAuthConfig != null) {
            // The config's roleMapping string is parsed as JSON mapping each provider role to
            // local roles; mapRoles tolerates a null result.
            Map<String, List<String>> roleMapping = JSON.parseObject(oAuthConfig.roleMapping, new TypeReference<Map<String, List<String>>>() {
            }, new Feature[0]);
            // Duplicates are kept, so a role that is both a default and mapped appears twice.
            userRoleList.addAll(mapRoles(roleMapping, roles));
        }
        user.roles = userRoleList.toArray(new String[userRoleList.size()]);
        // Any groups given in the body are replaced by this single group.
        String[] userGroups = new String[]{"THIRD_PART_AUTHORIZED"};
        user.userGroups = userGroups;
        Manager.getInstance().addUser(user, param.openID, param.loginType, nickname);
        methodResult.setSucceed(true);
        // The new user is logged in on this same request and response, so the caller gets a
        // session right away.
        ShiroUtil.login(request, response, new BuiltInToken(user.name).lookupRole(true).lookupPermission(true).save(true));
        return methodResult;
    }

    /**
     * Draws length characters from PASSWORD_CHARS and calls itself again until isValidPassword
     * accepts the result; for example, a 32-character draw with no digit is thrown away.
     */
    private static String generatePassword(int length) {
        StringBuilder sb = new StringBuilder();
        SecureRandom rand = SecureRandomTool.getInstance().getSecureRandomNothrow();
        for (int i = 0; i < length; i++) {
            int index = rand.nextInt(PASSWORD_CHARS.length);
            sb.append(PASSWORD_CHARS[index]);
        }
        String password = sb.toString();
        if (isValidPassword(password)) {
            return password;
        } else {
            return generatePassword(length);
        }
    }

    private static boolean isValidPassword(String password) {
        // Lookaheads require at least one digit, one lowercase letter, one uppercase letter and
        // one of the listed symbols.
        String regExp = "^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])(?=.*[-+=@!.?*~$,<>/]).+$";
        return password.matches(regExp);
    }

    /**
     * Request body; user may be null, in which case a new User is created.
     */
    public static class CreateParameter{
        public String openID;
        public String loginType;
        public String[] roles;
        public User user;
        public String nickname;
    }

    private static List<String> mapRoles(Map<String, List<String>> roleMapping, String[] roles) {
        List<String> mappedRoles = new ArrayList<>();
        // For example, roles ["admin","dev"] with mapping
        // {"admin":["ADMIN"],"dev":["PUBLISHER","VIEWER"]} give [ADMIN, PUBLISHER, VIEWER].
        // Unmapped roles are skipped, and a null mapping or null or empty roles give an empty
        // list.
        if(roleMapping != null && roles != null && roles.length > 0) {
            for (String oauth2Role : roles) {
                List<String> roleList = roleMapping.get(oauth2Role);
                if(roleList != null) {
                    mappedRoles.addAll(roleList);
                }
            }
        }
        return mappedRoles;
    }

    /**
     * Uses the OAuth token stored in the session and the login type's client to fetch user info,
     * passing the session's client id and open id. Returns null when the token, the client or the
     * user info is missing.
     */
    private static String[] getProviderRoles(HttpServletRequest request, String loginType) throws IOException {
        HttpSession session = request.getSession();
        Object token = session.getAttribute(Constant.OAUTH_ATTRIBUTE_TOKEN_);
        OAuth2Client client = ExtendedOAuthManager.getInstance().getOAuth2Client(loginType);
        if(token == null || client == null) {
            return null;
        }
        OAuthUserInfo userInfo = client.getUserInfo(String.valueOf(token), String.valueOf(session.getAttribute(Constant.OAUTH_ATTRIBUTE_CLIENT_ID)),
                String.valueOf(session.getAttribute(Constant.OAUTH_ATTRIBUTE_OPEN_ID)));
        return userInfo == null ? null : userInfo.roles;
    }

    private static OAuthConfig getOAuthConfig(String loginType) {
        Server server = ServerContainer.getCurrent();
        if(server == null) {
            return null;
        }
        // Matches loginType without regard to case, and the first match wins; returns null when
        // there is no current server or no match.
        List<OAuthConfig> oAuthConfigs = server.getConfig().getOAuthConfigs();
        for (OAuthConfig oAuthConfig : oAuthConfigs) {
            if(String.valueOf(oAuthConfig.loginType).equalsIgnoreCase(loginType)) {
                return oAuthConfig;
            }
        }
        return null;
    }
}
