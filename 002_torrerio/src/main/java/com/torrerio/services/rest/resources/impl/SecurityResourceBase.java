/*
 * Serves REST requests that list, read, create, update and delete security subjects: users, user
 * groups, roles and URL rules. A subclass picks the subject through getSubjectType, and
 * processRequest branches on that type and on the HTTP method. It takes the subject name from the
 * request attributes via getSubjectName, casts the parsed request entity to the subject's class,
 * and hands each operation to the shared Manager. removeResource deletes a list of names in one
 * batch. Many changes append operationLogInfo, which the constructor fills from the Shiro subject
 * and the request, to an operation-log line, and the record*Changed methods pick that line's
 * message by comparing the stored object with the submitted one.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.common.MetaInfoContainer;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.rest.RestContext;
import com.torrerio.services.rest.commontypes.RequestEntityParamInfo;
import com.torrerio.services.rest.resources.ResourceBase;
import com.torrerio.services.rest.resources.SecurityResource;
import com.torrerio.services.rest.util.HttpUtil;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.security.CasRealm;
import com.torrerio.services.security.Manager;
import com.torrerio.services.security.Role;
import com.torrerio.services.security.ShiroUtil;
import com.torrerio.services.security.SubjectType;
import com.torrerio.services.security.UrlRule;
import com.torrerio.services.security.User;
import com.torrerio.services.security.UserGroup;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.log.OperationLogBasicInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.SecurityUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.CharacterSet;
import org.restlet.data.Method;
import org.restlet.data.Reference;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

public abstract class SecurityResourceBase extends ResourceBase {

    /**
     * Message bundle for the POST, delete and role-update log lines; it is built on the same
     * bundle name as operationResource.
     */
    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.rest.SecurityResource");
    protected Manager securityManager = Manager.getInstance();
    /**
     * Bundle that backs the operation logger and supplies the user and user-group update messages.
     */
    protected final static OperationResourceManager operationResource = new OperationResourceManager("com.torrerio.services.rest.SecurityResource");
    private static LocLogger logger = LogUtil.getOperationLocLogger(SecurityResourceBase.class, operationResource);
    protected final static String USERPARAMNAME = "userName";
    protected final static String USERGROUPPARAMNAME = "userGroupName";
    protected final static String ROLEPARAMNAME = "roleName";
    protected final static String URLRULEPARAMNAME = "urlRuleName";
	private static final String INSTANCE_PARAMNAME = "instance";
	private static final String NOT_INSTANCE_PARAMNAME = "notInstance";
	/**
	 * A user whose stored group list contains this name skips the password rule on PUT.
	 */
	private static final String THIRD_PART_AUTHORIZED="THIRD_PART_AUTHORIZED";
    /**
     * Suffix appended to every operation-log line, so each entry carries who acted, from where and
     * on which URL.
     */
    private OperationLogBasicInfo operationLogInfo = new OperationLogBasicInfo();

    /**
     * Needs a current Shiro subject with a non-null principal, because its toString becomes the
     * logged user name.
     */
    public SecurityResourceBase(Context context, Request request, Response response) {
        super(context, request, response);
        operationLogInfo.userName = SecurityUtils.getSubject().getPrincipal().toString();
        operationLogInfo.clientAddress = request.getClientInfo().getAddress();
        operationLogInfo.requestURL = request.getResourceRef().toString();
    }

    @Override
    public boolean isResourceExist() {
        return getSecurityManager() != null;
    }

    @Override
    protected Object processRequest(Method method, boolean addResource) {
        Object result = null;
        Manager manager = getSecurityManager();
        SubjectType subjectType = getSubjectType();
        // The entity is cast below to User, UserGroup, Role or UrlRule to match the subject type,
        // so its parsed class must agree with resolveSubjectClass.
        Object content = getRequestEntityObject();
        String language = HttpUtil.getExpectedLanguage(getRequest());
        if (SubjectType.USER.equals(subjectType)) {
            String oldUserName = getSubjectName(USERPARAMNAME);
            User user = (User) content;
            if (Method.GET.equals(method)) {
                if (!addResource) {
                    result = manager.getUser(oldUserName);
                } else {
                    // Builds five columns per user: name, groups, roles, locked flag and
                    // expiration time. Groups and roles are comma-joined, or left empty when there
                    // are none.
                    List<User> users = manager.getAllUsers();
                    List<String[]> userBriefs = new ArrayList<>();
                    for (User userTemp : users) {
                        String[] userBrief = new String[5];
                        userBrief[0] = userTemp.name;
                        userBrief[1] = "";
                        userBrief[2] = "";
                        userBrief[3] = String.valueOf(userTemp.isLocked);
                        userBrief[4] = String.valueOf(userTemp.expirationTime);
                        // ArrayUtils.removeElement drops only the first matching element, so
                        // groups ["LDAP_AUTHORIZED","ops"] give "ops" in column 1.
                        if (ArrayUtils.isNotEmpty(userTemp.userGroups)) {
                            userBrief[1] = StringUtils.join(
                                ArrayUtils.removeElement(userTemp.userGroups,
                                    "LDAP_AUTHORIZED"), ",");
                        }
                        // In the same way roles ["SYSTEM","admin","dev"] become "admin,dev" in
                        // column 2.
                        if (ArrayUtils.isNotEmpty(userTemp.roles)) {
                            userBrief[2] = StringUtils.join(ArrayUtils
                                    .removeElement(userTemp.roles, "SYSTEM"), ",");
                        }
                        userBriefs.add(userBrief);
                    }
                    result = userBriefs;
                }
            } else if (Method.PUT.equals(method)) {
                // The stored user is read before alterUser runs, so recordUserChanged can compare
                // the old and new versions.
                User oldUser = manager.getUser(oldUserName);
                List<String> userGroupNameList= Arrays.asList(ArrayUtils.nullToEmpty(oldUser.userGroups));
                // The password rule is skipped for users whose stored groups include
                // THIRD_PART_AUTHORIZED, and when no password is given: alterUser keeps the stored one.
                if(!userGroupNameList.contains(THIRD_PART_AUTHORIZED) && StringUtils.isNotEmpty(user.password)){
                    manager.checkPassword(user.name, user.password, language);
                }
                manager.alterUser(oldUserName, user);
                // The submitted user goes in first and the stored user second, so the log message
                // carries the stored user's name.
                recordUserChanged(user,oldUser);
            } else if (Method.DELETE.equals(method)) {
                manager.removeUser(oldUserName);
            } else if (Method.POST.equals(method)) {
                // A new user must pass both the user-name and password checks before addUser, and
                // either check may throw with a message in the requested language.
                manager.checkUsername(user.name,language);
                manager.checkPassword(user.name, user.password,language);
                manager.addUser(user);
                PostResult postResult = new PostResult();
                postResult.childID = user.name;
                try {
                    // The child URL holds the form-encoded name, so "a b" becomes "a+b" and the
                    // path becomes remainingURL + "/a+b". The catch exists only because the call
                    // declares the checked exception, and it falls back to the raw name.
                    String name = URLEncoder.encode(user.name, StandardCharsets.UTF_8.name());
                    postResult.childUrl = getRemainingURL() + "/" + name;
                } catch (UnsupportedEncodingException ex) {
                    postResult.childUrl = getRemainingURL() + "/" + user.name;
                }
                result = postResult;
                logger.info(resourceManager.getMessage(SecurityResource.SECURITYRESOURCEBASE_USER_POST_SUCCEED, user.name)+operationLogInfo);
            }
        } else if (SubjectType.USERGROUP.equals(subjectType)) {
            String oldUserGroupName = getSubjectName(USERGROUPPARAMNAME);
            UserGroup userGroup = (UserGroup) content;
            if (Method.GET.equals(method)) {
                if (addResource) {
                    result = manager.getAllUserGroup();
                } else {
                    result = manager.getUserGroup(oldUserGroupName);
                }
            } else if (Method.PUT.equals(method)) {
                // As for users, the stored group is read first so recordUserGroupChanged can tell
                // which of its users or roles changed.
                UserGroup oldUserGroup = manager.getUserGroup(oldUserGroupName);
                manager.alterUserGroup(oldUserGroupName, userGroup);
                recordUserGroupChanged(userGroup,oldUserGroup);
            } else if (Method.DELETE.equals(method)) {
                manager.removeUserGroup(oldUserGroupName);
                logger.info(resourceManager.getMessage(SecurityResource.SECURITYRESOURCEBASE_USERGROUP_DELETE_SUCCEED, oldUserGroupName) +operationLogInfo);
            } else if (Method.POST.equals(method)) {
                manager.checkUsergroup(userGroup.name,language);
                manager.addUserGroup(userGroup);
                PostResult postResult = new PostResult();
                postResult.childID = userGroup.name;
                try {
                    String name = URLEncoder.encode(userGroup.name, StandardCharsets.UTF_8.name());
                    postResult.childUrl = getRemainingURL() + "/" + name;
                } catch (UnsupportedEncodingException ex) {
                    postResult.childUrl = getRemainingURL() + "/" + userGroup.name;
                }
                result = postResult;
                logger.info(resourceManager.getMessage(SecurityResource.SECURITYRESOURCEBASE_USERGROUP_POST_SUCCEED, userGroup.name)+operationLogInfo);
            }
        } else if (SubjectType.ROLE.equals(subjectType)) {
            String oldRoleName = getSubjectName(ROLEPARAMNAME);
            Role role = (Role) content;
            if (Method.GET.equals(method)) {
                if (addResource) {
					// The instance parameter takes precedence over notInstance, so
					// ?instance=a&notInstance=b lists the roles of instance "a" only. With neither
					// parameter every role is listed.
					String instance = (String)getURLParameter().get(INSTANCE_PARAMNAME);
					String notInstance = (String)getURLParameter().get(NOT_INSTANCE_PARAMNAME);
					if (null != instance) {
						result = manager.listRolesByInstance(instance);
					} else {
						if (null != notInstance) {
							result = manager.listRolesByNotInstance(notInstance);
						} else {
							result = manager.getAllRoles();
						}
					}
                } else {
                    result = manager.getRole(oldRoleName);
                }
            } else if (Method.PUT.equals(method)) {
                // Reads the stored role before it is altered so recordRolesChanged can compare
                // user groups, users and permissions.
                Role oldRole = manager.getRole(oldRoleName);
                manager.alterRole(oldRoleName, role);
                recordRolesChanged(role,oldRole);
            } else if (Method.DELETE.equals(method)) {
                manager.removeRole(oldRoleName);
            } else if (Method.POST.equals(method)) {
            	manager.checkRolename(role.name,language);
                manager.addRole(role);
                PostResult postResult = new PostResult();
                postResult.childID = role.name;
                try {
                    String name = URLEncoder.encode(role.name, StandardCharsets.UTF_8.name());
                    postResult.childUrl = getRemainingURL() + "/" + name;
                } catch (UnsupportedEncodingException ex) {
                    postResult.childUrl = getRemainingURL() + "/" + role.name;
                }
                result = postResult;
                logger.info(resourceManager.getMessage(SecurityResource.SECURITYRESOURCEBASE_ROLE_POST_SUCCEED, role.name)+operationLogInfo);
            }
        } else if (SubjectType.URLRULE.equals(subjectType)) {
            String oldUrlRuleName = getSubjectName(URLRULEPARAMNAME);
            UrlRule urlRule = (UrlRule) content;
            if (Method.GET.equals(method)) {
                if (addResource) {
                    result = manager.listUrlRules();
                } else {
                    result = manager.getUrlRule(oldUrlRuleName);
                }
            } else if (Method.PUT.equals(method)) {
                // The id is forced to the name from the path, so a body id cannot move the rule to
                // another identity.
                urlRule.id = oldUrlRuleName;
                manager.alterUrlRule(oldUrlRuleName, urlRule);
            } else if (Method.DELETE.equals(method)) {
                manager.removeUrlRule(oldUrlRuleName);
            } else if (Method.POST.equals(method)) {
                manager.addUrlRule(urlRule);
                PostResult postResult = new PostResult();
                postResult.childID = urlRule.id;
                // Unlike the other subjects, the rule id is appended to the child URL without URL
                // encoding.
                postResult.childUrl = getRemainingURL() + "/" + urlRule.id;
                result = postResult;
            }
        } else {
            throw new HttpException(500, "subject " + subjectType + " does not exist");
        }
        return result;
    }

    @Override
    protected void removeResource(Object resourceContent) {
        List<String> subjectNames = (List<String>) resourceContent;
        Manager manager = getSecurityManager();
        SubjectType subjectType = getSubjectType();
        try {
            if (SubjectType.USER.equals(subjectType)) {
                User user = manager.getSystemUser();
                // The system user is checked before the loop starts, so a batch that names it
                // removes nobody.
                if (subjectNames.contains(user.name)) {
                    throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                            resourceManager.getMessage(SecurityResource.MANAGER_CHECKSYSTEMUSER_REMOVE_SYSTEMUSER, user.name));
                }
                for (String subjectName : subjectNames) {
                    manager.removeUser(subjectName);
                    logger.info(resourceManager.getMessage(SecurityResource.SECURITYRESOURCEBASE_REMOVE_USER_SUCCEED, subjectName) +operationLogInfo);
                }
            } else if (SubjectType.USERGROUP.equals(subjectType)) {
                for (String subjectName : subjectNames) {
                    manager.removeUserGroup(subjectName);
                    logger.info(resourceManager.getMessage(SecurityResource.SECURITYRESOURCEBASE_USERGROUP_DELETE_SUCCEED, subjectName) +operationLogInfo);
                }
            } else if (SubjectType.ROLE.equals(subjectType)) {
                for (String subjectName : subjectNames) {
                    manager.removeRole(subjectName);
                    logger.info(resourceManager.getMessage(SecurityResource.SECURITYRESOURCEBASE_REMOVE_ROLE_SUCCEED, subjectName) +operationLogInfo);
                }
            } else if (SubjectType.URLRULE.equals(subjectType)) {
                for (String subjectName : subjectNames) {
                    manager.removeUrlRule(subjectName);
                    logger.info(resourceManager.getMessage(SecurityResource.SECURITYRESOURCEBASE_REMOVE_URLRULE_SUCCEED, subjectName) +operationLogInfo);
                }
            } else {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "subject " + subjectType + " does not exist");
            }
        } catch (IllegalArgumentException e) {
        	// When the message contains this fixed text, its second space-separated token, with
        	// the full-width period removed, is logged as the role name. For example, "X Y。" logs
        	// "Y".
        	if (e.getMessage().contains("不能删除系统内置角色")) {
        		logger.info(resourceManager.getMessage(SecurityResource.SECURITYRESOURCEBASE_REMOVE_ROLE_FAILED, e.getMessage().split(" ")[1].replace("。", ""))+ operationLogInfo);
        	}
        	if(e.getMessage().contains("Not allowed to delete or update system built-in userGroup")){
        		logger.info(e.getMessage()+operationLogInfo);
        	}
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
        }
    }

    /**
     * Reads the path attribute, strips everything from the last dot, then decodes it as UTF-8. For
     * example, "J%C3%BCrgen.json" becomes "Jürgen" and "a.b.xml" becomes "a.b". Returns null when
     * the attribute is missing or is not a String.
     */
    protected String getSubjectName(String subjectParamName) {
        Object name = getRequest().getAttributes().get(subjectParamName);
        if (name instanceof String) {
            String encodeName = (String) name;
            if (encodeName.indexOf('.') != -1) {
                encodeName = encodeName.substring(0, encodeName.lastIndexOf('.'));
            }
            return Reference.decode(encodeName, CharacterSet.UTF_8);
        }
        return null;
    }

    /**
     * Maps each supported subject type to its entity class and throws HTTP 500 for any other
     * value.
     */
    protected Class<?> resolveSubjectClass(SubjectType subjectType) {
        if (SubjectType.USER.equals(subjectType)) {
            return User.class;
        } else if (SubjectType.ROLE.equals(subjectType)) {
            return Role.class;
        } else if (SubjectType.USERGROUP.equals(subjectType)) {
            return UserGroup.class;
        } else if (SubjectType.URLRULE.equals(subjectType)) {
            return UrlRule.class;
        }
        throw new HttpException(500, "subject " + subjectType + " does not exist");
    }

    /**
     * This override and the ones that follow return null or false, or do nothing, so the request
     * handling this class adds is all in processRequest and removeResource.
     */
    @Override
    public Object getResourceContent() {

        return null;
    }

    @Override
    public boolean isUpdate() {

        return false;
    }

    @Override
    public void update(Object resourceContent) throws HttpException {
 		
    }

    @Override
    public void doDelete() throws HttpException {
 		
    }

    @Override
    public void create(Object resourceContent) throws HttpException {
 		
    }

    @Override
    public PostResult createChild(Object childResourceContent) throws HttpException {

        return null;
    }
    
    @Override
    public void addResourceContent(Object resourceContent) {
        
    }
    
    @Override
    public Object getChildResourceStatus(String name) {
        
        return null;
    }
    
    @Override
    public boolean isAddContent() {
        return false;
    }
    
    @Override
    public RequestEntityParamInfo getRequestEntityParamInfo(Method method) {
        
        return null;
    }

    @Override
    public Map<String, Object> getCustomVariableMap() {
        Map<String, Object> customVariableMap = super.createRootURLAndContextNameMapping();
        addMetaInfo(customVariableMap);
        CasRealm casRealm = ShiroUtil.getCasRealm();
        if (casRealm != null) {
            customVariableMap.put("casRealmEnabled", String.valueOf(casRealm.isEnabled()));
        } else {
            customVariableMap.put("casRealmEnabled", "false");
        }
        return customVariableMap;
    }

    private void addMetaInfo(Map<String, Object> customVariableMap) {
        // Adds metaInfo and metaCapabilities only when the RestContext holds a MetaInfoContainer
        // under "metaInfocontainer". Any exception is logged at debug, so the caller still gets
        // its map.
        try {
            RestContext restContext = getRestContext();
            if (restContext == null) {
                return;
            }
            Object metaInfocontainer = restContext.get("metaInfocontainer");
            if (!(metaInfocontainer instanceof MetaInfoContainer)) {
                return;
            }
            MetaInfoContainer metaInfoContainer = (MetaInfoContainer) metaInfocontainer;
            customVariableMap.put("metaInfo", metaInfoContainer.getTypes());
            customVariableMap.put("metaCapabilities", metaInfoContainer.getMetaCapabilities());
        } catch (Exception e) {
            logger.debug("Add metainfo error.", e);
        }
    }

    protected Manager getSecurityManager() {
        return securityManager;
    }

    /**
     * Package-private and abstract, so each subclass in this package fixes which subject all the
     * dispatch in this class works on.
     */
    abstract SubjectType getSubjectType();

    protected void supportedOperations(String[] operations) {
        // Arrays.asList gives a fixed-size view backed by the caller's array.
        setSupportedOperations(Arrays.asList(operations));
    }
    /**
     * Returns null for a null input, or when the converter yields nothing; otherwise returns the
     * string form of the formatted object.
     */
    protected String getJsonValue(Object obj) {
        Object value = null;
        JsonConverter jsonConverter = new JsonConverter();
        if (obj != null) {
            value = jsonConverter.toFormatedObject(obj);
        }
        if (value != null) {
            return value.toString();
        } else {
            return null;
        }
    }

    /**
     * The first argument is the submitted group and the second the stored one, whose name goes
     * into the message. Arrays.equals is order-sensitive and treats two nulls as equal, so
     * ["a","b"] against ["b","a"] counts as changed. Users-only, roles-only, both and neither each
     * get their own message.
     */
    protected void recordUserGroupChanged(UserGroup getResourceContent, UserGroup userGroup) {
        boolean compareRoles = Arrays.equals(getResourceContent.roles, userGroup.roles);
        boolean compareUsers = Arrays.equals(getResourceContent.users, userGroup.users);
        if (compareRoles && !compareUsers) {
            logger.info(operationResource.getMessage(SecurityResource.SECURITYRESOURCEBASE_USERGROUP_USERS_PUT_SUCCEED, userGroup.name)+operationLogInfo);
            return;
        } else if (!compareRoles && compareUsers) {
            logger.info(operationResource.getMessage(SecurityResource.SECURITYRESOURCEBASE_USERGROUP_ROLES_PUT_SUCCEED, userGroup.name)+operationLogInfo);
            return;
        } else if ((!compareUsers) && (!compareRoles)) {
            logger.info(operationResource.getMessage(SecurityResource.SECURITYRESOURCEBASE_USERGROUP_ROLES_USERS_PUT_SUCCEED, userGroup.name)+operationLogInfo);
            return;
        } else {
            logger.info(operationResource.getMessage(SecurityResource.SECURITYRESOURCEBASE_USERGROUP_PUT_SUCCEED, userGroup.name)+operationLogInfo);
        }
    }

    /**
     * The first argument is the submitted user and the second the stored one. Password, groups and
     * roles are compared, and each of the eight combinations logs its own message. For example,
     * only the roles differing gives USER_ROLES_PUT_SUCCEED, and nothing differing gives the
     * generic USER_PUT_SUCCEED.
     */
    protected void recordUserChanged(User getResourceContent, User user) {
        // The stored user's password is the receiver of equals here, while the group and role
        // arrays are compared order-sensitively with Arrays.equals.
        boolean comparePassword = user.password.equals(getResourceContent.password);
        boolean compareUserGroups = Arrays.equals(getResourceContent.userGroups, user.userGroups);
        boolean compareRoles = Arrays.equals(getResourceContent.roles, user.roles);
        if ((!comparePassword) && compareUserGroups && compareRoles) {
            logger.info(operationResource.getMessage(SecurityResource.SECURITYRESOURCEBASE_USER_PASSWORD_PUT_SUCCEED, user.name)+operationLogInfo);
            return;
        } else if (comparePassword && (!compareUserGroups) && compareRoles) {
            logger.info(operationResource.getMessage(SecurityResource.SECURITYRESOURCEBASE_USER_GROUPS_PUT_SUCCEED, user.name)+operationLogInfo);
            return;
        } else if (comparePassword && compareUserGroups && (!compareRoles)) {
            logger.info(operationResource.getMessage(SecurityResource.SECURITYRESOURCEBASE_USER_ROLES_PUT_SUCCEED, user.name)+operationLogInfo);
            return;
        } else if ((!comparePassword) && (!compareUserGroups) && compareRoles) {
            logger.info(operationResource.getMessage(SecurityResource.SECURITYRESOURCEBASE_USER_PASSWORD_GROUPS_PUT_SUCCEED, user.name)+operationLogInfo);
            return;
        } else if (!comparePassword && compareUserGroups && !compareRoles) {
            logger.info(operationResource.getMessage(SecurityResource.SECURITYRESOURCEBASE_USER_PASSWORD_ROLES_PUT_SUCCEED, user.name)+operationLogInfo);
            return;
        } else if (comparePassword && !compareUserGroups && !compareRoles) {
            logger.info(operationResource.getMessage(SecurityResource.SECURITYRESOURCEBASE_USER_GROUPS_ROLES_PUT_SUCCEED, user.name)+operationLogInfo);
            return;
        } else if (!comparePassword && !compareUserGroups && !compareRoles) {
            logger.info(operationResource.getMessage(SecurityResource.SECURITYRESOURCEBASE_USER_PASSWORD_GROUPS_ROLES_PUT_SUCCEED, user.name)+operationLogInfo);
        } else {
            logger.info(operationResource.getMessage(SecurityResource.SECURITYRESOURCEBASE_USER_PUT_SUCCEED, user.name)+operationLogInfo);
        }
    }

    /**
     * Unlike the other two record methods, the submitted role comes first and the stored role
     * second, and the message uses the stored role's name. The three comparison flags pick one of
     * eight messages, and the generic ROLE_PUT_SUCCEED is used only when nothing differs.
     */
    protected void recordRolesChanged(Role role, Role getResourceContent) {
    	 boolean compareUserGroups = Arrays.equals(role.userGroups, getResourceContent.userGroups);
         boolean compareUsers = Arrays.equals(role.users, getResourceContent.users);
         boolean comparePermissions =  false;
         // Permissions count as equal when both are null. When only the submitted role has none,
         // the flag stays false. Otherwise the submitted permissions' equals decides.
         if(role.permissions == null  && getResourceContent.permissions == null) {
        	 comparePermissions = true;
         }else  if (role.permissions != null) {
        	 comparePermissions = role.permissions.equals(getResourceContent.permissions);
         }
         if((!compareUserGroups) && compareUsers && comparePermissions) {
        	 logger.info(resourceManager.getMessage(SecurityResource.SECURITYRESOURCEBASE_ROLES_USERGROUPS_PUT_SUCCEED,getResourceContent.name)+operationLogInfo);
        	 return;
         }else if(compareUserGroups && (!compareUsers) && comparePermissions) {
        	 logger.info(resourceManager.getMessage(SecurityResource.SECURITYRESOURCEBASE_ROLES_USER_PUT_SUCCEED,getResourceContent.name)+operationLogInfo);
        	 return;
         }else if(compareUserGroups && compareUsers && (!comparePermissions)) {
        	 logger.info(resourceManager.getMessage(SecurityResource.SECURITYRESOURCEBASE_ROLES_PERMISSIONS_PUT_SUCCEED,getResourceContent.name)+operationLogInfo);
        	 return; 
         }else if ((!compareUserGroups) && (!compareUsers) && comparePermissions) {
        	 logger.info(resourceManager.getMessage(SecurityResource.SECURITYRESOURCEBASE_ROLES_USERS_AND_USERGROUPS_PUT_SUCCEED,getResourceContent.name)+operationLogInfo);
        	 return;
         }else if((!compareUserGroups) && compareUsers && (!comparePermissions)) {
        	 logger.info(resourceManager.getMessage(SecurityResource.SECURITYRESOURCEBASE_ROLES_USERGROUPS_AND_PERMISSIONS_PUT_SUCCEED,getResourceContent.name)+operationLogInfo);
        	 return;
         }else if(compareUserGroups && (!compareUsers) &&(!comparePermissions)) {
        	 logger.info(resourceManager.getMessage(SecurityResource.SECURITYRESOURCEBASE_ROLES_USERS_AND_PERMISSIONS_PUT_SUCCEED,getResourceContent.name)+operationLogInfo);
        	 return;
         }else  if((!compareUserGroups) && (!compareUsers) && (!comparePermissions)) {
        	 logger.info(resourceManager.getMessage(SecurityResource.SECURITYRESOURCEBASE_ROLES_USERS_AND_PERMISSIONS_AND_USERGROUPS_PUT_SUCCEED,getResourceContent.name)+operationLogInfo);
        	 return;
         }else {
         logger.info(resourceManager.getMessage(SecurityResource.SECURITYRESOURCEBASE_ROLE_PUT_SUCCEED, getResourceContent.name)+operationLogInfo);
    }
  }
}
