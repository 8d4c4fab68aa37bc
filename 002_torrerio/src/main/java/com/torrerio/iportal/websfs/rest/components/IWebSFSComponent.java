package com.torrerio.iportal.websfs.rest.components;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.List;

public interface IWebSFSComponent {
    /**
     * 查验zip包中文档是否安全,其中包过：是否存在恶意路径，文档类型是否合规，文档数量是否超过限制，文档是否存在压缩率异常问题。
     *
     * @param zipFilePath zip文件路径。
     */
    void checkZip(Path zipFilePath) throws IllegalStateException;

    /**
     * 对上传的目标文件夹路径查验是否非法。例如包含上跳路径，跳转到个人文件夹目录之外等。
     *
     * @param targetDir 解压的目标路径。
     * @throws IllegalStateException
     */
    void checkTargetPath(String targetDir, String userName) throws IllegalStateException;

    /**
     * 检查文件名后缀是否合法。
     *
     * @param fileName 文件名。
     */
    void checkFileType(String fileName) throws IllegalStateException;

    /**
     * 检查上传的文件大小是否合法
     *
     * @param fileStream 文件流
     * @param limitSize  文件大小限制。
     * @throws IllegalStateException
     */
    void checkFileSize(InputStream fileStream, long limitSize) throws IllegalStateException;

    /**
     * 将上传的文档保存至文件夹中。
     *
     * @param fileStream 文档流。
     * @param destFile   存放的文件。
     */
    void saveToTempIsolatedDir(InputStream fileStream, File destFile) throws IllegalStateException;

    /**
     * 查验该文件夹中文件数量是否超标。
     *
     * @param resourceDir 查验的目标文件夹。
     * @return 是否超标。如超标返回true,否则返回false。
     */
    boolean checkFileCount(File resourceDir);

    /**
     * 异步删除资源文件。
     *
     * @param targetFileList 需要异步删除的资源列表。
     */
    void asyncDeleteFile(List<File> targetFileList);

}
