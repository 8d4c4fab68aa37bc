/*
 * Bundles a success flag, a message and a description of a result dataset, with value equality
 * over those three fields and a copy constructor that duplicates the dataset description. Equality
 * goes through preEqual and then equalTo, and preEqual passes here because the class extends
 * Object directly.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class OverlayResult implements Serializable {

    private static final long   serialVersionUID = 1L;
    /**
     * Shared message source, used only to build the text of the null-argument exception in the
     * copy constructor.
     */
    private static final ResourceManager resource         = ResourceManager.getCommontypesResource();
    
    public boolean              succeed;
    
    public String               msg;
    
    public DatasetInfo          resultDatasetInfo;
    
    @Override
    public int hashCode() {
        HashCodeBuilder hb;
        // HashCodeBuilder requires both seeds to be odd, or it throws IllegalArgumentException.
        // The three fields appended are the same ones equalTo compares, so equal objects hash
        // alike.
        hb = new HashCodeBuilder(1231, 1233);
        hb.append(succeed);
        hb.append(msg);
        hb.append(resultDatasetInfo);
        return hb.toHashCode();
    }
    
    @Override
    public boolean equals(Object obj) {
        if (obj==this) {
            return true;
        }
        // preEqual yields true because the superclass is Object, so the result rests on equalTo
        // alone. A null argument fails its instanceof test and gives false.
        return preEqual(obj)
                && equalTo(obj);
    }
    
    private boolean preEqual(Object obj) {
        boolean result = true;
        if (!OverlayResult.class.getSuperclass().equals(Object.class)) {
            result = super.equals(obj);
        }
        return result;
    }
    
    private boolean equalTo(Object objToEqual) {
        if (!(objToEqual instanceof OverlayResult)) {
            return false;
        }
        OverlayResult objToCompare = (OverlayResult) objToEqual;
        EqualsBuilder eb = new EqualsBuilder();
        eb.append(succeed, objToCompare.succeed);
        eb.append(msg, objToCompare.msg);
        eb.append(resultDatasetInfo, objToCompare.resultDatasetInfo);
        return eb.isEquals();
    }
    
    public OverlayResult() {
    }
    
    public OverlayResult(OverlayResult overlayResult) {
        if (overlayResult == null) {
            throw new IllegalArgumentException(
                    resource.getMessage("constructor.argument.null", OverlayResult.class.getName()));
        }
        this.succeed = overlayResult.succeed;
        this.msg = overlayResult.msg;
        if (overlayResult.resultDatasetInfo != null) {
            // The dataset description is duplicated through copy() rather than shared, so changing
            // it on the copy does not affect the source. If the source has none, the field stays
            // null.
            this.resultDatasetInfo = overlayResult.resultDatasetInfo.copy();
        }
    }
}
