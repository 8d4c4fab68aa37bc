/*
 * Manages OIDC client registrations: create, read and update. Each operation first calls
 * checkAdminRole, which requires the Shiro subject on the current thread to hold the ADMIN role.
 * Creation checks the client id, rejects duplicates and, for non-public clients, copies the input
 * into a ConfidentialClientInfo with a generated secret. Updates reconcile the submitted secret
 * with the stored one. Create and update both save through doAddOrUpdateClientInfo, which fills in
 * a missing client name.
 */
package com.torrerio.iportal.oidc.rest.resources;

import com.torrerio.iportal.oidc.commontypes.ClientInfo;
import com.torrerio.iportal.oidc.commontypes.ConfidentialClientInfo;
import com.torrerio.iportal.oidc.components.IOIDCConfigComponent;
import com.torrerio.iportal.oidc.rest.JaxrsResource;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.MethodResult;

import java.net.URI;
import java.net.URISyntaxException;
import java.security.SecureRandom;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.restlet.data.Status;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * iportal对外提供的授权oidc 信息管理接口
 * <p>
 * 需要权限控制，权限控制规则是，必须是admin权限（完整权限）
 */
@JaxrsResource
public class IPortalOIDCClientEndpoint {

    /**
     * 生成的 clientSecret 的长度
     */
    public static final int CLIENT_SECRET_LENGTH = 36;

    private static final SecureRandom SECURE_RANDOM = new SecureRandom();

    @Autowired
    protected IOIDCConfigComponent oidcConfigComponent;

    /**
     * matches needs the whole id to fit, so only ASCII letters, digits and hyphens pass:
     * "my-app-1" is accepted, "my_app" is not.
     */
    protected String clientIdRule = "^[a-zA-Z0-9\\-]+$";
    /**
     * 创建客户端信息
     *
     * @param clientInfo 客户端配置信息
     * @return
     */
    @POST
    public Response createClient(ClientInfo clientInfo) throws URISyntaxException {
        // 校验权限
        checkAdminRole();

        // A null clientId counts as blank, so the regex below never sees null.
        if (StringUtils.isBlank(clientInfo.clientId)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "clientId is required");
        }

        if (!clientInfo.clientId.matches(clientIdRule)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "Invalid clientId");
        }

        ClientInfo clientInfoFromDB = oidcConfigComponent.getClientInfo(clientInfo.clientId);

        if (clientInfoFromDB != null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "Client already exists");
        }

        // Public clients keep the submitted object and get no secret; any secret sent in the body
        // is ignored because plain ClientInfo is saved.
        if (!clientInfo.publicClient) {
            clientInfo = new ConfidentialClientInfo(clientInfo);
            ((ConfidentialClientInfo) clientInfo).clientSecret = generateClientSecret();
        }

        boolean createSucceed = doAddOrUpdateClientInfo(clientInfo);
        if (createSucceed) {
            // The Location is a relative URI built from the client id, e.g. "auth/clients/my-app".
            return Response.created(new URI("auth/clients/" + clientInfo.clientId)).build();
        } else {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "Failed to create client");
        }
    }

    /**
     * 获取客户端信息
     *
     * @param clientId 客户端id
     * @return 客户端信息
     */
    @Path("/{clientId}")
    @GET
    public ClientInfo getClientInfo(@PathParam("clientId") String clientId) {
        // 校验权限
        checkAdminRole();

        ClientInfo clientInfo = oidcConfigComponent.getClientInfo(clientId);

        if (clientInfo == null) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, "Client not found");
        }

        return clientInfo;
    }

    /**
     * 更新客户端信息
     *
     * @param clientInfo 客户端信息
     * @return
     */
    @Path("/{clientId}")
    @PUT
    public MethodResult updateClientInfo(@PathParam("clientId") String clientId, ConfidentialClientInfo clientInfo) {
        // 校验权限
        checkAdminRole();

        // The id in the path overrides any clientId in the body.
        clientInfo.clientId = clientId;
        ClientInfo clientInfoFromDB = oidcConfigComponent.getClientInfo(clientInfo.clientId);

        if (clientInfoFromDB == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "Client does not exists");
        }

        // With a stored secret, a different non-blank submitted secret gets a new one, while a
        // blank or equal one keeps the stored secret. With no stored secret, a new one is
        // generated. For example, stored "abc" and submitted "xyz" ends with a fresh random
        // secret, not "xyz".
        if (!clientInfo.publicClient) {
            if (clientInfoFromDB instanceof ConfidentialClientInfo && StringUtils.isNotBlank(((ConfidentialClientInfo) clientInfoFromDB).clientSecret)) {
                if (StringUtils.isNotBlank(clientInfo.clientSecret) && !clientInfo.clientSecret.equals(((ConfidentialClientInfo) clientInfoFromDB).clientSecret)) {
                    // 如果数据库中有已经设置的值，并且传值的值与数据库中的值不相同，则不采用传入的值
                    // 重新生成secret
                    clientInfo.clientSecret = generateClientSecret();
                } else {
                    clientInfo.clientSecret = ((ConfidentialClientInfo) clientInfoFromDB).clientSecret;
                }

            } else {
                clientInfo.clientSecret = generateClientSecret();
            }

        } else {
            // 公开客户端，将 cliendSecret 设置为null
            clientInfo.clientSecret = null;
        }

        MethodResult result = new MethodResult();
        // Updates report failure through the result flag rather than an exception, unlike
        // createClient.
        result.setSucceed(doAddOrUpdateClientInfo(clientInfo));
        return result;

    }

    private static String generateClientSecret() {
        // 36 alphanumeric characters from SecureRandom, since start and end of 0 limit the range
        // to letters and digits.
        return RandomStringUtils.random(CLIENT_SECRET_LENGTH, 0, 0, true, true, null, SECURE_RANDOM);
    }

    protected boolean doAddOrUpdateClientInfo(ClientInfo clientInfo) {

        // 避免 clientName 为空，防止前端展示无名称
        if (StringUtils.isBlank(clientInfo.clientName)) {
            // Applies on both create and update, so a blank name is replaced by the client id on
            // every save.
            clientInfo.clientName = clientInfo.clientId;
        }
        return oidcConfigComponent.addOrUpdateClientInfo(clientInfo);
    }

    /**
     * 校验当前登录用户是否为admin 用户
     *
     * 通过subject 中是否有 admin role 来判断
     *
     * @return 是否为admin 用户
     */
    protected boolean isAdmin(){
        Subject subject = ThreadContext.getSubject();
        // False when no subject is bound to the thread; the role name must be exactly "ADMIN".
        return subject != null && subject.hasRole("ADMIN");
    }

    /**
     * 校验当前登录用户是否为admin 用户
     *
     * 如果不是admin用户，则抛出异常，
     * 通过subject 中是否有 admin role 来判断
     *
     *
     */
    protected void checkAdminRole(){
        if(!isAdmin()){
            // The same 401 covers both a missing login and a logged-in user without the role.
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, "Permission Denied.");
        }
    }

}
