/*
 * Groups a named list of ComponentSetting entries with interface names that apply to the whole
 * group. The copy constructor deep-copies the list through ComponentSetting.copy(). equals runs
 * NamedSetting's check and then compares name, alias, both interface strings and the list.
 */
package com.torrerio.server.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ComponentSettingSet extends NamedSetting implements Serializable {
    private static final long serialVersionUID = -9019224024020374602L;
    public String interfaceNames;
    public String disabledInterfaceNames;

    public List<ComponentSetting> settings;

    /**
     * Delegates to the copy constructor, so the result holds a new list of fresh entry copies.
     */
    public final ComponentSettingSet copy() {
        return new ComponentSettingSet(this);
    }

    public ComponentSettingSet() {

    }

    /**
     * Every entry must be non-null, since copy() is called on each one. A null settings list stays
     * null.
     */
    public ComponentSettingSet(ComponentSettingSet componentSettingSet) {
        this.name = componentSettingSet.name;
        this.alias = componentSettingSet.alias;
        this.interfaceNames = componentSettingSet.interfaceNames;
        this.disabledInterfaceNames = componentSettingSet.disabledInterfaceNames;
        if (componentSettingSet.settings != null) {
            this.settings = new ArrayList<>();
            for (ComponentSetting componentSetting : componentSettingSet.settings) {
                ComponentSetting another = componentSetting.copy();
                this.settings.add(another);
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        return obj == this || (this.preEqual(obj) && this.equalTo(obj));
    }

    private boolean preEqual(Object obj) {
        // The superclass is NamedSetting, not Object, so the result always rests on
        // NamedSetting.equals.
        return ComponentSettingSet.class.getSuperclass().equals(Object.class) || super.equals(obj);
    }

    private boolean equalTo(Object objToEqual) {
        if (!(objToEqual instanceof ComponentSettingSet)) {
            return false;
        } else {
            ComponentSettingSet tmp = (ComponentSettingSet)objToEqual;
            EqualsBuilder builder = new EqualsBuilder();
            builder.append(this.name, tmp.name);
            builder.append(this.alias, tmp.alias);
            builder.append(this.interfaceNames, tmp.interfaceNames);
            builder.append(this.disabledInterfaceNames, tmp.disabledInterfaceNames);
            // List.equals compares entries in order using ComponentSetting.equals, so the same
            // settings in a different order are unequal.
            builder.append(this.settings, tmp.settings);
            return builder.isEquals();
        }
    }

    @Override
    public final int hashCode() {
        // The no-argument builder uses its default constants. The appended fields match those
        // compared in equalTo.
        HashCodeBuilder b = new HashCodeBuilder();
        b.append(this.name);
        b.append(this.alias);
        b.append(this.interfaceNames);
        b.append(this.disabledInterfaceNames);
        b.append(this.settings);
        return b.toHashCode();
    }
}
