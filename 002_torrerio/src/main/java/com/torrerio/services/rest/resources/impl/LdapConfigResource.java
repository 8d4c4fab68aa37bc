/*
 * Serves the LDAP realm's configuration over REST. GET returns a copy with its sensitive fields
 * encrypted; PUT validates a configuration, decrypts it and hands it to the realm; POST ignores
 * the body and asks the realm to refresh its LDAP users. The realm is looked up through ShiroUtil
 * at construction. When there is none, GET returns an empty LdapConfig and both PUT and POST
 * change nothing. getCustomVariableMap fills the template variables: root URL, context name,
 * configuration fields and the full role list as JSON.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.rest.decoders.Decoder;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.security.LdapConfig;
import com.torrerio.services.security.LdapRealm;
import com.torrerio.services.security.Manager;
import com.torrerio.services.security.ShiroUtil;
import com.torrerio.services.security.SubjectType;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.SensitiveFieldUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Method;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

public class LdapConfigResource extends SecurityResourceBase {

    /**
     * Message bundle whose keys are used by name in the 400 errors raised during validation.
     */
    private static final ResourceManager resourceManager = new ResourceManager(
            "resource.securityManageResources");
    private static final LocLogger logger = LogUtil.getLocLogger(LdapConfigResource.class, resourceManager);

    private LdapRealm ldapRealm = null;
    /**
     * Recorded at construction so that validation can skip the body of a POST, which only triggers
     * a user refresh.
     */
    private boolean post = false;

    public LdapConfigResource(Context context, Request request, Response response) {
        super(context, request, response);
        this.setSupportedOperations(Arrays.asList("GET", "PUT", "POST"));
        this.post = Method.POST.equals(request.getMethod());
        this.ldapRealm = ShiroUtil.getLdapRealm();
    }

    @Override
    public Object getResourceContent() {
        if (this.ldapRealm != null) {
            LdapConfig ldapConfig = this.ldapRealm.getLdapConfig();
            // The copy is encrypted, not the realm's own config, so the live configuration keeps
            // its plain values.
            LdapConfig config = new LdapConfig(ldapConfig);
            SensitiveFieldUtil.encrypt(config);
            return config;
        } else {
            return new LdapConfig();
        }
    }

    @Override
    public Object getRequestEntityObject() {
        Object object = null;
        // Any decoder or parse failure is reported as a 400 carrying the exception message.
        Decoder decoder = getAdaptedDecoder(getRequestEntityVariant().getMediaType());
        try {
            return decoder.toObject(this.getRequest().getEntityAsText(), LdapConfig.class);
        } catch (Exception e) {
            logger.debug(e.getMessage(), e);
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
        }
    }

    @Override
    public void checkRequestEntityObjectValid(Object object) {
        // POST bodies pass without any checks, because createChild never reads them.
        if (this.post) {
            return;
        }
        if (object == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage("SERVICES_IMPL_POSTPARAMETER_NULL"));
        } else if (!(object instanceof LdapConfig)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage("SERVICES_IMPL_POSTPARAMETER_INVALID"));
        } else {
            LdapConfig ldapConfig = (LdapConfig) object;
            // url, systemUsername and rootDN are required only when LDAP is enabled, and they are
            // checked in that order so the first blank one is reported. A disabled configuration
            // is accepted with blanks.
            if (ldapConfig.enabled) {
                if (StringUtils.isBlank(ldapConfig.url)) {
                    throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                            resourceManager.getMessage("MANAGER_ASSERTNOTNULL_PARAM_NULL", "url"));
                }
                if (StringUtils.isBlank(ldapConfig.systemUsername)) {
                    throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                            resourceManager.getMessage("MANAGER_ASSERTNOTNULL_PARAM_NULL", "systemUsername"));
                }
                if (StringUtils.isBlank(ldapConfig.rootDN)) {
                    throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                            resourceManager.getMessage("MANAGER_ASSERTNOTNULL_PARAM_NULL", "rootDN"));
                }
            }
        }
    }

    @Override
    public boolean isUpdate() {
        return isResourceExist();
    }

    @Override
    public void update(Object configObj) {
        if (this.ldapRealm != null) {
            LdapConfig ldapConfig = (LdapConfig) configObj;
            // Decrypted in place, the reverse of the encryption GET applies, before the realm
            // stores it.
            SensitiveFieldUtil.decrypt(ldapConfig);
            this.ldapRealm.updateLdapConfig(ldapConfig);
        }
    }

    @Override
    public PostResult createChild(Object configObj) throws HttpException {
        // The same empty PostResult is returned whether or not a realm exists to refresh.
        PostResult postResult = new PostResult();
        if (this.ldapRealm != null) {
            this.ldapRealm.updateLdapUser();
        }
        return postResult;
    }

    @Override
    public boolean isResourceExist() {
        return this.ldapRealm != null;
    }

    @Override
    public Map<String, Object> getCustomVariableMap() {
        Map<String, Object> customVariableMap = super.getCustomVariableMap();
        String rootPath = this.getRestContext().getRestConfig().getRootPath();
        String url = this.getRemainingURL();
        String rootUrl = url.substring(0, url.indexOf(rootPath) + rootPath.length());
        customVariableMap.put("rootUrl", rootUrl);
        if (System.getProperty("iserver.contextpath") != null) {
            String str = System.getProperty("iserver.contextpath");
            // Drops the first character of a non-empty context path, so "/iserver" becomes
            // "iserver"; an empty value stays empty.
            if (!"".equals(str)) {
                str = str.substring(1);
            }
            customVariableMap.put("contextName", str);
        }
        LdapConfig ldapConfig = null;
        String allroles = "";
        if (this.ldapRealm != null) {
            ldapConfig = this.ldapRealm.getLdapConfig();
        }
        if (ldapConfig != null) {
            customVariableMap.put("enabled", String.valueOf(ldapConfig.enabled));
            customVariableMap.put("url", ldapConfig.url);
            customVariableMap.put("protocol", ldapConfig.protocol);
            customVariableMap.put("systemUsername", ldapConfig.systemUsername);
            // Only the password is taken from an encrypted copy; the other fields go to the
            // template as they are.
            LdapConfig encryptedConfig = new LdapConfig(ldapConfig);
            SensitiveFieldUtil.encrypt(encryptedConfig);
            customVariableMap.put("systemPassword", encryptedConfig.systemPassword);
            customVariableMap.put("rootDN", ldapConfig.rootDN);
            customVariableMap.put("roleMapping", ldapConfig.roleMapping);
        } else {
            // Placeholder values used when there is no realm or the realm has no config, so the
            // template always finds every key.
            customVariableMap.put("enabled", "false");
            customVariableMap.put("url", "ldap://{ip}:{port}");
            customVariableMap.put("protocol", "");
            customVariableMap.put("systemUsername", "");
            customVariableMap.put("systemPassword", "");
            customVariableMap.put("rootDN", "");
            customVariableMap.put("roleMapping", "");
        }
        // The role list comes from Manager, not from LDAP, and is serialized to JSON for the
        // template.
        List<String> allRoleList = Manager.getInstance().listRoles();
        allroles = this.getJsonValue(allRoleList);
        customVariableMap.put("allroles", allroles);
        return customVariableMap;
    }

    @Override
    protected String getJsonValue(Object object) {
        // Returns null for a null input or when the converter yields null; otherwise returns the
        // formatted object's toString.
        JsonConverter jsonConverter = new JsonConverter();
        if (object != null) {
            Object javaOjb = jsonConverter.toFormatedObject(object);
            if (javaOjb != null)
                return javaOjb.toString();
            else {
                return null;
            }
        }
        return null;
    }

    @Override
    SubjectType getSubjectType() {
        return null;
    }
}
