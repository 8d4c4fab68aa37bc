/*
 * A scene resource: name, title, URL and content, description, thumbnail, owner name and nickname,
 * tags, sharing entities, 3D layers, times, visit and favorite counts and a check status. Every
 * getter and setter is a plain pass-through of its public field, and lists are stored and returned
 * by reference, so edits through a returned list show in this object. All numeric members are
 * boxed, so each reads null rather than 0 until set.
 */
package com.torrerio.iportal.web.commontypes;

import java.util.List;

public class SceneInfo {
    public Integer id;
    public String name;
    public String title;
    public String url;
    public String content;
    public String description;
    public String thumbnail;
    public String userName;
    public String nickname;
    public List<String> tags;
    /**
     * Sharing entries as IportalAuthorizeEntity objects; a null list and an empty list are
     * distinct values here.
     */
    public List<IportalAuthorizeEntity> authorizeSetting;
    public List<Layer3D> layers;
    /**
     * Long rather than the primitive long used in IportalBuilderApp, so an unset time is null, not
     * 0.
     */
    public Long createTime;
    public Long updateTime;
    public Integer visitCount;
    public Integer favoriteCount;
    public CheckStatus checkStatus;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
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

    /**
     * Keeps the caller's list itself, so the caller's later edits to it show here.
     */
    public void setAuthorizeSetting(List<IportalAuthorizeEntity> authorizeSetting) {
        this.authorizeSetting = authorizeSetting;
    }

    public List<Layer3D> getLayers() {
        return layers;
    }

    public void setLayers(List<Layer3D> layers) {
        this.layers = layers;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    public Integer getVisitCount() {
        return visitCount;
    }

    public void setVisitCount(Integer visitCount) {
        this.visitCount = visitCount;
    }

    public Integer getFavoriteCount() {
        return favoriteCount;
    }

    public void setFavoriteCount(Integer favoriteCount) {
        this.favoriteCount = favoriteCount;
    }

    public CheckStatus getCheckStatus() {
        return checkStatus;
    }

    public void setCheckStatus(CheckStatus checkStatus) {
        this.checkStatus = checkStatus;
    }
}
