/*
 * Holds one feature's attribute data as two parallel public arrays, names and values, that callers
 * fill directly. The copy constructor copies each non-null array, so the new instance shares no
 * array storage with its source. equals and hashCode both compare the arrays element by element
 * through the commons-lang builders, so two instances with equal contents are equal and hash
 * alike.
 */
package com.torrerio.services.wmts;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;
import java.util.Arrays;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class WMTSFeatureInfo implements Serializable {
    /**
     * The uniquely identifies the FeatureInfo
     */
    private static final long serialVersionUID = -9092138391599116533L;
    /**
     * 字段名称数组
     */
    public String[] fieldNames;
    /**
     * 字段取值数组
     */
    public String[] fieldValues;

    public WMTSFeatureInfo() {
    }

    /**
     * Rejects a null source with IllegalArgumentException; a null array in the source stays null
     * here rather than becoming empty.
     */
    public WMTSFeatureInfo(WMTSFeatureInfo wmtsfeatureInfo) {
        if (wmtsfeatureInfo == null) {
            throw new IllegalArgumentException(ResourceManager.getCommontypesResource().getMessage (
                "CommonUtil.checkArgument.null", "wmsfeatureInfo"));
        }
        if (wmtsfeatureInfo.fieldNames != null) {
            this.fieldNames = Arrays.copyOf (wmtsfeatureInfo.fieldNames, wmtsfeatureInfo.fieldNames.length);
        }
        if (wmtsfeatureInfo.fieldValues != null) {
            this.fieldValues = Arrays.copyOf (wmtsfeatureInfo.fieldValues, wmtsfeatureInfo.fieldValues.length);
        }
    }

    @Override
    public boolean equals(Object obj) {
        return obj == this || preEqual (obj) && equalTo (obj);
    }

    private boolean preEqual(Object obj) {
        // The superclass is Object, so the first clause is true and super.equals is never
        // consulted; equality rests on equalTo.
        return WMTSFeatureInfo.class.getSuperclass ().equals (Object.class) || super.equals (obj);
    }

    private boolean equalTo(Object objToEqual) {
        Object obj = null;
        if (!(objToEqual instanceof WMTSFeatureInfo)) {
            return false;
        }
        WMTSFeatureInfo obj2 = (WMTSFeatureInfo) objToEqual;
        EqualsBuilder builder = new EqualsBuilder ();
        builder.append (this.fieldNames, obj2.fieldNames);
        builder.append (this.fieldValues, obj2.fieldValues);
        return builder.isEquals ();
    }

    @Override
    @SuppressWarnings("checkstyle:MagicNumber")
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder (1197, 1199);
        builder.append (this.fieldNames);
        builder.append (this.fieldValues);
        return builder.toHashCode ();
    }

}
