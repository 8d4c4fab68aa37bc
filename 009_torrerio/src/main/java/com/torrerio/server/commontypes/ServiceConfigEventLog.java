/*
 * Records one configuration change of a service: its name and type, whether the change was an
 * insert, update or delete, when it happened, the setting itself and the iserver id. Two logs are
 * equal only when all eight fields match, and hashing uses the same eight fields, so equal logs
 * hash alike.
 */
package com.torrerio.server.commontypes;

import com.torrerio.server.config.ServiceType;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ServiceConfigEventLog {

    public String name;
    public ServiceType type;
    public SQLConfigEventType eventType;
    /**
     * Boxed, so it may be null; EqualsBuilder treats two nulls as equal.
     */
    public Long timeStamp;
    /**
     * Typed as Object, so equality of settings rests on that object's own equals.
     */
    public Object setting;
    public boolean enabled;
    public String extend;
    public String iserverID;

    @Override
    public boolean equals(Object anotherObj) {

        // instanceof lets a subclass instance compare equal when all eight fields match; null
        // gives false.
        if (anotherObj instanceof ServiceConfigEventLog) {
            ServiceConfigEventLog anotherConfig = (ServiceConfigEventLog) anotherObj;
            EqualsBuilder equalsBuilder = new EqualsBuilder();
            equalsBuilder.append(this.name, anotherConfig.name);
            equalsBuilder.append(this.type, anotherConfig.type);
            equalsBuilder.append(this.eventType, anotherConfig.eventType);
            equalsBuilder.append(this.timeStamp, anotherConfig.timeStamp);
            equalsBuilder.append(this.setting, anotherConfig.setting);
            equalsBuilder.append(this.enabled, anotherConfig.enabled);
            equalsBuilder.append(this.extend, anotherConfig.extend);
            equalsBuilder.append(this.iserverID, anotherConfig.iserverID);

            return equalsBuilder.isEquals();
        }
        return false;
    }

    @Override
    public int hashCode() {
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(5001, 5003);
        hashCodeBuilder.append(this.name);
        hashCodeBuilder.append(this.type);
        hashCodeBuilder.append(this.eventType);
        hashCodeBuilder.append(this.timeStamp);
        hashCodeBuilder.append(this.setting);
        hashCodeBuilder.append(this.enabled);
        hashCodeBuilder.append(this.extend);
        hashCodeBuilder.append(this.iserverID);

        return hashCodeBuilder.toHashCode();
    }
}
