/*
 * Gathers the whole capabilities description in one serializable object: service metadata, feature
 * types, supported requests, allowed feature operations and filter abilities. The copy constructor
 * first calls the default constructor so that every list exists. It then copies each part from the
 * source, so the new object shares neither lists nor mutable elements with it.
 */
package com.torrerio.services.protocols.wfs.v_1_0_0;

import com.torrerio.services.ogc.ServiceDescription;
import com.torrerio.services.protocols.wfs.commontypes.FeatureType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 数据源能力描述，服务描述（metada） 和 接口能力描述（capability的概念）都在这里表示
 * 
 */
public class WFSCapabilities implements Serializable {
    private static final long serialVersionUID = -5876656010780352863L;
    
    /**
     * metadata 信息描述，提供没有固定格式的关于服务的描述信息
     */
    public ServiceDescription serviceDescription;
    
    /**
     * FeatureType的列表。wfs规范下的FeatureType就是图层的概念，是指只有一种几何类型,比如点线面，和中心实体（矢量图层）的概念是同一个概念
     */
    public List<FeatureType> featureTypeList;
    
    /**
     * 表示数据源支持的接口
     */
    public List<com.torrerio.services.ogc.Request> requestList = new ArrayList<com.torrerio.services.ogc.Request>();
    
    /**
     * 描述了可以作用在图层上的操作
     */
    public List<FeatureOperation> featureOperation = new ArrayList<FeatureOperation>();
    
    /**
     * 过滤能力
     */
    public FilterCapabilities filterCapabilities = new FilterCapabilities();
    
    /**
     * featureTypeList has no field initializer, so this constructor is what makes it a non-null
     * empty list. Any new constructor must call this one.
     */
    public WFSCapabilities() {
        super();
        this.featureTypeList = new ArrayList<FeatureType>();
    }
    
    /**
     * 产生一个基本上这个和之前给予的对象的深度拷贝
     * 
     * @param wfsCapabilities 能力描述信息
     */
    public WFSCapabilities(WFSCapabilities wfsCapabilities) {
        // Without this call featureTypeList would be null, and the add calls below would fail.
        this();
        
        // Null feature types are skipped, and each kept one is a new FeatureType object. Three
        // source entries with one null therefore give two copies.
        if (wfsCapabilities.featureTypeList != null) {
            for (int i = 0; i < wfsCapabilities.featureTypeList.size(); i++) {
                FeatureType featureType = wfsCapabilities.featureTypeList.get(i);
                if (featureType != null) {
                    this.featureTypeList.add(new FeatureType(featureType));
                }
            }
        }
        
        // A null source description leaves serviceDescription null in the copy.
        if (wfsCapabilities.serviceDescription != null) {
            this.serviceDescription = new ServiceDescription(wfsCapabilities.serviceDescription);
        }
        
        if (wfsCapabilities.requestList != null) {
            for (int i = 0; i < wfsCapabilities.requestList.size(); i++) {
                if (wfsCapabilities.requestList.get(i) != null) {
                    // Each request is copied into a new com.torrerio.services.ogc.Request. Null
                    // entries are skipped.
                    this.requestList.add(new com.torrerio.services.ogc.Request(wfsCapabilities.requestList.get(i)));
                }
            }
        }
        
        // Enum constants are shared as they are, and only the list holding them is new.
        if (wfsCapabilities.featureOperation != null) {
            this.featureOperation.addAll(wfsCapabilities.featureOperation);
        }
        
        // A null source filterCapabilities keeps the default empty object created by the field
        // initializer, so the copy never has null here.
        if (wfsCapabilities.filterCapabilities != null) {
            this.filterCapabilities = new FilterCapabilities(wfsCapabilities.filterCapabilities);
        }
        
    }
}
