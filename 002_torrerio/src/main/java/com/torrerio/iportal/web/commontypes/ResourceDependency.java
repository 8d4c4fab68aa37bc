/*
 * Describes one resource as a node in a dependency tree: its type, id and name, whether the
 * resources it depends on can be exported, and its child nodes. One constructor fills only type,
 * id and exportable. The other also fills name, thumbnail and the resource object. dependencyId,
 * additionalInfo and dependencies are set only by direct field access. Equality and hashing cover
 * every field, so comparing two nodes also compares their whole child subtrees.
 */
package com.torrerio.iportal.web.commontypes;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ResourceDependency{

    public ResourceEntity.ResourceType resourceType;
    public Integer resourceId;
    public String resourceName;
    /**
     * Fastjson leaves resourceObject, thumbnail and additionalInfo out of JSON output, so a node
     * rebuilt from JSON has them null. equals and hashCode still compare these fields.
     */
    @JSONField(serialize = false)
    public transient Object resourceObject;
    @JSONField(serialize = false)
    public String thumbnail;
    // 该资源所依赖的资源（即资源的依赖）是否可以导出
    public Boolean exportable;
    public String dependencyId;
    @JSONField(serialize = false)
    public JSONObject additionalInfo;
    /**
     * Child nodes in list order; two trees are equal only when their children match position by
     * position, recursively.
     */
    public List<ResourceDependency> dependencies;

    public ResourceDependency() {
    }

    /**
     * 非存储服务资源构造函数
     */
    public ResourceDependency(ResourceEntity.ResourceType resourceType, Integer resourceId,Boolean exportable) {
        this.resourceType = resourceType;
        this.resourceId = resourceId;
        this.exportable = exportable;
    }
    
    /**
     * 存储服务资源构造函数
     */
    public ResourceDependency(ResourceEntity.ResourceType resourceType, Integer resourceId, String resourceName, String thumbnail, Object object, boolean exportable) {
        this.resourceType = resourceType;
        this.resourceId = resourceId;
        this.resourceName = resourceName;
        this.thumbnail = thumbnail;
        this.resourceObject = object;
        // The boolean parameter is boxed here, so this constructor never leaves exportable null,
        // unlike the three-argument one, which copies a Boolean that may be null.
        this.exportable = exportable;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || obj.getClass() != this.getClass()) {
            return false;
        }
        
        if (obj == this) {
            return true;
        }
        
        ResourceDependency otherObject = (ResourceDependency) obj;
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(this.resourceType, otherObject.resourceType)
               .append(this.resourceId, otherObject.resourceId)
               .append(this.resourceName, otherObject.resourceName)
               .append(this.resourceObject, otherObject.resourceObject)
               .append(this.thumbnail, otherObject.thumbnail)
               .append(this.exportable, otherObject.exportable)
               .append(this.dependencyId, otherObject.dependencyId)
               .append(this.additionalInfo, otherObject.additionalInfo)
               .append(this.dependencies, otherObject.dependencies);
        return builder.isEquals();
    }
    
    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(1363695045, 1469932565);
        builder.append(this.resourceType)
               .append(this.resourceId)
               .append(this.resourceName)
               .append(this.resourceObject)
               .append(this.thumbnail)
               .append(this.exportable)
               .append(this.dependencyId)
               .append(this.additionalInfo)
               .append(this.dependencies);
        return builder.toHashCode();
    }
}
