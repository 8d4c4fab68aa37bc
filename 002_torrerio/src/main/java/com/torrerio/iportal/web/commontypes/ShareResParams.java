/*
 * Carries a sharing request in two parts: a set of share-scope changes, and one resource, given by
 * id and type, that is to be shared first. Both parts are plain mutable references that the no-arg
 * constructor leaves null until a setter fills them.
 */
package com.torrerio.iportal.web.commontypes;

public class ShareResParams {

    //需要更新共享范围的资源
    private VariousResShareScopeChange needUpdateShareScopeOfRes;
    //需优先共享的资源
    private PriorityShareResSimpleInfo needPriorityToShareResources;

    public ShareResParams() {
    }

    /**
     * Stores both references as given, with no copying or null checks, so later changes to the
     * passed objects show through the getters.
     */
    public ShareResParams(VariousResShareScopeChange needUpdateShareScopeOfRes, PriorityShareResSimpleInfo needPriorityToShareResources) {
        this.needUpdateShareScopeOfRes = needUpdateShareScopeOfRes;
        this.needPriorityToShareResources = needPriorityToShareResources;
    }

    public VariousResShareScopeChange getNeedUpdateShareScopeOfRes() {
        return needUpdateShareScopeOfRes;
    }

    public void setNeedUpdateShareScopeOfRes(VariousResShareScopeChange needUpdateShareScopeOfRes) {
        this.needUpdateShareScopeOfRes = needUpdateShareScopeOfRes;
    }

    public PriorityShareResSimpleInfo getNeedPriorityToShareResources() {
        return needPriorityToShareResources;
    }

    public void setNeedPriorityToShareResources(PriorityShareResSimpleInfo needPriorityToShareResources) {
        this.needPriorityToShareResources = needPriorityToShareResources;
    }

    /**
     * Names one resource by the pair of its Integer id and its resource type; both stay null after
     * the no-arg constructor until set.
     */
    public static class PriorityShareResSimpleInfo {

        private Integer id;

        private ResourceEntity.ResourceType type;

        public PriorityShareResSimpleInfo() {
        }

        public PriorityShareResSimpleInfo(Integer id, ResourceEntity.ResourceType type) {
            this.id = id;
            this.type = type;
        }

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public ResourceEntity.ResourceType getType() {
            return type;
        }

        public void setType(ResourceEntity.ResourceType type) {
            this.type = type;
        }
    }

}
