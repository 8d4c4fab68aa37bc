/*
 * Per-user configuration holding JavaScript and CSS text for one language, with an active flag and
 * creation time. The boolean getter is getActive, not isActive, and createTime is a primitive long
 * that reads 0 when unset. Accessors only read and write the public fields.
 */
package com.torrerio.iportal.web.commontypes;

public class IportalHomeConfig {
    public Integer id;
    public String userName;
    public Language language;
    public boolean active;
    public String jsContent;
    public String cssContent;
    public long createTime;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Language getLanguage() {
        return language;
    }

    public void setLanguage(Language language) {
        this.language = language;
    }

    public boolean getActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getJsContent() {
        return jsContent;
    }

    public void setJsContent(String jsContent) {
        this.jsContent = jsContent;
    }

    public String getCssContent() {
        return cssContent;
    }

    public void setCssContent(String cssContent) {
        this.cssContent = cssContent;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
