/*
 * ReporterSetting subtype adding a control token, with equality that requires both the superclass
 * check and a matching token.
 */
package com.torrerio.server.config;

import org.apache.commons.lang3.builder.HashCodeBuilder;

import java.util.Objects;

public class ClusterControllableSetting extends ReporterSetting {
    public String controlToken;

    public ClusterControllableSetting(){}

    public ClusterControllableSetting(ClusterControllableSetting copy){
        super(copy);
        // Reads copy.controlToken directly, so a null copy ends in NullPointerException.
        this.controlToken= copy.controlToken;
    }

    @Override
    public boolean equals(Object obj){
        // && binds tighter than ||, so identity returns true at once; otherwise both checks must
        // pass.
        return obj==this || superEquals(obj) && fieldsEqual(obj);
    }

    private boolean superEquals(Object obj) {
        // The superclass here is ReporterSetting, not Object, so this condition is false and
        // super.equals(obj) is what runs.
        return ClusterControllableSetting.class.getSuperclass().equals(Object.class) ?true:super.equals(obj);
    }

    /**
     * Checks that the other object is a ClusterControllableSetting with the same controlToken.
     */
    private boolean fieldsEqual(Object obj) {
        return obj instanceof ClusterControllableSetting && Objects.equals(this.controlToken, ((ClusterControllableSetting) obj).controlToken);
    }

    @Override
    public int hashCode(){
        HashCodeBuilder builder = new HashCodeBuilder(1304171125, 1304171127);
        builder.append(super.hashCode());
        builder.append(this.controlToken);
        return builder.toHashCode();
    }
}
