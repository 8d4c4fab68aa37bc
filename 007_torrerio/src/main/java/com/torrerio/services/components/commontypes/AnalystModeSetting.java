/*
 * Wraps a single SSCSetting for analysis mode; copying, equality and hashing all work on that one
 * field.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class AnalystModeSetting implements Serializable {
    private static final long serialVersionUID = 1539513591531265036L;
    public SSCSetting sscSetting;

    public AnalystModeSetting() {
    }

    public AnalystModeSetting(AnalystModeSetting analystModeSetting) {

        // The nested setting is duplicated through its copy constructor when present; a null
        // argument fails here with NullPointerException.
        if (analystModeSetting.sscSetting != null) {
            this.sscSetting = new SSCSetting(analystModeSetting.sscSetting);
        }
    }

    public boolean equals(Object objToEqual) {
        EqualsBuilder equalsBuilder = null;
        // Null and other types are unequal, and two instances whose settings are both null are
        // equal.
        if (!(objToEqual instanceof AnalystModeSetting)) {
            return false;
        }
        AnalystModeSetting toEqual = (AnalystModeSetting) objToEqual;
        equalsBuilder = new EqualsBuilder();
        equalsBuilder.append(this.sscSetting, toEqual.sscSetting);
        return equalsBuilder.isEquals();
    }

    public int hashCode() {
        // Uses the default HashCodeBuilder seeds over the same field that equals compares.
        return new HashCodeBuilder().append(this.sscSetting).toHashCode();
    }

}
