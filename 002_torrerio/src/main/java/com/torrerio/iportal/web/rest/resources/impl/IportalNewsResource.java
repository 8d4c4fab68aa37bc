/*
 * Exposes news items over REST: create, list, bulk delete, bulk publish toggling, read one and
 * update one. Each call receives a NewsInfoComponent injected by bean name and delegates the work
 * to it. Writes require a logged-in user who also holds the news-management permission, checked
 * through the Shiro subject bound to the current thread. Reads need no login, but unpublished news
 * is shown only to such admins.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.torrerio.iportal.web.commontypes.NewsInfo;
import com.torrerio.iportal.web.commontypes.NewsInfoSearchParameter;
import com.torrerio.iportal.web.commontypes.NewsPublishedSetting;
import com.torrerio.iportal.web.components.NewsInfoComponent;
import com.torrerio.iportal.web.rest.BeanValueProvider;
import com.torrerio.iportal.web.rest.JaxrsResource;
import com.torrerio.iportal.web.rest.Logined;
import com.torrerio.iportal.web.rest.ReturnMethodResult;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.IportalResourceUtil;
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

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.restlet.data.Status;

@JaxrsResource
public class IportalNewsResource extends IportalJaxrsResourceBase {

    private static final ResourceManager resourceManager = new ResourceManager(IPortalResource.class);

    /**
     * The admin check runs before any body validation, so a non-admin always gets 401, even when
     * the body is null. The author and both timestamps are set here, replacing any values the
     * client sent.
     */
    @Logined
    @POST
    @ReturnMethodResult
    public Integer addNewsInfo(@BeanValueProvider.Bean("newsInfoComponent") NewsInfoComponent newsInfoComponent,
                               @Context HttpServletRequest request,
                               NewsInfo newsInfo) {
        requireAdmin();
        if (newsInfo == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "newsInfo"));
        }
        if (StringUtils.isBlank(newsInfo.title)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL_OR_ZEROLENGTH, "newsInfo.title"));
        }
        IportalResourceUtil.checkResourceNameLength(newsInfo.title);
        newsInfo.userName = getCurrentUserName();
        // Treats a missing flag as unpublished: null becomes false, while true stays true.
        newsInfo.published = newsInfo.published != null && newsInfo.published;
        newsInfo.createTime = System.currentTimeMillis();
        // Copies createTime so a new item starts with equal create and update times.
        newsInfo.updateTime = newsInfo.createTime;
        // On success the result is whatever newsInfo.id holds after the component call; on failure
        // it is null.
        return newsInfoComponent.addNewsInfo(newsInfo) ? newsInfo.id : null;
    }

    /**
     * Search parameters come from the query string. Non-admins may only see published news: asking
     * for published=false gives 401, and leaving the filter out narrows it to published=true.
     * Admins pass the filter through unchanged, null included.
     */
    @GET
    public Page<NewsInfo> getNewsInfos(@BeanValueProvider.Bean("newsInfoComponent") NewsInfoComponent newsInfoComponent,
                                       @Context HttpServletRequest request) {
        NewsInfoSearchParameter searchParameter = UrlTool.buildNewsInfoSearchParameter(request);
        boolean isAdmin = isAdmin();
        if (searchParameter.published != null && !searchParameter.published && !isAdmin) {
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
                    resourceManager.getMessage(IPortalResource.IPORTALRESOURCE_USER_IS_NOT_AUTHORIZED));
        }
        if (searchParameter.published == null && !isAdmin) {
            searchParameter.published = true;
        }
        return newsInfoComponent.getNewsInfos(searchParameter);
    }

    @Logined
    @DELETE
    @ReturnMethodResult
    public boolean deleteNewsInfos(@BeanValueProvider.Bean("newsInfoComponent") NewsInfoComponent newsInfoComponent,
                                   @Context HttpServletRequest request) {
        requireAdmin();
        // The ids to delete are parsed from the request by UrlTool, and the component's boolean
        // becomes the result.
        return newsInfoComponent.deleteNewsInfos(UrlTool.buildIdsList(request));
    }

    @Logined
    @PUT
    @ReturnMethodResult
    @Path("/publishedstatus")
    public boolean updateNewsInfosPublishedStatus(@BeanValueProvider.Bean("newsInfoComponent") NewsInfoComponent newsInfoComponent, NewsPublishedSetting
            newsPublishedSetting) {
        // Checks run in order: admin, non-null body, non-empty newsIds, then a non-null published
        // flag. Any failure answers 401 or 400 before the component is called.
        requireAdmin();
        if (newsPublishedSetting == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "newsPublishedSetting"));
        }
        if (ArrayUtils.isEmpty(newsPublishedSetting.newsIds)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL_OR_ZEROLENGTH, "newsPublishedSetting.newsIds"));
        }
        if (newsPublishedSetting.published == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "newsPublishedSetting.published"));
        }
        return newsInfoComponent.updateNewsInfosPublishedStatus(newsPublishedSetting);
    }

    @GET
    @Path("/{id}")
    public NewsInfo getNewsInfoById(@BeanValueProvider.Bean("newsInfoComponent") NewsInfoComponent newsInfoComponent,
                                    @PathParam("id") Integer newsId) {
        // An unpublished item requires admin before the 404 check, and a missing id answers 404 to
        // any caller.
        NewsInfo newsInfo = newsInfoComponent.getNewsInfoById(newsId);
        if (newsInfo != null) {
            if (!newsInfo.published) {
                requireAdmin();
            }
        }
        if (newsInfo == null) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND,
                    resourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
        }
        return newsInfo;
    }

    @Logined
    @PUT
    @ReturnMethodResult
    @Path("/{id}")
    public boolean updateNewsInfo(@BeanValueProvider.Bean("newsInfoComponent") NewsInfoComponent newsInfoComponent,
                                  @PathParam("id") Integer newsId,
                                  NewsInfo newsInfo) {
        requireAdmin();
        // Existence is checked before the body, so an unknown id gives 404 even when the body is
        // null.
        NewsInfo oldNewsInfo = newsInfoComponent.getNewsInfoById(newsId);
        if (oldNewsInfo == null) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND,
                    resourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
        }
        if (newsInfo == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "newsInfo"));
        }
        // A null title passes this check; only a title that is present but blank is rejected.
        if (newsInfo.title != null && StringUtils.isBlank(newsInfo.title)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL_OR_ZEROLENGTH, "newsInfo.title"));
        }
        IportalResourceUtil.checkResourceNameLength(newsInfo.title);
        // The path id replaces any id in the body, and updateTime is refreshed; createTime is not
        // set here.
        newsInfo.id = newsId;
        newsInfo.updateTime = System.currentTimeMillis();
        return newsInfoComponent.updateNewsInfo(newsInfo);
    }

    /**
     * Shared guard for write operations and unpublished reads; it answers 401 rather than 403.
     */
    private void requireAdmin() {
        if (!isAdmin()) {
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
                    resourceManager.getMessage(IPortalResource.IPORTALRESOURCE_USER_IS_NOT_AUTHORIZED));
        }
    }

    /**
     * With no subject bound to the current thread, the caller counts as non-admin, so every
     * guarded call gets 401.
     */
    private boolean isAdmin() {
        Subject subject = ThreadContext.getSubject();
        return subject != null && subject.isPermitted("portal:admin:newsManagement");
    }

}
