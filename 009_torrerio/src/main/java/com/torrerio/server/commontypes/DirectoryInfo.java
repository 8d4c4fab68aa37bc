/*
 * Serializable listing that holds one array of FileInfo entries.
 */
package com.torrerio.server.commontypes;

import java.io.Serializable;

/**
 * 目录清单：目录中的文件。
 */
public class DirectoryInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public FileInfo[] files;
}
