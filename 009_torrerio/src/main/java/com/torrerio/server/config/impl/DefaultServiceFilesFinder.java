/*
 * Finder that lists service files in a directory by prefix, suffix and the overridable accept
 * test, then orders them; subclasses change the choice by overriding accept and getInterfaceFile.
 */
package com.torrerio.server.config.impl;

import com.torrerio.server.config.ServiceConfig;

import java.io.File;
import java.util.Arrays;

/**
 * 普通模式下的服务配置文件：配置目录中以 iserver-services 开头的 xml 文件，不含受控模式的文件；
 * iserver-services.xml 在最前，其余按文件名排序。接口设置写入 iserver-services-interfaces.xml。
 */
public class DefaultServiceFilesFinder implements ServiceFilesFinder {

    @Override
    public File[] listServiceFiles(File configDir) {
        File[] files = configDir == null ? null : configDir.listFiles((dir, name) -> name.startsWith(ServiceConfig.SERVICE_FILE_PREFIX)
                && name.endsWith(".xml") && accept(name));
        // listFiles gives null when the path is not a readable directory, and a null directory
        // lands here too; both become an empty array.
        if (files == null) {
            return new File[0];
        }
        // The main file sorts first, the rest by case-sensitive name, e.g. main, then a name
        // ending a.xml, then one ending b.xml.
        Arrays.sort(files, (a, b) -> {
            boolean aMain = a.getName().equals(ServiceConfig.USER_SERVICE_FILE_NAME);
            boolean bMain = b.getName().equals(ServiceConfig.USER_SERVICE_FILE_NAME);
            if (aMain != bMain) {
                return aMain ? -1 : 1;
            }
            return a.getName().compareTo(b.getName());
        });
        return files;
    }

    /** Leaves out the files of controllable mode. */
    protected boolean accept(String name) {
        return !name.equals(ServiceConfig.CONTROLER_SERVICE_FILE_NAME) && !name.equals(ServiceConfig.CONTROLER_INTERFACE_FILE_NAME);
    }

    @Override
    public File getInterfaceFile(File configDir) {
        return new File(configDir, ServiceConfig.INTERFACE_FILE_NAME);
    }
}
