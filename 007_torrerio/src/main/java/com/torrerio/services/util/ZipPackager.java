/*
 * Implements Packager by delegating to ZipUtil: pack compresses srcFile into destPath/filename.zip
 * and returns that file, and unpack extracts an archive into the target directory.
 */
package com.torrerio.services.util;

import java.io.File;
import java.io.IOException;

/*
 * ZIP包封装实现
 */
public class ZipPackager implements Packager {

    /*
     * 将文件(夹)srcFile压缩成ZIP文件，输出到destPath中并命名为filename,返回打包后的zip文件
     */
    @Override
    public File pack(File srcFile, File destPath, String filename) throws IOException {
        File zipFile = new File(destPath, filename + ".zip");
        ZipUtil.compress(srcFile, zipFile);
        return zipFile;
    }

    /*
     * 将zip包srcFile解压到target目录下
     */
    @Override
    public void unpack(File srcFile, File target) throws IOException {
        ZipUtil.decompress(srcFile, target);
    }

}
