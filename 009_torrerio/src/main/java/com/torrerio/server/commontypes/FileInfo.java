/*
 * Serializable record of one listed file; length is a long, so sizes beyond the int range fit.
 */
package com.torrerio.server.commontypes;

import java.io.Serializable;

/**
 * 目录清单中的一个文件：相对路径、MD5 摘要和字节数。
 */
public class FileInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String path;
    public String digest;
    public long length;
}
