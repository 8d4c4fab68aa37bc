package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * <p>Title: ArcGISSpatialReference</p>
 * <p>Description:描述 ArcGIS 服务中空间参考信息的类。 </p>
 */
public class ArcGISSpatialReference implements Serializable {

	/**
     * 初始化该类的新实例。
     */
    public ArcGISSpatialReference() {

    }

    /**
     * 初始化该类的新实例。
     * @param wkid well known id
     */
    public ArcGISSpatialReference(int wkid) {
    	this.wkid = wkid;
    }
    
    /**
     * 初始化该类的新实例。
     * @param wkid well known id
     * @param wkt well known text
     */
    public ArcGISSpatialReference(int wkid, String wkt) {
    	// Unlike the one-argument constructor, this also sets latestWKID to the same wkid.
    	this.wkid = wkid;
    	this.latestWKID = wkid;
    	this.wkt = wkt;
    }
    
    /**
     * Well_Known_ID
     */
    public int wkid = -1000;
    /**
     * Well_Known_Text
     */
    public String wkt;
    /**
     * Both wkid and latestWKID default to -1000 until a constructor or caller sets them.
     */
    public int latestWKID = -1000;
}
