/*
 * Holds the position data used when a directory or resource is moved: level, parent, weight,
 * update time and the ids of related trees, resources and subdirectories.
 */
package com.torrerio.iportal.web.commontypes;

import java.util.ArrayList;
import java.util.List;

/**
 * 移动目录或资源的相关配置的封装
 *
 */
public class MoveDirOrResSetting {

    /**
     * 
     * 移动目录时，其子资源所需的枚举类型
     * 
     *
     */
    public BasicDirInfo.DirectoryResourceType type;

    /**
     * 当前目录所属层级
     */
    public Integer dirLevel;

    /**
     * 当前目录的父目录的Id
     */
    public Integer parentDirId;

    /**
     * 当前资源或目录的权重
     */
    public Integer weight;

    /**
     * 当前资源的修改时间
     */
    public Long updateTime;

    /**
     * 包含当前目录的目录树Id
     */
    private List<Integer> dirTreeIds;

    /**
     * Returns a fresh copy so callers cannot change the stored list; null stays null.
     */
    public List<Integer> getDirTreeIds() {

        if (dirTreeIds != null) {
            return new ArrayList<>(dirTreeIds);
        } else {
            return null;
        }
    }

    public void setDirTreeIds(List<Integer> dirTreeIds) {

        // Also copies on the way in, so later edits to the caller's list do not reach this object.
        this.dirTreeIds = dirTreeIds != null ? new ArrayList<>(dirTreeIds) : null;
    }

    /**
     * 当前目录下的一级资源对象id
     */
    public List<Integer> resourceIds;

    /**
     * 当前目录下一级子目录的id
     */
    public List<Integer> subDirIds;
}
