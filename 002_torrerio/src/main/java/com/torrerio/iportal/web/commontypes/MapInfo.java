/*
 * A map of a service: service id, title, URL and thumbnail. Each field is public and mirrored by a
 * plain getter and setter that read and write it unchanged, so both forms reach the same value.
 */
package com.torrerio.iportal.web.commontypes;

public class MapInfo {
    public Integer serviceId;
    public String mapTitle;
    public String mapUrl;
    public String mapThumbnail;

    public Integer getServiceId() {
        return serviceId;
    }

    public void setServiceId(Integer serviceId) {
        this.serviceId = serviceId;
    }

    public String getMapTitle() {
        return mapTitle;
    }

    public void setMapTitle(String mapTitle) {
        this.mapTitle = mapTitle;
    }

    public String getMapUrl() {
        return mapUrl;
    }

    public void setMapUrl(String mapUrl) {
        this.mapUrl = mapUrl;
    }

    public String getMapThumbnail() {
        return mapThumbnail;
    }

    public void setMapThumbnail(String mapThumbnail) {
        this.mapThumbnail = mapThumbnail;
    }
}
