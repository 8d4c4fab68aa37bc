/*
 * Describes a saved map. It holds the owner, the title and description, the view state (center,
 * level, resolution, extent, controls, EPSG code, units), tags, authorization, review status and
 * timestamps. equals and hashCode compare a fixed subset of these fields. The string accessors
 * convert center, extent and controls to and from JSON through JsonConverter, so these three can
 * be read and written as text. Timestamps are stored as longs and wrapped in Date on request.
 */
package com.torrerio.iportal.web.commontypes;

import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.rest.util.JsonConverter;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.json.JSONException;

public class ViewerMap{
    public Integer id;

    public String userName;
    public String nickname;

    public String title;
    public String description;
    public String thumbnail;

    public Point2D center;
    public Integer level;
    /**
     * Primitive double, so it defaults to 0.0, and it is not part of equals or hashCode.
     */
    public double resolution;
    public Rectangle2D extent;
    public List<String> controls;
    @Deprecated
    public List<Layer> layers;
    public Integer epsgCode;
    public SourceType sourceType;
    @Deprecated
    public Boolean isDefaultBottomMap = false;
    /**
     * Starts at 0 rather than null, as favoriteCount does, so a new map reports zero visits and
     * zero favorites.
     */
    public Integer visitCount = 0;
    @Deprecated
    public ViewerMapStatus status;
    public List<String> tags;
    public MapUnit units;
    public List<IportalAuthorizeEntity> authorizeSetting;
    public String searchSetting;

    public Long createTime;
    public Long updateTime;
    public CheckStatus checkStatus;
    public Long checkTime;
    public String verifyReason;
    public String checkUser;
    public String checkUserNick;
    public String projectInfo;
    public Integer favoriteCount = 0;

    public enum MapUnit {
        degrees, // 度
        m, // ISO 米
        ft, // U.S 英尺
        km,// 千米
        mi, // 英里(美国法定英里,应用于美国)
        inches; // 英寸
    }

    @Override
    public int hashCode() {
        // Covers exactly the fields equals compares, in the same order. userName, nickname,
        // resolution, controls, checkUser and checkUserNick are left out of both, so maps that
        // differ only in those fields are equal and hash alike. A field added to one method must
        // also be added to the other.
        HashCodeBuilder hcb = new HashCodeBuilder(20140423, 20140425);
        hcb.append(this.id);
        hcb.append(this.title);
        hcb.append(this.description);
        hcb.append(this.thumbnail);
        hcb.append(this.center);
        hcb.append(this.level);
        hcb.append(this.extent);
        hcb.append(this.layers);
        hcb.append(this.epsgCode);
        hcb.append(this.sourceType);
        hcb.append(this.isDefaultBottomMap);
        hcb.append(this.visitCount);
        hcb.append(this.status);
        hcb.append(this.tags);
        hcb.append(this.units);
        hcb.append(this.authorizeSetting);
        hcb.append(this.createTime);
        hcb.append(this.updateTime);
        hcb.append(this.checkStatus);
        hcb.append(this.checkTime);
        hcb.append(this.verifyReason);
        hcb.append(this.searchSetting);
        hcb.append(this.projectInfo);
        hcb.append(this.favoriteCount);
        return hcb.toHashCode();
    }

    
    @Override
    public boolean equals(Object obj) {
        // Exact class check, so a subclass instance is never equal to a ViewerMap.
        if (obj == null || obj.getClass() != this.getClass()) {
            return false;
        }
        if (obj == this) {
            return true;
        }

        ViewerMap dest = (ViewerMap) obj;
        EqualsBuilder eb = new EqualsBuilder();
        eb.append(this.id, dest.id);
        eb.append(this.title, dest.title);
        eb.append(this.description, dest.description);
        eb.append(this.thumbnail, dest.thumbnail);
        // center and extent are compared through their own equals methods, and the lists are
        // compared element by element in order.
        eb.append(this.center, dest.center);
        eb.append(this.level, dest.level);
        eb.append(this.extent, dest.extent);
        eb.append(this.layers, dest.layers);
        eb.append(this.epsgCode, dest.epsgCode);
        eb.append(this.sourceType, dest.sourceType);
        eb.append(this.isDefaultBottomMap, dest.isDefaultBottomMap);
        eb.append(this.visitCount, dest.visitCount);
        eb.append(this.status, dest.status);
        eb.append(this.tags, dest.tags);
        eb.append(this.units, dest.units);
        eb.append(this.authorizeSetting, dest.authorizeSetting);
        eb.append(this.createTime, dest.createTime);
        eb.append(this.updateTime, dest.updateTime);
        eb.append(this.checkStatus, dest.checkStatus);
        eb.append(this.checkTime, dest.checkTime);
        eb.append(this.verifyReason, dest.verifyReason);
        eb.append(this.searchSetting, dest.searchSetting);
        eb.append(this.projectInfo, dest.projectInfo);
        eb.append(this.favoriteCount, dest.favoriteCount);
        return eb.isEquals();
    }

    
    /**
     * The accessors read and write the same public fields, so a direct field write and a setter
     * change the same state.
     */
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

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public Point2D getCenter() {
        return center;
    }

    public void setCenter(Point2D center) {
        this.center = center;
    }

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public Rectangle2D getExtent() {
        return extent;
    }

    public void setExtent(Rectangle2D extent) {
        this.extent = extent;
    }

    public List<String> getControls() {
        return controls;
    }

    public void setControls(List<String> controls) {
        this.controls = controls;
    }

    /**
     * The deprecated layers accessors still feed the layers field used by equals and hashCode.
     */
    @Deprecated
    public List<Layer> getLayers() {
        return layers;
    }

    @Deprecated
    public void setLayers(List<Layer> layers) {
        this.layers = layers;
    }

    public Integer getEpsgCode() {
        return epsgCode;
    }

    public void setEpsgCode(Integer epsgCode) {
        this.epsgCode = epsgCode;
    }

    public SourceType getSourceType() {
        return sourceType;
    }

    public void setSourceType(SourceType sourceType) {
        this.sourceType = sourceType;
    }

    public Boolean getIsDefaultBottomMap() {
        return isDefaultBottomMap;
    }

    public void setIsDefaultBottomMap(Boolean isDefaultBottomMap) {
        this.isDefaultBottomMap = isDefaultBottomMap;
    }

    public Integer getVisitCount() {
        return visitCount;
    }

    public void setVisitCount(Integer visitCount) {
        this.visitCount = visitCount;
    }

    public ViewerMapStatus getStatus() {
        return status;
    }

    public void setStatus(ViewerMapStatus status) {
        this.status = status;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public MapUnit getUnits() {
        return units;
    }

    public void setUnits(MapUnit units) {
        this.units = units;
    }

    public List<IportalAuthorizeEntity> getAuthorizeSetting() {
        return authorizeSetting;
    }

    public void setAuthorizeSetting(List<IportalAuthorizeEntity> authorizeSetting) {
        this.authorizeSetting = authorizeSetting;
    }

    public Long getCreateTime() {
        return createTime;
    }
    
    /**
     * Reads createTime as milliseconds since the epoch, as Date(long) does. A null createTime
     * gives null, and 1500 gives a Date 1.5 seconds after the epoch.
     */
    public Date getCreateDate() {
        Date date = null;
        if (createTime != null) {
            date  = new Date(createTime);
        }
        return date;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public Long getUpdateTime() {
        return updateTime;
    }
    
    /**
     * Same conversion for updateTime, and a null updateTime returns null.
     */
    public Date getUpdateDate() {
        Date date = null;
        if (updateTime != null) {
            date  = new Date(updateTime);
        }
        return date;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    public CheckStatus getCheckStatus() {
        return checkStatus;
    }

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
    
    /**
     * Returns an empty string, not null, when center is unset. Otherwise it returns the JSON text
     * from JsonConverter.
     */
    public String getCenterString(){
        String centerString = "";
        if(center != null){
            centerString = JsonConverter.toJson(center);
        }
        return centerString; 
    }
    
    /**
     * Returns an empty string when extent is unset. Otherwise it returns the JSON text of the
     * rectangle.
     */
    public String getExtentString(){
        String extentString = "";
        if(extent != null){
            extentString = JsonConverter.toJson(extent);
        }
        return extentString;
    }
    
    /**
     * Returns an empty string when controls is null. Otherwise it returns the list as a JSON
     * array.
     */
    public String getControlsString(){
        String controlsString = "";
        if(controls != null){
            controlsString = JsonConverter.toJson(controls);
        }
        return controlsString;
    }
    
    /**
     * Replaces center with the parsed Point2D. If parsing throws, the assignment never happens and
     * center keeps its old value.
     */
    public void setCenterString(String centerString)throws JSONException{
        center = JsonConverter.parseJson(centerString, Point2D.class);
    }
    
    /**
     * Replaces extent with the parsed Rectangle2D. A throw during parsing leaves extent unchanged.
     */
    public void setExtentString(String extentString)throws JSONException{
        extent = JsonConverter.parseJson(extentString, Rectangle2D.class);
    }
    
    public void setControlsString(String controlsString)throws JSONException{
        // Parsed as a raw List, and the cast to List<String> is unchecked, so element types are
        // not verified here.
        controls = (List<String>)JsonConverter.parseJson(controlsString, List.class);
    }
}
