/*
 * Lists tags for one kind of portal resource. getTags builds a search parameter from the request,
 * fills in defaults and the current user, and picks the TagComponent lookup that matches the
 * search type. It then drops a picked system tag from the result before returning it.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.torrerio.iportal.web.commontypes.TagResult;
import com.torrerio.iportal.web.commontypes.TagSearchParameter;
import com.torrerio.iportal.web.commontypes.TagType;
import com.torrerio.iportal.web.components.TagComponent;
import com.torrerio.iportal.web.rest.JaxrsResource;
import com.torrerio.iportal.web.utils.UrlTool;

import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.core.Context;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;

@JaxrsResource
public class IportalTagResource extends IportalJaxrsResourceBase {
    @Autowired
    TagComponent tagComponent;

    /**
     * This package-private constructor lets the component be passed in directly instead of through
     * field injection.
     */
    IportalTagResource(TagComponent tagComponent) {
        this.tagComponent = tagComponent;
    }

    public IportalTagResource() {
    }

    @GET
    public List<TagResult> getTags(@Context HttpServletRequest request) {
        TagSearchParameter tagSearchParameter = UrlTool.buildTagSearchParameter(request);
        // With no type requested, map tags are searched; setting the type here also keeps the
        // switch below from receiving null.
        if (tagSearchParameter.searchType == null) {
            tagSearchParameter.searchType = TagType.MAP;
        }
        // Missing paging covers the whole range, with start 0 and length Integer.MAX_VALUE, so a
        // request with neither value gets every tag.
        tagSearchParameter.start = tagSearchParameter.start == null ? 0 : tagSearchParameter.start;
        tagSearchParameter.length = tagSearchParameter.length == null ? Integer.MAX_VALUE : tagSearchParameter.length;
        tagSearchParameter.currentUser = this.getCurrentUser();
        List<TagResult> tags = null;
        switch (tagSearchParameter.searchType) {
            case MAP:
                tags = tagComponent.getMapTags(tagSearchParameter);
                break;
            case DATA:
                tags = tagComponent.getDataTags(tagSearchParameter);
                break;
            case APP:
                tags = tagComponent.getAppTags(tagSearchParameter);
                break;
            case SERVICE:
                tags = tagComponent.getServiceTags(tagSearchParameter);
                break;
            // Any type without its own case falls here and gets scene tags; placing default in the
            // middle of the cases does not change which values reach it.
            default:
                tags = tagComponent.getSceneTags(tagSearchParameter);
                break;
            case KEY:
                tags = tagComponent.getKeyTags(tagSearchParameter);
                break;
            case GROUP:
                tags = tagComponent.getGroupTags(tagSearchParameter);
                break;
            case INSIGHTS:
                tags = tagComponent.getInsightsTags(tagSearchParameter);
                break;
            case MAPDASHBOARD:
                tags = tagComponent.getMapDashboardTags(tagSearchParameter);
                break;
            case GPA_MODEL:
                tags = tagComponent.getGPAModelTags(tagSearchParameter);
                break;
        }
        // Only the first entry tagged SYSTEM_TAG_PICKED is removed. The break ends the for-each
        // right after the removal, so the iterator is not advanced over the changed list. A null
        // result is returned as is.
        if (CollectionUtils.isNotEmpty(tags)) {
            for (TagResult tagResult : tags) {
                if ("SYSTEM_TAG_PICKED".equals(tagResult.tag)) {
                    tags.remove(tagResult);
                    break;
                }
            }
        }
        return tags;
    }
}
