/*
 * Describes a registered service: its address, owner, review state, timestamps, tags, counters and
 * optional metadata. Fields are public and mirrored by bean-style accessors. Lists and sets of
 * related maps, scenes, tags, authorizations and added names are transient, so Java serialization
 * leaves them out. Equality and hashing cover most fields, but not metadata, mapInfos,
 * verifyReason, the check user details or the online-detection settings. Metadata can also be read
 * and written as XML text through getMetadataString and setMetadataString, which log failures
 * instead of throwing them.
 */
package com.torrerio.iportal.web.commontypes;

import com.torrerio.iportal.common.resource.IportalCommonResource;
import com.torrerio.services.metadata.smmd2007.Metadata;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.TypedResourceManager;
import com.torrerio.services.utils.JAXBTools;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.xml.bind.JAXBException;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.slf4j.cal10n.LocLogger;

public class ServiceInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Field initializers give the Boolean and Integer wrappers non-null starting values (false,
     * true or 0), but callers can still assign null.
     */
    public Boolean disableOnlineDetection = false;
    public String onlineDetectionUrl;
    public Integer id;
    public Integer serviceRootUrlId;
    public String resTitle;
    public String linkPage;
    public String proxiedUrl;
    public String userName;
    public String nickname;
    /**
     * Not part of equals or hashCode; getMetadataString and setMetadataString convert it to and
     * from XML text.
     */
    public Metadata metadata;
    public CheckStatus checkStatus;
    /**
     * checkTime, createTime and updateTime hold millisecond values; getCreateDate and
     * getUpdateDate wrap them in Date objects.
     */
    public Long checkTime;
    public String verifyReason;
    public String checkUser;
    public String checkUserNick;
    public Boolean enable = true;
    public Boolean offline = false;
    public SourceType type;
    public String version;
    public Boolean isBatch = false;
    /**
     * Transient, so Java serialization skips it, and it is also left out of equals and hashCode.
     */
    public transient List<MapInfo> mapInfos;
    /**
     * Transient, so it is not serialized, but it is still compared in equals and hashCode.
     */
    public transient List<ServiceSceneInfo> scenes;
    public transient List<String> tags;
    public Long createTime;
    public Long updateTime;
    public transient List<IportalAuthorizeEntity> authorizeSetting;
    public String description;
    /**
     * Both added-name sets are transient, yet both take part in equals and hashCode.
     */
    public transient Set<String> addedMapNames;
    public transient Set<String> addedSceneNames;
    public Boolean isDataItemService = false;
    public String thumbnail;
    public Integer visitCount = 0;
    /**
     * Deprecated, but still compared in equals and hashCode.
     */
    @Deprecated
    public String tokenRefreshUrl;
    public String previewUrl;
    public Integer credentialId;
    public Integer favoriteCount = 0;

    @Override
    public int hashCode() {
        // The seeds are fixed odd constants. Every field appended here is also compared in equals,
        // which keeps the hashes of equal objects equal.
        HashCodeBuilder builder = new HashCodeBuilder(10421531, 10424715);
        builder.append(id);
        builder.append(serviceRootUrlId);
        builder.append(resTitle);
        builder.append(linkPage);
        builder.append(checkStatus);
        builder.append(checkTime);
        builder.append(enable);
        builder.append(offline);
        builder.append(isBatch);
        builder.append(version);
        builder.append(type);
        builder.append(userName);
        // Collections hash by content, so changing tags or scenes after the object is placed in a
        // hash set changes its hash.
        builder.append(tags);
        builder.append(authorizeSetting);
        builder.append(createTime);
        builder.append(updateTime);
        builder.append(description);
        builder.append(proxiedUrl);
        builder.append(scenes);
        builder.append(nickname);
        builder.append(addedMapNames);
        builder.append(addedSceneNames);
        builder.append(isDataItemService);
        builder.append(thumbnail);
        builder.append(visitCount);
        builder.append(tokenRefreshUrl);
        builder.append(previewUrl);
        builder.append(credentialId);
        builder.append(favoriteCount);

        return builder.toHashCode();

    }

    @Override
    public boolean equals(Object obj) {
        // Exact runtime-class check, so a subclass instance never equals a ServiceInfo; the null
        // test comes before the identity test because this is never null.
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        if (obj == this) {
            return true;
        }

        ServiceInfo rhs = (ServiceInfo) obj;
        EqualsBuilder builder = new EqualsBuilder();
        // Boxed values compare with equals, so two null ids match while null and 0 do not. The
        // order of offline and isBatch differs from hashCode, which does not affect the result.
        builder.append(id, rhs.id);
        builder.append(serviceRootUrlId, rhs.serviceRootUrlId);
        builder.append(resTitle, rhs.resTitle);
        builder.append(linkPage, rhs.linkPage);
        builder.append(checkStatus, rhs.checkStatus);
        builder.append(checkTime, rhs.checkTime);
        builder.append(enable, rhs.enable);
        builder.append(isBatch, rhs.isBatch);
        builder.append(offline, rhs.offline);
        builder.append(version, rhs.version);
        builder.append(type, rhs.type);
        builder.append(userName, rhs.userName);
        builder.append(tags, rhs.tags);
        builder.append(authorizeSetting, rhs.authorizeSetting);
        builder.append(createTime, rhs.createTime);
        builder.append(updateTime, rhs.updateTime);
        builder.append(description, rhs.description);
        builder.append(proxiedUrl, rhs.proxiedUrl);
        builder.append(scenes, rhs.scenes);
        builder.append(nickname, rhs.nickname);
        builder.append(addedMapNames, rhs.addedMapNames);
        builder.append(addedSceneNames, rhs.addedSceneNames);
        builder.append(isDataItemService, rhs.isDataItemService);
        builder.append(thumbnail, rhs.thumbnail);
        builder.append(visitCount,rhs.visitCount);
        builder.append(tokenRefreshUrl, rhs.tokenRefreshUrl);
        builder.append(previewUrl, rhs.previewUrl);
        builder.append(credentialId, rhs.credentialId);
        builder.append(favoriteCount, rhs.favoriteCount);
        return builder.isEquals();
    }

    /**
     * Shared by all instances; it backs the localized logger used when metadata conversion fails.
     */
    private static TypedResourceManager<IportalCommonResource> resourceManager 
        = new TypedResourceManager<>(IportalCommonResource.class);
    private static final LocLogger logger = LogUtil.getLocLogger(ServiceInfo.class,resourceManager);

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getServiceRootUrlId() {
        return serviceRootUrlId;
    }

    public void setServiceRootUrlId(Integer serviceRootUrlId) {
        this.serviceRootUrlId = serviceRootUrlId;
    }

    public String getResTitle() {
        return resTitle;
    }

    public void setResTitle(String resTitle) {
        this.resTitle = resTitle;
    }

    public String getLinkPage() {
        return linkPage;
    }

    public void setLinkPage(String linkPage) {
        this.linkPage = linkPage;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Long getCreateTime() {
        return createTime;
    }

    /**
     * Returns null when createTime is unset, and otherwise a Date for that millisecond value; for
     * example, 0 gives the epoch instant.
     */
    public Date getCreateDate() {
        Date date = null;
        if (createTime != null) {
            date = new Date(createTime);
        }
        return date;
    }

    public Metadata getMetadata() {
        return metadata;
    }

    public String getMetadataString() {
        // Starts as the empty string, which is also what callers receive when metadata is null or
        // marshalling fails.
        String metadataString = "";
        if (this.metadata != null) {
            // 生成xml值
            try {
                metadataString = new JAXBTools().marshal(this.metadata);
            } catch (JAXBException e) {
                // Failures are only logged at warn level, and the method still returns the empty
                // string.
                logger.warn(e.getMessage(), e);
            } catch (IOException e) {
                logger.warn(e.getMessage(), e);
            }
        }
        return metadataString;
    }

    public void setMetadataString(String metadata) {
        // Null or empty input leaves the current metadata untouched.
        if (StringUtils.isNotEmpty(metadata)) {
            Metadata metadataEntity;
            try {
                // The text is encoded as UTF-8 bytes before parsing; the
                // UnsupportedEncodingException branch exists because getBytes(String) declares
                // that exception.
                ByteArrayInputStream metadataIs = new ByteArrayInputStream(metadata.getBytes("UTF-8"));
                metadataEntity = (Metadata) new JAXBTools().unMarshal(metadataIs, "smmd");
                // Assigned only after unmarshalling succeeds, so on a parse error the previous
                // metadata is kept and the error is logged.
                this.metadata = metadataEntity;
            } catch (JAXBException e) {
                logger.warn(e.getMessage(), e);
            } catch (UnsupportedEncodingException e) {
                logger.warn(e.getMessage(), e);
            }
        }
    }

    /**
     * @return the checkStatus
     * @see #checkStatus
     */
    public CheckStatus getCheckStatus() {
        return checkStatus;
    }

    /**
     * @param checkStatus
     *            the checkStatus to set
     * @see #checkStatus
     */
    public void setCheckStatus(CheckStatus checkStatus) {
        this.checkStatus = checkStatus;
    }

    public Long getCheckTime() {
        return checkTime;
    }

    public void setCheckTime(Long checkTime) {
        this.checkTime = checkTime;
    }

    public String getVerifyReason() {
        return verifyReason;
    }

    public void setVerifyReason(String verifyReason) {
        this.verifyReason = verifyReason;
    }

    public Boolean getEnable() {
        return enable;
    }

    public void setEnable(Boolean enable) {
        this.enable = enable;
    }

    public Boolean getOffline() {
        return offline;
    }

    public void setOffline(Boolean offline) {
        this.offline = offline;
    }

    public SourceType getType() {
        return type;
    }

    public void setType(SourceType type) {
        this.type = type;
    }

    public java.lang.String getVersion() {
        return version;
    }

    public void setVersion(java.lang.String version) {
        this.version = version;
    }

    public Boolean getIsBatch() {
        return isBatch;
    }

    public void setIsBatch(Boolean isBatch) {
        this.isBatch = isBatch;
    }

    public List<MapInfo> getMapInfos() {
        return mapInfos;
    }

    public void setMapInfos(List<MapInfo> mapInfos) {
        this.mapInfos = mapInfos;
    }

    /**
     * Returns the live list rather than a copy, so changes made through it alter this object's
     * hash code.
     */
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

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setMetadata(Metadata metadata) {
        this.metadata = metadata;
    }

    /**
     * Same conversion as getCreateDate, applied to updateTime; returns null when updateTime is
     * unset.
     */
    public Date getUpdateDate() {
        Date date = null;
        if (updateTime != null) {
            date = new Date(updateTime);
        }
        return date;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getProxiedUrl() {
        return proxiedUrl;
    }

    public void setProxiedUrl(String proxiedUrl) {
        this.proxiedUrl = proxiedUrl;
    }

    public List<ServiceSceneInfo> getScenes() {
        return scenes;
    }

    public void setScenes(List<ServiceSceneInfo> scenes) {
        this.scenes = scenes;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * Returns the live set rather than a copy, just as the setter stores the caller's set as
     * given.
     */
    public Set<String> getAddedMapNames() {
        return addedMapNames;
    }

    public void setAddedMapNames(Set<String> addedMapNames) {
        this.addedMapNames = addedMapNames;
    }

    public Set<String> getAddedSceneNames() {
        return addedSceneNames;
    }

    public void setAddedSceneNames(Set<String> addedSceneNames) {
        this.addedSceneNames = addedSceneNames;
    }
    
    public Integer getVisitCount() {
        return visitCount;
    }

    public void setVisitCount(Integer visitCount) {
        this.visitCount = visitCount;
    }
}
