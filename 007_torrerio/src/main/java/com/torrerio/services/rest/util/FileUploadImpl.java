/*
 * Accepts a multipart HTTP upload, writes each file part to disk below a base directory, and can
 * later unpack uploaded zip archives into folders beside them. The constructor prepares a
 * disk-backed commons-fileupload parser. upload parses the request, applies the mode and
 * currentpath form fields, filters file parts by extension, resolves and checks each target path,
 * and records every written file in resultFiles. unzip reads that list, so it does nothing until
 * upload has run. Static helpers copy upload settings into system properties and rebuild settings
 * from environment variables, falling back to those same system properties.
 */
package com.torrerio.services.rest.util;

import com.google.common.collect.Lists;
import com.torrerio.services.components.commontypes.UploadFileSetting;
import com.torrerio.services.components.spi.NotSupportedException;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadBase;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.ProgressListener;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.json.JSONObject;
import org.slf4j.cal10n.LocLogger;

public class FileUploadImpl {

    /**
     * Bundle for the localized messages placed in the IOExceptions thrown by upload.
     */
    private static final ResourceManager resourceManager = new ResourceManager("com.torrerio.services.commons");


    private static final LocLogger logger = LogUtil.getLocLogger(FastJsonUtils.class, resourceManager);
    private final static String GBK_CHARSET_NAME = "gbk";
    /**
     * Upload采用的工具类
     */
    private ServletFileUpload servletFileUpload;

    /**
     * Charset used to re-read and URL-decode the currentpath field.
     */
    private static String encoding = "utf-8";

    private static final String PATH_KEY = "Path";
    private static final String ERROR_KEY = "Error";
    private static final String CODE_KEY = "Code";
    /**
     * Default settings, replaced only when the constructor receives a non-null setting.
     */
    private UploadFileSetting uploadFileSetting = new UploadFileSetting();

    /**
     * By default only names ending in ".zip" pass checkFileType. A null or empty array turns the
     * check off.
     */
    private String[] supportFileTypes = new String[]{".zip"};

    /**
     * Files written by the most recent upload call; null before upload has run.
     */
    public List<File> getResultFiles() {
        return resultFiles;
    }

    private List<File> resultFiles;


    /**
     * Replaces the parser entirely, so the UTF-8 header encoding and progress listener set by the
     * constructor do not carry over.
     */
    protected void setUpload(ServletFileUpload upload) {
        this.servletFileUpload = upload;
    }

    private HttpServletRequest request;

    public FileUploadImpl(UploadFileSetting uploadFileSetting, HttpServletRequest request, ProgressListener progressListener) {
        if (uploadFileSetting != null) {
            this.uploadFileSetting = uploadFileSetting;
        }
        this.request = request;
        servletFileUpload = new ServletFileUpload(new DiskFileItemFactory());
        // UTF-8 header decoding keeps non-ASCII file names in part headers intact.
        servletFileUpload.setHeaderEncoding("UTF-8");
        if (progressListener != null) {
            servletFileUpload.setProgressListener(progressListener);
        }

    }

    public void setSupportFileTypes(String[] supportFileTypes) {
        this.supportFileTypes = supportFileTypes;
    }

    /**
     * 将上传配置写入系统属性（大小以MB为单位）
     */
    public static void setUploadFileSettingEnv(UploadFileSetting uploadFileSetting) {
        if (uploadFileSetting == null) return;
        // Sizes are held in bytes and stored as whole megabytes by integer division, e.g.
        // 5,500,000 / 1024 / 1024 = 5.
        if (uploadFileSetting.getUploadSize() > 0)
            System.setProperty("UPLOADSIZE", String.valueOf(uploadFileSetting.getUploadSize() / 1024 / 1024));
        if (uploadFileSetting.getUploadUnzipSize() > 0)
            System.setProperty("UPLOADUNZIPSIZE", String.valueOf(uploadFileSetting.getUploadUnzipSize() / 1024 / 1024));
        if (StringUtils.isNotEmpty(uploadFileSetting.getUploadDir()))
            System.setProperty("UPLOADDIR", uploadFileSetting.getUploadDir());
        if (StringUtils.isNotEmpty(uploadFileSetting.getDeniedFiles()))
            System.setProperty("DENIEDFILES", uploadFileSetting.getDeniedFiles());
        // Written on every call, even when false, unlike the other keys, which are set only when
        // they hold a value.
        System.setProperty("UPLOADOVERWRITE", String.valueOf(uploadFileSetting.isUploadOverwrite()));
    }


    /**
     * Returns a JSON object with Path, Name, Error and Code for the last file written. Each file
     * overwrites these keys. If no file part has a name, the object is empty.
     */
    public JSONObject upload(String path) throws IOException {
        List fileItemList = null;
        JSONObject result = new JSONObject();
        try {
            // setSizeMax limits the whole request, not each file. With a size of zero or less, the
            // parser keeps its existing limit.
            if (this.uploadFileSetting != null && this.uploadFileSetting.getUploadSize() > 0) {
                servletFileUpload.setSizeMax(this.uploadFileSetting.getUploadSize());
            }
            fileItemList = this.servletFileUpload.parseRequest(this.request);
        } catch (FileUploadBase.SizeLimitExceededException e) {
            // The message gives the limit in whole megabytes, truncated the same way as in
            // setUploadFileSettingEnv.
            throw new IOException(resourceManager.getMessage("FileUploadImpl.add.upload.maxsize", uploadFileSetting.getUploadSize() / 1024 / 1024), e);
        } catch (FileUploadException e) {
            throw new IOException(resourceManager.getMessage("FileUploadImpl.add.upload.failed"), e);
        }
        Iterator iterator = fileItemList.iterator();
        // A multipart body with no parts at all is rejected.
        if (!iterator.hasNext()) {
            throw new IOException(resourceManager.getMessage("FileUploadImpl.add.upload.failed"));
        }
        // Parts are handled in arrival order, so currentpath affects only file parts that come
        // after it. Before that, files go straight into the base directory.
        String currentPath = "";
        resultFiles = Lists.newArrayList();
        while (iterator.hasNext()) {
            FileItem fileItem = (FileItem) iterator.next();
            if (fileItem.isFormField()) {
                // A mode other than "add" aborts the loop. Files already written stay on disk and
                // in resultFiles.
                if (fileItem.getFieldName().equals("mode")) {
                    if (!fileItem.getString().equals("add")) {
                        throw new IllegalArgumentException(resourceManager.getMessage("FileUploadImpl.invalid.file.upload"));
                    }
                    continue;
                }

                if (fileItem.getFieldName().equals("currentpath")) {
                    currentPath = fileItem.getString();
                    try {
                        // The value is re-read as UTF-8 and URL-decoded, e.g. "a%2Fb" becomes
                        // "a/b". Every occurrence of Tool.DATA_DIR is then removed.
                        currentPath = fileItem.getString(encoding);
                        currentPath = URLDecoder.decode(currentPath, encoding);
                        currentPath = currentPath.replace(com.torrerio.services.util.Tool.DATA_DIR, "");
                    } catch (UnsupportedEncodingException e) {
                        // The value keeps its last successful assignment and the upload continues.
                        logger.warn(resourceManager.getMessage("FileUploadImpl.add.upload.failed"));
                    }
                }
            } else {
                String uploaded_file_name = fileItem.getName();
                // File inputs submitted without a file arrive with a blank name and are skipped.
                if (StringUtils.isBlank(uploaded_file_name)) {
                    continue;
                }
                // The extension check sees the client's full name, before any directory part is
                // stripped.
                checkFileType(uploaded_file_name);
                // Keeps only the text after the last backslash or slash, e.g. "C:\x\a.zip" becomes
                // "a.zip".
                int lastIndexOfSlash = uploaded_file_name.lastIndexOf('\\') > uploaded_file_name.lastIndexOf('/') ? uploaded_file_name.lastIndexOf('\\') : uploaded_file_name.lastIndexOf('/');
                if (lastIndexOfSlash > 0) {
                    uploaded_file_name = uploaded_file_name.substring(lastIndexOfSlash + 1);
                }
                // With overwrite off, a free name is chosen in the same base directory and
                // currentpath that the write below uses.
                if (!this.uploadFileSetting.isUploadOverwrite()) {
                    if (StringUtils.isBlank(this.uploadFileSetting.getUploadDir())) {
                        uploaded_file_name = checkFilename(new File(path, currentPath).getPath(),
                                uploaded_file_name, 0);
                    } else {
                        uploaded_file_name = checkFilename(new File(this.uploadFileSetting.getUploadDir(), currentPath).getPath(), uploaded_file_name, 0);
                    }
                }
                File file = null;
                // The configured upload directory takes precedence over the path argument. In both
                // cases currentpath adds a subdirectory.
                if (StringUtils.isBlank(this.uploadFileSetting.getUploadDir())) {

                    // 解析文件路径
                    file = new File(Tool.getApplicationPath(path + currentPath), uploaded_file_name);
                } else {
                    file = new File(new File(Tool.getApplicationPath(this.uploadFileSetting.getUploadDir()), currentPath),
                            uploaded_file_name);
                }
                // 检查文件路径是否合法：须位于UPLOADDIR（未设定时为path）之下。
                File baseDir = StringUtils.isBlank(this.uploadFileSetting.getUploadDir())
                        ? new File(Tool.getApplicationPath(path))
                        : new File(Tool.getApplicationPath(this.uploadFileSetting.getUploadDir()));
                // Blocks targets whose normalized path leaves baseDir, e.g. a currentpath of
                // "../x".
                if (!isValidByUploadDir(file, baseDir)) {
                    throw new IllegalArgumentException("invalid target path.");
                }
                File dir = file.getParentFile();
                try {
                    // Creates any missing parent folders. A failure is reported the same way as a
                    // path outside baseDir.
                    FileUtils.forceMkdir(dir);
                } catch (IOException e) {
                    throw new IllegalArgumentException("invalid target path.");
                }
                if (!SystemUtils.IS_OS_WINDOWS) {
                    // On non-Windows systems, each path segment is passed through encodePathLinux
                    // before the write.
                    file = new File(encodePathLinux(file.getPath()));

                }
                try {
                    fileItem.write(file);
                    this.resultFiles.add(file);
                    // Code 0 and an empty Error mark success. Any write failure is wrapped in an
                    // IOException instead.
                    result.put(PATH_KEY, currentPath);
                    result.put("Name", uploaded_file_name);
                    result.put(ERROR_KEY, "");
                    result.put(CODE_KEY, 0);
                } catch (Exception e) {
                    throw new IOException(resourceManager.getMessage("FileUploadImpl.add.upload.failed"), e);
                }
            }
        }
        return result;
    }


    /**
     * 检测同名文件，有同名文件 加序号标识
     *
     * @param path
     * @param filename
     * @param id
     * @return
     */
    protected String checkFilename(String path, String filename, int id) {
        // Recurses until the name is free in path. id is the numeric suffix the current name
        // already carries, with 0 meaning none.
        File file = new File(path, filename);
        String staffix = "";
        if (!file.exists()) {
            return filename;
        } else {
            if (id != 0) {
                staffix = String.valueOf(id);
            }
            // Trace: "a.zip" exists with id 0, so it is split on "\." to give "zip" and ".zip" is
            // replaced, producing "a1.zip". If that also exists, it is split on "1\." and "1.zip"
            // is replaced, producing "a2.zip".
            String[] dessplit = filename.split(staffix + "\\.");
            return checkFilename(path, filename
                    .replace(staffix + "." + dessplit[dessplit.length - 1],
                            (id + 1) + "." + dessplit[dessplit.length - 1]), id + 1);
        }
    }


    /**
     * 检测上传的文件类型是否允许
     *
     * @param fileName
     */
    private void checkFileType(String fileName) {
        if (ArrayUtils.isEmpty(supportFileTypes)) return;

        // The match is a case-sensitive suffix test, so "A.ZIP" fails against ".zip".
        // AtomicBoolean lets the lambda record a match.
        AtomicBoolean acctep = new AtomicBoolean(false);
        Arrays.stream(supportFileTypes).forEach(mc -> {
            if (fileName.endsWith(mc))
                acctep.set(true);
        });

        // If no listed extension matches, NotSupportedException stops the whole upload.
        if (acctep.get() == false)
            throw new NotSupportedException("File type not supported!");
    }


    public static boolean isValidByUploadDir(File file, File uploadDir) {
        // A null upload directory allows any file.
        if (uploadDir == null) return true;
        return isUnderDirectory(file, uploadDir, false);

    }


    /**
     * Walks up from the file's normalized absolute path, comparing each ancestor with the
     * normalized directory. Normalizing is purely textual. Example: /base/a/b.zip climbs to
     * /base/a, then /base, and matches. /base/../etc/p normalizes to /etc/p and climbs past / to
     * null, so the result is false. A path equal to the directory counts as inside.
     */
    private static boolean isUnderDirectory(File file, File directory, boolean nullArgumentValue) {
        try {
            File parent = file.getAbsoluteFile().toPath().normalize().toFile();
            directory = directory.getAbsoluteFile().toPath().normalize().toFile();
            while (true) {
                if (parent == null) {
                    break;
                }
                if (directory.equals(parent)) {
                    return true;
                }
                parent = parent.getParentFile();
            }
        } catch (Exception e) {
            logger.debug(e.getMessage(), e);
            // An exception, such as a null argument, yields nullArgumentValue, which is false when
            // called from isValidByUploadDir.
            return nullArgumentValue;
        }
        return false;
    }

    /**
     * 将路径规范化后按目录拆分，对每一段使用系统默认字符集重新转换后再拼接
     *
     * @param filePath 文件路径
     * @return 返回文件路径
     */
    public static String encodePathLinux(String filePath) {
        // 规范化路径并按目录拆分
        Path path = Paths.get(filePath).normalize();

        // Normalizing drops "." and ".." segments. On an absolute path the split leaves an empty
        // first element, and the join turns that back into the leading slash.
        String[] pathDirs = path.toString().split("/");
        return Arrays.stream(pathDirs).map(FileUploadImpl::convertCharset).collect(Collectors.joining("/"));
    }

    /**
     * 使用系统默认字符集对名称进行编码后再解码
     *
     * @param name 文件或目录名
     * @return 返回转换后的名称
     */
    private static String convertCharset(String name) {
        // Encodes with the default charset and decodes again. Characters the charset cannot map
        // come back as its replacement character.
        byte[] nameBytes = name.getBytes(Charset.defaultCharset());
        return new String(nameBytes, Charset.defaultCharset());
    }


    /**
     * Unpacks each ".zip" entry in resultFiles, matched case-sensitively, into a new folder beside
     * it. Other files are ignored.
     */
    public void unzip() throws IOException {
        if (this.resultFiles == null || this.resultFiles.isEmpty()) return;
        for (int i = 0; i < resultFiles.size(); i++) {
            File file = resultFiles.get(i);
            if (file.getName().endsWith(".zip")) {
                String zipPath = Tool.getApplicationPath(getPath(file));
                if (!SystemUtils.IS_OS_WINDOWS) {
                    zipPath = encodePathLinux(zipPath);
                }
                // Passes the overwrite flag, the denied-file filter and the unzip size limit from
                // the current settings.
                ZipFileUtil.unzipFile(file, zipPath, this.uploadFileSetting.isUploadOverwrite(), true, this.uploadFileSetting.getDeniedFileFilter(), this.uploadFileSetting.getUploadUnzipSize());
            }
        }
    }

    /**
     * 取上传文件的路径
     *
     * @param uploadFile
     * @return
     */
    public static String getPath(File uploadFile) {
        String path = uploadFile.getParent(); // 导入到指定的目录
        String dirName = uploadFile.getName(); // 文件的名称
        dirName.trim();
        // 此处的dirName作为一个文件夹不能随便得到，不然可能会和现有的目录或文件重复
        dirName = (dirName.substring(0, dirName.lastIndexOf(".")).trim());
        // 检测输出路径下有没有与此同名的文件或文件夹
        File dirTest = new File(path, dirName);
        // 若有与此同名的文件夹，则用下面方法生成此文件夹的名称
        if (dirTest.exists()) {
            // If "data" is taken, candidates are tried as data0, data1 and so on until one does
            // not exist.
            dirName = generateUniqueName(path, dirName, 0);
        }
        // The returned path ends with a separator.
        return path + File.separator + dirName + File.separator;
    }

    /**
     * Each taken name adds one level of recursion. The folder is not created here.
     */
    private static synchronized String generateUniqueName(String path, String dirName, int i) {
        File test = new File(path, dirName + i);
        if (test.exists()) {
            i++;
            return generateUniqueName(path, dirName, i);
        } else {
            return dirName + i;
        }
    }

    /**
     * Values come from environment variables first, then system properties. Each is null when
     * neither source has it, and sizes are the megabyte strings written by
     * setUploadFileSettingEnv.
     */
    public static UploadFileSetting getUploadFileSetting() {
        UploadFileSetting result = new UploadFileSetting();
        result.setDeniedFiles(FileUploadImpl.getDeniedFiles());
        result.setUploadDir(FileUploadImpl.getUploadDir());
        result.setUploadSize(FileUploadImpl.getUploadSize());
        result.setUploadUnzipSize(FileUploadImpl.getUploadUnZipSize());
        result.setUploadOverwrite(readUploadOverwrite());
        return result;
    }

    private static boolean readUploadOverwrite() {
        boolean result = false;
        // An environment variable wins over the system property. A missing value, or anything but
        // "true" in any case, reads as false.
        if (StringUtils.isNotEmpty(System.getenv().get("UPLOADOVERWRITE"))) {
            result = Boolean.parseBoolean(System.getenv().get("UPLOADOVERWRITE"));
        } else if (StringUtils.isNotEmpty(System.getProperty("UPLOADOVERWRITE"))) {
            result = Boolean.parseBoolean(System.getProperty("UPLOADOVERWRITE"));
        }
        return result;
    }

    public static String getUploadSize() {
        String uploadSize = null;
        // Environment variable first, then system property, otherwise null. The three getters
        // below use the same lookup order.
        if (StringUtils.isNotEmpty(System.getenv().get("UPLOADSIZE"))) {
            uploadSize = System.getenv().get("UPLOADSIZE");
        } else if (StringUtils.isNotEmpty(System.getProperty("UPLOADSIZE"))) {
            uploadSize = System.getProperty("UPLOADSIZE");
        }
        return uploadSize;
    }

    public static String getUploadUnZipSize() {
        String uploadSize = null;
        if (StringUtils.isNotEmpty(System.getenv().get("UPLOADUNZIPSIZE"))) {
            uploadSize = System.getenv().get("UPLOADUNZIPSIZE");
        } else if (StringUtils.isNotEmpty(System.getProperty("UPLOADUNZIPSIZE"))) {
            uploadSize = System.getProperty("UPLOADUNZIPSIZE");
        }
        return uploadSize;
    }

    public static String getDeniedFiles() {
        String deniedFiles = null;
        if (StringUtils.isNotEmpty(System.getenv().get("DENIEDFILES"))) {
            deniedFiles = System.getenv().get("DENIEDFILES");
        } else if (StringUtils.isNotEmpty(System.getProperty("DENIEDFILES"))) {
            deniedFiles = System.getProperty("DENIEDFILES");
        }
        return deniedFiles;
    }

    public static String getUploadDir() {
        String uploadDir = null;
        if (StringUtils.isNotEmpty(System.getenv().get("UPLOADDIR"))) {
            uploadDir = System.getenv().get("UPLOADDIR");
        } else if (StringUtils.isNotEmpty(System.getProperty("UPLOADDIR"))) {
            uploadDir = System.getProperty("UPLOADDIR");
        }
        return uploadDir;
    }

}
