/*
 * Reports the package type, which is always FULL, the enum's only constant.
 */
package com.torrerio.services.util;

/**
 * 服务器安装包所含的功能模块类型。本程序作为一个整体构建，所含功能模块是完整的。
 */
public class IserverFeaturesPackageTypeUtil {

    public enum iserverFeaturesPackageType {
        /**
         * 包含全部功能模块
         */
        FULL
    }

    public static iserverFeaturesPackageType getIserverFeaturesPackageType() {
        return iserverFeaturesPackageType.FULL;
    }
}
