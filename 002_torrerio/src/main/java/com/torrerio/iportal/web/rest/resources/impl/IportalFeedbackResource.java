/*
 * Handles user feedback entries through a review workflow. Anyone may post an entry, which starts
 * as PENDING and unreplied. Holders of "portal:admin:feedbackManagement" may list every status,
 * delete, set a review result, and reply only to PASSED entries. Others can only see PASSED
 * entries. The FeedbackInfoComponent arrives per call through the @Bean parameter rather than as a
 * field.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.torrerio.iportal.web.commontypes.FeedbackInfo;
import com.torrerio.iportal.web.commontypes.FeedbackInfoSearchParameter;
import com.torrerio.iportal.web.commontypes.FeedbackReplyFullSetting;
import com.torrerio.iportal.web.commontypes.FeedbackReplySetting;
import com.torrerio.iportal.web.commontypes.FeedbackReviewFullSetting;
import com.torrerio.iportal.web.commontypes.FeedbackReviewSetting;
import com.torrerio.iportal.web.commontypes.ReviewStatus;
import com.torrerio.iportal.web.components.FeedbackInfoComponent;
import com.torrerio.iportal.web.rest.BeanValueProvider.Bean;
import com.torrerio.iportal.web.rest.JaxrsResource;
import com.torrerio.iportal.web.rest.Logined;
import com.torrerio.iportal.web.rest.ReturnMethodResult;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.util.ResourceManager;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.restlet.data.Status;

@JaxrsResource
public class IportalFeedbackResource extends IportalJaxrsResourceBase {

    private static final ResourceManager resourceManager = new ResourceManager(IPortalResource.class);

    @POST
    @ReturnMethodResult
    public Integer addFeedbackInfo(@Bean("feedbackInfoComponent") FeedbackInfoComponent feedbackInfoComponent,
                                   @Context HttpServletRequest request,
                                   FeedbackInfo feedbackInfo) {
        if (feedbackInfo == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "feedbackInfo"));
        }
        // isAnyBlank rejects any of the three fields that is null, empty or whitespace only.
        if (StringUtils.isAnyBlank(feedbackInfo.name, feedbackInfo.title, feedbackInfo.content)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL_OR_ZEROLENGTH, "feedbackInfo.name or feedbackInfo.title or feedbackInfo.content"));
        }
        feedbackInfo.userName = getCurrentUserName();
        feedbackInfo.reviewStatus = ReviewStatus.PENDING;
        feedbackInfo.replied = false;
        feedbackInfo.createTime = System.currentTimeMillis();
        feedbackInfo.updateTime = feedbackInfo.createTime;
        return feedbackInfoComponent.addFeedbackInfo(feedbackInfo) ? feedbackInfo.id : null;
    }

    /**
     * Without the management permission, a request with no status is narrowed to PASSED, PASSED is
     * allowed, and any other status gets 401. Managers may ask for any status, or none.
     */
    @GET
    public Page<FeedbackInfo> getFeedbackInfos(@Bean("feedbackInfoComponent") FeedbackInfoComponent feedbackInfoComponent,
                                               @Context HttpServletRequest request) {
        FeedbackInfoSearchParameter parameter = com.torrerio.iportal.web.utils.UrlTool.buildFeedbackInfoSearchParameter(request);
        boolean isAdmin = hasFeedbackManagementPermission();
        if (parameter.reviewStatus != null && ReviewStatus.PASSED != parameter.reviewStatus && !isAdmin) {
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, resourceManager.getMessage(IPortalResource.IPORTALRESOURCE_USER_IS_NOT_AUTHORIZED));
        }
        if (parameter.reviewStatus == null && !isAdmin) {
            parameter.reviewStatus = ReviewStatus.PASSED;
        }
        return feedbackInfoComponent.getFeedbackInfos(parameter);
    }

    @Logined
    @DELETE
    @ReturnMethodResult
    public Boolean deleteFeedbackInfos(@Bean("feedbackInfoComponent") FeedbackInfoComponent feedbackInfoComponent,
                                       @Context HttpServletRequest request) {
        checkFeedbackManagementPermission();
        // The ids to delete are read from the request by UrlTool.buildIdsList.
        return feedbackInfoComponent.deleteFeedbackInfos(UrlTool.buildIdsList(request));
    }

    @GET
    @Path("/{id}")
    public FeedbackInfo getFeedbackInfoById(@Bean("feedbackInfoComponent") FeedbackInfoComponent feedbackInfoComponent,
                                            @PathParam("id") Integer id) {
        // An unknown id gives 404 before any permission check. Entries that are not PASSED are
        // shown only to managers.
        FeedbackInfo result = feedbackInfoComponent.getFeedbackInfoById(id);
        if (result == null) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, resourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
        }
        if (!ReviewStatus.PASSED.equals(result.reviewStatus)) {
            checkFeedbackManagementPermission();
        }
        return result;
    }

    @PUT
    @ReturnMethodResult
    @Path("/{id}/review")
    public Boolean reviewFeedbackInfo(@Bean("feedbackInfoComponent") FeedbackInfoComponent feedbackInfoComponent,
                                      @PathParam("id") Integer id,
                                      FeedbackReviewSetting feedbackReviewSetting) {
        // Permission is checked before the body is validated. The target status must be set and
        // must not be PENDING, and the entry must exist. The reviewer's name is recorded with the
        // setting.
        checkFeedbackManagementPermission();
        if (feedbackReviewSetting == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "feedbackReviewSetting"));
        }
        if (feedbackReviewSetting.reviewStatus == null || ReviewStatus.PENDING.equals(feedbackReviewSetting.reviewStatus)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.ALLRESOURCE_REVIEW_MUST_BE_PASSED_OR_NOT));
        }
        if (feedbackInfoComponent.getFeedbackInfoById(id) == null) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, resourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
        }
        return feedbackInfoComponent.updateFeedbackReviewStatus(new FeedbackReviewFullSetting(id, feedbackReviewSetting, getCurrentUserName()));
    }

    @PUT
    @ReturnMethodResult
    @Path("/{id}/reply")
    public Boolean replyFeedbackInfo(@Bean("feedbackInfoComponent") FeedbackInfoComponent feedbackInfoComponent,
                                     @PathParam("id") Integer id,
                                     FeedbackReplySetting feedbackReplySetting) {
        checkFeedbackManagementPermission();
        if (feedbackReplySetting == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "feedbackReplySetting"));
        }
        FeedbackInfo feedbackInfo = feedbackInfoComponent.getFeedbackInfoById(id);
        if (feedbackInfo == null) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, resourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
        }
        // Only PASSED entries accept replies, so pending or rejected ones give 400.
        if (!ReviewStatus.PASSED.equals(feedbackInfo.reviewStatus)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(IPortalResource.IPORTAL_FEEDBACK_RESOURCE_REVIEW_UNPASSED_CANNOT_REPLY));
        }
        return feedbackInfoComponent.updateFeedbackReplyStatus(new FeedbackReplyFullSetting(id, feedbackReplySetting, getCurrentUserName()));
    }

    private void checkFeedbackManagementPermission() {
        if (!hasFeedbackManagementPermission()) {
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, resourceManager.getMessage(IPortalResource.IPORTALRESOURCE_USER_IS_NOT_AUTHORIZED));
        }
    }

    /**
     * Having no Subject on the thread counts as lacking the permission.
     */
    private boolean hasFeedbackManagementPermission() {
        Subject subject = ThreadContext.getSubject();
        return subject != null && subject.isPermitted("portal:admin:feedbackManagement");
    }

}
