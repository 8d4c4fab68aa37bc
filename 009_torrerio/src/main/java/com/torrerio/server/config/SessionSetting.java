/*
 * Holds the session options shared by all session backends: the store type, whether and how a
 * login from another place is handled, and the timeout. Subclasses supply copy(). The copy
 * constructor takes over all four fields from another instance. equals and hashCode use those same
 * four fields, so two settings with equal values match.
 */
package com.torrerio.server.config;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public abstract class SessionSetting implements Serializable {
    private static final long serialVersionUID = 7999290171480805779L;

    /**
     * The no-argument constructor sets this to BuildIn. The copy constructor takes the source's
     * value, which may be null.
     */
    public SessionType type;
    private boolean checkLoggedInAnotherPlace;
    /**
     * Protected, so subclasses can read it directly. It defaults to 18000000 and is not checked,
     * so setTimeout accepts zero or negative values unchanged.
     */
    protected long timeout;
    private LoggedInAnotherPlaceProcessingStrategy loggedInAnotherPlaceProcessingStrategy;

    public boolean isCheckLoggedInAnotherPlace() {
        return this.checkLoggedInAnotherPlace;
    }

    public void setCheckLoggedInAnotherPlace(boolean checkLoggedInAnotherPlace) {
        this.checkLoggedInAnotherPlace = checkLoggedInAnotherPlace;
    }

    public LoggedInAnotherPlaceProcessingStrategy getLoggedInAnotherPlaceProcessingStrategy() {
        return this.loggedInAnotherPlaceProcessingStrategy;
    }

    public void setLoggedInAnotherPlaceProcessingStrategy(LoggedInAnotherPlaceProcessingStrategy loggedInAnotherPlaceProcessingStrategy) {
        this.loggedInAnotherPlaceProcessingStrategy = loggedInAnotherPlaceProcessingStrategy;
    }

    public long getTimeout() {
        return this.timeout;
    }

    public void setTimeout(long globalSessionTimeout) {
        this.timeout = globalSessionTimeout;
    }

    /**
     * Each concrete subclass returns its own copy; the base class gives no implementation.
     */
    public abstract SessionSetting copy();

    public SessionSetting() {
        this.timeout = 18000000L;
        this.type = SessionType.BuildIn;
    }

    /**
     * Passing null fails with a NullPointerException on the first field read. The strategy
     * reference is assigned, not copied, so both settings point to the same strategy object.
     */
    public SessionSetting(SessionSetting sessionSetting) {
        this.timeout = 18000000L;
        this.type = sessionSetting.type;
        this.checkLoggedInAnotherPlace = sessionSetting.checkLoggedInAnotherPlace;
        this.timeout = sessionSetting.timeout;
        this.loggedInAnotherPlaceProcessingStrategy = sessionSetting.loggedInAnotherPlaceProcessingStrategy;
    }

    /**
     * The classes must be exactly equal, so an instance of one subclass never equals an instance
     * of another, even when all fields are identical.
     */
    public boolean equals(Object objToEqual) {
        if (objToEqual == null) {
            return false;
        } else if (this == objToEqual) {
            return true;
        } else if (!this.getClass().equals(objToEqual.getClass())) {
            return false;
        } else {
            SessionSetting other = (SessionSetting) objToEqual;
            EqualsBuilder builder = new EqualsBuilder();
            builder.append(this.type, other.type)
                    .append(this.checkLoggedInAnotherPlace, other.checkLoggedInAnotherPlace)
                    .append(this.timeout, other.timeout)
                    .append(this.loggedInAnotherPlaceProcessingStrategy, other.loggedInAnotherPlaceProcessingStrategy);
            return builder.isEquals();
        }
    }

    public int hashCode() {
        // HashCodeBuilder needs odd seeds, and both here are odd. The same four fields that equals
        // compares are fed in, so equal settings hash equally.
        HashCodeBuilder builder = new HashCodeBuilder(1400000003, 1400000005);
        builder.append(this.type);
        builder.append(this.checkLoggedInAnotherPlace);
        builder.append(this.timeout);
        builder.append(this.loggedInAnotherPlaceProcessingStrategy);
        return builder.toHashCode();
    }

}
