/*
 * List resource for user groups: applies the inherited SecurityListResourceBase handling to the
 * USERGROUP subject type.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.security.SubjectType;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

public class UserGroupsResource extends SecurityListResourceBase {

    public UserGroupsResource(Context context, Request request, Response response) {
        super(context, request, response);
    }

    @Override
    SubjectType getSubjectType() {
        return SubjectType.USERGROUP;
    }
}
