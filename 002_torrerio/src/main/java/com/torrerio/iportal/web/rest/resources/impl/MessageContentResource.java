/*
 * Handles the current user's messages: a filtered listing, status updates, deletion by id, and an
 * attention count. Every operation is scoped by the current user name from the base class. Listing
 * rejects filter values that did not parse before querying. Updates and deletes return a
 * MethodResult with the component's success flag. They write an operation-log line only when that
 * flag is true, with the request-derived postfix appended.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.alibaba.fastjson.JSON;
import com.torrerio.iportal.web.commontypes.MessageInfo;
import com.torrerio.iportal.web.commontypes.MessageObjectType;
import com.torrerio.iportal.web.commontypes.MessageParameter;
import com.torrerio.iportal.web.commontypes.MessageStatus;
import com.torrerio.iportal.web.commontypes.MessageStatusSetting;
import com.torrerio.iportal.web.components.MessageComponent;
import com.torrerio.iportal.web.rest.JaxrsResource;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.TypedResourceManager;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;

import org.apache.commons.lang3.StringUtils;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.springframework.beans.factory.annotation.Autowired;

@JaxrsResource
public class MessageContentResource extends IportalJaxrsResourceBase {
    @Autowired
    MessageComponent messageComponent;
    /**
     * Supplies the localized error message for an illegal ids parameter in deleteMessage.
     */
    private static final TypedResourceManager<IPortalResource> portalResourceManager = new TypedResourceManager(IPortalResource.class);
    /**
     * Resolves operation-log messages from the IPortalResource bundle named here; operationLogger
     * below is built on it.
     */
    private static final OperationResourceManager operationResourceManager = new OperationResourceManager("com.torrerio.iportal.web.rest.resources.IPortalResource");

    private static LocLogger operationLogger = LogUtil.getOperationLocLogger(MessageContentResource.class, operationResourceManager);

    public MessageContentResource() {
    }

    MessageContentResource(MessageComponent messageComponent) {
        this.messageComponent = messageComponent;
    }

    @GET
    public Page<MessageInfo> getMessage(@Context HttpServletRequest request) {
        String userName = getCurrentUserName();
        MessageParameter parameter = UrlTool.buildMessageParameter(request);
        // Entries the URL parser could not map are left null, and any null entry rejects the
        // request with 400.
        if (parameter.statuses != null && parameter.statuses.length > 0) {
            for (MessageStatus statuse : parameter.statuses) {
                if (statuse == null) {
                    throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "Parameter statuses is not valid json.");
                }
            }
        }
        if (parameter.objectTypes != null && parameter.objectTypes.length > 0) {
            for (MessageObjectType objectType : parameter.objectTypes) {
                if (objectType == null) {
                    throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "Parameter objectTypes is not valid json.");
                }
            }
        }
        // Each sort entry needs both a field and a direction; one incomplete entry fails the whole
        // listing.
        if (parameter.orderBy != null && parameter.orderBy.length > 0) {
            for (MessageParameter.OrderBy orderBy : parameter.orderBy) {
                if (orderBy.orderField == null || orderBy.orderType == null) {
                    throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "Parameter orderBy is not valid json.");
                }
            }
        }
        // The receiver is set to the current user only after validation, replacing any value the
        // parameter carries, so the listing is limited to that user's messages.
        parameter.receiver = userName;
        return messageComponent.getMessage(parameter);
    }


    @PUT
    public MethodResult updateMessageStatus(@Context HttpServletRequest request, MessageStatusSetting messageStatusSetting) {
        String userName = getCurrentUserName();
        // The user name goes to the component with the status setting. The log and the result both
        // reflect its boolean outcome.
        boolean isSuccess = messageComponent.updateMessageStatus(messageStatusSetting, userName);
        if (isSuccess) {
            operationLogger.info(operationResourceManager.getMessage(IPortalResource.IPORTAL_MESSAGE_RESOURCE_PUT) + UrlTool.getOpeLogPostfix(request));
        }
        MethodResult methodResult = new MethodResult();
        methodResult.setSucceed(isSuccess);

        return methodResult;
    }

    @DELETE
    public MethodResult deleteMessage(@Context HttpServletRequest request) {
        Map<String, String> nameValues = UrlTool.buildUrlParameter(request);
        // ids is read as a JSON array, so ids=[3,7] parses to [3, 7]. That list is logged as "3,7"
        // on success.
        String idsParamsStr = nameValues.get("ids");
        MethodResult methodResult = new MethodResult();
        List<Integer> idParamList = null;
        try {
            idParamList = JSON.parseArray(idsParamsStr, Integer.class);
        } catch (Exception e) {
            // Any parse failure, such as ids=3,7 without brackets, becomes a 400 naming the ids
            // parameter.
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, portalResourceManager.getMessage(
                    IPortalResource.ALLRESOURCE_PARAM_IS_ILLEGAL, "ids"), e);
        }
        String userName = getCurrentUserName();
        // Deletion is scoped to the current user name along with the parsed ids.
        boolean isSucceed = messageComponent.deleteMessageByIds(idParamList, userName);
        if (isSucceed) {
            operationLogger.info(operationResourceManager.getMessage(IPortalResource.IPORTAL_MESSAGE_RESOURCE_DELETE, StringUtils.join(idParamList, ",")) + UrlTool.getOpeLogPostfix(request));
        }
        methodResult.setSucceed(isSucceed);
        return methodResult;
    }

    /*
     * 获取当前用户的关注数
     */
    @javax.ws.rs.Path("/attentioncount")
    @GET
    public Integer getAttentionCount() {
        // Returns the attention count computed for the current user name only.
        String userName = getCurrentUserName();
        return messageComponent.getAttentionCount(userName);
    }
}
