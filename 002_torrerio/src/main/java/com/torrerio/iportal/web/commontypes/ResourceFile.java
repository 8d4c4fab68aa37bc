/*
 * Maps a resource, given by type and id, to one stored file: owner username, storage id and type,
 * file name and size. Equality and hashing use every field, including the primitive ones.
 */
package com.torrerio.iportal.web.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 资源和文件的映射关系。
 */
public class ResourceFile {
    /**
     * 内置枚举类型，用于标识文件存储类型。
     */
    public static enum StorageType {
        /**
         * DATABASE is the only constant, so storageType is either DATABASE or null.
         */
        DATABASE
    }

    public Integer id;
    /**
     * As an int, this defaults to 0, while id is an Integer and defaults to null. A fresh instance
     * therefore has no id but a resource id of 0.
     */
    public int       resourceId;
    public ResourceEntity.ResourceType resourceType;
    public String    username;
    public String    storageId;
    public StorageType storageType;
    public String    fileName;
    public long      size;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ResourceFile that = (ResourceFile) o;

        return new EqualsBuilder()
                .append(resourceId, that.resourceId)
                .append(size, that.size)
                .append(id, that.id)
                .append(resourceType, that.resourceType)
                .append(username, that.username)
                .append(storageId, that.storageId)
                .append(storageType, that.storageType)
                .append(fileName, that.fileName)
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37)
                .append(id)
                .append(resourceId)
                .append(resourceType)
                .append(username)
                .append(storageId)
                .append(storageType)
                .append(fileName)
                .append(size)
                .toHashCode();
    }
}
