/*
 * REST endpoints that upload files into a user's personal folder and download files or zipped
 * folders from it. The URL id is Base64 of a virtual path, which the personal component maps to a
 * real path. Upload writes the stream to a uniquely named file in the isolated directory and runs
 * target-path, type, size and zip checks through the web component. It then unpacks the archive
 * into the target or moves the file there, and in every case queues the temp file for async
 * deletion. Download confines the real path to the personal root, checks existence, file count and
 * size quota, then returns the file or a temp zip of the folder.
 */
package com.torrerio.iportal.websfs.rest.resources.impl;

import com.torrerio.iportal.websfs.resource.WebSFSResource;
import com.torrerio.iportal.websfs.rest.JaxrsResource;
import com.torrerio.iportal.websfs.rest.components.IPersonalWebSFSComponent;
import com.torrerio.iportal.websfs.rest.components.IWebSFSComponent;
import com.torrerio.iportal.websfs.rest.components.IWebSFSConfigComponent;
import com.torrerio.server.commontypes.QuotaType;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.security.Manager;
import com.torrerio.services.security.User;
import com.torrerio.services.util.TypedResourceManager;
import com.torrerio.services.util.ZipUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.Consts;
import org.apache.http.entity.ContentType;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.glassfish.jersey.media.multipart.FormDataContentDisposition;
import org.glassfish.jersey.media.multipart.FormDataParam;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;

@JaxrsResource
public class IportalWebSFSResource {

    private static final TypedResourceManager<WebSFSResource> resourceManager = new TypedResourceManager<>(WebSFSResource.class);
    protected static LocLogger logger = new LocLoggerFactory(resourceManager).getLocLogger(WebSFSResource.class);

    @Autowired
    private IWebSFSComponent webSFSComponent;

    @Autowired
    @Lazy
    private IPersonalWebSFSComponent personalShareDirTreeComponent;

    @Autowired
    private IWebSFSConfigComponent webSFSConfigComponent;


    /**
     * 上传文件至文件夹
     *
     * @param request    请求
     * @param id         相对路径
     * @param fileStream 上传的文件流
     * @param fileDetail 上传的文件信息
     * @return MethodResult
     */
    @POST
    @Path("/upload/{id}")
    @Consumes("multipart/form-data")
    public MethodResult uploadFile(@Context HttpServletRequest request,
                                   @PathParam("id") String id,
                                   @FormDataParam("file") InputStream fileStream,
                                   @FormDataParam("file") FormDataContentDisposition fileDetail) {
        // A request without the file part is rejected with 400 before anything is decoded or
        // written.
        if (fileDetail == null) {
            throw new HttpException(400, resourceManager.getMessage(WebSFSResource.ILLEGAL_PARAMS, "file"));
        }
        // The id holds the virtual path as Base64 of UTF-8 text.
        String uploadPath = new String(Base64.decodeBase64(id.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);

        // Declared outside the try so the finally block can queue it; it stays null if the failure
        // comes before assignment, and deleteFiles skips null.
        File tempFileTarget = null;
        User user = getCurrentUser();
        // The quota is converted from megabytes to bytes, and the L suffixes keep the product in
        // long arithmetic. Example: a maxQuota of 50 gives 52,428,800 bytes.
        long limitSize = this.webSFSConfigComponent.getLimitFileSize(user.name, QuotaType.WEB_SFS_UPLOAD_FILE_SIZE)
                .maxQuota * 1024L * 1024L;
        try {
            // 隔离用户操作文件夹，避免同一用户文件操作干扰。
            String personalIsolatedDirPath = this.personalShareDirTreeComponent.getPersonalIsolatedDirPath();
            // The random UUID prefix, joined directly to the client's name, keeps concurrent
            // uploads of the same name from sharing a temp file.
            tempFileTarget = new File(personalIsolatedDirPath, UUID.randomUUID() + fileDetail.getFileName());

            // 判断路径是否合法。
            String realPath = this.personalShareDirTreeComponent.getRealPath(uploadPath);
            // The target is validated before anything is written. If it is not an existing
            // directory inside the user's personal root, the stream is never saved.
            this.webSFSComponent.checkTargetPath(realPath, user.name);

            // 查验文件类型
            this.webSFSComponent.checkFileType(fileDetail.getFileName());

            // 将文档保存临时文件夹中
            this.webSFSComponent.saveToTempIsolatedDir(fileStream, tempFileTarget);
            // 查验文件大小
            // The upload stream's available() is not the file's length, so the saved temp file is checked.
            try (InputStream savedStream = Files.newInputStream(tempFileTarget.toPath())) {
                // The size is checked only after the full upload has been written to the temp
                // file.
                this.webSFSComponent.checkFileSize(savedStream, limitSize);
            }

            // An upload is treated as a zip if the request content type matches or the file name
            // ends in .zip.
            if (isZipFile(request.getContentType(), fileDetail.getFileName())) {
                // 查验压缩包是否存在非法情况。
                this.webSFSComponent.checkZip(tempFileTarget.toPath());
                // 将压缩包中的文档保存至目标文件夹中
                decompressZipToPersonalDir(tempFileTarget, realPath);
            } else {
                // 移动文件，文件名中的目录部分被去掉，避免跳出目标文件夹
                moveFileToPersonalDir(tempFileTarget.toPath(), Paths.get(realPath + "/" + FilenameUtils.getName(fileDetail.getFileName())));
            }
            // A result is returned only after the move or unpack has finished.
            MethodResult result = new MethodResult();
            result.setSucceed(true);
            return result;
        } catch (IOException e) {
            // I/O failures are hidden behind a generic upload-failed message.
            logger.warn(e.getMessage(), e);
            throw new HttpException(400, resourceManager.getMessage(WebSFSResource.UPLOAD_FILE_FAILED));
        } catch(IllegalStateException e) {
            logger.warn(e.getMessage(), e);
            // Check failures carry localized messages, so their text is returned to the client
            // with status 400.
            throw new HttpException(400, e.getMessage());
        } finally {
            // Runs on success and on failure. After a move the temp file is gone and is skipped;
            // after an unpack the uploaded zip is removed.
            this.webSFSComponent.asyncDeleteFile(Collections.singletonList(tempFileTarget));
        }
    }

    protected void moveFileToPersonalDir(java.nio.file.Path tempFilePath, java.nio.file.Path targetFilePath) throws IOException {
        // REPLACE_EXISTING overwrites a file of the same name already in the target folder.
        Files.move(tempFilePath, targetFilePath, StandardCopyOption.REPLACE_EXISTING);
    }

    protected void decompressZipToPersonalDir(File tempFileTarget, String realPath) throws IOException {
        File destDir = new File(realPath);
        // 将压缩包中的文档保存至目标文件夹中
        ZipUtil.decompress(tempFileTarget, destDir);
    }

    /**
     * 下载文件文件夹
     *
     * @param id                相对路径
     * @param downloadAndRemove 下载后是否删除资源
     * @return 文件内容
     */
    @GET
    @Path("/download/{id}")
    public Response downloadFile(@PathParam("id") String id,
                                 @QueryParam("downloadAndRemove") @DefaultValue("false") boolean downloadAndRemove) {
        // Set only when a folder is zipped; the plain-file branch never uses it.
        File tempFileTarget = null;
        String downloadPath = new String(Base64.decodeBase64(id.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);

        User user = getCurrentUser();
        try {
            String realPath = personalShareDirTreeComponent.getRealPath(downloadPath);
            String personalRootDirPath = personalShareDirTreeComponent.getPersonalRootDirPath(user.name);
            // 路径须在个人文件夹目录下
            if (realPath == null || personalRootDirPath == null
                    || !Paths.get(realPath).toAbsolutePath().normalize()
                    .startsWith(Paths.get(personalRootDirPath).toAbsolutePath().normalize())) {
                throw new HttpException(400, resourceManager.getMessage(WebSFSResource.CONTAINS_ILLEGAL_PATH));
            }
            File realFile = new File(realPath);

            // 判断目标文件夹是否存在
            if (!realFile.exists()) {
                throw new HttpException(404, resourceManager.getMessage(WebSFSResource.RESOURCE_IS_NOT_EXIST));
            }

            // 本地文件数量太多
            if (this.webSFSComponent.checkFileCount(realFile)) {
                throw new HttpException(400, resourceManager.getMessage(WebSFSResource.TOO_MANY_FILES));
            }

            long limitSize = this.webSFSConfigComponent.getLimitFileSize(user.name, QuotaType.WEB_SFS_DOWNLOAD_FILE_SIZE)
                    .maxQuota * 1024L * 1024L;
            // 文件过大
            if (FileUtils.sizeOf(realFile) > limitSize) {
                throw new HttpException(400, resourceManager.getMessage(WebSFSResource.FILE_SIZE_TOO_LARGE));
            }
            String fileName = realFile.getName();

            // 如果为文件夹则压缩后给前端，否则直接下载
            if (Files.isDirectory(realFile.toPath())) {
                // 对文件夹进行压缩
                tempFileTarget =  new File(realFile.getParentFile(),"tempDownload-" + UUID.randomUUID() + "-" + fileName + ".zip");
                compressDir(realFile,tempFileTarget);
                // The zip is removed after streaming, and the folder is removed too when
                // downloadAndRemove is true.
                return Response.ok(getStreamingOutput(downloadAndRemove, tempFileTarget, realFile))
                        .header("Content-Disposition", "attachment; filename=" + URLEncoder.encode(fileName,"utf-8")  + ".zip")
                        .type(ContentType.create("application/zip", Consts.UTF_8).toString())
                        .build();
            }else{
                // 获取文件流
                return Response.ok(downloadAndRemove ? getStreamingOutput(false, realFile, realFile) : realFile)
                        .header("Content-Disposition", "attachment; filename=" + URLEncoder.encode(fileName,"utf-8") )
                        .type(ContentType.create("*/*",Consts.UTF_8).toString())
                        .build();
            }
        } catch (IOException e) {
            // I/O failures are logged only at debug level and fall through to a bare 404.
            logger.debug("Failed to read file. " + e.getMessage(), e);
        }
        return Response.status(404).build();
    }
    protected void compressDir(File dir,File destFile) throws IOException {
        ZipUtil.compress(dir,destFile);
    }

    protected StreamingOutput getStreamingOutput(boolean downloadAndRemove, File tempZipFile, File resourceFile) {
        // The lambda runs later, while the response body is written, not when this method returns.
        return outputStream -> {
            try(InputStream fileInputStream = Files.newInputStream(tempZipFile.toPath())) {
                byte[] readBuffer = new byte[4096];
                int readLen;
                while ((readLen = fileInputStream.read(readBuffer)) != -1) {
                    outputStream.write(readBuffer, 0, readLen);
                }
            } finally{
                // The finally block queues the deletions even if copying to the client fails
                // midway.
                List<File> targetFileList = new ArrayList<>();
                targetFileList.add(tempZipFile);
                if (downloadAndRemove) {
                    targetFileList.add(resourceFile);
                }
                // 异步删除文件
                this.webSFSComponent.asyncDeleteFile(targetFileList);
            }
        };
    }

    protected User getCurrentUser() {
        User user = null;
        Subject subject = ThreadContext.getSubject();
        // Returns null when no Shiro subject is bound to the thread or it has no principal;
        // otherwise the principal's string form is used as the user name.
        if (subject != null && subject.getPrincipal() != null) {
            String userName = subject.getPrincipal().toString();
            Manager manager = Manager.getInstance();
            user = manager.getUser(userName);
        }
        return user;
    }

    protected boolean isZipFile(String contentType, String fileName) {
        // The content-type match is exact and case-sensitive, while the name suffix ignores case,
        // so "DATA.ZIP" counts as a zip.
        return StringUtils.equalsAny(contentType, "application/zip", "application/x-zip-compressed")
                || fileName.toLowerCase().endsWith(".zip");
    }
}
