/*
 * Holds three alarm values: an on/off flag, a check count and a log level string. It has a copy
 * constructor, and equality and hashing use all three values.
 */
package com.torrerio.server.config;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class NodeServerAlarmConfig implements Serializable{
    private static final long serialVersionUID = -4841481855247077808L;

    /**
     * Defaults are disabled, two offline checks and level "ERROR". A new instance keeps them, and
     * so does a copy made from null.
     */
    public boolean    enabled            = false;
    
    public int        offlineCheckTimes  = 2;

    public String     logLevel           = "ERROR";
    
    public NodeServerAlarmConfig(){
    }
    
    public NodeServerAlarmConfig(NodeServerAlarmConfig setting) {
        // A null source leaves the field defaults in place instead of throwing, so new
        // NodeServerAlarmConfig(null) equals new NodeServerAlarmConfig().
        if (null == setting) {
            return;
        }
        this.enabled = setting.enabled;
        this.offlineCheckTimes = setting.offlineCheckTimes;
        this.logLevel = setting.logLevel;
    }
   
    @Override
    public boolean equals(Object obj) {
        // instanceof also rejects null, so no separate null check is needed. All three fields must
        // match, and logLevel is compared with equals.
        if(obj instanceof NodeServerAlarmConfig){
            NodeServerAlarmConfig other = (NodeServerAlarmConfig) obj;
            EqualsBuilder equalsBuilder = new EqualsBuilder();
            equalsBuilder.append(this.enabled, other.enabled);
            equalsBuilder.append(this.offlineCheckTimes, other.offlineCheckTimes);
            equalsBuilder.append(this.logLevel, other.logLevel);
            return equalsBuilder.isEquals();
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Both seeds are odd and non-zero, as HashCodeBuilder requires. The hash uses the same
        // three fields as equals, so equal objects hash alike.
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(1421, 1423);
        hashCodeBuilder.append(this.enabled);
        hashCodeBuilder.append(this.offlineCheckTimes);
        hashCodeBuilder.append(this.logLevel);
        return hashCodeBuilder.toHashCode();
    }
    
}
