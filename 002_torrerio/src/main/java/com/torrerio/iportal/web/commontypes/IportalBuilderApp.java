/*
 * An app record with title, description, owner name, tags, sharing entities and creation and
 * update times. createTime and updateTime are primitive longs, so an unset time reads 0, while id
 * stays null until assigned. Getters and setters pass the tags and authorizeSetting lists through
 * by reference, so a caller that edits a returned list edits this object's list.
 */
package com.torrerio.iportal.web.commontypes;

import java.util.List;

public class IportalBuilderApp {
    public Integer id;
    public String title;
    public String description;
    public String userName;
    public List<String> tags;
    public List<IportalAuthorizeEntity> authorizeSetting;
    public long createTime;
    public long updateTime;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public List<IportalAuthorizeEntity> getAuthorizeSetting() {
        return authorizeSetting;
    }

    public void setAuthorizeSetting(List<IportalAuthorizeEntity> authorizeSetting) {
        this.authorizeSetting = authorizeSetting;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
