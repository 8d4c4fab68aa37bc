/*
 * Base setting for a realspace provider that carries only a name. It has a copy constructor and
 * name-based equality, so settings can be compared or used as hash keys.
 */
package com.torrerio.services.components.spi;

import com.torrerio.services.util.ResourceManager;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 定义实景数据提供者设置基类。
 */
public class RealspaceProviderSetting {

    /*
     * 实景数据服务提供者的名称。
     */
    private String name;

    private static ResourceManager resourceManager = new ResourceManager(
            "resource/realspace_spi");

    /**
     * 获取实景数据服务提供者的名称。
     * @return 实景数据服务提供者的名称。
     */
    public String getName() {
        return this.name;
    }

    /**
     * 设置实景数据服务提供者的名称。
     * @param value 实景数据服务提供者的名称。
     */
    public void setName(String value) {
        this.name = value;
    }


    /**
     * 创建 RealspaceProviderSetting 实例。
     */
    public RealspaceProviderSetting() {
        super();
    }

    /**
     * 复制指定的设置创建 RealspaceProviderSetting 实例。
     * @param realspaceProviderSetting 被复制的设置，不能为 null。
     */
    public RealspaceProviderSetting(RealspaceProviderSetting realspaceProviderSetting) {
        super();
        if (realspaceProviderSetting == null) {
            // A null source is rejected with a localized message rather than a
            // NullPointerException.
            throw new IllegalArgumentException(resourceManager.getMessage("RealspaceProviderSetting.create.param.null"));
        }
        this.name = realspaceProviderSetting.name;
    }

    @Override
    public int hashCode() {
        // HashCodeBuilder requires both numbers to be odd; only the name feeds the hash, which
        // matches equals.
        final int m = 3011;
        final int n = 3033;

        HashCodeBuilder builder = new HashCodeBuilder(m, n);
        builder.append(this.getName());

        return builder.toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        // Requires an exact class match, so a subclass instance never equals a plain setting with
        // the same name; two null names count as equal.
        if (obj.getClass() != this.getClass()) {
            return false;
        }

        RealspaceProviderSetting setting = (RealspaceProviderSetting) obj;

        EqualsBuilder builder = new EqualsBuilder();
        builder.append(this.getName(), setting.getName());

        return builder.isEquals();
    }

}
