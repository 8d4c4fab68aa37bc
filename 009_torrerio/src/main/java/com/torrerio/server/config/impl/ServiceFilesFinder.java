package com.torrerio.server.config.impl;

import java.io.File;

/**
 * 找出配置目录中的服务配置文件，以及保存接口设置的文件。
 */
public interface ServiceFilesFinder {
    /** The service files of the directory, in the order they are read; never null. */
    File[] listServiceFiles(File configDir);

    /** The file that new interface settings are written to. */
    File getInterfaceFile(File configDir);
}
