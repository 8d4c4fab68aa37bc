/*
 * Links a resource, identified by its type, local id and third-party id, to a directory and a flag
 * saying whether that directory is third-party. Each constructor fills a different subset of these
 * fields and leaves the rest null.
 */
package com.torrerio.iportal.web.commontypes;

public class ThirdPartyDirectoryResourceEntity {
    public ResourceEntity.ResourceType resourceType;
    public Integer resourceId;
    public String thirdPartyResourceId;

    public Integer dirId;
    public Boolean isThirdPartyDir;
    
    public ThirdPartyDirectoryResourceEntity(){
        
    }
    
    public ThirdPartyDirectoryResourceEntity(ResourceEntity.ResourceType resourceType, Integer resourceId,
            String thirdPartyResourceId, Integer dirId, Boolean isThirdPartyDir) {
        super();
        this.resourceType = resourceType;
        this.resourceId = resourceId;
        this.thirdPartyResourceId = thirdPartyResourceId;
        this.dirId = dirId;
        this.isThirdPartyDir = isThirdPartyDir;
    }

    /**
     * Resource-only form: dirId and isThirdPartyDir stay null.
     */
    public ThirdPartyDirectoryResourceEntity(ResourceEntity.ResourceType resourceType, Integer resourceId, String thirdPartyResourceId) {
        super();
        this.resourceType = resourceType;
        this.resourceId = resourceId;
        this.thirdPartyResourceId = thirdPartyResourceId;
    }
    
    /**
     * Directory-only form: resourceType, resourceId and thirdPartyResourceId stay null.
     */
    public ThirdPartyDirectoryResourceEntity(Integer dirId,Boolean isThirdPartyDir){
        super();
        this.dirId = dirId;
        this.isThirdPartyDir = isThirdPartyDir;
        
    }
    
}
