/*
 * Serializable result of one WMS feature-info query hit: service version, layer namespace, and
 * arrays of field names, values and captions. A copy constructor gives an independent copy, and
 * equals and hashCode compare all five fields by content.
 */
package com.torrerio.services.components.spi.ogc;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;
import java.util.Arrays;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 *
 * <p>标题: WMS查询响应信息参数/返回对象</p>
 *
 */
public class WMSFeatureInfo implements Serializable {

    private static final long serialVersionUID = -9092138391599116533L;

    /**
     * 服务版本号
     */
    public String version;

    /**
     * 查询要素所在图层命名空间
     */
    public String nameSpaceURI;

    /**
     * 字段名集合
     */
    public String[] fieldNames;

    /**
     * 字段值集合
     */
    public String[] fieldValues;

    /**
     * 字段业务名称
     */
    public String[] fieldCaptions;

    /**
     * Leaves every field null; callers fill the public fields directly.
     */
    public WMSFeatureInfo() {

    }

    /**
     * 根据一已存在的WMSFeatureInfo内容构造WMSFeatureInfo
     *
     * @param featureInfo WMSFeatureInfo对象
     * @throws IllegalArgumentException 如果传入对象为null
     */
    public WMSFeatureInfo(WMSFeatureInfo featureInfo) {
        // A null source fails fast with a localized message built from the resource bundle key and
        // the argument name.
        if (featureInfo == null) {
            throw new IllegalArgumentException(ResourceManager.getCommontypesResource().getMessage(
                            "CommonUtil.checkArgument.null", "wmsfeatureInfo"));
        }
        this.version = featureInfo.version;
        this.nameSpaceURI = featureInfo.nameSpaceURI;
        if (featureInfo.fieldNames != null) {
            // Arrays.copyOf gives each copy its own array, so later changes to the source's arrays
            // do not reach it; null arrays stay null.
            this.fieldNames = Arrays.copyOf(featureInfo.fieldNames, featureInfo.fieldNames.length);
        }
        if (featureInfo.fieldValues != null) {
            this.fieldValues = Arrays.copyOf(featureInfo.fieldValues, featureInfo.fieldValues.length);
        }
        if (featureInfo.fieldCaptions != null) {
            this.fieldCaptions = Arrays.copyOf(featureInfo.fieldCaptions, featureInfo.fieldCaptions.length);
        }
    }

    @Override
    public boolean equals(Object obj) {
        return obj == this || this.preEqual(obj) && this.equalTo(obj);
    }

    private boolean preEqual(Object obj) {
        // WMSFeatureInfo extends Object directly, so this is always true and Object identity
        // equality is skipped.
        return WMSFeatureInfo.class.getSuperclass().equals(Object.class) || super.equals(obj);
    }

    private boolean equalTo(Object objToEqual) {
        WMSFeatureInfo other = null;

        if (!(objToEqual instanceof WMSFeatureInfo)) {
            return false;
        }
        other = (WMSFeatureInfo) objToEqual;
        // Arrays are compared element by element, so two results built separately with equal
        // fields are equal.
        EqualsBuilder equalsBuilder = new EqualsBuilder();
        equalsBuilder.append(this.version, other.version);
        equalsBuilder.append(this.nameSpaceURI, other.nameSpaceURI);
        equalsBuilder.append(this.fieldNames, other.fieldNames);
        equalsBuilder.append(this.fieldValues, other.fieldValues);
        equalsBuilder.append(this.fieldCaptions, other.fieldCaptions);
        return equalsBuilder.isEquals();
    }

    @Override
    public int hashCode() {
        // Seed and multiplier for HashCodeBuilder, which must be odd and non-zero; the fields
        // appended mirror equalTo, so equal objects share a hash.
        final int HASH_CODE_NON_ZERO_1 = 1197;
        final int HASH_CODE_NON_ZERO_2 = 1199;
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(HASH_CODE_NON_ZERO_1, HASH_CODE_NON_ZERO_2);
        hashCodeBuilder.append(this.version);
        hashCodeBuilder.append(this.nameSpaceURI);
        hashCodeBuilder.append(this.fieldNames);
        hashCodeBuilder.append(this.fieldValues);
        hashCodeBuilder.append(this.fieldCaptions);
        return hashCodeBuilder.toHashCode();
    }
}
