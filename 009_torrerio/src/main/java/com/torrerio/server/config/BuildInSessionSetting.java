/*
 * SessionSetting variant whose no-argument constructor sets type to SessionType.BuildIn and which
 * adds no fields of its own.
 */
package com.torrerio.server.config;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class BuildInSessionSetting extends SessionSetting {

    private static final long serialVersionUID = -6696945742024980686L;

    public BuildInSessionSetting() {
        this.type = SessionType.BuildIn;
    }

    public BuildInSessionSetting(SessionSetting copy) {
        // Does not set type itself, so the copy takes whatever SessionSetting's copy constructor
        // gives it.
        super(copy);
    }

    @Override
    public SessionSetting copy() {
        return new BuildInSessionSetting(this);
    }

    @Override
    public boolean equals(final Object objToEqual) {
        if (objToEqual == null) {
            return false;
        }
        if (this == objToEqual) {
            return true;
        }

        // Exact class match, so a different SessionSetting subclass with the same values is never
        // equal; the rest is delegated to super.equals.
        if (!getClass().equals(objToEqual.getClass())) {
            return false;
        }

        BuildInSessionSetting other = (BuildInSessionSetting) objToEqual;

        EqualsBuilder builder = new EqualsBuilder();

        builder.appendSuper(super.equals(other));

        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        return HashCodeBuilder.reflectionHashCode(this);
    }
}
