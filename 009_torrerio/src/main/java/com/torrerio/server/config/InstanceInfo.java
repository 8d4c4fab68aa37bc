/*
 * Describes one service instance: its id, name, component set, component, interface and types,
 * plus its enabled flag, status and access control settings. status is volatile, so a write from
 * one thread is seen by later reads in others. The copy constructor copies every field and builds
 * a new AuthorizeSetting from the source's. equals requires the same runtime class and compares
 * all ten instance fields. hashCode mixes the same ten fields together with two static values.
 */
package com.torrerio.server.config;

import com.torrerio.services.components.commontypes.AuthorizeSetting;
import com.torrerio.services.components.commontypes.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 实例信息类
 */
public class InstanceInfo implements Serializable {
    private static final long              serialVersionUID = -8512631175775254164L;

    /**
     * A shared message source, used here only to build the error text for a null copy source.
     */
    private static final ResourceManager resource = ResourceManager.getCommontypesResource();

    /** 实例 id */
    public String          id;
    /** 实例名 */
    public String                          name;
    /** 组件集名 */
    public String                          componentSetName;
    /** 组件名 */
    public String                          componentName;

    /** 接口名 */
    public String                          interfaceName;
    /** 是否启用 */
    public boolean                         enabled;
    /** 实例的当前状态 */
    public volatile String                 status;
    /** 访问控制设置 */
    public AuthorizeSetting                authorizeSetting;
    /** 接口类型 */
    public String interfaceType;
    /** 组件类型 */
    public String componentType;

    public InstanceInfo() {

    }

    /**
     * 根据InstanceInfo对象指定的实例信息对象生成一个新的实例信息对象。
     * 
     * @param instanceInfo 现有的实例信息对象
     */
    public InstanceInfo(InstanceInfo instanceInfo) {
        // A null source throws IllegalArgumentException carrying the localized
        // constructor.argument.null message with this class's name.
        if (instanceInfo == null) {
            throw new IllegalArgumentException(resource.getMessage("constructor.argument.null",
                    InstanceInfo.class.getName()));
        }
        this.id = instanceInfo.id;
        this.name = instanceInfo.name;
        this.componentSetName = instanceInfo.componentSetName;
        this.componentName = instanceInfo.componentName;
        this.interfaceName = instanceInfo.interfaceName;
        this.interfaceType = instanceInfo.interfaceType;
        this.componentType = instanceInfo.componentType;
        this.enabled = instanceInfo.enabled;
        this.status = instanceInfo.status;
        // A new AuthorizeSetting is built from the source's rather than sharing the reference; a
        // null setting stays null. The String fields are immutable, so sharing them lets neither
        // object change the other's values.
        this.authorizeSetting = (instanceInfo.authorizeSetting == null) ? null : new AuthorizeSetting(instanceInfo.authorizeSetting);
        
    }

    /**
     * 重写equals方法，用于判断实例信息是否相等。
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (obj == this) {
            return true;
        }

        // An exact class comparison, so an instance of a subclass never equals an InstanceInfo.
        if (obj.getClass() != this.getClass()) {
            return false;
        }

        InstanceInfo other = (InstanceInfo)obj;

        EqualsBuilder equalsBuilder = new EqualsBuilder();
        equalsBuilder.append(this.id, other.id);
        equalsBuilder.append(this.name, other.name);
        equalsBuilder.append(this.componentSetName, other.componentSetName);
        equalsBuilder.append(this.componentName, other.componentName);
        equalsBuilder.append(this.interfaceName, other.interfaceName);
        equalsBuilder.append(this.enabled, other.enabled);
        equalsBuilder.append(this.status, other.status);
        equalsBuilder.append(this.interfaceType, other.interfaceType);
        equalsBuilder.append(this.componentType, other.componentType);
        // authorizeSetting is compared, and later hashed, through its own equals and hashCode.
        equalsBuilder.append(this.authorizeSetting, other.authorizeSetting);
      
        return equalsBuilder.isEquals();
    }

    /**
     * 重写hashCode方法
     */
    @Override
    public int hashCode() {
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(125635, 125637);
        // serialVersionUID and resource are static, so they add the same amount to every
        // instance's hash within one JVM and do not break agreement with equals.
        hashCodeBuilder.append(serialVersionUID);
        hashCodeBuilder.append(resource);
        hashCodeBuilder.append(this.id);
        hashCodeBuilder.append(this.name);
        hashCodeBuilder.append(this.componentSetName);
        hashCodeBuilder.append(this.componentName);
        hashCodeBuilder.append(this.interfaceName);
        hashCodeBuilder.append(this.enabled);
        hashCodeBuilder.append(this.status);
        hashCodeBuilder.append(this.authorizeSetting);
        hashCodeBuilder.append(this.interfaceType);
        hashCodeBuilder.append(this.componentType);

        return hashCodeBuilder.toHashCode();

    }

}
