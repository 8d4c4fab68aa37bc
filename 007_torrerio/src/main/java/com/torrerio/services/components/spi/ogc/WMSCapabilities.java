/*
 * Serializable holder for a WMS service's capabilities: exception, feature-info and map formats,
 * title, layers, supported request types, SRS and CRS lists, version and service description.
 * Fields are public and filled directly by callers. The no-arg constructor starts with an empty
 * layer list and a fresh ServiceDescription, and the copy constructor builds an independent copy.
 * Equals and hashCode compare the same ten fields by content, so two separately built descriptions
 * match when their data match.
 */
package com.torrerio.services.components.spi.ogc;

import com.torrerio.services.components.commontypes.WMSLayer;
import com.torrerio.services.ogc.ServiceDescription;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * <p>Title: WMS服务能力描述参数/返回对象</p>
 * <p>Description: WMS 服务能力描述</p>
 *
 */
public class WMSCapabilities implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 服务异常类型
     */
    public String[] exceptionTypes;
    /**
     * 要素信息格式
     */
    public String[] featureInfoFormats;
    /**
     * 地图图片格式
     */
    public String[] mapFormats;
    /**
     * 地图名称
     */
    public String mapTitle;
    /**
     * 服务图层
     */
    public List<WMSLayer> layers;

    /**
     * 请求类型
     */
    public List<WMSRequest> requestList;

    /**
     * 坐标系集合
     */
    public String[] srss;

    /**
     * 服务版本号
     */

    public String version;

    /**
     * Created in the no-arg constructor, so it is non-null unless a caller sets it to null.
     */
    public ServiceDescription serviceDescription;

    /**
     * 从1.3.0开始采用GetCapabilities检索CRS
     */
    public String[] crss;

    public WMSCapabilities() {
        this.layers = new ArrayList<WMSLayer>();
        this.serviceDescription=new ServiceDescription();
    }

    /**
     * Clears the formats, title, layer list and SRS list in place. It relies on layers being
     * non-null, as the no-arg constructor leaves it, and leaves requestList, version,
     * serviceDescription and crss unchanged.
     */
    public void reset() {
        exceptionTypes = null;
        featureInfoFormats = null;
        mapFormats = null;
        mapTitle = null;
        this.layers.clear();
        srss = null;
    }

    /**
     * Copies every array into a new array and rebuilds the layer and request lists with new
     * WMSLayer and WMSRequest copies, keeping null entries as null; strings are shared since they
     * are immutable. A null array or serviceDescription in the source leaves the copy's field
     * null, and a null source is rejected.
     */
    public WMSCapabilities(WMSCapabilities src) {
        if (src == null) {
            throw new IllegalArgumentException();
        }
        if (src.exceptionTypes != null) {
            this.exceptionTypes = new String[src.exceptionTypes.length];
            System.arraycopy(src.exceptionTypes, 0, this.exceptionTypes, 0, this.exceptionTypes.length);
        }

        if (src.featureInfoFormats != null) {
            this.featureInfoFormats = new String[src.featureInfoFormats.length];
            System.arraycopy(src.featureInfoFormats, 0, this.featureInfoFormats, 0, this.featureInfoFormats.length);
        }

        if (src.mapFormats != null) {
            this.mapFormats = new String[src.mapFormats.length];
            System.arraycopy(src.mapFormats, 0, this.mapFormats, 0, this.mapFormats.length);
        }

        this.mapTitle = src.mapTitle;

        if (src.layers != null) {
            this.layers = new ArrayList<WMSLayer>();
            WMSLayer layer = null;
            for (int i = 0; i < src.layers.size(); i++) {
                layer = src.layers.get(i);
                this.layers.add(layer == null ? null : new WMSLayer(layer));
            }
        } else {
            src.layers = null;
        }

        if (src.requestList != null) {
            this.requestList = new ArrayList<WMSRequest>();
            WMSRequest request = null;
            for (int i = 0; i < src.requestList.size(); i++) {
                request = src.requestList.get(i);
                this.requestList.add(request == null ? null : new WMSRequest(request));
            }
        } else {
            src.requestList = null;
        }

        if (src.srss != null) {
            this.srss = new String[src.srss.length];
            System.arraycopy(src.srss, 0, this.srss, 0, this.srss.length);
        }

        this.version = src.version;
        if (src.serviceDescription != null) {
            this.serviceDescription=new ServiceDescription(src.serviceDescription);
        }
        if (src.crss != null) {
            this.crss = new String[src.crss.length];
            System.arraycopy(src.crss, 0, this.crss, 0, this.crss.length);
        }
    }

    @Override
    public boolean equals(Object obj) {
        // The same reference is equal at once; otherwise both the superclass check and the field
        // comparison must pass.
        return obj == this || this.preEqual(obj) && this.equalTo(obj);
    }

    private boolean preEqual(Object obj) {
        // The superclass is Object, so this is always true and Object.equals identity is never
        // consulted.
        return WMSCapabilities.class.getSuperclass().equals(Object.class) || super.equals(obj);
    }

    private boolean equalTo(Object objToEqual) {
        WMSCapabilities other = null;

        if (!(objToEqual instanceof WMSCapabilities)) {
            return false;
        }
        other = (WMSCapabilities) objToEqual;
        // EqualsBuilder compares the arrays element by element and the lists through their own
        // equals, so contents, not references, decide equality.
        EqualsBuilder equalsBuilder = new EqualsBuilder();
        equalsBuilder.append(this.exceptionTypes, other.exceptionTypes);
        equalsBuilder.append(this.featureInfoFormats, other.featureInfoFormats);
        equalsBuilder.append(this.mapFormats, other.mapFormats);
        equalsBuilder.append(this.mapTitle, other.mapTitle);
        equalsBuilder.append(this.layers, other.layers);
        equalsBuilder.append(this.requestList, other.requestList);
        equalsBuilder.append(this.srss, other.srss);
        equalsBuilder.append(this.version, other.version);
        equalsBuilder.append(this.serviceDescription, other.serviceDescription);
        equalsBuilder.append(this.crss, other.crss);

        return equalsBuilder.isEquals();
    }

    @Override
    public int hashCode() {
        // Odd, non-zero seed and multiplier, as HashCodeBuilder requires; they differ from the
        // pair in WMSFeatureInfo. The fields appended match those in equalTo, so equal objects
        // hash alike.
        final int HASH_CODE_NON_ZERO_1 = 1193;
        final int HASH_CODE_NON_ZERO_2 = 1195;
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(HASH_CODE_NON_ZERO_1, HASH_CODE_NON_ZERO_2);
        hashCodeBuilder.append(this.exceptionTypes);
        hashCodeBuilder.append(this.featureInfoFormats);
        hashCodeBuilder.append(this.mapFormats);
        hashCodeBuilder.append(this.mapTitle);
        hashCodeBuilder.append(this.layers);
        hashCodeBuilder.append(this.requestList);
        hashCodeBuilder.append(this.srss);
        hashCodeBuilder.append(this.version);
        hashCodeBuilder.append(this.serviceDescription);
        hashCodeBuilder.append(this.crss);

        return hashCodeBuilder.toHashCode();
    }
}
