/*
 * Variant of the default finder that swaps its file choice: listing keeps only the two controller
 * files, and the interface file is the controller one.
 */
package com.torrerio.server.config.impl;

import com.torrerio.server.config.ServiceConfig;

import java.io.File;

/**
 * 受控（集群控制）模式下的服务配置文件：只读控制端下发的 iserver-services-controler.xml 和
 * iserver-services-interfaces-controler.xml；接口设置写入后者。
 */
public class ControllableModeServiceFilesFinder extends DefaultServiceFilesFinder {

    @Override
    protected boolean accept(String name) {
        // The parent's prefix and .xml test still applies before this.
        return name.equals(ServiceConfig.CONTROLER_SERVICE_FILE_NAME) || name.equals(ServiceConfig.CONTROLER_INTERFACE_FILE_NAME);
    }

    @Override
    public File getInterfaceFile(File configDir) {
        return new File(configDir, ServiceConfig.CONTROLER_INTERFACE_FILE_NAME);
    }
}
