/*
 * Collection resource for roles; all listing behaviour comes from `SecurityListResourceBase`, with
 * `getSubjectType` fixing the subject kind to ROLE.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.security.SubjectType;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

/**
* @hidden
* 角色集合资源。
*/
public class RolesResource extends SecurityListResourceBase {

    public RolesResource(Context context, Request request, Response response) {
        super(context, request, response);
    }

    @Override
    SubjectType getSubjectType() {
        return SubjectType.ROLE;
    }
}
