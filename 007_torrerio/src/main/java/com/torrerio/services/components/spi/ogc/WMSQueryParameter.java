/*
 * Extends the map parameters with the point query fields X, Y, INFO_FORMAT, QUERY_LAYERS and
 * FEATURE_COUNT. The map constructor fills the inherited fields first. equals and hashCode combine
 * the inherited comparison with the six fields declared here.
 */
package com.torrerio.services.components.spi.ogc;

import java.util.Arrays;
import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class WMSQueryParameter extends WMSMapParameter {
    private static final long serialVersionUID = -7341978890269940516L;

    /**
     * X, Y and FEATURE_COUNT must be present and numeric, or Integer.parseInt throws
     * NumberFormatException. A given FEATURE_COUNT replaces the default of 1, a missing
     * INFO_FORMAT leaves infoFormat null, and customParameters is not set here.
     */
    public WMSQueryParameter(Map<String, String> mapParameters) {
        super(mapParameters);
        // info 像素位置
        x = Integer.parseInt(mapParameters.get("X"));
        y = Integer.parseInt(mapParameters.get("Y"));
        // 返回的信息格式
        infoFormat = mapParameters.get("INFO_FORMAT");
        // 要进行查询的图层名称
        queryLayers = splitString(mapParameters.get("QUERY_LAYERS"), ",");
        // 返回要素的最大数量
        featureCount = Integer.parseInt(mapParameters.get("FEATURE_COUNT"));
    }

    /**
     * queryLayers gets its own array, but customParameters is assigned by reference, so the copy
     * and the prototype share one map.
     */
    public WMSQueryParameter(WMSQueryParameter prototype) {
        super(prototype);

        if (prototype.queryLayers != null) {
            this.queryLayers = Arrays.copyOf(prototype.queryLayers, prototype.queryLayers.length);
        }

        this.infoFormat = prototype.infoFormat;
        this.featureCount = prototype.featureCount;
        this.x = prototype.x;
        this.y = prototype.y;
        this.customParameters = prototype.customParameters;
    }

    public WMSQueryParameter() {
    }

    public String[] queryLayers;

    public String infoFormat = "application/vnd.ogc.wms_xml";

    public int featureCount = 1;

    public int x;

    public int y;

    public Map<?, ?> customParameters;

    @Override
    public int hashCode() {
        // Folds in the superclass hash first, so the inherited fields also affect the result.
        HashCodeBuilder builder = new HashCodeBuilder(1209, 1211).appendSuper(super.hashCode()).append(queryLayers)
                .append(infoFormat).append(featureCount).append(x).append(y).append(customParameters);

        return builder.toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        return preEqual(obj) && equalTo(obj);
    }

    /**
     * The direct superclass is WMSMapParameter, so this always delegates to its equals, which
     * compares the inherited fields before equalTo checks the fields declared here.
     */
    private boolean preEqual(Object obj) {
        if (WMSQueryParameter.class.getSuperclass().equals(Object.class)) {
            return true;
        }

        return super.equals(obj);
    }

    private boolean equalTo(Object obj) {
        Object other = null;
        if (obj instanceof WMSQueryParameter) {
            other = obj;
        } else {
            return false;
        }

        WMSQueryParameter t = (WMSQueryParameter) other;
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(this.queryLayers, t.queryLayers).append(this.infoFormat, t.infoFormat).append(this.featureCount, t.featureCount)
                .append(this.x, t.x).append(this.y, t.y).append(this.customParameters, t.customParameters);

        return builder.isEquals();
    }
}
