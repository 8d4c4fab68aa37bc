/*
 * A registered service root URL with owner name, credential id, whether that credential is valid,
 * tags, a HOSTING or UNHOSTING status and an offline flag. All accessors are plain pass-throughs;
 * isCredentialValid and offline are primitive booleans that read false when unset.
 */
package com.torrerio.iportal.web.commontypes;

import java.util.List;

public class ServiceRootUrl {
    public Integer id;
    public String rootUrl;
    public String userName;
    public Integer credentialId;
    public boolean isCredentialValid;
    public List<String> tags;
    public ServiceRootUrlStatus status;
    public boolean offline;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getRootUrl() {
        return rootUrl;
    }

    public void setRootUrl(String rootUrl) {
        this.rootUrl = rootUrl;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Integer getCredentialId() {
        return credentialId;
    }

    public void setCredentialId(Integer credentialId) {
        this.credentialId = credentialId;
    }

    /**
     * Named after the field, so bean introspection derives a property called isCredentialValid
     * from this getter.
     */
    public boolean getIsCredentialValid() {
        return isCredentialValid;
    }

    public void setIsCredentialValid(boolean isCredentialValid) {
        this.isCredentialValid = isCredentialValid;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public ServiceRootUrlStatus getStatus() {
        return status;
    }

    public void setStatus(ServiceRootUrlStatus status) {
        this.status = status;
    }

    public boolean getOffline() {
        return offline;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }
}
