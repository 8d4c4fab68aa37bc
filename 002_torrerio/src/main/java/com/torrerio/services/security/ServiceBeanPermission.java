/*
 * A mutable permission record that pairs a principal (user, role or group) with a resource and a
 * Shiro permission string. The fields are filled through chained builder methods that each return
 * this. A principal method and a resource method are usually combined: new
 * ServiceBeanPermission().role("admin").allowComponent("c") gives principal "ROLE^admin", resource
 * "c" and shiroPermission "component:*:component^c". Deny variants put "denied:" in front of the
 * same string. equals and hashCode compare all six public fields, and toString prints them by
 * reflection, so instances are compared and hashed by value.
 */
package com.torrerio.services.security;

import com.torrerio.server.common.ChineseSpelling;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class ServiceBeanPermission {

    /**
     * 1:user 2:role 3:group
     */
    public int principaltype;
    /**
     * 多为角色或者用户名
     */
    public String principal;
    /**
     * 权限对应的资源
     */
    public String resource;

    /**
     * shiro 权限表述
     */
    public String shiroPermission;

    /**
     * Numeric code chosen by each resource builder: the provider, component, set and interface
     * allow builders use 9 and their deny builders 18, view-interface uses 8 and 16, and the
     * service builders use 1 and 0; the fixed permissions such as publish leave it unchanged.
     */
    public int permission = 0;

    /**
     * Resource kind set by the builders: 1 provider, 2 provider set, 3 component, 4 component set,
     * 5 interface, 7 service instance, 8 for the fixed permissions that name no resource.
     */
    public int resourcetype = 0;

    /**
     * All six fields take part here and in hashCode; a field added to one must be added to the
     * other, or equal objects could hash differently.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof ServiceBeanPermission)) {
            return false;
        }

        ServiceBeanPermission rhs = (ServiceBeanPermission) obj;
        EqualsBuilder equalsBuilder = new EqualsBuilder();
        equalsBuilder.append(this.principaltype, rhs.principaltype);
        equalsBuilder.append(this.principal, rhs.principal);
        equalsBuilder.append(this.resource, rhs.resource);
        equalsBuilder.append(this.shiroPermission, rhs.shiroPermission);
        equalsBuilder.append(this.permission, rhs.permission);
        equalsBuilder.append(this.resourcetype, rhs.resourcetype);

        return equalsBuilder.isEquals();
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        builder.append(this.principaltype);
        builder.append(this.principal);
        builder.append(this.resource);
        builder.append(this.shiroPermission);

        builder.append(this.permission);
        builder.append(this.resourcetype);

        return builder.toHashCode();
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }

    /**
     * Touches only principal and principaltype, so it can be chained before or after a resource
     * builder; calling two principal methods keeps the last one.
     */
    public ServiceBeanPermission user(String userName) {
        this.principal = "USER^" + userName;
        this.principaltype = 1;
        return this;
    }

    /**
     * Fixed permissions set no resource and no permission code; on a fresh object resource stays
     * null and permission stays 0.
     */
    public ServiceBeanPermission publish() {
        this.shiroPermission = "publish";
        this.resourcetype = 8;
        return this;
    }

    public ServiceBeanPermission informationRead() {
        this.shiroPermission = "information:read";
        this.resourcetype = 8;
        return this;
    }

    public ServiceBeanPermission tilesetinfosCreate() {
        // Both actions are stored together as one string rather than as two records.
        this.shiroPermission = "tilesetinfos:create,tilesetinfos:read";
        this.resourcetype = 8;
        return this;
    }

    public ServiceBeanPermission managerRole() {
        this.shiroPermission = "manager:role:read";
        this.resourcetype = 8;
        return this;
    }

    public ServiceBeanPermission denyComponent(String component) {
        this.resource = component;
        this.resourcetype = 3;
        // Example: denyComponent("c") gives "denied:component:*:component^c" with permission 18.
        this.shiroPermission = "denied:" + String.format("component:*:%s", "component^" + component);
        this.permission = 18;
        return this;
    }

    public ServiceBeanPermission allowComponent(String component) {
        this.resource = component;
        this.resourcetype = 3;
        this.shiroPermission = String.format("component:*:%s", "component^" + component);
        this.permission = 9;
        return this;
    }

    public ServiceBeanPermission allowViewInterface(String interfaceName) {
        this.resource = interfaceName;
        this.resourcetype = 5;
        this.shiroPermission = String.format("interface:view:%s", "interface^" + interfaceName);
        this.permission = 8;
        return this;
    }

    /**
     * Leaves resource untouched and uses the wildcard, giving "interface:view:*".
     */
    public ServiceBeanPermission allowViewAllInterface() {
        this.resourcetype = 5;
        this.shiroPermission = String.format("interface:view:%s", "*");
        this.permission = 8;
        return this;
    }

    public ServiceBeanPermission denyViewInterface(String interfaceName) {
        this.resource = interfaceName;
        this.resourcetype = 5;
        this.shiroPermission = "denied:" + String.format("interface:view:%s", "interface^" + interfaceName);
        this.permission = 16;
        return this;
    }

    public ServiceBeanPermission denyAccessService(String instanceName) {
        // With a null or empty name, resource and resourcetype from an earlier call are kept, and
        // the spelling below is taken from that earlier resource.
        if (!StringUtils.isEmpty(instanceName)) {
            this.setServiceResource(instanceName);
        }
        // The permission string uses the value from ChineseSpelling.getSpelling, while resource
        // keeps the name as given.
        this.shiroPermission = "denied:"
                + String.format("services:access:%s", "instance^" + ChineseSpelling.getInstance().getSpelling(this.resource));

        this.permission = 0;

        return this;
    }

    public ServiceBeanPermission role(String roleName) {
        this.principal = "ROLE^" + roleName;
        this.principaltype = 2;
        return this;
    }

    /**
     * Shared by both service builders so that they record the resource and kind 7 the same way.
     */
    private ServiceBeanPermission setServiceResource(String instanceName) {
        this.resource = instanceName;
        this.resourcetype = 7;
        return this;
    }

    public ServiceBeanPermission allowAccessService(String instanceName) {
        if (!StringUtils.isEmpty(instanceName)) {
            this.setServiceResource(instanceName);
        }
        this.shiroPermission = String.format("services:access:%s",
                "instance^" + ChineseSpelling.getInstance().getSpelling(this.resource));
        this.permission = 1;
        // Sets kind 7 again so it holds even when an empty name skipped setServiceResource.
        this.resourcetype = 7;
        return this;
    }

    public ServiceBeanPermission group(String groupName) {
        this.principal = "GROUP^" + groupName;
        this.principaltype = 3;
        return this;
    }

    /**
     * Replaces only the Shiro string; resource, resourcetype and permission stay as earlier calls
     * set them.
     */
    public ServiceBeanPermission shiroPermission(String shiroPermission) {
        this.shiroPermission = shiroPermission;
        return this;
    }

    public ServiceBeanPermission allowProvider(String provider) {
        this.resource = provider;
        this.resourcetype = 1;
        // Example: allowProvider("p") gives "provider:*:provider^p"; the set, component and
        // interface builders follow the same "<kind>:*:<kind>^<name>" pattern.
        this.shiroPermission = String.format("provider:*:%s", "provider^" + provider);
        this.permission = 9;
        return this;
    }

    public ServiceBeanPermission denyProvider(String provider) {
        this.resource = provider;
        this.resourcetype = 1;
        this.shiroPermission = "denied:" + String.format("provider:*:%s", "provider^" + provider);
        this.permission = 18;
        return this;
    }

    public ServiceBeanPermission allowComponentSet(String componentSet) {
        this.resource = componentSet;
        this.resourcetype = 4;
        this.shiroPermission = String.format("componentset:*:%s", "componentset^" + componentSet);
        this.permission = 9;
        return this;
    }

    public ServiceBeanPermission denyComponentSet(String componentSet) {
        this.resource = componentSet;
        this.resourcetype = 4;
        this.shiroPermission = "denied:" + String.format("componentset:*:%s", "componentset^" + componentSet);
        this.permission = 18;
        return this;
    }

    public ServiceBeanPermission allowProviderSet(String providerSet) {
        this.resource = providerSet;
        this.resourcetype = 2;
        this.shiroPermission = String.format("providerset:*:%s", "providerset^" + providerSet);
        this.permission = 9;
        return this;
    }

    public ServiceBeanPermission denyProviderSet(String providerSet) {
        this.resource = providerSet;
        this.resourcetype = 2;
        this.shiroPermission = "denied:" + String.format("providerset:*:%s", "providerset^" + providerSet);
        this.permission = 18;
        return this;
    }

    public ServiceBeanPermission allowInterface(String interfaceName) {
        this.resource = interfaceName;
        this.resourcetype = 5;
        this.shiroPermission = String.format("interface:*:%s", "interface^" + interfaceName);
        this.permission = 9;
        return this;
    }

    public ServiceBeanPermission denyInterface(String interfaceName) {
        this.resource = interfaceName;
        this.resourcetype = 5;
        this.shiroPermission = "denied:" + String.format("interface:*:%s", "interface^" + interfaceName);
        this.permission = 18;
        return this;
    }
}
