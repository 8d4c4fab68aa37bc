/*
 * Serializable alarm configuration grouping hardware, instance-access and node-server alarm
 * settings under an id, with a copy constructor and value equality over all five fields.
 */
package com.torrerio.server.config;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class AlarmConfig implements Serializable {
    private static final long serialVersionUID = 8366627609925132550L;

    public String id;
    public HardwareAlarmConfig hardware;
    public InstanceAccessAlarmConfig instanceAccess;
    public NodeServerAlarmConfig nodeServer;
    public String applyNodeIds;

    public AlarmConfig() {
        super();
    }

    public AlarmConfig(AlarmConfig copy) {
        super();
        // A null source leaves every field null instead of throwing.
        if (copy == null) {
            return;
        }
        this.id = copy.id;
        // Nested configs are rebuilt through their own copy constructors, so the copy holds new
        // nested objects rather than the source's; id and applyNodeIds are immutable strings and
        // are shared.
        this.hardware = new HardwareAlarmConfig(copy.hardware);
        this.instanceAccess = new InstanceAccessAlarmConfig(copy.instanceAccess);
        this.nodeServer = new NodeServerAlarmConfig(copy.nodeServer);
        this.applyNodeIds = copy.applyNodeIds;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof AlarmConfig) {
            AlarmConfig hard = (AlarmConfig) obj;

            EqualsBuilder builder = new EqualsBuilder();
            builder.append(this.id, hard.id);
            builder.append(this.hardware, hard.hardware);
            builder.append(this.instanceAccess, hard.instanceAccess);
            builder.append(this.nodeServer, hard.nodeServer);
            builder.append(this.applyNodeIds, hard.applyNodeIds);
            return builder.isEquals();
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes four of the five fields that equals compares, leaving out applyNodeIds; equal
        // objects still hash alike, and configs that differ only in applyNodeIds share a hash.
        HashCodeBuilder builder = new HashCodeBuilder(1421, 1423);
        builder.append(this.id);
        builder.append(this.hardware);
        builder.append(this.instanceAccess);
        builder.append(this.nodeServer);
        return builder.toHashCode();

    }

}
