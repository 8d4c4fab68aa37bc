/*
 * Serves REST endpoints for the signed-in user's own account. One GET returns the profile, and
 * several PUT handlers each change one part of it. Each handler validates its input first and
 * throws HttpException with a 400 status on bad input. It then hands the write to the injected
 * security component or the inherited manager. Only after a successful write does it log an
 * operation line, and it evicts the user from UserProfileCache when the nickname changed.
 * Thumbnail paths are stored with a directory-services placeholder and expanded against the
 * request's root URL whenever they are returned.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.torrerio.iportal.web.cache.UserProfileCache;
import com.torrerio.iportal.web.commontypes.AlterPasswordContent;
import com.torrerio.iportal.web.commontypes.IportalPasswordQuestion;
import com.torrerio.iportal.web.commontypes.IportalUser;
import com.torrerio.iportal.web.commontypes.UserBasicInfo;
import com.torrerio.iportal.web.components.DepartmentComponent;
import com.torrerio.iportal.web.components.IportalSecurityComponent;
import com.torrerio.iportal.web.rest.JaxrsResource;
import com.torrerio.iportal.web.rest.Logined;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.IportalResourceUtil;
import com.torrerio.iportal.web.utils.PlaceholderUtils;
import com.torrerio.iportal.web.utils.SupermapOnlineUtil;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.server.config.IportalSetting;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.rest.util.HttpUtil;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.security.User;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.TypedResourceManager;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;

import org.apache.commons.lang3.StringUtils;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * iPortal 用户相关Resource
 */
@JaxrsResource
public class MyAccountResource extends IportalJaxrsResourceBase {
    /**
     * Supplies localized client error messages by IPortalResource key; operationResourceManager
     * and operationLogger below build the localized operation-log lines written only after
     * successful changes.
     */
    private static TypedResourceManager<IPortalResource> portalResourceManager = new TypedResourceManager<>(IPortalResource.class);
    private static final OperationResourceManager operationResourceManager = new OperationResourceManager("com.torrerio.iportal.web.rest.resources.IPortalResource");
    private static LocLogger operationLogger = LogUtil.getOperationLocLogger(MyAccountResource.class, operationResourceManager);
    @Autowired
    IportalSecurityComponent iportalSecurityComponent;
    @Autowired
    DepartmentComponent departmentComponent;

    public MyAccountResource() {
    }

    /**
     * Lets callers supply both components directly instead of relying on Spring autowiring of the
     * fields above.
     */
    MyAccountResource(IportalSecurityComponent iportalSecurityComponent, DepartmentComponent departmentComponent) {
        this.iportalSecurityComponent = iportalSecurityComponent;
        this.departmentComponent = departmentComponent;
    }

    /**
     * 获取当前用户信息
     *
     */
    @GET
    public IportalUser getUserInfo(@Context HttpServletRequest request) {
        // A null current user yields an empty IportalUser rather than an error, so this GET, which
        // carries no @Logined, answers anonymous callers too.
        User currentUser = getCurrentUser();
        IportalUser result = null;
        if (currentUser == null) {
            result = new IportalUser();
        } else {
            // Starts from the session user and then overlays the stored profile fields fetched by
            // name from the security component.
            result = new IportalUser(currentUser);
            // 获取用户扩展信息和问题答案
            IportalUser iportalUser = this.iportalSecurityComponent.getUserInfo(currentUser.name);
            result.nickname = iportalUser.nickname;
            result.email = iportalUser.email;
            result.extendAttrs = iportalUser.extendAttrs;
            result.passwordQuestion = iportalUser.passwordQuestion;
            PlaceholderUtils placeholderUtils = new PlaceholderUtils();
            // The stored thumbnail holds the ${iportalDirectoryServicesRootUrl} placeholder, which
            // is swapped for the root URL derived from this request, so one stored value resolves
            // for whichever host was called.
            result.thumbnail = placeholderUtils.replaceStringByPlaceholder(iportalUser.thumbnail,
                    "${iportalDirectoryServicesRootUrl}", placeholderUtils.getDirectoryServicesRootURL(request));
            // Clears the password and the security answer on the returned object so neither is
            // sent to the client.
            result.password = null;
            if (result.passwordQuestion != null) {
                result.passwordQuestion.pwdAnswer = null;
            }
            // Department fields are filled only when settings exist and department support is
            // enabled; otherwise departmentId and departmentNames keep their defaults.
            IportalSetting iportalSetting = settingManager.getIportalSetting();
            if (iportalSetting != null && iportalSetting.departmentSetting != null
                    && iportalSetting.departmentSetting.enable) {
                result.departmentId = this.departmentComponent.getDepartmentIdOfMember(currentUser.name);
                result.departmentNames = this.departmentComponent.getDepartmentParents(result.departmentId);
            }
            result.type = iportalUser.type;
        }
        return result;
    }

    /**
     * 更改当前用户密码
     *
     * @return 返回成功与否
     */
    @Logined
    @PUT
    @Path("/password")
    public MethodResult updatePassword(@Context HttpServletRequest request, AlterPasswordContent alterPasswordContent) {
        MethodResult result = new MethodResult();
        // A missing request body is rejected before any user lookup.
        if (alterPasswordContent == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "AlterPasswordContent"));
        }
        User currentUser = getCurrentUser();
        try {
            // checkPassword runs first with the request's preferred language so rule violations
            // come back as localized text; alterUserPassword then verifies the original password
            // and stores the new one. Any exception from either call, including a wrong original
            // password, becomes a 400 carrying its message, and no log line is written.
            this.manager.checkPassword(currentUser.name, alterPasswordContent.newPassword, HttpUtil.getExpectedLanguage(request));
            this.manager.alterUserPassword(currentUser.name, alterPasswordContent.newPassword,
                    alterPasswordContent.originPassword);
        } catch (Exception e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage());
        }

        operationLogger.info(operationResourceManager.getMessage(IPortalResource.IPORTAL_MYACCOUNT_RESOURCE_PASSWORD_PUT)
                + UrlTool.getOpeLogPostfix(request));

        // Reached only when both calls returned normally, so this handler never answers with
        // succeed false; every failure surfaces as an exception.
        result.setSucceed(true);
        return result;
    }

    /**
     * 更改当前用户邮箱地址
     *
     * @return 返回成功与否
     */
    @Logined
    @PUT
    @Path("/mailbox")
    public MethodResult updateEmail(@Context HttpServletRequest request, String email) {
        MethodResult result = new MethodResult();
        // Format checking is skipped entirely when isSuperMapOL() returns true; otherwise an empty
        // or malformed address is rejected with 400.
        if (!SupermapOnlineUtil.isSuperMapOL()) {
            if (StringUtils.isEmpty(email) || !email.matches("^\\w[-\\w.+]*@([A-Za-z0-9][-A-Za-z0-9]+\\.)+[A-Za-z]{2,14}")) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                        portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_ILLEGAL, "email"));
            }
        }

        // A false return leaves succeed false and skips logging instead of throwing.
        boolean updateResult = this.iportalSecurityComponent.updateEmail(getCurrentUserName(), email);
        if (updateResult) {
            operationLogger.info(operationResourceManager.getMessage(IPortalResource.IPORTAL_MYACCOUNT_RESOURCE_MAILBOX_PUT)
                    + UrlTool.getOpeLogPostfix(request));
        }
        result.setSucceed(updateResult);
        return result;
    }

    /**
     * Shared by updateNickname and updateBasicInfo; null and "" both fail, but a string of spaces
     * passes because isEmpty does not trim.
     */
    private static void checkNicknameNotEmpty(String nickname) {
        if (StringUtils.isEmpty(nickname)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, portalResourceManager.getMessage(
                    IPortalResource.ALLRESOURCE_PARAM_IS_NULL_OR_ZEROLENGTH, "nickname"));
        }
    }

    /**
     * Uniqueness is enforced only when isSuperMapOL() is false; both callers invoke this only for
     * a nickname that differs from the user's current one, so re-saving one's own nickname is
     * never reported as taken.
     */
    private void checkNicknameNotRegistered(String nickname) {
        if (!SupermapOnlineUtil.isSuperMapOL()) {
            if (this.iportalSecurityComponent.isNicknameRegistered(nickname)) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                        portalResourceManager.getMessage(IPortalResource.IPORTALUSERSRESOURCE_NICKNAME_ALREADY_EXIST));
            }
        }
    }

    /**
     * 更改当前用户的昵称
     *
     * @return 返回成功与否
     */
    @Logined
    @PUT
    @Path("/nickname")
    public MethodResult updateNickname(@Context HttpServletRequest request, String nickname) {
        checkNicknameNotEmpty(nickname);
        String currentUserName = getCurrentUserName();
        IportalUser userInfo = this.iportalSecurityComponent.getUserInfo(currentUserName);
        MethodResult result = new MethodResult();
        // An unchanged nickname returns success without writing, logging or touching the cache,
        // and without the registration check that would otherwise find the user's own entry.
        if (StringUtils.equals(userInfo.nickname, nickname)) {
            result.setSucceed(true);
            return result;
        }
        checkNicknameNotRegistered(nickname);
        boolean updateResult = this.iportalSecurityComponent.updateNickname(currentUserName, nickname);
        if (updateResult) {
            operationLogger.info(operationResourceManager.getMessage(IPortalResource.IPORTAL_MYACCOUNT_RESOURCE_NICKNAME_PUT)
                    + UrlTool.getOpeLogPostfix(request));
            // Evicts the cached profile so later reads see the new nickname; done only when the
            // update reported success.
            UserProfileCache.getInstance().remove(currentUserName);
        }
        result.setSucceed(updateResult);
        return result;
    }

    /**
     * 更改当前用户问题与答案
     *
     * @return 返回成功与否
     */
    @Logined
    @PUT
    @Path("/pwdquestion")
    public MethodResult updatePasswordQuestion(@Context HttpServletRequest request, IportalPasswordQuestion passwordQuestion) {
        if (passwordQuestion == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL_OR_ZEROLENGTH, "question"));
        }
        MethodResult result = new MethodResult();
        // The whole question object, answer included, is serialized to JSON and stored as one
        // string; its fields are not validated one by one.
        boolean updateResult = this.iportalSecurityComponent.updatePasswordQuestion(getCurrentUserName(), JsonConverter
                .toJson(passwordQuestion));
        if (updateResult) {
            operationLogger.info(operationResourceManager.getMessage(IPortalResource.IPORTAL_MYACCOUNT_RESOURCE_PWDQUESTIONG_PUT)
                    + UrlTool.getOpeLogPostfix(request));
        }
        result.setSucceed(updateResult);
        return result;
    }

    /**
     * 更改当前用户扩展信息
     *
     * @return 返回成功与否
     */
    @Logined
    @PUT
    @Path("/extendattrs")
    public MethodResult updateExtendAttrs(@Context HttpServletRequest request, String extendAttrs) {
        // Only null or empty input is rejected; the string is passed to the component as-is
        // without being parsed here.
        if (StringUtils.isEmpty(extendAttrs)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL_OR_ZEROLENGTH, "extendAttrs"));
        }

        MethodResult result = new MethodResult();
        boolean updateResult = this.iportalSecurityComponent.updateExtendAttrs(getCurrentUserName(), extendAttrs);

        if (updateResult) {
            operationLogger.info(operationResourceManager.getMessage(IPortalResource.IPORTAL_USER_RESOURCE_EXTENDATTRS_PUT)
                    + UrlTool.getOpeLogPostfix(request));
        }
        result.setSucceed(updateResult);
        return result;
    }

    /**
     * 更改当前用户头像
     *
     * @return 返回成功与否
     */
    @Logined
    @PUT
    @Path("/thumbnail")
    public MethodResult updateThumbnail(@Context HttpServletRequest request, String base64) {
        String currentName = getCurrentUserName();
        MethodResult result = new MethodResult();
        // The path depends only on the user name; for user "alice" the stored value becomes
        // ${iportalDirectoryServicesRootUrl}/../resources/thumbnail/profile/alice.png.
        String thumbnail = "/resources/thumbnail/profile/" + currentName + ".png";
        String savePath = "${iportalDirectoryServicesRootUrl}/.." + thumbnail;
        // The profile is updated only after the image is saved; if saving fails, succeed stays
        // false and the stored path is not touched.
        if (IportalResourceUtil.saveUserThumbnailByBase64(base64, currentName)) {
            boolean updateResult = iportalSecurityComponent.updateThumbnail(currentName, savePath);
            result.setSucceed(updateResult);
        }
        if (result.isSucceed()) {
            // On success the response carries the expanded URL under "thumbnail", so the client
            // can show the new image without another GET.
            Map<String, Object> customResult = new HashMap<>();
            PlaceholderUtils placeholderUtils = new PlaceholderUtils();
            customResult.put("thumbnail", placeholderUtils.replaceStringByPlaceholder(savePath,
                    "${iportalDirectoryServicesRootUrl}", placeholderUtils.getDirectoryServicesRootURL(request)));
            result.setCustomResult(customResult);
            operationLogger.info(operationResourceManager.getMessage(IPortalResource.IPORTAL_MYACCOUNT_RESOURCE_THUMBNAIL_PUT)
                    + UrlTool.getOpeLogPostfix(request));
        }
        return result;
    }

    /**
     * 更改当前用户信息
     *
     * @return 返回成功与否
     */
    @Logined
    @PUT
    @Path("/basic")
    public MethodResult updateBasicInfo(@Context HttpServletRequest request, UserBasicInfo basic) {
        if (basic == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL_OR_ZEROLENGTH, "userBasicInfo"));
        }
        // Unlike updateEmail, an empty email is allowed here, only a non-empty one is checked
        // against the same pattern, and there is no isSuperMapOL() bypass.
        if (!StringUtils.isEmpty(basic.email) && !basic.email.matches("^\\w[-\\w.+]*@([A-Za-z0-9][-A-Za-z0-9]+\\.)+[A-Za-z]{2,14}")) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    portalResourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_ILLEGAL, "email"));
        }
        checkNicknameNotEmpty(basic.nickname);
        // Whatever name arrived in the body is replaced with the signed-in user's name, so this
        // call only ever updates the caller's own record.
        basic.name = getCurrentUserName();
        IportalUser userInfo = this.iportalSecurityComponent.getUserInfo(basic.name);
        // The registration check runs only for a changed nickname; userInfo keeps the old nickname
        // for the cache decision after the update.
        if (!StringUtils.equals(userInfo.nickname, basic.nickname)) {
            checkNicknameNotRegistered(basic.nickname);
        }
        MethodResult result = new MethodResult();
        result.setSucceed(this.iportalSecurityComponent.updateUserBasicInfo(basic));
        if (result.isSucceed()) {
            operationLogger.info(operationResourceManager.getMessage(IPortalResource.IPORTAL_MYACCOUNT_RESOURCE_USERBASICINFO_PUT)
                    + UrlTool.getOpeLogPostfix(request));
            // The cache is evicted only when the nickname actually changed; edits to other fields
            // keep the cached profile.
            if(!StringUtils.equals(userInfo.nickname, basic.nickname)){
                UserProfileCache.getInstance().remove(basic.name);
            }
        }
        return result;
    }

}
