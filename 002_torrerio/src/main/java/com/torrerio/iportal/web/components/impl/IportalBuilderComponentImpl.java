/*
 * Manages builder apps: listing, creating, updating, deleting and downloading them through the
 * builder DAOs, with each app's permissions gathered from user, group and department grants.
 * Creating a builder also registers a matching portal app with its permissions, tags, search-index
 * entry, app-count snapshot and, if the app starts unchecked, a review record. Download writes the
 * stored config as config.js under resources/builderapp/temp/<id>, zips it with the build_code
 * files and the title image, streams the zip to the response, then deletes both temporary files.
 * Deletion checks DELETE permission on every id before anything is removed.
 */
package com.torrerio.iportal.web.components.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.iportal.search.ResourceESMessenger;
import com.torrerio.iportal.web.commontypes.BuilderAppAttributes;
import com.torrerio.iportal.web.commontypes.BuilderSearchParameter;
import com.torrerio.iportal.web.commontypes.CheckStatus;
import com.torrerio.iportal.web.commontypes.IportalApp;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.IportalBuilderApp;
import com.torrerio.iportal.web.commontypes.ResourceCheckInfo;
import com.torrerio.iportal.web.commontypes.ResourceCountSnapShot;
import com.torrerio.iportal.web.commontypes.ResourceEntity;
import com.torrerio.iportal.web.components.IportalBuilderComponent;
import com.torrerio.iportal.web.components.ResourcesCountSnapShotComponent;
import com.torrerio.iportal.web.dao.BuilderPermissionDao;
import com.torrerio.iportal.web.dao.CheckInfoDao;
import com.torrerio.iportal.web.dao.CommonDao;
import com.torrerio.iportal.web.dao.IportalAppDao;
import com.torrerio.iportal.web.dao.IportalBuilderDao;
import com.torrerio.iportal.web.dao.IportalPermissionDao;
import com.torrerio.iportal.web.dao.TagDao;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.IportalResourceCheckUtil;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.security.User;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 大屏设计接口实现
 *
 */
@Service
public class IportalBuilderComponentImpl implements IportalBuilderComponent {
    /**
     * Localized message source shared by the logger and by the HttpException texts thrown on
     * denied deletes.
     */
    private static ResourceManager resourceManager = new ResourceManager(IPortalResource.class.getName());
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(resourceManager);
    private static LocLogger logger = loggerFactory.getLocLogger(IportalBuilderComponent.class);
    @Autowired
    IportalBuilderDao iportalBuilderDao;
    @Autowired
    IportalPermissionDao iportalPermissionDao;
    @Autowired
    BuilderPermissionDao builderPermissionDao;
    @Autowired
    IportalAppDao iportalAppDao;
    @Autowired
    private TagDao tagDao;
    @Autowired
    private CommonDao commonDao;
    @Autowired
    private CheckInfoDao checkInfoDao;
    @Autowired
    private ResourcesCountSnapShotComponent resourcesCountSnapShotComponent;

    @Override
    @Transactional
    public Page<IportalBuilderApp> getBuilders(BuilderSearchParameter param) {
        // Kept null until the DAO returns so that the Optional at the end can substitute an empty
        // Page when the query itself throws.
        Page iportalBuilderAppPage = null;
        try {
            //获取应用列表
            iportalBuilderAppPage = iportalBuilderDao.selectBuilderApps(param);
            //获取权限数据
            if (CollectionUtils.isNotEmpty(iportalBuilderAppPage.content)) {
                List permissions;
                List<IportalBuilderApp> content = iportalBuilderAppPage.content;
                // Each app's authorizeSetting is rebuilt as one untyped list: direct user grants
                // first, then group grants, then department grants.
                for (IportalBuilderApp builder : content) {
                    permissions = new ArrayList();
                    permissions.addAll(builderPermissionDao.selectBuilerPermission(builder.getId()));
                    permissions.addAll(builderPermissionDao.selectBuilerPermissionToGroup(builder.id));
                    permissions.addAll(builderPermissionDao.selectBuilerPermissionToDepartment(builder.id));
                    builder.setAuthorizeSetting(permissions);
                }
            }
        } catch (Exception e) {
            logger.warn(e.getMessage(), e);
        }
        return Optional.ofNullable(iportalBuilderAppPage).orElse(new Page());
    }

    /**
     * 插入大屏设计应用
     *
     * @param iportalBuilderApp
     * @return
     */
    @Override
    @Transactional
    public boolean insertBuilder(IportalBuilderApp iportalBuilderApp) {
        boolean insertBuilder = iportalBuilderDao.insertBuilder(iportalBuilderApp);
        // Builder permissions and the portal app are written only after the builder insert
        // succeeds, and they use the id held on the app object after that insert. The result of
        // saveAsIportalApp does not affect the returned value.
        if (insertBuilder) {
            builderPermissionDao.insertBuilderPermissions(iportalBuilderApp.id, iportalBuilderApp.authorizeSetting);
            saveAsIportalApp(iportalBuilderApp);
        }
        return insertBuilder;
    }

    /**
     * Mirrors a builder as a portal app of type BUILDERAPP so that it appears among the portal's
     * apps, copying title, description, owner, times and permissions.
     */
    private boolean saveAsIportalApp(IportalBuilderApp builderApp) {
        IportalApp iportalApp = new IportalApp();
        iportalApp.appName = builderApp.title;
        iportalApp.description = builderApp.description;
        iportalApp.type = IportalApp.AppType.BUILDERAPP;
        // Address is left as a placeholder-prefixed relative path, e.g. builder id 7 gives
        // "${iportalDirectoryServicesRootUrl}/../apps/builder/7".
        iportalApp.address = "${iportalDirectoryServicesRootUrl}" + appsBuilderPath
                + builderApp.id.toString();
        iportalApp.userName = builderApp.userName;
        iportalApp.createTime = builderApp.createTime;
        iportalApp.updateTime = builderApp.updateTime;
        iportalApp.authorizeSetting = builderApp.authorizeSetting;
        iportalApp.checkStatus = IportalResourceCheckUtil.initResourceCheckStatus(ResourceEntity.ResourceType.APP);
        boolean flag = iportalAppDao.insertApp(iportalApp);
        // Permissions, tags, the count snapshot, the search index and the review record are all
        // skipped if the app row was not inserted.
        if (flag) {
            iportalPermissionDao.insertAppPermissions(iportalApp.id, iportalApp.authorizeSetting);
            tagDao.insertAppTags(iportalApp.id, iportalApp.userName, builderApp.tags);
            this.recordAppCountSnapShot();
            ResourceESMessenger.getInstance().createIportalApp(iportalApp);

            // Only an app whose initial check status is UNCHECKED gets a review record, which
            // stores a JSON copy of the app as it was at creation.
            if(iportalApp.checkStatus.equals(CheckStatus.UNCHECKED)){
                ResourceCheckInfo checkInfo = new ResourceCheckInfo();
                checkInfo.resourceType = ResourceEntity.ResourceType.APP;
                checkInfo.resourceId = iportalApp.id;
                checkInfo.checkStatus = CheckStatus.UNCHECKED;
                checkInfo.createTime = System.currentTimeMillis();
                checkInfo.resourceItemJson = JsonConverter.toJson(iportalApp);
                checkInfoDao.insertResourceCheckInfo(checkInfo);
            }
        }
        return flag;
    }


    /**
     * 更新大屏设计应用
     *
     * @param iportalBuilderApp
     * @return
     */
    @Override
    @Transactional
    public boolean updateBuilder(IportalBuilderApp iportalBuilderApp) {
        return iportalBuilderDao.updateBuilder(iportalBuilderApp);
    }

    /**
     * 删除大屏设计应用
     *
     * @param builderIds
     * @return
     */
    @Override
    @Transactional
    public boolean deleteBuilder(List<Integer> builderIds, User currentUser) {
        //判断是否有删除权限
        final boolean hasDeletePermission = hasDeleteBuilderPermission(builderIds, currentUser);
        if (!hasDeletePermission) {
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
                    resourceManager.getMessage(IPortalResource.IPORTALRESOURCE_USER_IS_NOT_AUTHORIZED));
        }
        final boolean isDeleteOk = iportalBuilderDao.deleteBuilders(builderIds);
        // Permission rows are removed only when the builder delete reports success.
        if (isDeleteOk) {
            builderPermissionDao.deleteBuilderPermissions(builderIds);
        }
        return isDeleteOk;
    }


    /**
     * 判断当前用户是否有删除指定builder的权限
     *
     * @param builderIds
     * @param currentUser
     * @return
     */
    @Override
    public boolean hasDeleteBuilderPermission(List<Integer> builderIds, User currentUser) {
        // Stops at the first id the user may not delete. An empty list passes and returns true,
        // since no id is checked.
        for (int builderId : builderIds) {
            if (!builderPermissionDao.hasBuilderPermission(builderId, currentUser, IportalAuthorizeEntity.PermissionType.DELETE)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 根据Id查询大屏
     *
     * @param builderId 大屏Id
     * @return 大屏
     */
    @Override
    public IportalBuilderApp getBuilderById(Integer builderId) {
        IportalBuilderApp iportalBuilderApp = iportalBuilderDao.selectBuildeById(builderId);
        fillAuthorizeSetting(iportalBuilderApp);
        return iportalBuilderApp;
    }

    /**
     * A null app, e.g. for an unknown id, is returned unchanged without permission lookups.
     * Otherwise grants are appended in the same user, group, department order as in getBuilders.
     */
    private void fillAuthorizeSetting(IportalBuilderApp iportalBuilderApp) {
        if (iportalBuilderApp != null) {
            List permissions = new ArrayList<>();
            permissions.addAll(builderPermissionDao.selectBuilerPermission(iportalBuilderApp.id));
            permissions.addAll(builderPermissionDao.selectBuilerPermissionToGroup(iportalBuilderApp.id));
            permissions.addAll(builderPermissionDao.selectBuilerPermissionToDepartment(iportalBuilderApp.id));
            iportalBuilderApp.setAuthorizeSetting(permissions);
        }
    }

    /**
     * 下载大屏应用
     *
     * @param iportalBuilderApp
     * @param request
     * @param response
     * @return
     */
    @Override
    public Object downloadBuilder(IportalBuilderApp iportalBuilderApp, HttpServletRequest request, HttpServletResponse response) {
        //判断是否存在该数据
        if (iportalBuilderApp.id == null || iportalBuilderApp.id <= 0) {
            return "";
        }
        // If the DAO returns no config, no file is written, nothing is zipped and the response
        // stays empty.
        String configInfo = iportalBuilderDao.getConfigInfo(iportalBuilderApp);
        boolean isCreateFileSuccess = false;
        //要生成的文件名
        final String newFilePath = "config.js";
        //文件生成目录
        String fileDirPath = Tool.getApplicationPath(
                resourcesDir + File.separator + builderAppDir + File.separator + tempDir + File.separator + iportalBuilderApp.id);
        //生成逻辑
        if (configInfo != null) {
            isCreateFileSuccess = writeConfigFile(configInfo, fileDirPath, newFilePath);
        }
        if (isCreateFileSuccess) {
            File zipFile;
            File configFile = new File(fileDirPath + File.separator + newFilePath);
            ZipItem configZipItem = new ZipItem();
            configZipItem.setFile(configFile);
            configZipItem.setBasePath("");

            // The title image goes into the zip under "image/". If the config names no image, the
            // path points at the image folder itself, which is then added as a directory.
            String imgPath = getTitleImagePath(configInfo);
            ZipItem imgZipItem = new ZipItem();
            File imgFile = new File(imgPath);
            imgZipItem.setFile(imgFile);
            imgZipItem.setBasePath("image/");
            //构建代码上整理的文件夹
            String buildCodeFileDirPath = Tool.getApplicationPath(resourcesDir + File.separator + builderAppDir + File.separator + "build_code");
            // Every top-level entry of build_code, file or directory, is placed at the zip root.
            // list() returns null if the directory is missing, in which case only config.js and
            // the image are zipped.
            String[] codeFileNames = new File(buildCodeFileDirPath).list();
            List<ZipItem> zipItems = new ArrayList<>();
            if (codeFileNames != null) {
                for (int i = 0; i < codeFileNames.length; i++) {
                    File sourceFile = new File(buildCodeFileDirPath + File.separator + codeFileNames[i]);
                    ZipItem item = new ZipItem();
                    item.setFile(sourceFile);
                    item.setBasePath("");
                    zipItems.add(item);
                }
            }
            String targetPath = Tool.getApplicationPath(
                    resourcesDir + File.separator + builderAppDir + File.separator + tempDir + File.separator + iportalBuilderApp.id);
            //要生成的压缩文件名
            final String zipFileName = iportalBuilderApp.id + "_app.zip";
            // config.js and the image are added after the build_code entries, so they are written
            // to the zip last.
            zipItems.add(configZipItem);
            zipItems.add(imgZipItem);

            // A failed zip is only logged; the exists() check below then decides whether anything
            // is sent.
            try {
                zipFiles(zipItems, targetPath, zipFileName);
            } catch (IOException e) {
                logger.warn(e.getMessage(), e);
            }

            zipFile = new File(targetPath + File.separator + zipFileName);
            File deleteFile = new File(fileDirPath + File.separator + newFilePath);
            //往响应返回流中设置值
            if (zipFile.exists()) {

                sendFileToResponse(zipFile, response);
            }
            //删除目录
            deleteFiles(zipFile, deleteFile);
        }
        return "";
    }

    /**
     * 删除多个文件
     *
     * @param file
     * @param deleteFile
     */
    private void deleteFiles(File file, File deleteFile) {
        //移除要删除的文件(config.js )
        if (deleteFile.exists()) {
            deleteFile(deleteFile);
        }
        if (file.exists()) {
            deleteFile(file);
        }
    }

    /**
     * Reads setParams.titles.titleimg from the config JSON and keeps the text after the last '/'
     * minus its final character, e.g. "a/b.pngX" gives "b.png". The name is then resolved under
     * resources/builderapp/image.
     */
    private String getTitleImagePath(String configInfo) {
        String imgName = "";
        if (configInfo != null) {
            JSONObject jsonObject = JSON.parseObject(configInfo);
            JSONObject setParams = jsonObject.getJSONObject("setParams");
            if (setParams != null && setParams.getJSONObject(K_TITLES) != null && setParams.getJSONObject(K_TITLES).getString("titleimg") != null) {
                String imgPath = setParams.getJSONObject(K_TITLES).getString("titleimg");
                int lastSprDx = imgPath.lastIndexOf('/');
                imgName = imgPath.substring(lastSprDx + 1, imgPath.length() - 1);
            }
        }
        return Tool.getApplicationPath(resourcesDir + File.separator + builderAppDir + File.separator + "image" + File.separator + imgName);
    }

    /**
     * 生成配置文件
     *
     * @param configInfo    配置信息
     * @param directoryPath 文件生成目录
     * @param fileName      文件名称
     */
    private boolean writeConfigFile(String configInfo, String directoryPath, String fileName) {
        File targetDir = new File(directoryPath);
        File targetFile = new File(directoryPath, fileName);
        boolean isWriteSuccess = false;
        try {
            // A failure creating the file is only logged; opening the FileOutputStream below still
            // creates or truncates the file if possible.
            if (targetDir.exists() && targetDir.isDirectory()) {
                targetFile.createNewFile();
            } else {
                //否则要创建目录再创建新文件
                FileUtils.forceMkdir(targetDir);
                targetFile.createNewFile();
            }
        } catch (IOException e) {
            logger.warn(e.getMessage(), e);
        }
        //字符缓冲流 写文件
        try (FileOutputStream fos = new FileOutputStream(targetFile);
             BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(fos, "UTF-8"));) {
            writer.write("getAppConfig(" + configInfo + ")");
            writer.flush();
            isWriteSuccess = true;
        } catch (FileNotFoundException e) {
            logger.warn(e.getMessage(), e);
        } catch (IOException e) {
            logger.warn(e.getMessage(), e);
        }

        return isWriteSuccess;
    }

    /**
     * 文件内容写入响应返回流
     *
     * @param file
     * @param response
     */
    private void sendFileToResponse(File file, HttpServletResponse response) {
        //文件不存在时候
        if (!file.exists()) {
            logger.warn(resourceManager.getMessage(IPortalResource.IPORTALBUILDERAPP_CREATE_FILE_FAIL));
        }
        //设置文件名
        String fileName = file.getName();
        try {
            // The file name is URL-encoded in UTF-8 so that non-ASCII names survive in the header,
            // e.g. "a b.zip" becomes "a+b.zip".
            response.setHeader("Content-disposition", "attachment;filename=" + URLEncoder.encode(fileName, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            logger.warn(e.getMessage(), e);
        }
        response.setHeader("Content-Type", "application/octet-stream");
        //将文件内容写入返回响应流
        try (ServletOutputStream servletOutputStream = response.getOutputStream();
             InputStream inputStream = new FileInputStream(file)) {
            IOUtils.copy(inputStream, servletOutputStream);
        } catch (FileNotFoundException e) {
            logger.warn(e.getMessage(), e);
        } catch (IOException e) {
            logger.warn(e.getMessage(), e);
        }

    }

    /**
     * 生成ZIP包文件
     *
     * @param srcFiles    源文件
     * @param dirPath     压缩包文件目录
     * @param zipFileName 压缩包文件名
     * @throws IOException
     */
    private void zipFiles(List<ZipItem> srcFiles, String dirPath, String zipFileName) throws IOException {
        FileUtils.forceMkdir(new File(dirPath));
        File zipFile = new File(dirPath + File.separator + zipFileName);
        if (!zipFile.exists()) {
            zipFile.createNewFile();
        }
        try (FileOutputStream fileOutputStream = new FileOutputStream(zipFile);
             CheckedOutputStream checkedOutputStream = new CheckedOutputStream(fileOutputStream, new CRC32());
             ZipOutputStream zos = new ZipOutputStream(checkedOutputStream);
        ) {
            for (ZipItem zipItem : srcFiles) {
                addToZip(zipItem.file, zos, zipItem.basePath);
            }
        } catch (FileNotFoundException e) {
            logger.warn(e.getMessage(), e);
        }
    }

    /**
     * 生成ZIP子文件
     */
    private static class ZipItem {
        private File file;
        private String basePath;

        public void setFile(File file) {
            this.file = file;
        }

        public void setBasePath(String basePath) {
            this.basePath = basePath;
        }
    }

    /**
     * 添加到ZIP压缩包
     *
     * @param file     要加入的文件
     * @param zos      ZIP输出流
     * @param basePath 生成的压缩包入口相对路径
     */
    private void addToZip(File file, ZipOutputStream zos, String basePath) {
        // Directories are walked recursively through addDirectoryToZip; each plain file becomes
        // one entry.
        if (file.isDirectory()) {
            addDirectoryToZip(file, zos, basePath);
        } else {
            addFileToZip(file, zos, basePath);
        }
    }

    /**
     * 添加目录到ZIP
     *
     * @param directory    要添加的目录
     * @param zos          ZIP输出流
     * @param directoryRef 生成的目录入口相对路径
     */
    private void addDirectoryToZip(File directory, ZipOutputStream zos, String directoryRef) {
        if (!directory.exists()) {
            return;
        }
        File[] files = directory.listFiles();
        for (File file : files) {
            // Each nesting level appends the directory name and File.separator, e.g.
            // build_code/js/a.js with prefix "" becomes entry "js" + separator + "a.js".
            addToZip(file, zos, directoryRef + directory.getName() + File.separator);
        }
    }

    /**
     * 添加文件到ZIP
     *
     * @param file           要添加到ZIP的文件
     * @param zos            ZIP输出流
     * @param fileEntryREfDI 生成的目录入口相对路径
     */
    private void addFileToZip(File file, ZipOutputStream zos, String fileEntryREfDI) {
        if (!file.exists()) {
            return;
        }
        try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file))) {
            // The entry name is the prefix plus the bare file name, so two files with the same
            // name and prefix would produce duplicate entry names.
            ZipEntry zipEntry = new ZipEntry(fileEntryREfDI + file.getName());
            zos.putNextEntry(zipEntry);
            IOUtils.copy(bis, zos);
        } catch (Exception e) {
            logger.warn(e.getMessage(), e);
        }
    }

    /**
     * 删除给定路径的文件
     *
     * @param file
     */
    private void deleteFile(File file) {
        try {
            FileUtils.forceDelete(file);
        } catch (IOException e) {
            logger.warn(e.getMessage(), e);
        }
    }


    @Override
    public boolean deleteBuilderAppById(Integer builderId, User user) {
        // Single-id form of deleteBuilder: same permission check, 401 on denial, and permission
        // rows removed only after a successful builder delete.
        List<Integer> builderIds = new ArrayList<>();
        builderIds.add(builderId);
        boolean hasPermission = hasDeleteBuilderPermission(builderIds, user);
        if (hasPermission) {
            boolean deleteBuilders = iportalBuilderDao.deleteBuilders(builderIds);
            if (deleteBuilders) {
                builderPermissionDao.deleteBuilderPermissions(builderIds);
            }
            return deleteBuilders;
        } else {
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, resourceManager.getMessage(IPortalResource.IPORTALRESOURCE_USER_IS_NOT_AUTHORIZED));
        }

    }

    @Override
    public boolean saveBuilderAppAttribute(BuilderAppAttributes attributes) {
        return iportalBuilderDao.updateBuilderAppAttributes(attributes);
    }

    @Override
    public boolean hasPermission(Integer currentBuilderId, User user, IportalAuthorizeEntity.PermissionType permissionType) {
        // A null builder id yields false without querying permissions.
        return Optional.ofNullable(currentBuilderId)
                .map(id -> builderPermissionDao.hasBuilderPermission(id, user, permissionType))
                .orElse(false);
    }

    /**
     * 获取builder的userName
     *
     * @param builderId
     * @return
     */
    @Override
    public String getBuilderUserNameById(Integer builderId) {
        // A null builder id yields null without querying the DAO.
        return Optional.ofNullable(builderId)
                .map(buildId -> iportalBuilderDao.selectUserNameByBuilderId(buildId))
                .orElse(null);
    }

    /**
     * Records the current total app count with a timestamp. It is called after each successful app
     * insert in saveAsIportalApp.
     */
    private void recordAppCountSnapShot(){
        ResourceCountSnapShot snapShot = new ResourceCountSnapShot();
        snapShot.time = System.currentTimeMillis();
        snapShot.resourceType = ResourceEntity.ResourceType.APP;
        snapShot.count = iportalAppDao.selectAppsCount(null, null).intValue();
        resourcesCountSnapShotComponent.addSnapShot(snapShot);
    }

    private static final String resourcesDir = "resources";
    private static final String builderAppDir = "builderapp";
    private static final String tempDir = "temp";
    /**
     * Key of the titles object inside setParams whose titleimg value names the title image.
     */
    public static final String K_TITLES = "titles";
    private static final String appsBuilderPath = "/../apps/builder/";
}
