/*
 * Relay settings: an enable switch, a local-priority flag, a remote services list and an update
 * interval. The copy constructor deep-copies the list through RemoteService's copy constructor, so
 * editing a copied service leaves the source untouched. equals and hashCode cover the same four
 * fields.
 */
package com.torrerio.server.config;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class RelayServiceSetting {

    public RelayServiceSetting() {
    }

    public RelayServiceSetting(RelayServiceSetting setting) {
        this.enabled = setting.enabled;
        this.isLocalPriority = setting.isLocalPriority;
        this.updateInterval = setting.updateInterval;
        if (setting.remoteServices == null) {
            this.remoteServices = null;
        } else {
            this.remoteServices = new ArrayList<>();
            // A null entry in the list makes RemoteService's copy constructor throw
            // IllegalArgumentException, which aborts the copy.
            for (RemoteService remoteService : setting.remoteServices) {
                this.remoteServices.add(new RemoteService(remoteService));
            }
        }
    }

    public boolean enabled;

    public boolean isLocalPriority = true;

    public List<RemoteService> remoteServices;

    /**
     * Defaults to 60000. isLocalPriority defaults to true and enabled to false.
     */
    public int updateInterval = 60000;

    @Override
    public final boolean equals(Object obj) {
        // instanceof also rejects null. The method is final, so subclasses cannot change how
        // equality works.
        if (!(obj instanceof RelayServiceSetting)) {
            return false;
        }
        RelayServiceSetting compared = (RelayServiceSetting) obj;
        return new EqualsBuilder()
                .append(this.enabled, compared.enabled)
                .append(this.isLocalPriority, compared.isLocalPriority)
                .append(this.remoteServices, compared.remoteServices)
                .append(this.updateInterval, compared.updateInterval)
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(313, 315)
                .append(this.enabled)
                .append(this.isLocalPriority)
                .append(this.remoteServices)
                .append(this.updateInterval)
                .toHashCode();
    }


}
