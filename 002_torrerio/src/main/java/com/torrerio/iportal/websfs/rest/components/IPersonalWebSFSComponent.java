package com.torrerio.iportal.websfs.rest.components;

import java.io.IOException;

/**
 * 获取个人共享资源树
 */
public interface IPersonalWebSFSComponent {

    /**
     * 获取资源真实路径
     *
     * @param virtualAbsPath 资源虚拟化路径
     * @return 真实路径
     * @throws IOException
     */
    String getRealPath(String virtualAbsPath) throws IOException;

    /**
     * 获取个人文件夹的根目录
     *
     * @param userName 用户名
     * @return dirPath
     * @throws IOException
     */
    String getPersonalRootDirPath(String userName) throws IOException;

    /**
     * 获取个人用户操作文件的隔离文件夹路径。
     * @return dirPath
     * @throws IOException
     */
    String getPersonalIsolatedDirPath() throws IOException;
}
