package com.torrerio.services.rest.commontypes;

/**
 * 文件上传对象信息
 */
public class FileUploadInfo {

    /**
     * 若用户 post 对象时有 "Content-md5" 这样的信息头，则存储返回
     */
    public String md5;

    /**
     * 上传文件大小
     */
    public long fileSize;

    /**
     * 对象所存储的物理路径名称
     */
    public String path;
}
