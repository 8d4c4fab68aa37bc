/*
 * Describes one component: its providers, interface lists, enabled flag, instance count and
 * creation options. These sit on top of the name, alias, type and config fields held by
 * AbstractServiceSetting. The copy constructor and copy() duplicate it field by field. equals and
 * hashCode are final, and both first defer to the superclass before using this class's fields.
 */
package com.torrerio.server.config;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ComponentSetting extends AbstractServiceSetting implements Serializable {
    private static final long serialVersionUID = -4380629756958339490L;

    public String providers;

    public boolean enabled = true;

    // 多接口，代表该组件所属的接口，以逗号分隔
    public String interfaceNames;

    // 多接口，代表该组件在这些接口中处于不可用状态，以逗号分隔
    public String disabledInterfaceNames;

    // 用于表示此组件可以创建的实例个数
    public int instanceCount;
    // 用于表示创建实例的优先级，默认优先级为0，优先级越高，代表初始化组件的时候，优先创建该组件
    public int initPriority;
    // 用于表示是否在创建ComponentPool的时候就创建这些组件实例
    //true代表，ComponentPool中创建该组件的时候，就会马上创建指定个数(instanceCount)的组件
    //否则，仅当用户调用该组件的时候，达到按需初始化组件的效果
    //默认为false。
    public boolean initOnCreate;

    public ComponentSetting() {

    }

    /**
     * Throws NullPointerException on a null argument. config is assigned by reference, so the copy
     * and the source share one config object.
     */
    public ComponentSetting(ComponentSetting componentSetting) {
        this.name = componentSetting.name;
        this.alias = componentSetting.alias;
        this.type = componentSetting.type;
        this.providers = componentSetting.providers;
        this.enabled = componentSetting.enabled;
        this.config = componentSetting.config;
        this.interfaceNames = componentSetting.interfaceNames;
        this.disabledInterfaceNames = componentSetting.disabledInterfaceNames;
        this.instanceCount = componentSetting.instanceCount;
        this.initPriority = componentSetting.initPriority;
        this.initOnCreate = componentSetting.initOnCreate;
    }

    /**
     * Because this is final and calls this class's constructor, a copy of any subclass instance
     * comes back as a plain ComponentSetting.
     */
    public final ComponentSetting copy() {
        return new ComponentSetting(this);
    }
    @Override
    public final boolean equals(Object obj) {
        // A false from the superclass check ends the comparison early. After it passes, name,
        // alias, type and config are compared again here along with this class's own fields.
        if (!super.equals(obj)) {
            return false;
        }

        if (!(obj instanceof ComponentSetting)) {
            return false;
        }

        ComponentSetting tmp = (ComponentSetting) obj;

        EqualsBuilder eb = new EqualsBuilder();
        eb.append(this.name, tmp.name);
        eb.append(this.alias, tmp.alias);
        eb.append(this.providers, tmp.providers);
        eb.append(this.interfaceNames, tmp.interfaceNames);
        eb.append(this.type, tmp.type);
        eb.append(this.enabled, tmp.enabled);
        eb.append(this.disabledInterfaceNames, tmp.disabledInterfaceNames);
        eb.append(this.config, tmp.config);
        eb.append(this.instanceCount, tmp.instanceCount);
        eb.append(this.initPriority, tmp.initPriority);
        eb.append(this.initOnCreate, tmp.initOnCreate);
        return eb.isEquals();
    }

    @Override
    public final int hashCode() {
        // Combines the superclass hash with this class's own fields. name, alias, type and config
        // are not appended here directly.
        HashCodeBuilder b = new HashCodeBuilder(11, 19);
        b.append(super.hashCode());
        b.append(this.disabledInterfaceNames);
        b.append(this.enabled);
        b.append(this.interfaceNames);
        b.append(this.providers);
        b.append(this.instanceCount);
        b.append(this.initOnCreate);
        b.append(this.initPriority);
        return b.toHashCode();
    }
}
