/*
 * Settings mapped by XStream under the element "encryption". They group algorithm settings,
 * service key settings, a single key setting for sensitive information and a list of key provider
 * names. copy goes through the copy constructor, which gives each list its own ArrayList and
 * copies the sensitive-info key through that key's own copy method. equals and hashCode cover all
 * four fields.
 */
package com.torrerio.server.config;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

@XStreamAlias("encryption")
public class EncryptionSetting implements Serializable {

    @XStreamAlias("algorithmSettings")
    public List<AlgorithmSetting> algorithmSettings;

    @XStreamAlias("serviceKeySettings")
    public List<CipherKeySetting> serviceKeySettings;

    @XStreamAlias("sensitiveInfoKeySetting")
    public CipherKeySetting sensitiveInfoKeySetting;

    @XStreamAlias("keyProviderSettings")
    public List<String> keyProviderSettings;

    public EncryptionSetting() {

    }

    /**
     * The source must be non-null, while any null field stays null in the copy. The lists are
     * copied shallowly: adding or removing items in the copy leaves the source untouched, but list
     * elements are shared, so changing an element in place shows in both.
     */
    public EncryptionSetting(EncryptionSetting encryptionSetting) {

        this.sensitiveInfoKeySetting = encryptionSetting.sensitiveInfoKeySetting == null ? null : encryptionSetting.sensitiveInfoKeySetting.copy();
        this.algorithmSettings = encryptionSetting.algorithmSettings == null ? null : new ArrayList<>(encryptionSetting.algorithmSettings);
        this.keyProviderSettings = encryptionSetting.keyProviderSettings == null ? null : new ArrayList<>(encryptionSetting.keyProviderSettings);
        this.serviceKeySettings = encryptionSetting.serviceKeySettings == null ? null : new ArrayList<>(encryptionSetting.serviceKeySettings);

    }

    public EncryptionSetting copy() {
        return new EncryptionSetting(this);
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        // The exact class check means a subclass instance never compares equal.
        if (object== null || getClass() != object.getClass()) {
            return false;
        }

        EncryptionSetting that = (EncryptionSetting) object;

        // The lists compare element by element in order, so the same items in a different order
        // are unequal.
        return new EqualsBuilder()
                .append(algorithmSettings, that.algorithmSettings)
                .append(serviceKeySettings, that.serviceKeySettings)
                .append(sensitiveInfoKeySetting, that.sensitiveInfoKeySetting)
                .append(keyProviderSettings, that.keyProviderSettings)
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37)
                .append(algorithmSettings)
                .append(serviceKeySettings)
                .append(sensitiveInfoKeySetting)
                .append(keyProviderSettings)
                .toHashCode();
    }


}
