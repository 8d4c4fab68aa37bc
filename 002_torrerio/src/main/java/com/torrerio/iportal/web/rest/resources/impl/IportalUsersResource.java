/*
 * Serves the portal's user-account REST endpoints: self-registration with an optional audit queue,
 * audit review with result emails, per-user resource quotas, lookups by name or nickname,
 * password-question reset, department lookup and extended attributes. Registration validates the
 * submitted user and then either stores it as an UNCHECKED check-info record or creates the
 * account at once through addRegisteredUser. updateCheckInfo later re-parses the stored user JSON
 * and sends approved entries through the same addRegisteredUser path. Permissions come from the
 * Shiro subject bound to the current thread and from the base class's current user. Settings and
 * the security manager are inherited from the base class, and profile, department, audit and quota
 * data live in the four injected components.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.torrerio.iportal.web.commontypes.CheckInfoContent;
import com.torrerio.iportal.web.commontypes.CheckInfoSearchParameter;
import com.torrerio.iportal.web.commontypes.CheckInfoUpdateParameter;
import com.torrerio.iportal.web.commontypes.CheckStatus;
import com.torrerio.iportal.web.commontypes.EmailMessage;
import com.torrerio.iportal.web.commontypes.IportalPasswordQuestion;
import com.torrerio.iportal.web.commontypes.IportalUser;
import com.torrerio.iportal.web.commontypes.IportalUserSearchParameter;
import com.torrerio.iportal.web.commontypes.NickNameBean;
import com.torrerio.iportal.web.commontypes.PasswordResetParameter;
import com.torrerio.iportal.web.commontypes.QuotaSetting;
import com.torrerio.iportal.web.commontypes.RegisteredUserCheckInfo;
import com.torrerio.iportal.web.commontypes.UserResourceQuota;
import com.torrerio.iportal.web.commontypes.UserSearchParameter;
import com.torrerio.iportal.web.components.CheckInfoComponent;
import com.torrerio.iportal.web.components.DepartmentComponent;
import com.torrerio.iportal.web.components.IportalSecurityComponent;
import com.torrerio.iportal.web.components.ResourceQuotaComponent;
import com.torrerio.iportal.web.rest.JaxrsResource;
import com.torrerio.iportal.web.rest.Logined;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.IportalResourceUtil;
import com.torrerio.iportal.web.utils.MailUtil;
import com.torrerio.iportal.web.utils.TemplateFactory;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.server.commontypes.IportalSecuritySetting;
import com.torrerio.server.commontypes.QuotaType;
import com.torrerio.server.commontypes.ResourceQuota;
import com.torrerio.server.config.IportalDepartmentSetting;
import com.torrerio.server.config.IportalEmailNotifierSetting;
import com.torrerio.server.config.IportalSMTPServer;
import com.torrerio.server.config.IportalSetting;
import com.torrerio.server.config.RegisterSetting;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.rest.util.HttpUtil;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.security.Manager;
import com.torrerio.services.security.User;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.json.JSONException;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Its endpoints read settingManager, manager and the current-user helpers from
 * IportalJaxrsResourceBase, so every call depends on those inherited members as well as the four
 * components below.
 */
@JaxrsResource
public class IportalUsersResource extends IportalJaxrsResourceBase {
    /**
     * A fixed, unlocalized message used by the endpoints that admit either a privileged caller or
     * the user named in the path.
     */
    private static final String noPermissionMessage = "no permission";
    // 普通的资源管理类
    private static ResourceManager resourceManager = new ResourceManager(IPortalResource.class);
    /**
     * Writes warnings through localized messages; here it is used only while processing audit
     * entries in updateCheckInfo.
     */
    private static LocLogger logger = LogUtil.getLocLogger(IportalUsersResource.class, resourceManager);
    // 操作日志资源管理类
    private static final OperationResourceManager operationResourceManager = new OperationResourceManager("com.torrerio.iportal.web.rest.resources.IPortalResource");
    /**
     * Records one operation-log line after a change; each message built for it has
     * UrlTool.getOpeLogPostfix(req) appended.
     */
    private static LocLogger operationLogger = LogUtil.getOperationLocLogger(IportalUsersResource.class, operationResourceManager);
    private static final String emailRegex = "\\w+(\\.\\w+)*@\\w+(\\.\\w{2,8}){1,3}";
    private static final String strictEmailRegex = "^[\\w-]+(\\.[\\w-]+)*@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*(\\.[a-z]{2,})$";
    /**
     * Both the query parameter read by selectResourceQuotas and the field name reported in
     * illegal-parameter errors from updateResourceQuotas.
     */
    private static final String userNamesParam = "userNames";
    /**
     * Holds profile data beside the security manager's accounts: nickname, registration, profile
     * and extended-attribute lookups and updates.
     */
    @Autowired
    private IportalSecurityComponent iportalSecurityComponent;

    /**
     * Resolves department existence, membership, managed-department ids and ancestor names.
     */
    @Autowired
    private DepartmentComponent departmentComponent;

    /**
     * Stores and updates the registration audit records that registerUser creates and
     * updateCheckInfo resolves.
     */
    @Autowired
    private CheckInfoComponent checkInfoComponent;

    /**
     * Reads and writes per-user resource quotas.
     */
    @Autowired
    private ResourceQuotaComponent quotaComponent;

    public IportalUsersResource() {
    }

    /**
     * Lets same-package code supply all four components directly, without Spring field injection.
     */
    IportalUsersResource(IportalSecurityComponent iportalSecurityComponent, DepartmentComponent departmentComponent, CheckInfoComponent checkInfoComponent, ResourceQuotaComponent quotaComponent) {
        this.iportalSecurityComponent = iportalSecurityComponent;
        this.departmentComponent = departmentComponent;
        this.checkInfoComponent = checkInfoComponent;
        this.quotaComponent = quotaComponent;
    }

    /**
     * 用户配额信息查询
     * 同时拥有"portal:admin:generalPrivilege"和"portal:admin:updateUsers"权限的用户可查询任意用户，
     * 其他用户只能查询自己
     *
     * @param req
     */
    @GET
    @Path("/resourcequotas")
    public List<UserResourceQuota> selectResourceQuotas(@Context HttpServletRequest req) {
        //转换url查询参数
        Map<String, String> params = UrlTool.buildUrlParameter(req);
        String[] userNamesArr = UrlTool.parseParamValue(userNamesParam, params, String[].class, null);
        List<String> userNames = new ArrayList<>();
        if (userNamesArr != null) {
            userNames = new ArrayList<>(Arrays.asList(userNamesArr));
        }

        // Missing quota types leave an empty list, which is passed through to the component
        // unchanged.
        QuotaType[] quotaTypeArr = UrlTool.parseParamValue("quotaTypes", params, QuotaType[].class, null);
        List<QuotaType> quotaTypes = new ArrayList<>();
        if (quotaTypeArr != null) {
            quotaTypes = new ArrayList<>(Arrays.asList(quotaTypeArr));
        }
        Subject subject = ThreadContext.getSubject();

        // Anonymous callers get 401 before any permission or name checks. The subject above is
        // only used once a user is known.
        User curUser = this.getCurrentUser();
        if (curUser == null) {
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, resourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST_OR_NO_PERMISSION));
        }
        if (CollectionUtils.isNotEmpty(userNames)) {
            // Callers holding both admin permissions may query any set of names. Everyone else
            // falls through to the single-name rule below.
            if (!subject.isPermittedAll("portal:admin:generalPrivilege", "portal:admin:updateUsers")) {
                // 当前用户不在查询列表中，或查询列表有多个用户，则拒绝用户
                if ((userNames.size() == 1 && !userNames.contains(curUser.name)) || userNames.size() > 1) {
                    // For caller "alice": ["alice"] is allowed, ["bob"] is refused and
                    // ["alice","bob"] is refused, because any list longer than one name fails.
                    throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, resourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST_OR_NO_PERMISSION));
                }
            }
        } else {
            // With no names requested, every caller, admins included, gets only their own quotas.
            userNames.add(curUser.name);
        }

        return quotaComponent.selectResourceQuotas(userNames, quotaTypes);
    }

    /**
     * 用户配额信息修改接口
     * 需同时拥有"portal:admin:generalPrivilege"和"portal:admin:updateUsers"权限
     *
     * @param req
     */
    @PUT
    @Path("/resourcequotas")
    public MethodResult updateResourceQuotas(@Context HttpServletRequest req, QuotaSetting quota) {

        // A null body, an empty userNames array or an empty resourceQuotas list is rejected with
        // 400 before any lookup.
        if (quota == null || quota.userNames.length == 0 || quota.resourceQuotas.isEmpty()) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.REQUESTENTITY_NULL));
        }
        //校验 userNames 存在性
        UserSearchParameter searchParam = new UserSearchParameter();
        String[] names = quota.userNames;
        searchParam.names = names;

        // Existence of the target users is checked through the nickname lookup, which is filtered
        // by names. Only the returned beans' names count as existing.
        List<NickNameBean> nicknames = iportalSecurityComponent.getNickNames(searchParam);
        List<String> dbUserNames = nicknames.stream().map(nickname -> nickname.name).collect(Collectors.toList());
        boolean isInclude = false;
        if (CollectionUtils.isEmpty(dbUserNames)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_ILLEGAL, userNamesParam));
        }
        // Stops at the first unknown name. For names [a, x] with stored names [a], isInclude ends
        // false and the request gets 400.
        for (String name : names) {
            isInclude = dbUserNames.contains(name);
            if (!isInclude) {
                break;
            }
        }
        if (!isInclude) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_ILLEGAL, userNamesParam));
        }
        //校验 quotaType 不能重复
        List<QuotaType> quotaTypeList = quota.resourceQuotas.stream().map(resourceQuota -> resourceQuota.quotaType).collect(Collectors.toList());
        // Duplicate quota types are detected by comparing the distinct count with the list size.
        // [PUBLISHED_SERVICE, PUBLISHED_SERVICE] gives 2 versus 1, so the request gets 400.
        long size = quotaTypeList.stream().distinct().count();

        if (quotaTypeList.size() != size) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_ILLEGAL, "resourceQuotas"));
        }

        //判断是否有权限进行修改配额
        Subject subject = ThreadContext.getSubject();

        // The permission check comes after body validation, so a caller without permission who
        // sends a malformed body receives 400 rather than 401.
        if (!subject.isPermittedAll("portal:admin:generalPrivilege","portal:admin:updateUsers")) {
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, resourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST_OR_NO_PERMISSION));
        }
        // A further per-target-user check is delegated to IportalResourceUtil before anything is
        // written.
        IportalResourceUtil.checkQuotaUpdatePermissionForUsers(names);

        MethodResult result = new MethodResult();
        // One call writes every quota entry for every listed user. The returned flag becomes the
        // result as is.
        boolean res = quotaComponent.insertOrUpdateResourceQuotas(quota);
        result.setSucceed(res);

        // Writes one operation-log line per quota entry, whatever res is. PUBLISHED_SERVICE uses
        // the service message and every other type the webapps message; both list all target names
        // joined by commas.
        for (ResourceQuota resourceQuota : quota.resourceQuotas) {
            if (QuotaType.PUBLISHED_SERVICE.equals(resourceQuota.quotaType)) {
                operationLogger.info(operationResourceManager.getMessage(IPortalResource.IPORTAL_DATA_RESOURCE_SERVICE_RELEASE_NUMBER_PUT, StringUtils.join(names, ",")) + UrlTool.getOpeLogPostfix(req));
            } else {
                operationLogger.info(operationResourceManager.getMessage(IPortalResource.IPORTAL_DATA_RESOURCE_WEBAPPS_NUMBER_PUT, StringUtils.join(names, ",")) + UrlTool.getOpeLogPostfix(req));
            }
        }
        return result;
    }

    /**
     * 用户注册
     * ADMIN/DEFAULT
     * 会根据是否开启审核设置加入用户校验机制
     *
     * @param req
     * @param user
     */
    @POST
    public MethodResult registerUser(@Context HttpServletRequest req, IportalUser user) {
        // Registration is refused only when a register setting exists and disallows it. A null
        // registerSetting leaves registration open.
        IportalSetting iportalSetting = settingManager.getIportalSetting();
        if (iportalSetting.registerSetting != null && !iportalSetting.registerSetting.allowRegister) {
            throw new HttpException(Status.CLIENT_ERROR_FORBIDDEN, "registering user is forbidden.");
        }

        MethodResult res = new MethodResult();
        if (user == null || StringUtils.isBlank(user.name)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "user or user.name"));
        } else {
            String lang = HttpUtil.getExpectedLanguage(req);
            // The name is rejected if it contains any of < > ' or ". Stripping those characters
            // shortens the string, so "a<b" becomes length 2 against the original 3.
            if (user.name.length() != user.name.replaceAll("[<>'\"]", "").length()) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.IPORTAL_USERNAME_INVALID));
            }
            // 用户名需满足用户名规则，或为邮箱格式
            boolean isValidEmail = user.name.matches(strictEmailRegex);
            // isValidUsername runs first. A name that fails the manager's username rule is still
            // accepted when it matches strictEmailRegex.
            if (isValidUsername(user.name, lang) || isValidEmail) {
                // 用户名不能是保留用户名
                if (iportalSetting.registerSetting != null
                        && iportalSetting.registerSetting.reservedUserNames.length > 0) {
                    String[] reservedUserNames = iportalSetting.registerSetting.reservedUserNames;
                    // Reserved names are compared case-insensitively and empty entries are
                    // skipped, so "Admin" is refused when "admin" is reserved.
                    for (String reservedUserName : reservedUserNames) {
                        if (StringUtils.isNotEmpty(reservedUserName) &&
                                StringUtils.equalsIgnoreCase(user.name, reservedUserName)) {
                            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.IPORTAL_RESERVED_USERNAME));
                        }
                    }
                }
                // A name counts as taken if either the security manager has the account or the
                // profile store has the name registered.
                if (manager.getUser(user.name) != null || iportalSecurityComponent.isUsernameRegistered(user.name)) {
                    throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.IPORTALUSERSRESOURCE_USER_ALREADY_EXIST));
                } else {
                    // A blank nickname defaults to the username, so the nickname uniqueness check
                    // below then tests the username as a nickname.
                    if (StringUtils.isBlank(user.nickname)) {
                        user.nickname = user.name;
                    } else {
                        if (user.nickname.length() != user.nickname.replaceAll("[<>'\"]", "").length()) {
                            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_CONTAINS_ILLEGAL_CHAR, "user.nickname"));
                        }
                    }
                    if (iportalSecurityComponent.isNicknameRegistered(user.nickname)) {
                        throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.IPORTALUSERSRESOURCE_NICKNAME_ALREADY_EXIST));
                    }
                    try {
                        // The password policy signals failure by throwing. Any exception message
                        // becomes the 400 response text.
                        manager.checkPassword(user.name, user.password, lang);
                    } catch (Exception e) {
                        throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage());
                    }
                    // departmentId is optional, but when given it must name an existing
                    // department.
                    if (user.departmentId != null && departmentComponent.getDepartmentById(user.departmentId) == null) {
                        throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.IPORTALUSERSRESOURCE_REGISTERUSER_DEPARTMENT_NOTEXIST));
                    }
                    // Email is optional; an empty value skips the loose pattern check.
                    if (StringUtils.isNotEmpty(user.email) && !user.email.matches(emailRegex)) {
                        throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.IPORTALUSERSRESOURCE_REGISTERUSER_EMAIL_INVALID));
                    }
                    String defaultRole = "PORTAL_USER";
                    IportalUser.UserType type = IportalUser.UserType.CREATOR;
                    RegisterSetting registerSetting = settingManager.getIportalSetting().registerSetting;
                    // Only a configured default role of exactly "PORTAL_VIEWER" produces a VIEWER.
                    // Any other value, or no register setting, keeps PORTAL_USER and CREATOR.
                    if (registerSetting != null && StringUtils.equals(registerSetting.defaultRole, "PORTAL_VIEWER")) {
                        defaultRole = "PORTAL_VIEWER";
                        type = IportalUser.UserType.VIEWER;
                    }
                    user.type = type;
                    user.roles = new String[]{defaultRole};
                    // DATA_CENTER is added only for non-viewer registrations when
                    // allowDataCenterRole is on. With defaultRole unset and the flag on, roles
                    // become ["PORTAL_USER","DATA_CENTER"].
                    if (registerSetting != null && !StringUtils.equals(registerSetting.defaultRole, "PORTAL_VIEWER") && registerSetting.allowDataCenterRole) {
                        user.roles = new String[]{defaultRole, "DATA_CENTER"};
                    }
                    // Client-supplied groups are dropped, just as the roles and type above
                    // overwrite whatever the client sent.
                    user.userGroups = null;

                    // Script element spans are removed from the free-form extended attributes
                    // before the user is stored or queued.
                    if (null != user.extendAttrs) {
                        //对脚本的过滤
                        user.extendAttrs = user.extendAttrs.replaceAll("<[\\s]*?script[^>]*?>[\\s\\S]*?<[\\s]*?\\/[\\s]*?script[\\s]*?", "");
                    }

                    // Stamped at registration, so the stored or queued user carries its
                    // password-change time from the start.
                    user.passwordLastModified = new Date(System.currentTimeMillis());
                    // With audit on, the whole user, password included, is serialized into an
                    // UNCHECKED record and no account exists until updateCheckInfo approves it.
                    // With audit off, the account is created now.
                    if (registerSetting != null && registerSetting.allowUserAudit) {
                        RegisteredUserCheckInfo checkInfo = new RegisteredUserCheckInfo();
                        checkInfo.checkStatus = CheckStatus.UNCHECKED;
                        checkInfo.userInfoJson = JsonConverter.toJson(user);
                        checkInfo.departmentId = user.departmentId;
                        checkInfo.createTime = Long.valueOf(System.currentTimeMillis());
                        checkInfoComponent.addUserCheckInfo(user, checkInfo);
                    } else {
                        addRegisteredUser(user);
                    }

                    // Success means either queued for audit or created; every rejection above
                    // leaves by exception.
                    res.setSucceed(true);
                }
            } else {
                // Reached when the name fails the manager's username rule and is not a strict
                // email.
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.IPORTAL_USERNAME_INVALID));
            }
        }
        return res;
    }

    /**
     * Converts the manager's throw-on-invalid username check into a boolean. Any exception,
     * whatever its cause, counts as invalid.
     */
    private boolean isValidUsername(String userName, String expectedLanguage) {
        try {
            manager.checkUsername(userName, expectedLanguage);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A GET on the collection root always answers with an empty list.
     */
    @GET
    public List<IportalUser> wtfListUser() {
        return Collections.emptyList();
    }

    /**
     * 用户审核信息编辑
     *
     * @param req
     * @param checkInfo
     * @return
     */
    @PUT
    @Path("/checkinfos")
    public MethodResult updateCheckInfo(@Context HttpServletRequest req, CheckInfoUpdateParameter checkInfo) {
        // Builds one template from the request's checkInfo; reviewer name and time are stamped
        // here and applied to every id in the request.
        RegisteredUserCheckInfo checkInfos = new RegisteredUserCheckInfo(checkInfo.checkInfo);
        User checkUser = this.getCurrentUser();
        checkInfos.checkUser = checkUser.name;
        checkInfos.checkTime = System.currentTimeMillis();
        //更新用户审核信息表
        boolean res = false;
        // When the caller may not review these ids, res stays false. The loop below is then
        // skipped and the response reports failure without touching any record.
        if (canUpdateCheckInfos(checkUser, checkInfo)) {
            List<Integer> checkIds = Arrays.asList(checkInfo.ids);
            res = checkInfoComponent.updateUserCheckInfos(checkIds, checkInfos);
        }

        IportalUser user;
        MethodResult result;
        RegisterSetting registerSetting = this.settingManager.getIportalSetting().registerSetting;
        boolean needToSendEmail = false;
        // Emails go out only when sendEmailNotification is set. smtpServer may still be null, and
        // sendAuditResultEmail then returns without sending.
        if (registerSetting != null) {
            needToSendEmail = registerSetting.sendEmailNotification;
        }
        IportalSMTPServer smtpServer = null;
        if (needToSendEmail) {
            IportalEmailNotifierSetting notifierSetting = this.settingManager.getIportalSetting().emailNotifierSetting;
            if (notifierSetting != null && notifierSetting.smtpServer != null) {
                smtpServer = notifierSetting.smtpServer;
            }
        }
        // One template-model map is reused for every id and cleared before each fill.
        Map<String, Object> map = new HashMap<>();
        List<String> failedUserNames = new ArrayList<>();
        if (res) {
            List<Integer> failedIds;
            // Each id is processed on its own. A fresh failedIds list makes the FAILED update
            // below touch only the current id.
            for (Integer id : checkInfo.ids) {
                failedIds = new ArrayList<>();
                user = null;
                try {
                    RegisteredUserCheckInfo userCheckInfo = checkInfoComponent.getUserCheckInfoById(id);
                    // Re-parses the user stored at registration. For an approved entry the account
                    // is created now; addRegisteredUser throws HttpException on failure, which the
                    // generic catch below handles.
                    user = JsonConverter.parseJson((String) userCheckInfo.userInfoJson, IportalUser.class);
                    if (checkInfos.checkStatus.equals(CheckStatus.SUCCESSFUL)) {
                        addRegisteredUser(user);
                    }

                    if (needToSendEmail) {
                        map.clear();
                        map.put("user", user);
                        map.put("userName", user.name);
                        map.put("checkStatus", checkInfos.checkStatus);
                        map.put("verifyReason", checkInfos.verifyReason);
                        map.put("checkUser", checkInfos.checkUser);
                        map.put("checkTime", new Date(checkInfos.checkTime));
                        sendAuditResultEmail(smtpServer, map);
                    }
                } catch (JSONException jsonEx) {
                    // A JSON parse failure is only logged: the id is neither marked FAILED nor
                    // reported in failedUsernames, and no email is sent.
                    logger.warn(jsonEx.getMessage(), jsonEx);
                } catch (Exception e) {
                    // On any other failure, this id's record is rewritten as FAILED with the
                    // exception message as the reason, and the user is notified and reported when
                    // parsing had already produced them.
                    logger.warn(e.getMessage());
                    logger.info(e.getMessage(), e);
                    failedIds.add(id);

                    RegisteredUserCheckInfo failedCheckInfo = new RegisteredUserCheckInfo(checkInfos);
                    failedCheckInfo.checkStatus = CheckStatus.FAILED;
                    failedCheckInfo.verifyReason = e.getMessage();
                    checkInfoComponent.updateUserCheckInfos(failedIds, failedCheckInfo);
                    // user is still null when the failure happened before the parse finished, so
                    // no name can be reported or emailed.
                    if (user != null) {
                        failedUserNames.add(user.name);
                        if (needToSendEmail) {
                            map.clear();
                            map.put("user", user);
                            map.put("userName", user.name);
                            map.put("checkStatus", failedCheckInfo.checkStatus);
                            map.put("verifyReason", failedCheckInfo.verifyReason);
                            map.put("checkUser", checkInfos.checkUser);
                            map.put("checkTime", new Date(checkInfos.checkTime));
                            sendAuditResultEmail(smtpServer, map);
                        }
                    }
                    continue;
                }
            }
            // The operation log lists every requested id, including those that failed
            // individually.
            operationLogger.info(operationResourceManager.getMessage(IPortalResource.IPORTAL_USER_RESOURCE_CHECKINFOS_PUT, StringUtils.join(checkInfo.ids, ",")) + UrlTool.getOpeLogPostfix(req));
        }
        result = new MethodResult();
        result.setSucceed(res);
        if (CollectionUtils.isNotEmpty(failedUserNames)) {
            // res stays true even when some users failed. Those failures are exposed as a JSON
            // string such as {"failedUsernames":["bob"]}.
            result.setCustomResult("{\"failedUsernames\":" + JsonConverter.toJson(failedUserNames) + "}");
        }
        return result;
    }

    /**
     * Sends nothing, and raises nothing, without an SMTP server, a map, a user or an email
     * matching the loose pattern. The subject is the rendered template's <title> text, so
     * "<title>Audit result</title>" gives "Audit result".
     */
    private void sendAuditResultEmail(IportalSMTPServer smtpServer, Map<String, Object> map) {
        if (smtpServer == null || map == null) {
            return;
        }
        IportalUser user = (IportalUser) map.get("user");
        if (user == null || StringUtils.isEmpty(user.email) || !user.email.matches("\\w+(\\.\\w+)*@\\w+(\\.\\w{2,8}){1,3}")) {
            return;
        }
        EmailMessage email = new EmailMessage();
        email.recipients = new ArrayList<>();
        email.recipients.add(user.email);
        email.content = TemplateFactory.generateHtmlFromFtl("userAuditResultEmail.ftl", map);
        email.subject = StringUtils.substringBetween(email.content, "<title>", "</title>");
        MailUtil.sendEmail(smtpServer, email);
    }

    @GET
    @Path("/checkinfos")
    public Page<CheckInfoContent> getCheckInfos(@Context HttpServletRequest req) {
        // Paging and filters come from the query string. The same object is attached to the
        // returned page, so later changes to it show in the response.
        CheckInfoSearchParameter param = UrlTool.buildCheckInfoParameter(req);

        User user = this.getCurrentUser();
        boolean departmentEnable = isDepartmentEnabled();
        // With departments enabled, non-admins see only users registered into departments they
        // manage, children included. Managing none gives an empty page carrying just the search
        // parameters.
        if (!user.isRole("ADMIN") && departmentEnable) {
            List<Integer> departmentIds = departmentComponent.getManagedDepartmentIdsIncludeChilds(user.name);
            param.departmentIds = departmentIds;
            if (CollectionUtils.isEmpty(departmentIds)) {
                Page<CheckInfoContent> page1 = new Page<>();
                page1.setSearchParameter(param);
                return page1;
            }
        }
        Page<CheckInfoContent> page = new Page<>();
        page.setSearchParameter(param);
        // The object type is forced to USER, whatever the query asked for.
        param.objectType = CheckInfoSearchParameter.CheckObjectType.USER;
        Page<RegisteredUserCheckInfo> listResult = checkInfoComponent.getUserCheckInfos(param);
        if (listResult != null && listResult.content != null) {
            // Department ancestor names are filled into each queued user only when the department
            // feature is enabled and the user chose a department.
            if (departmentEnable) {
                List<String> departmentNames;
                for (RegisteredUserCheckInfo userCheckInfo : listResult.content) {
                    // 设置组织机构名称
                    IportalUser userContent = (IportalUser) userCheckInfo.userInfoJson;
                    if (userContent.departmentId != null) {
                        departmentNames = departmentComponent.getDepartmentParents(userContent.departmentId);
                        userContent.departmentNames = departmentNames;
                    }
                }
            }
            // Paging metadata is copied from the component's result, and its search parameter
            // replaces the request's. A null result leaves an empty page.
            page.currentPage = listResult.currentPage;
            page.pageSize = listResult.pageSize;
            page.total = listResult.total;
            page.totalPage = listResult.totalPage;
            page.setSearchParameter(listResult.getSearchParameter());

            // Each audit record is wrapped in a CheckInfoContent for the response.
            List<CheckInfoContent> list = listResult.content.stream().map(CheckInfoContent::new).collect(Collectors.toList());
            page.content = list;
        }
        return page;
    }

    /**
     * A missing department setting counts as disabled.
     */
    private boolean isDepartmentEnabled() {
        IportalDepartmentSetting setting = settingManager.getIportalSetting().departmentSetting;
        return setting != null && setting.enable;
    }

    @DELETE
    @Path("/checkinfos")
    public MethodResult deleteCheckInfos(@Context HttpServletRequest req) {
        // Ids come from the request; an empty or unmatched list is left to the component's return
        // value.
        List<Integer> checkInfoIds = UrlTool.buildIdsList(req);

        MethodResult result = new MethodResult();
        boolean res = checkInfoComponent.deleteUserCheckInfosByCheckIds(checkInfoIds);
        // The operation log is written only when the component reports success.
        if (res) {
            operationLogger.info(operationResourceManager.getMessage(IPortalResource.IPORTAL_USER_RESOURCE_CHECKINFOS_DELETE,
                    StringUtils.join(checkInfoIds, ",")) + UrlTool.getOpeLogPostfix(req));
        }
        result.setSucceed(res);
        return result;
    }

    /**
     * Admins, and everyone when departments are disabled, may review any ids. Otherwise the
     * component decides from the requested ids and the caller's managed department ids, children
     * included.
     */
    private boolean canUpdateCheckInfos(User user, CheckInfoUpdateParameter param) {
        IportalDepartmentSetting setting = settingManager.getIportalSetting().departmentSetting;
        if (!user.isRole("ADMIN") && setting != null && setting.enable) {
            List<Integer> departmentIds = departmentComponent.getManagedDepartmentIdsIncludeChilds(user.name);
            return checkInfoComponent.areUncheckedUsersInThoseDepartments(Arrays.asList(param.ids), departmentIds);
        }
        return true;
    }

    /**
     * Creates the security account first and then the profile. Either failure becomes a 400
     * carrying the cause. Department membership is added afterwards, outside the try, so its
     * failures propagate unchanged.
     */
    private void addRegisteredUser(IportalUser user) {
        try {
            manager.addUser(user);
            iportalSecurityComponent.updateUserInfo(user);
        } catch (Exception e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
        }
        if (user.departmentId != null) {
            List<String> memberUserNames = new ArrayList<>();
            memberUserNames.add(user.name);
            departmentComponent.addDepartmentMembers(user.departmentId, memberUserNames);
        }
    }

    @GET
    @Logined
    @Path("/{username}")
    public IportalUser getUserInfo(@PathParam("username") String username) {
        // Callers with generalPrivilege may read anyone; others may read only the name they are
        // logged in as, compared case-insensitively.
        if (!ThreadContext.getSubject().isPermitted("portal:admin:generalPrivilege")
                && !StringUtils.equalsIgnoreCase(username, getCurrentUserName())) {
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, noPermissionMessage);
        }
        User user = manager.getUser(username);
        IportalUser iportalUser = iportalSecurityComponent.getUserInfo(username);
        // Both the security account and the profile must exist. Lock state, description and
        // expiration come from the account, then sensitive fields are stripped before return.
        if (user == null || iportalUser == null) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, resourceManager.getMessage(IPortalResource.IPORTAL_USERS_RESOURCE_USER_IS_NOTEXIST));
        } else {
            iportalUser.isLocked = user.isLocked;
            iportalUser.description = user.description;
            iportalUser.expirationTime = user.expirationTime;
            clearSensitiveInfo(iportalUser);
        }
        return iportalUser;
    }

    /**
     * 获取用户名是否已被注册
     *
     * @param req
     * @return
     */
    @GET
    @Path("/registered")
    public boolean isUsernameRegistered(@Context HttpServletRequest req) {
        // While registration is disabled this endpoint answers 404, the same as a missing
        // resource.
        IportalSetting iportalSetting = settingManager.getIportalSetting();
        if (iportalSetting.registerSetting != null && !iportalSetting.registerSetting.allowRegister) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, resourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
        }
        Map<String, String> params = UrlTool.buildUrlParameter(req);
        String username = params.get("username");
        // A blank or missing username is rejected with 400 before the lookup.
        if (StringUtils.isBlank(username)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL_OR_ZEROLENGTH, "username"));
        }
        return iportalSecurityComponent.isUsernameRegistered(username);
    }

    /**
     * 根据昵称获取用户信息
     * <p>
     * ADMIN/DEFAULT
     *
     * @param nickName nickName
     * @return 清除敏感信息后的用户信息
     */
    @Logined
    @GET
    @Path("/nickname/{nickname}")
    public IportalUser getUserInfoByNickname(@PathParam("nickname") String nickName) {
        // An empty path segment returns null instead of an error.
        if (StringUtils.isEmpty(nickName)) {
            return null;
        }
        User curUser = this.getCurrentUser();
        IportalUser iportalUser = null;
        UserSearchParameter param = new UserSearchParameter();
        param.name = nickName;
        // Searches by name using the nickname. Exactly one match is required, and its nickname
        // must equal the path value case-sensitively, otherwise 404.
        List<? extends IportalUser> userInfos = iportalSecurityComponent.getUserInfos(param);
        if (userInfos.size() == 1) {
            iportalUser = userInfos.get(0);
        }
        // An anonymous caller also gets 404, the same response as an unknown nickname.
        if (curUser == null || iportalUser == null || !nickName.equals(iportalUser.nickname)) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, resourceManager.getMessage(IPortalResource.IPORTAL_USERS_RESOURCE_NICKNAME_IS_NOTEXIST));
        } else {
            clearSensitiveInfo(iportalUser);
        }
        return iportalUser;
    }

    /**
     * 清除敏感信息
     * <ul>
     * <li>清除系统角色、用户组、密码等信息
     * <li>清除部门信息
     * <li>清除密码问题答案
     * </ul>
     *
     * @param iportalUser 用户
     */
    private void clearSensitiveInfo(IportalUser iportalUser) {
        // Mutates the given object in place and tolerates null. The password question text is kept
        // and only its answer cleared.
        if (iportalUser == null) {
            return;
        }
        iportalUser.roles = null;
        iportalUser.userGroups = null;
        iportalUser.password = null;
        iportalUser.passwordLastModified = null;
        if (iportalUser.passwordQuestion != null) {
            iportalUser.passwordQuestion.pwdAnswer = null;
        }
        iportalUser.departmentNames = null;
        iportalUser.departmentId = null;
        iportalUser.ownRoles = null;
    }

    /**
     * 获取指定昵称是否已被使用
     *
     * @param req
     * @return
     */
    @GET
    @Path("/nickname/isregistered")
    public boolean isNicknameRegistered(@Context HttpServletRequest req) {
        // Mirrors isUsernameRegistered: 404 while registration is disabled, and 400 for a blank
        // nickname.
        IportalSetting iportalSetting = settingManager.getIportalSetting();
        if (iportalSetting.registerSetting != null && !iportalSetting.registerSetting.allowRegister) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, resourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
        }
        Map<String, String> params = UrlTool.buildUrlParameter(req);
        String nickname = params.get("nickname");
        if (StringUtils.isBlank(nickname)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL_OR_ZEROLENGTH, "nickname"));
        }
        return iportalSecurityComponent.isNicknameRegistered(nickname);
    }

    /**
     * 根据Name获取用户昵称
     *
     * @param req 请求
     * @return User
     */
    @GET
    @Path("/nicknameinfos")
    public List<NickNameBean> getNickNames(@Context HttpServletRequest req) {
        // Filters come from the query string; name and names drive the refusal rule below.
        UserSearchParameter parameter = UrlTool.buildUserSearchParameter(req);
        Subject subject = ThreadContext.getSubject();
        //未开放用户列表，且非管理员，且name为空，拒绝请求
        if (!settingManager.getIportalSetting().shareSetting.allowListUsers &&
                !subject.isPermitted("portal:admin:generalPrivilege") &&
                StringUtils.isEmpty(parameter.name) &&
                ArrayUtils.isEmpty(parameter.names)) {
            // Refuses unfiltered listing unless the share setting allows user lists or the caller
            // has generalPrivilege.
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, "please set name paramter");
        }
        List<NickNameBean> nickNameBeans = iportalSecurityComponent.getNickNames(parameter);
        List<NickNameBean> res = new ArrayList<>();
        // Only beans whose name the security manager still lists are returned, so profile rows
        // without an account are dropped.
        List<String> userNames = Manager.getInstance().listUsers();
        for (NickNameBean bean : nickNameBeans) {
            if (userNames.contains(bean.name)) {
                res.add(bean);
            }
        }
        // Roles are attached from the security manager to each returned bean.
        fillUserRoles(res);
        return res;
    }

    /**
     * <h3>根据关键字搜索用户</h3>
     * DEFAULT
     * ADMIN普通用户都可调用
     *
     * @param req 查询参数， keywords 数组
     * @return {@link NickNameBean} 分页结果
     */
    @GET
    @Logined
    @Path("/summaryinfos")
    public Page<NickNameBean> getSummaryInfos(@Context HttpServletRequest req) {
        IportalUserSearchParameter parameter = UrlTool.buildPortalUserSearchParameter(req);
        // At least one keyword is required.
        if (ArrayUtils.isEmpty(parameter.keywords)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "keywords"));
        }
        IportalSecuritySetting securitySetting = settingManager.getIportalSetting().securitySetting;
        IportalSecuritySetting.IportalSearchUserSuggestionMode suggestionMode;
        if (securitySetting != null && securitySetting.searchUserSuggestionMode != null) {
            suggestionMode = securitySetting.searchUserSuggestionMode;
        } else {
            // Without a configured mode, suggestions are PRECISE; only an explicit FUZZY turns on
            // fuzzy matching.
            suggestionMode = IportalSecuritySetting.IportalSearchUserSuggestionMode.PRECISE;
        }
        boolean isFuzzySearchSuggestion = suggestionMode == IportalSecuritySetting.IportalSearchUserSuggestionMode.FUZZY;
        Page<NickNameBean> page = iportalSecurityComponent.getNickNames(parameter, isFuzzySearchSuggestion);
        List<NickNameBean> res = new ArrayList<>();
        List<String> userNames = Manager.getInstance().listUsers();
        for (NickNameBean bean : page.content) {
            if (userNames.contains(bean.name)) {
                res.add(bean);
            }
        }
        fillUserRoles(res);
        page.content = res;
        // total is reset to the number of beans kept from this page after dropping names the
        // security manager does not list.
        page.total = res.size();
        page.setSearchParameter(parameter);
        return page;
    }

    /**
     * Beans whose user is unknown to the manager are skipped and keep whatever roles they had.
     */
    private void fillUserRoles(List<NickNameBean> beans) {
        if (CollectionUtils.isEmpty(beans)) {
            return;
        }
        Manager man = Manager.getInstance();
        for (NickNameBean bean : beans) {
            User user = man.getUser(bean.name);
            if (user == null) {
                continue;
            }
            bean.roles = user.roles;
        }
    }

    /**
     * 验证用户名是否有密码问题
     *
     * @param userName
     * @return
     */
    @POST
    @Path("/{username}/hasquestion")
    public MethodResult isQuestion(@PathParam("username") String userName) {
        // Responds only with success, or with 404 thrown from the helper; the question itself is
        // not returned.
        getUserWithPasswordQuestion(userName);
        MethodResult methodResult = new MethodResult();
        methodResult.setSucceed(true);
        return methodResult;
    }

    /**
     * Requires the security account, the profile and a stored password question; each missing
     * piece gives 404.
     */
    private IportalUser getUserWithPasswordQuestion(String userName) {
        User user = manager.getUser(userName);
        IportalUser iportalUser = iportalSecurityComponent.getUserInfo(userName);
        if (user == null || iportalUser == null) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, resourceManager.getMessage(IPortalResource.IPORTAL_USERS_RESOURCE_USER_IS_NOTEXIST));
        }
        if (iportalUser.passwordQuestion == null) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, resourceManager.getMessage(IPortalResource.IPORTALUSERRESOURCE_PASSWORDQUESTION_IS_NOTEXIST));
        }
        return iportalUser;
    }

    /**
     * 获取密码问题
     *
     * @param userName
     * @return
     */
    @GET
    @Path("/{username}/pwdquestion")
    public String getpwdQuestion(@PathParam("username") String userName) {
        // Returns only the question text, never the stored answer.
        IportalUser user = getUserWithPasswordQuestion(userName);
        return user.passwordQuestion.pwdQuestion;
    }

    /**
     * 密码答案校验
     *
     * @param userName
     * @param passwordQuestion
     * @return
     */
    @POST
    @Path("/{username}/isanswer")
    public MethodResult isAnswer(@PathParam("username") String userName, IportalPasswordQuestion passwordQuestion) {
        // Only a missing question is an error. An unknown user, a user without a question or any
        // mismatch gives a false result instead.
        if (passwordQuestion == null || passwordQuestion.pwdQuestion == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL_OR_ZEROLENGTH, "passwordQuestion or passwordQuestion.pwdQuestion"));
        }
        User user = manager.getUser(userName);
        IportalUser iportalUser = iportalSecurityComponent.getUserInfo(userName);
        MethodResult methodResult = new MethodResult();
        // Question and answer must both match exactly, case-sensitively.
        methodResult.setSucceed(
                ObjectUtils.allNotNull(user, iportalUser)
                        && iportalUser.passwordQuestion != null
                        && org.apache.commons.lang3.StringUtils.equals(passwordQuestion.pwdQuestion, iportalUser.passwordQuestion.pwdQuestion)
                        && org.apache.commons.lang3.StringUtils.equals(passwordQuestion.pwdAnswer, iportalUser.passwordQuestion.pwdAnswer));
        return methodResult;
    }

    /**
     * <h3>重置密码</h3>
     * DEFAULT
     * ADMIN普通用户都可调用
     *
     * @param req    request
     * @param name   用户名
     * @param param  参数
     * @return {@link MethodResult} 结果
     */
    @PUT
    @Path("/{username}/password")
    public MethodResult updatePassword(@Context HttpServletRequest req, @PathParam("username") String name, PasswordResetParameter param) {
        // A null body, question or new password gives 400.
        if (param == null || param.passwordQuestion == null || param.newPassword == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL_OR_ZEROLENGTH, "param or param.passwordQuestion or param.newPassword"));
        }

        User oldUser = manager.getUser(name);
        IportalUser iportalUser = iportalSecurityComponent.getUserInfo(name);

        if (oldUser == null || iportalUser == null) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, resourceManager.getMessage(IPortalResource.IPORTAL_USERS_RESOURCE_USER_IS_NOTEXIST));
        }

        if (iportalUser.passwordQuestion == null || iportalUser.passwordQuestion.pwdQuestion == null) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, resourceManager.getMessage(IPortalResource.IPORTALUSERRESOURCE_PASSWORDQUESTION_IS_NOTEXIST));
        }
        // The stored question and answer must match the submitted pair exactly before anything
        // changes; a mismatch gives 400.
        if (!iportalUser.passwordQuestion.pwdQuestion.equals(param.passwordQuestion.pwdQuestion)
        || !iportalUser.passwordQuestion.pwdAnswer.equals(param.passwordQuestion.pwdAnswer)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.IPORTALUSERRESOURCE_PWDQUESTION_MISMATCH));
        }
        // The new password is set on oldUser.copy(), which is then passed to alterUser under the
        // same name.
        User newUser = oldUser.copy();
        newUser.password = param.newPassword;
        String lang = HttpUtil.getExpectedLanguage(req);

        // Policy failures propagate from checkPassword as thrown, unlike registration, which wraps
        // them into 400.
        manager.checkPassword(name, newUser.password, lang);
        manager.alterUser(name, newUser);

        operationLogger.info(operationResourceManager.getMessage(IPortalResource.IPORTAL_USER_RESOURCE_PASSWORD_PUT) + UrlTool.getOpeLogPostfix(req));

        MethodResult result = new MethodResult();
        result.setSucceed(true);
        return result;
    }

    /**
     * <h3>查询用户所属部门信息</h3>
     * DEFAULT
     *
     * @param name 用户名
     * @return 包含部门父级结构的名称数组
     */
    @Logined
    @GET
    @Path("/{username}/department")
    public List<String> getDepartmentInfo(@PathParam("username") String name) {
        // Same rule as getUserInfo: generalPrivilege, or the caller's own name compared
        // case-insensitively.
        if (!ThreadContext.getSubject().isPermitted("portal:admin:generalPrivilege") &&
                !StringUtils.equalsIgnoreCase(name, getCurrentUserName())) {
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, noPermissionMessage);
        }
        // Returns the ancestor names of the member's department, as resolved by the department
        // component.
        Integer departmentId = departmentComponent.getDepartmentIdOfMember(name);
        return departmentComponent.getDepartmentParents(departmentId);
    }

    /**
     * <h3>更新用户扩展属性</h3>
     * DEFAULT
     *
     * @return 更新结果
     */
    @PUT
    @Path("/{username}/extendattrs")
    public MethodResult updateExtendAttrs(@Context HttpServletRequest req, @PathParam("username") String name, String extendAttrs) {
        // Admits holders of updateUsers, or the caller editing their own name, compared
        // case-insensitively.
        if (!ThreadContext.getSubject().isPermitted("portal:admin:updateUsers") &&
                !StringUtils.equalsIgnoreCase(name, getCurrentUserName())) {
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, noPermissionMessage);
        }
        // An empty body gives 400 before the user lookup.
        if (StringUtils.isEmpty(extendAttrs)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL_OR_ZEROLENGTH, "extendAttrs"));
        }
        User user = manager.getUser(name);
        // Only the security manager's account is checked here; the component's update result
        // decides success.
        if (user == null) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, resourceManager.getMessage(IPortalResource.IPORTAL_USERS_RESOURCE_USER_IS_NOTEXIST));
        }
        boolean res = iportalSecurityComponent.updateExtendAttrs(name, extendAttrs);
        // The operation log is written only when the update succeeded.
        if (res) {
            operationLogger.info(operationResourceManager.getMessage(IPortalResource.IPORTAL_USER_RESOURCE_EXTENDATTRS_PUT) + UrlTool.getOpeLogPostfix(req));
        }
        MethodResult result = new MethodResult();
        result.setSucceed(res);

        return result;
    }

}
