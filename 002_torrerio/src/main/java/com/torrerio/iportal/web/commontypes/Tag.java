/*
 * A tag that one user puts on a resource, with its type and creation time.
 */
package com.torrerio.iportal.web.commontypes;

import java.io.Serializable;

public class Tag implements Serializable {

    private static final long serialVersionUID = 2910676195344459635L;
    public Integer id;

    public String userName;

    public String tag;

    public TagType tagType;

    public Integer resourceId;

    public Long createTime;

    public Tag() {
    }

    /**
     * Sets every field except id, which stays null.
     */
    public Tag(String userName, String tag, TagType tagType, Integer resourceId, Long createTime) {
        this.userName = userName;
        this.tag = tag;
        this.tagType = tagType;
        this.resourceId = resourceId;
        this.createTime = createTime;
    }

}
