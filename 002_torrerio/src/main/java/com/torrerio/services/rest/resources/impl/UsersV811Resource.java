/*
 * Answers GET with one page of users. URL parameters are read into a UserSearchParameter, with a
 * default for each missing one, and the security manager's getPageUsers returns the page. The same
 * parameter object is then attached to the page, so the response carries the search that produced
 * it. Only GET is registered, and both the subject type and the request entity object are null.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.components.commontypes.SearchParameter;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.security.SubjectType;
import com.torrerio.services.security.User;
import com.torrerio.services.security.UserSearchParameter;

import java.util.Map;

import org.json.JSONException;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;

public class UsersV811Resource extends SecurityResourceBase {

    public UsersV811Resource(Context context, Request request, Response response) {
        super(context, request, response);
        String[] operations = new String[]{"GET"};
        supportedOperations(operations);
    }

    @Override
    public Page<User> getResourceContent() {
        Map<String, Object> map = getURLParameter();
        UserSearchParameter searchParameter = new UserSearchParameter();
        // Missing values default to pageSize 10, currentPage 1, orderBy USERNAME and orderType
        // ASC. A non-numeric number or an unknown enum name throws NumberFormatException or
        // IllegalArgumentException, not the HttpException used for keywords.
        searchParameter.pageSize = Integer.valueOf(map.get("pageSize") == null ? "10" : (String) map.get("pageSize"));
        searchParameter.currentPage = Integer.valueOf(map.get("currentPage") == null ? "1" : (String) map.get("currentPage"));
        searchParameter.orderBy = UserSearchParameter.UserOrderBy.valueOf(map.get("orderBy") == null ? "USERNAME" : (String) map.get("orderBy"));
        searchParameter.orderType = SearchParameter.OrderType.valueOf(map.get("orderType") == null ? "ASC" : (String) map.get("orderType"));
        try {
            // keywords must be a JSON string array such as ["ad","bob"]; a JSONException becomes a
            // 400 response.
            searchParameter.keywords = JsonConverter.parseJson((String) map.get("keywords"), String[].class);
        } catch (JSONException e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "keywords are not valid json string.");
        }
        Page<User> pageUsers = securityManager.getPageUsers(searchParameter);
        pageUsers.setSearchParameter(searchParameter);
        return pageUsers;
    }

    @Override
    SubjectType getSubjectType() {
        return null;
    }

    @Override
    public Object getRequestEntityObject() throws HttpException {
        return null;
    }
}
