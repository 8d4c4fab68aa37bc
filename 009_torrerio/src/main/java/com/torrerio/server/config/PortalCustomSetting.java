/*
 * Stores a portal customization: a custom type from the nested enum and a multi-language support
 * value. It has a copy constructor, and equality and hashing cover both fields.
 */
package com.torrerio.server.config;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 门户定制设置
 *
 */
public class PortalCustomSetting {
    /**
     * The enum has exactly one constant, so customType holds either that value or null.
     */
    public static enum PortalCustomType {
        SuperMapOL
    }

    public PortalCustomType customType;

    public IportalSupportMultiLanguages supportMultiLanguages;

    public PortalCustomSetting(){

    }

    /**
     * A null source leaves both fields null. Otherwise both references are taken over from the
     * source as they are, without copying.
     */
    public PortalCustomSetting(PortalCustomSetting portalCustomSetting) {
        if(portalCustomSetting != null){
            this.customType = portalCustomSetting.customType;
            this.supportMultiLanguages = portalCustomSetting.supportMultiLanguages;
        }
    }

    @Override
    public boolean equals(Object objToEqual){
        if(objToEqual == null){
            return false;
        }

        if(!(objToEqual instanceof PortalCustomSetting)){
            return false;
        }

        PortalCustomSetting otherPortalCustomSetting = (PortalCustomSetting) objToEqual;
        EqualsBuilder equalsBuilder = new EqualsBuilder();

        // customType is an enum constant, so it matches only the same constant.
        // supportMultiLanguages is compared with its own equals.
        equalsBuilder.append(this.customType, otherPortalCustomSetting.customType);

        equalsBuilder.append(this.supportMultiLanguages, otherPortalCustomSetting.supportMultiLanguages);


        return equalsBuilder.isEquals();
    }

    @Override
    public int hashCode(){
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(1405800025, 1406900027);
        hashCodeBuilder.append(this.customType);
        hashCodeBuilder.append(this.supportMultiLanguages);
        return hashCodeBuilder.toHashCode();
    }

}
