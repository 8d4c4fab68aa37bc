/*
 * Holds the result of comparing two InstancesSetting objects. The setting's own diff method fills
 * the name fields, and the static diff treats a missing left side as everything added. Every field
 * starts empty, so a caller can read any of them without a null check.
 */
package com.torrerio.server.commontypes;

import org.apache.commons.lang3.ArrayUtils;

/**
 * 用于比较两个服务配置的差异
 */
public class InstancesSettingDifference {
    /** 删除的实例名 */
    public String[] removedInstanceNames = ArrayUtils.EMPTY_STRING_ARRAY;
    /** 更新的实例名 */
    public String[] updatedInstanceNames = ArrayUtils.EMPTY_STRING_ARRAY;
    /** 添加的实例名 */
    public InstanceNameCollection addedInstanceNames = new InstanceNameCollection();

    /** 修改的服务名 */
    public String[] updatedProviderNames = ArrayUtils.EMPTY_STRING_ARRAY;
    /** 删除的服务名 */
    public String[] removedProviderNames = ArrayUtils.EMPTY_STRING_ARRAY;

    /** 增加的组件名 */
    public String[] addedComponentNames = ArrayUtils.EMPTY_STRING_ARRAY;
    /** 修改的组件名 */
    public String[] updatedComponentNames = ArrayUtils.EMPTY_STRING_ARRAY;
    /** 删除的组件名 */
    public String[] removedComponentNames = ArrayUtils.EMPTY_STRING_ARRAY;

    /** 修改的接口名 */
    public String[] updatedInterfaceNames = ArrayUtils.EMPTY_STRING_ARRAY;
    /** 删除的接口名 */
    public String[] removedInterfaceNames = ArrayUtils.EMPTY_STRING_ARRAY;
    /**
     * True only when the diff found the two settings equal; set through same(boolean).
     */
    private boolean isSame;

    public InstancesSettingDifference() {
    }

    /**
     * Marks every instance and component of toSetting as added and nothing as removed or updated.
     */
    public InstancesSettingDifference(InstancesSetting toSetting) {
        this.addedInstanceNames.addAll(toSetting.instanceNames);
        this.addedComponentNames = toSetting.componentSettings.names();
        this.isSame = false;
    }

    public boolean same() {
        return this.isSame;
    }

    public InstancesSettingDifference same(boolean isSame) {
        this.isSame = isSame;
        return this;
    }


    public static InstancesSettingDifference diff(InstancesSetting left, InstancesSetting right) {
        // A null left side yields the all-added result for right; otherwise left.diff(right) is
        // used, which needs a non-null right.
        if (left == null)
            return new InstancesSettingDifference(right);
        return left.diff(right);
    }

}
