/*
 * Lists and creates folders inside a user's personal area of the shared storage, and exchanges
 * paths with clients in a form where the shared root is written as the ${SHARED_DIR} placeholder.
 * The shared root always comes from the first storage mapping that has a non-blank datastore id,
 * with one trailing separator trimmed. listFilesByPath either returns the personal folder itself
 * as the single root node (id "default") or lists one folder after checking that it resolves
 * inside the caller's personal folder; that listing is filtered by keyword, sorted by creation
 * time and paged. Tree nodes carry the placeholder path twice, Base64-encoded as the id and in
 * readable form as filePath. The personal folder and an isolated temp folder are created on demand
 * whenever their paths are requested.
 */
package com.torrerio.iportal.web.components.impl;

import com.torrerio.iportal.web.commontypes.SharedDirPathMapping;
import com.torrerio.iportal.web.commontypes.SharedStorageConfig;
import com.torrerio.iportal.web.commontypes.TreeResourceCatalogResponse;
import com.torrerio.iportal.web.commontypes.TreeResourceChild;
import com.torrerio.iportal.web.commontypes.TreeResourceParameter;
import com.torrerio.iportal.web.components.IportalSecurityComponent;
import com.torrerio.iportal.web.components.PersonalShareDirTreeComponent;
import com.torrerio.iportal.web.components.SharedStorageConfigComponent;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.websfs.rest.components.IPersonalWebSFSComponent;
import com.torrerio.services.components.commontypes.SearchParameter;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.TypedResourceManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * 个人空间文件浏览
 */

@Service("personalShareDirTreeComponent")
public class PersonalShareDirTreeComponentImpl implements PersonalShareDirTreeComponent, IPersonalWebSFSComponent {
    /**
     * Name of the folder under the shared root that holds one subfolder per user id.
     */
    public static final String PERSONAL_DIR = "personalDir";
    /**
     * Message bundle used for the localized exception texts and passed to the logger below.
     */
    protected static TypedResourceManager<IPortalResource> resource = new TypedResourceManager<>(IPortalResource.class);
    private static final LocLogger logger = LogUtil.getLocLogger(PersonalShareDirTreeComponentImpl.class, resource);

    /**
     * Maps a user name to the user id that names the personal folder.
     */
    @Lazy
    @Autowired
    private IportalSecurityComponent securityComponent;
    /**
     * Supplies the shared storage configuration whose mappings define the real shared root; it is
     * read again on every call and not cached here.
     */
    @Lazy
    @Autowired
    private SharedStorageConfigComponent sharedStorageConfigComponent;

    /**
     * The id is either "default" or a path that may contain ${SHARED_DIR}; it is used as given,
     * with the placeholder swapped for the real root, and is not Base64-decoded here. Throws
     * IllegalArgumentException when the resolved folder lies outside the personal folder and
     * NoSuchFileException when it does not exist.
     */
    @Override
    public TreeResourceCatalogResponse listFilesByPath(String userName, TreeResourceParameter treeResourceParameter) throws IllegalArgumentException, IOException, IllegalStateException {
        TreeResourceCatalogResponse treeResourceCatalogResponse;

        SharedDirPathMapping sharedDirPathMapping = getSharedDirPathMapping();
        //获取用户对应的共享目录子目录,判断文件夹是否存在，否则创建
        if (treeResourceParameter.id.equals("default")) {
            // Resolving the personal folder there also creates it, so a first-time user gets an
            // empty folder rather than an error.
            return getDefaultFileList(userName, treeResourceParameter, sharedDirPathMapping);
        } else {
            String realShareDir = getRealShareDir(sharedDirPathMapping);
            // 将路径中的占位符替换为实际共享目录
            String path = treeResourceParameter.id.replace("${SHARED_DIR}", realShareDir);
            File parentFile = new File(path);
            String personalShareDir = getRealPersonalShareDir(userName, sharedDirPathMapping);
            // The comparison uses canonical paths, so ".." segments and symbolic links are
            // resolved before the prefix test. It runs before the existence check, so paths
            // outside the personal folder are rejected whether they exist or not.
            if (!isInsideDir(parentFile, personalShareDir)) {
                throw new IllegalArgumentException(resource.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_ILLEGAL, "id"));
            }
            if (!parentFile.exists()) {
                throw new NoSuchFileException(resource.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
            } else {
                // No keywords means match all: "*" becomes the empty string below, and every name
                // contains it.
                if (ArrayUtils.isEmpty(treeResourceParameter.searchParameter.keywords)) {
                    treeResourceParameter.searchParameter.keywords = new String[]{"*"};
                }
                // Each "*" is simply removed and the rest is matched as a plain substring, so
                // "*.tif" keeps names containing ".tif" anywhere and "a*b" looks for "ab". A name
                // is kept if it contains any one keyword.
                List<String> searchKeywordList = Arrays.stream(treeResourceParameter.searchParameter.keywords).map(keyword -> keyword.contains("*") ? keyword.replace("*", "") : keyword).collect(Collectors.toList());
                List<FileEntry> fileEntries = new ArrayList<>();
                // A path that exists but is a regular file yields an empty list and a total of 0
                // rather than an error.
                if (parentFile.isDirectory()) {
                    // Try-with-resources closes the directory stream. Attributes are read in
                    // parallel, and entries whose attributes can't be read are logged and dropped,
                    // so they count neither in the total nor in paging.
                    try (Stream<Path> pathStream = Files.list(parentFile.toPath())) {
                        // 遍历父目录中的所有文件和文件夹，按关键字过滤并根据创建时间排序
                        fileEntries = pathStream.parallel()
                                .map(path2 -> {
                                    try {
                                        BasicFileAttributes attrs = Files.readAttributes(path2, BasicFileAttributes.class);
                                        // Creation time is the only sort key; the comparator below
                                        // puts the newest first for DESC and the oldest first for
                                        // any other orderType.
                                        return new FileEntry(path2, attrs.creationTime());
                                    } catch (IOException e) {
                                        logger.warn("Failed to get file Attributes.", e);
                                        return null;
                                    }
                                }).filter(Objects::nonNull)
                                .filter(fileEntry -> searchKeywordList.stream().anyMatch(keyword -> fileEntry.path.getFileName().toString().contains(keyword)))
                                .sorted((fileEntry1, fileEntry2) -> treeResourceParameter.searchParameter.orderType == SearchParameter.OrderType.DESC ? fileEntry2.creationTime.compareTo(fileEntry1.creationTime) : fileEntry1.creationTime.compareTo(fileEntry2.creationTime))
                                .collect(Collectors.toList());
                    }
                }
                treeResourceCatalogResponse = new TreeResourceCatalogResponse();
                treeResourceCatalogResponse.id = treeResourceParameter.id;
                treeResourceCatalogResponse.searchParameter = treeResourceParameter.searchParameter;
                // The total counts every matching entry before paging is applied.
                treeResourceCatalogResponse.total = fileEntries.size();
                // currentPage is 1-based: page 3 with pageSize 20 gives start 40 and end min(size,
                // 60); a start at or past the size leaves children empty.
                int start = (treeResourceParameter.searchParameter.currentPage - 1) * treeResourceParameter.searchParameter.pageSize;
                int end = Math.min(fileEntries.size(), start + treeResourceParameter.searchParameter.pageSize);
                List<TreeResourceChild> children = new ArrayList<>();
                for (int i = start; i < end; i++) {
                    FileEntry fileEntry = fileEntries.get(i);
                    String fileEntryName = fileEntry.path.getFileName().toString();
                    // Children are built from the resolved path, so addChild canonicalizes them
                    // and writes them back with the placeholder.
                    File child = new File(path, fileEntryName);
                    addChild(child, realShareDir, fileEntryName, children);
                }

                treeResourceCatalogResponse.children = children;
                return treeResourceCatalogResponse;
            }
        }
    }

    /**
     * The target is a placeholder path, and newDirPath may hold several levels, all created by
     * forceMkdir. Returns the new folder's absolute path with forward slashes and the real root
     * replaced by ${SHARED_DIR}, the same form listFilesByPath accepts as an id.
     */
    @Override
    public String createDir(String targetIncludesPlaceholderPath, String newDirPath) throws IOException, IllegalArgumentException {
        String realPath = getRealPath(targetIncludesPlaceholderPath);
        File parentFile = new File(realPath);
        if (!parentFile.exists() || !parentFile.isDirectory()) {
            throw new IllegalArgumentException(resource.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));

        }
        // The length and traversal checks run on the raw strings before anything is created.
        if (!newDirIsLegal(realPath, newDirPath)) {
            throw new IllegalArgumentException(resource.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_ILLEGAL, "child"));
        }
        File file = new File(parentFile, newDirPath);
        FileUtils.forceMkdir(file);
        SharedDirPathMapping sharedDirPathMapping = getSharedDirPathMapping();
        String realShareDir = getRealShareDir(sharedDirPathMapping);
        // The root here is chosen by the same mapping rule as in getRealPath, so the placeholder
        // is restored with the root it was expanded from.
        return FilenameUtils.separatorsToUnix(file.getAbsolutePath()).replace(realShareDir, "${SHARED_DIR}");
    }

    /**
     * Path.startsWith compares whole name elements, so /share/personalDir/70 is not inside
     * /share/personalDir/7. Both sides are canonicalized, which throws IOException when resolution
     * fails.
     */
    private boolean isInsideDir(File file, String baseDir) throws IOException {
        Path base = new File(baseDir).getCanonicalFile().toPath();
        return file.getCanonicalFile().toPath().startsWith(base);
    }

    /**
     * Rejects a blank name, a parent of "default", and a combined length of 260 or more (e.g. a
     * 200-character parent plus a 60-character child). Also rejects any segment of 255 or more
     * characters after splitting on either separator, names containing "../" or "..\", and a
     * target that already exists as a symbolic link.
     */
    protected boolean newDirIsLegal(String parentFilePath, String childDirPath) {
        if (StringUtils.isBlank(childDirPath) || parentFilePath.equals("default")) {
            return false;
        }
        int dirLength = parentFilePath.length() + childDirPath.length();
        boolean isValidAllSubName = Arrays.stream(FilenameUtils.separatorsToUnix(childDirPath).split("/")).allMatch(dirName -> dirName.length() < 255);
        return dirLength < 260 && isValidAllSubName && !childDirPath.contains("../") && !childDirPath.contains("..\\") && !java.nio.file.Files.isSymbolicLink(Paths.get(parentFilePath, childDirPath));
    }

    /**
     * 为文件添加树节点，节点路径中的实际共享目录以占位符表示
     */
    private void addChild(File file, String realShareDir, String fileName, List<TreeResourceChild> children) throws IOException {
        // hasChild is true only for a non-empty directory. file.list() returns null when the
        // directory can't be read, and requireNonNull then throws NullPointerException.
        TreeResourceChild child = new TreeResourceChild();
        child.hasChild = file.isDirectory() && Objects.requireNonNull(file.list()).length > 0;
        // The canonical path is written with forward slashes, then every occurrence of the real
        // root is replaced, e.g. /data/share/personalDir/7/a.tif becomes
        // ${SHARED_DIR}/personalDir/7/a.tif.
        String replacedCanonicalPath = FilenameUtils.separatorsToUnix(file.getCanonicalPath()).replace(realShareDir, "${SHARED_DIR}");
        // The id is that same string as URL-safe Base64 without padding, so it can travel in a
        // URL; filePath below keeps the readable form.
        child.id = new String(Base64.encodeBase64URLSafe(replacedCanonicalPath.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
        Map<String, Object> extensions = new HashMap<>();
        extensions.put("isDirectory", file.isDirectory());
        extensions.put("fileName", fileName);
        extensions.put("filePath", replacedCanonicalPath);
        child.extensions = extensions;
        children.add(child);
    }

    /**
     * 根据用户名转换用户id，获取用户在共享存储中对应的路径
     */
    protected String getRealPersonalShareDir(String userName, SharedDirPathMapping sharedDirPathMapping) throws IOException {
        // The folder is named by the user id, not the user name.
        String userId = securityComponent.getUserIdByName(userName);
        String realShareDir = getRealShareDir(sharedDirPathMapping);
        String readPersonalShareDir = realShareDir + File.separator + PERSONAL_DIR + File.separator + userId;
        // Separators are normalized after joining, e.g. root D:\share gives
        // D:/share/personalDir/42 on Windows.
        readPersonalShareDir = FilenameUtils.separatorsToUnix(readPersonalShareDir);

        File personalShareDirFile = new File(readPersonalShareDir);
        // Creates the folder and any missing parents on every call; forceMkdir throws IOException
        // if a plain file is in the way.
        FileUtils.forceMkdir(personalShareDirFile);
        return readPersonalShareDir;
    }

    /**
     * Trims only one trailing separator: "/data/share/" becomes "/data/share", while
     * "/data/share//" keeps one slash. A null mapping throws IllegalStateException.
     */
    protected String getRealShareDir(SharedDirPathMapping sharedDirPathMapping) {
        if (sharedDirPathMapping == null) {
            throw new IllegalStateException(resource.getMessage(IPortalResource.IPORTAL_GPA_NO_SHARED_DIR));
        }
        String iPortalPath = sharedDirPathMapping.getiPortalPath();
        if (iPortalPath.endsWith("/") || iPortalPath.endsWith("\\")) {
            iPortalPath = iPortalPath.substring(0, iPortalPath.length() - 1);
        }
        return iPortalPath;
    }

    /**
     * The root view is a single node for the personal folder, with the total fixed at 1 whatever
     * the paging or keywords.
     */
    protected TreeResourceCatalogResponse getDefaultFileList(String userName, TreeResourceParameter treeResourceParameter, SharedDirPathMapping sharedDirPathMapping) throws IOException {
        TreeResourceCatalogResponse rootCatalogResponse = new TreeResourceCatalogResponse();
        rootCatalogResponse.id = treeResourceParameter.id;
        rootCatalogResponse.searchParameter = treeResourceParameter.searchParameter;
        rootCatalogResponse.total = 1;
        rootCatalogResponse.children = new ArrayList<>();
        String readPersonalShareDir = getRealPersonalShareDir(userName, sharedDirPathMapping);
        String realShareDir = getRealShareDir(sharedDirPathMapping);
        File personFile = new File(readPersonalShareDir);
        addChild(personFile, realShareDir, personFile.getName(), rootCatalogResponse.children);
        return rootCatalogResponse;
    }

    /**
     * Expands every ${SHARED_DIR} in the given path to the real root. Throws HttpException when
     * there is no configuration, no mapping, or no mapping with a non-blank datastore id, the same
     * selection getSharedDirPathMapping makes.
     */
    @Override
    public String getRealPath(String includesPlaceholderPath) {
        SharedStorageConfig sharedStorageConfig = sharedStorageConfigComponent.getSharedStorageConfig();
        if (sharedStorageConfig == null || CollectionUtils.isEmpty(sharedStorageConfig.getSharedDirPathMappings())) {
            throw new HttpException(resource.getMessage(IPortalResource.IPORTAL_GPA_NO_SHARED_DIR));
        }
        String realShareDir = getRealShareDir(sharedStorageConfig.getSharedDirPathMappings().stream().filter(sharedDirPathMapping -> StringUtils.isNotBlank(sharedDirPathMapping.getiServerDatastoreId())).findFirst().orElseThrow(() -> new HttpException(resource.getMessage(IPortalResource.IPORTAL_GPA_NO_SHARED_DIR))));

        return includesPlaceholderPath.replace("${SHARED_DIR}", realShareDir);
    }

    /**
     * Returns the personal folder path with forward slashes, creating the folder if it is missing.
     */
    @Override
    public String getPersonalRootDirPath(String userName) throws IOException {
        return getRealPersonalShareDir(userName, getSharedDirPathMapping());
    }

    /**
     * Creates tempIsolatedDir directly under the shared root, not under a user's folder. The path
     * is returned with platform separators because it is not normalized.
     */
    @Override
    public String getPersonalIsolatedDirPath() throws IOException {
        String realShareDir = getRealShareDir(getSharedDirPathMapping());
        File file = new File(realShareDir, "tempIsolatedDir");
        FileUtils.forceMkdir(file);
        return file.getPath();
    }

    /**
     * Picks the first mapping, in list order, whose datastore id is non-blank and ignores the
     * rest. It never returns null: missing configuration or no matching mapping throws
     * HttpException.
     */
    protected SharedDirPathMapping getSharedDirPathMapping() {
        SharedStorageConfig sharedStorageConfig = sharedStorageConfigComponent.getSharedStorageConfig();
        if (sharedStorageConfig == null || CollectionUtils.isEmpty(sharedStorageConfig.getSharedDirPathMappings())) {
            throw new HttpException(resource.getMessage(IPortalResource.IPORTAL_GPA_NO_SHARED_DIR));
        }
        return sharedStorageConfig.getSharedDirPathMappings().stream().filter(sharedDirPathMapping -> StringUtils.isNotBlank(sharedDirPathMapping.getiServerDatastoreId())).findFirst().orElseThrow(() -> new HttpException(resource.getMessage(IPortalResource.IPORTAL_GPA_NO_SHARED_DIR)));
    }

    /**
     * Pairs a listed path with its creation time so the listing can be sorted without reading
     * attributes again.
     */
    class FileEntry {
        public Path path;
        public FileTime creationTime;

        public FileEntry(Path path, FileTime creationTime) {
            this.path = path;
            this.creationTime = creationTime;
        }
    }
}
