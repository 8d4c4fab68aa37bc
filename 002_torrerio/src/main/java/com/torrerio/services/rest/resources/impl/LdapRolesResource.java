/*
 * Read-only GET resource that lists every role the LDAP realm reports; the realm is looked up at
 * construction. When there is no realm, the resource returns an empty list instead of failing.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.rest.resources.ResourceBaseAdapter;
import com.torrerio.services.security.LdapRealm;
import com.torrerio.services.security.ShiroUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.MediaType;

public class LdapRolesResource extends ResourceBaseAdapter {

    private LdapRealm ldapRealm = null;

    public LdapRolesResource(Context context, Request request, Response response) {
        super(context, request, response);
        this.setSupportedOperations(Arrays.asList("GET"));
        this.ldapRealm = ShiroUtil.getLdapRealm();
    }

    @Override
    public List<MediaType> getSupportedMediaTypes() {
        // Removes text/html from the list the base class supplies, so this resource offers no HTML
        // representation.
        List<MediaType> mediaTypes = super.getSupportedMediaTypes();
        if (mediaTypes != null) {
            mediaTypes.remove(MediaType.TEXT_HTML);
        }
        return mediaTypes;
    }

    @Override
    public Object getResourceContent() {
        if (this.ldapRealm != null) {
            List<String> allRoleList = this.ldapRealm.getAllRoles();
            return allRoleList;
        }
        return new ArrayList<>();
    }
}
