/*
 * Receives one callback per edition from Edition.call; every method is an empty default, so
 * subclasses override only the editions they handle.
 */
package com.torrerio.license.commontypes;

public abstract class EditionVisitor {
    public void setBasic() {
    }

    public void setStandard() {
    }

    public void setProfessional() {
    }

    public void setAdvanced() {
    }

    public void setExtend() {
    }

    public void setDevelopment() {
    }

    public void setRuntime() {
    }

    public void setNotApplicable() {
    }
}
