/*
 * Declares tag lookup with one query method per resource kind, each taking the same
 * TagSearchParameter and returning TagResult lists. getTags lists the plain tag strings for one
 * tag type and id.
 */
package com.torrerio.iportal.web.components;

import com.torrerio.iportal.web.commontypes.TagResult;
import com.torrerio.iportal.web.commontypes.TagSearchParameter;
import com.torrerio.iportal.web.commontypes.TagType;

import java.util.List;

public interface TagComponent {
    List<TagResult> getMapTags(TagSearchParameter tagSearchParameter);
    List<TagResult> getServiceTags(TagSearchParameter tagSearchParameter);
    List<TagResult> getAppTags(TagSearchParameter tagSearchParameter);
    List<TagResult> getGroupTags(TagSearchParameter tagSearchParameter);
    List<TagResult> getDataTags(TagSearchParameter tagSearchParameter);
    List<TagResult> getSceneTags(TagSearchParameter tagSearchParameter);
    List<TagResult> getInsightsTags(TagSearchParameter tagSearchParameter);
    List<TagResult> getMapDashboardTags(TagSearchParameter tagSearchParameter);
    List<TagResult> getGPAModelTags(TagSearchParameter tagSearchParameter);
    List<TagResult> getKeyTags(TagSearchParameter tagSearchParameter);
    /**
     * Returns bare tag names rather than TagResult objects, scoped to a single item chosen by type
     * and id.
     */
    List<String> getTags(TagType tagType,Integer id);
}
