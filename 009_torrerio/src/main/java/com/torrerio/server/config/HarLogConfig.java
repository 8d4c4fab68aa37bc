/*
 * Holds the on/off switch, the archive name and the monitored URL list for HTTP Archive logging.
 * It starts disabled, with a fixed default name and no URL array. equals and hashCode treat the
 * URL array by its contents, not by its identity.
 */
package com.torrerio.server.config;

import java.io.Serializable;
import java.util.Arrays;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class HarLogConfig implements Serializable {
    private static final long serialVersionUID = -6061249927268217080L;

    public boolean enabled = false;
    public String name = "iServerHTTPArchive";
    public String[] monitorURLs;

    @Override
    public boolean equals(Object obj) {
        // Returns true at once for the same instance. Otherwise both preEqual and equalTo must
        // hold.
        return obj ==this || (preEqual(obj) && equalTo(obj));
    }

    private boolean preEqual(Object obj) {
        // The superclass is Object, so this returns true and skips super.equals, whose identity
        // check would otherwise reject every distinct instance.
        return HarLogConfig.class.getSuperclass().equals(Object.class) ? true : super.equals(obj);
    }

    private boolean equalTo(Object objToEqual) {
        if (!(objToEqual instanceof HarLogConfig)) {
            return false;
        }
        HarLogConfig a = this;
        HarLogConfig b = (HarLogConfig) objToEqual;
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(a.enabled, b.enabled);
        builder.append(a.name, b.name);
        // EqualsBuilder compares arrays element by element, so two configs holding different
        // arrays with the same URLs in the same order are equal, and two null arrays also match.
        builder.append(a.monitorURLs, b.monitorURLs);
        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(1304091431, 1304091433);
        builder.append(enabled);
        builder.append(name);
        // HashCodeBuilder also hashes the array by its elements, which keeps the hash consistent
        // with the element-wise equals.
        builder.append(monitorURLs);
        return builder.toHashCode();
    }

    @Override
    public String toString() {
        // Arrays.toString prints the URLs themselves, or "null" when no array is set.
        return "HarLogConfig{" +
            "enabled=" + enabled +
            ", name='" + name + '\'' +
            ", monitorURLs=" + Arrays.toString(monitorURLs) +
            '}';
    }
}
