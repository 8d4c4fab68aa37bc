/*
 * Provides static helpers for a mosaic image-management process. The main path,
 * buildFilesStatistics, sorts each image path into a storage kind by its prefix and groups images
 * by parent directory in several maps keyed by that directory. It then turns those maps into a
 * JSON report of disks and paths, firing progress events and stopping early on cancel. Other
 * helpers create mosaic datasets under a free name, convert a file to COG through a temporary
 * copy, and decode Base64 deflate data. They also rewrite source paths in XML, and build map-cache
 * settings and connection strings that use the same "--key=value" form.
 */
package com.torrerio.iobjects.processes.imagemanagement.mosaic;

import cn.hutool.core.util.StrUtil;
import cn.hutool.core.util.XmlUtil;

import com.alibaba.fastjson.JSON;
import com.torrerio.data.DatasetMosaic;
import com.torrerio.data.Datasource;
import com.torrerio.data.DatasourceConnectionInfo;
import com.torrerio.data.MosaicToolkit;
import com.torrerio.data.PrjCoordSys;
import com.torrerio.data.PyramidResampleType;
import com.torrerio.data.Rectangle2D;
import com.torrerio.data.TiffCompressType;
import com.torrerio.data.processing.MapCacheBuilder;
import com.torrerio.data.processing.ObjectStorageInfo;
import com.torrerio.data.processing.StorageType;
import com.torrerio.iobjects.processes.stepprovider.DefaultEventSender;
import com.torrerio.iobjects.processes.utils.DatasourceUtils;
import com.torrerio.iobjects.processes.utils.FileUtils;
import com.torrerio.iobjects.processes.utils.InternalResource;
import com.torrerio.iobjects.processes.utils.StringUtils;
import com.torrerio.sps.impl.annotated.AnnotatedStaticMethodProcessContext;
import com.torrerio.tilestorage.TileStorageConnection;
import com.torrerio.tilestorage.TileStorageType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Holds no state apart from the logger, so every helper can be called on its own in any order.
 */
class MosaicHelper {
    private static final Logger logger = LoggerFactory.getLogger(MosaicHelper.class);

    /**
     * Set from the path prefix in buildFilesStatistics; SHARED is used only when a local file URI
     * carries a host authority.
     */
    static enum DiskType {
        LOCAL, SHARED, FTP, HTTP, OBJECT
    }

    /**
     * Kind and display name for one parent directory; the first image seen in a directory decides
     * its entry.
     */
    static class DiskEntry {
        private DiskType diskType;
        private String diskName;

        public String getDiskName() {
            return diskName;
        }

        public void setDiskName(String diskName) {
            this.diskName = diskName;
        }

        public DiskType getDiskType() {
            return diskType;
        }

        public void setDiskType(DiskType diskType) {
            this.diskType = diskType;
        }
    }

    /**
     * Compares absolute forms, so "a.tif" and "/data/a.tif" match when the working directory is
     * /data. Paths are not made canonical, so "x/../a.tif" does not match "a.tif". Returns the
     * first match, or -1 for no match or an empty array.
     */
    static int indexOfPath(String[] imageFiles, String imageFile) {
        for (int i = 0; i < imageFiles.length; i++) {
            if (new File(imageFiles[i]).getAbsolutePath().equals(new File(imageFile).getAbsolutePath())) {
                return i;
            }
        }
        return -1;
    }

    static String buildFilesStatistics(Collection<String> imageFiles, AnnotatedStaticMethodProcessContext pcontext) {
        DefaultEventSender sender = new DefaultEventSender(pcontext);
        sender.fire(1, InternalResource.loadString("sender_start_filesStatistics",
                "processes_imagemanagement_resources"));
        Map<String, Object> result = new HashMap<>();
        // The count is stored as a string; an empty collection returns a report holding only this
        // count.
        result.put("imageCount", String.valueOf(imageFiles.size()));
        if (imageFiles.size() <= 0) {
            return JSON.toJSONString(result);
        }

        // Despite the name, this holds the free space of the partition, which is later reported as
        // diskSpaceLeft.
        Map<String, Long> diskDirAllSpaces = new HashMap<>();
        Map<String, Long> diskDirTotals = new HashMap<>();

        // Holds the summed image bytes per directory (occupied space), not free space.
        Map<String, Long> diskDirRestSpaces = new HashMap<>();

        Map<String, Long> diskFileCount = new HashMap<>();
        Map<String, Long> diskAttachCount = new HashMap<>();
        Map<String, Long> diskAttachSize = new HashMap<>();

        // Storage kind and name per parent directory; its keys match those of the space maps.
        Map<String, DiskEntry> diskDirName = new HashMap<>();

        sender.fire(2, InternalResource.loadString("sender_start_filesStatisticsInProcess", "processes_imagemanagement_resources"));
        int currentIndex = 1;
        //多进程状态进度
        sender.setBaseRange(2, 100);
        for (String imageFile : imageFiles) {
            DiskEntry diskEntry = new DiskEntry();
            diskEntry.setDiskType(DiskType.LOCAL);
            if (imageFile.startsWith("/vsicurl")) {
                imageFile = imageFile.substring("/vsicurl".length() + 1);
                if (imageFile.startsWith("http")) {
                    diskEntry.setDiskType(DiskType.HTTP);
                }
            } else if (imageFile.startsWith("/vsis3")) {
                imageFile = imageFile.substring("/vsis3".length() + 1);
                diskEntry.setDiskType(DiskType.OBJECT);
                diskEntry.setDiskName("S3");
            } else if (imageFile.startsWith("ftp")) {
                diskEntry.setDiskType(DiskType.FTP);
            } else if (imageFile.startsWith("/vsioss")) {
                imageFile = imageFile.substring("/vsioss".length() + 1);
                diskEntry.setDiskType(DiskType.OBJECT);
                diskEntry.setDiskName("OSS");
            }
            File imgFile = new File(imageFile);
            String parentDir = FileUtils.getParentDirectory(imageFile);

            // Remote files are not measured: space, occupied size and attachment values are all
            // zero.
            if (diskEntry.getDiskType().equals(DiskType.HTTP) || diskEntry.getDiskType().equals(DiskType.FTP) || diskEntry.getDiskType().equals(DiskType.OBJECT)) {
                if (!diskDirName.containsKey(parentDir)) {
                    try {
                        // A bucket path such as "bucket/key.tif" has no protocol, so URL parsing
                        // fails and the S3 or OSS name from above is kept.
                        String upFtpName = new URL(imageFile).getAuthority();
                        diskEntry.setDiskName(upFtpName);
                    } catch (MalformedURLException e) {
                    }
                    diskDirName.put(parentDir, diskEntry);
                }
                diskDirAllSpaces.putIfAbsent(parentDir, 0L);
                diskDirTotals.putIfAbsent(parentDir, 0L);

                if (diskDirRestSpaces.containsKey(parentDir)) {
                    diskFileCount.put(parentDir, diskFileCount.get(parentDir) + 1);
                } else {
                    diskFileCount.put(parentDir, 1L);
                }

                diskDirRestSpaces.put(parentDir, 0L);
                diskAttachCount.put(parentDir, 0L);
                diskAttachSize.put(parentDir, 0L);

            } else {
                // For the default file system this URI scheme is "file", so the check passes for
                // any local path.
                URI uri = Paths.get(imageFile).toUri();
                String scheme = uri.getScheme();
                if (scheme.equals("file")) {
                    if (!diskDirName.containsKey(parentDir)) {

                        // A UNC path such as \\host\share\a.tif gives the authority "host", so the
                        // directory is marked SHARED and named after that host.
                        String upFtpName = uri.getAuthority();
                        if (upFtpName != null) {
                            //共享盘以主机名作为磁盘名
                            diskEntry.setDiskType(DiskType.SHARED);
                            diskEntry.setDiskName(upFtpName);
                        } else {
                            diskEntry.setDiskType(DiskType.LOCAL);
                            // Uses the first two characters of the directory, e.g. "C:" for
                            // "C:\imgs"; a Unix path "/data/x" gives "/d".
                            diskEntry.setDiskName(parentDir.substring(0, 2));
                        }

                        diskDirName.put(parentDir, diskEntry);

                    }
                    // putIfAbsent means free and total space come from the first image in the
                    // directory. File returns 0 when the path names no partition.
                    diskDirAllSpaces.putIfAbsent(parentDir, imgFile.getFreeSpace());
                    diskDirTotals.putIfAbsent(parentDir, imgFile.getTotalSpace());

                    //获取影像文件大小
                    long imgSize = imgFile.length();
                    //统计影像数据对应的附属数据信息
                    long[] attachStatistics = countAttachments(imageFile);
                    long pathAttachFileCount = attachStatistics[0];
                    long pathAttachFileSize = attachStatistics[1];
                    // The first local image in a directory starts the four counters; later images
                    // add to them through diskRestSpace.
                    if (diskDirRestSpaces.containsKey(parentDir)) {

                        diskRestSpace(diskFileCount, diskAttachCount, diskDirRestSpaces, diskAttachSize, parentDir, imgSize, pathAttachFileCount, pathAttachFileSize);
                    } else {
                        diskFileCount.put(parentDir, 1L);
                        diskAttachCount.put(parentDir, pathAttachFileCount);
                        diskDirRestSpaces.put(parentDir, imgSize);
                        diskAttachSize.put(parentDir, pathAttachFileSize);
                    }
                }
            }
            //2,影像设备、路径统计、进度
            sender.fire(2 + currentIndex * 88 / imageFiles.size(), String.format(InternalResource.loadString("sender_MultiProcessTip", "processes_imagemanagement_resources"), currentIndex, imageFiles.size()));
            currentIndex++;
            // Cancellation returns an empty string instead of JSON, so callers must check for it.
            if (sender.isCancel()) {
                return "";
            }
        }

        // Each parent directory becomes its own disk entry, with ids handed out in HashMap order
        // rather than input order.
        currentIndex = 1;
        List<Map<String, Object>> diskInfos = new ArrayList<>();
        Map<String, Integer> diskNumber = new HashMap<>();
        for (Map.Entry<String, Long> entry : diskDirAllSpaces.entrySet()) {
            String parentPath = entry.getKey();
            long dirRestSpace = entry.getValue();
            Map<String, Object> diskInfo = new HashMap<>();
            diskInfo.put("diskId", currentIndex);
            diskNumber.putIfAbsent(parentPath, currentIndex);
            diskInfo.put("disk", diskDirName.get(parentPath).getDiskName());
            diskInfo.put("type", diskDirName.get(parentPath).getDiskType());
            // Integer division by 1024 cuts to whole kilobytes, e.g. 1536 bytes gives 1.
            diskInfo.put("diskSpaceTotal", diskDirTotals.get(parentPath) / 1024);
            diskInfo.put("diskSpaceLeft", dirRestSpace / 1024);
            diskInfos.add(diskInfo);
            currentIndex++;
            if (sender.isCancel()) {
                return "";
            }
        }
        //95,影像文件夹信息统计、进度
        sender.fire(95, InternalResource.loadString("sender_start_filesStatisticsInProcess", "processes_imagemanagement_resources"));

        result.put("diskInfos", diskInfos);
        List<Map<String, Object>> pathInfos = new ArrayList<>();
        // The % pattern multiplies by 100: 5,000,000 bytes used of 1,000,000,000 gives 0.005,
        // written as "0.500000%".
        DecimalFormat decimalFormat = new DecimalFormat("#0.000000%");
        diskDirRestSpaces.forEach((parentPath, fileTotal) -> {
            Map<String, Object> pathInfo = new HashMap<>();
            pathInfo.put("path", parentPath);
            pathInfo.put("diskId", diskNumber.get(parentPath));
            pathInfo.put("fileCount", diskFileCount.get(parentPath));
            pathInfo.put("occupiedSpace", fileTotal / 1024);
            // Total space is zero for remote directories (and for unmeasurable local ones), which
            // avoids dividing by zero. Note that this literal has only two decimals.
            if (diskDirTotals.get(parentPath) == 0) {
                pathInfo.put("percentage", "0.00%");
            } else {
                String percentage = decimalFormat.format(fileTotal.doubleValue() / diskDirTotals.get(parentPath).longValue());
                pathInfo.put("percentage", percentage);
            }
            pathInfo.put("attachment", diskAttachCount.get(parentPath));
            pathInfo.put("attachmentSpace", diskAttachSize.get(parentPath) / 1024);
            pathInfos.add(pathInfo);
        });
        if (sender.isCancel()) {
            return "";
        }
        sender.fire(100, InternalResource.loadString("sender_filesStatistics", "processes_imagemanagement_resources"));

        result.put("pathInfos", pathInfos);
        return JSON.toJSONString(result);
    }

    /**
     * Adds one image and its attachments to counters that already exist. All four maps must
     * already hold parentDir, or unboxing the missing value throws a NullPointerException.
     */
    private static void diskRestSpace(Map<String, Long> diskFileCount, Map<String, Long> diskAttachCount, Map<String, Long> diskDirRestSpaces, Map<String, Long> diskAttachSize, String parentDir, long imgSize, long pathAttachFileCount, long pathAttachFileSize) {
        diskFileCount.put(parentDir, diskFileCount.get(parentDir) + 1);
        diskAttachCount.put(parentDir, diskAttachCount.get(parentDir) + pathAttachFileCount);
        diskDirRestSpaces.put(parentDir, diskDirRestSpaces.get(parentDir) + imgSize);
        diskAttachSize.put(parentDir, diskAttachSize.get(parentDir) + pathAttachFileSize);
    }

    /**
     * 计算附属文件数量和大小
     */
    private static long[] countAttachments(String filePath) {
        long attachFileCount = 0;
        long attachFileSize = 0;
        // 获取文件名
        Path file = Paths.get(filePath);
        String fileName = file.getFileName().toString();

        // 获取文件后缀名
        int lastDotIndex = fileName.lastIndexOf(".");
        // Without a dot the whole name stands in, so only the image itself is left out below.
        String extension = lastDotIndex < 0 ? fileName : fileName.substring(lastDotIndex);

        String rootName = lastDotIndex < 0 ? fileName : fileName.substring(0, lastDotIndex);
        try (Stream<Path> siblings = Files.list(file.getParent())) {
            List<Path> attachFiles = siblings
                    .filter(p -> p.getFileName().toString().startsWith(rootName) && !p.toString().endsWith(extension))
                    .collect(Collectors.toList());
            attachFileCount = attachFiles.size();
            attachFileSize = attachFiles.stream().mapToLong(e -> e.toFile().length()).sum();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new long[]{attachFileCount, attachFileSize};
    }

    /**
     * Opens the datasource, or creates it if opening fails, to pick a free dataset name. It then
     * creates the mosaic in the datasource returned by cacheDatasource. Returns null when no name
     * is found, including when the datasource can neither be opened nor created.
     */
    static DatasetMosaic createDatasetMosaic(String connectionInfo, String datasetName, PrjCoordSys prjCoordSys, String encodeType, String compression) {
        DatasourceConnectionInfo dsConnectionInfo = DatasourceUtils.getDatasourceConnectionInfo(connectionInfo);
        Datasource previewDatasource = new Datasource(dsConnectionInfo.getEngineType());
        String availableName = getAvailableMosaicName(datasetName, dsConnectionInfo, previewDatasource);
        if (StrUtil.isEmpty(availableName)) {
            return null;
        }
        Datasource target = DatasourceUtils.cacheDatasource(previewDatasource);
        return target.getDatasets().createDatasetMosaic(availableName, prjCoordSys, encodeType, compression);
    }

    /**
     * Same steps as the overload above, without a compression argument.
     */
    static DatasetMosaic createDatasetMosaic(String connectionInfo, String datasetName, PrjCoordSys prjCoordSys, String encodeType) {
        DatasourceConnectionInfo info = DatasourceUtils.getDatasourceConnectionInfo(connectionInfo);
        Datasource previewDatasource = new Datasource(info.getEngineType());
        String availableName = getAvailableMosaicName(datasetName, info, previewDatasource);
        if (StrUtil.isEmpty(availableName)) {
            return null;
        }
        Datasource target = DatasourceUtils.cacheDatasource(previewDatasource);
        return target.getDatasets().createDatasetMosaic(availableName, prjCoordSys, encodeType);
    }

    private static String getAvailableMosaicName(String datasetName, DatasourceConnectionInfo info, Datasource previewDatasource) {
        // Create is tried only when open fails; if both fail, null is returned and the callers
        // treat it as an empty name.
        if (previewDatasource.open(info) || previewDatasource.create(info)) {
            String availableName = previewDatasource.getDatasets().getAvailableDatasetName(datasetName);
            logger.info("available dataset mosaic name is {}", availableName);
            return availableName;
        } else {
            logger.error("open and create datasource failed.");
        }
        return null;
    }

    static String getFileEncoding(File inputFile) {
        return MosaicToolkit.getFileEncode(inputFile);
    }

    /**
     * Source and target are compared as strings, so different spellings of the same file do not
     * stop the copy. The source is copied to a temporary .tif, and the conversion reads that copy.
     */
    static String createCOG(String sourcePath, String targetPath, PyramidResampleType type, TiffCompressType compressType) {
        if (sourcePath.equals(targetPath)) {
            return null;
        }

        Path tempPath = null;
        boolean ret = false;
        try {
            tempPath = Files.createTempFile("mosaicCreateCOG_", ".tif");
            Files.copy(Paths.get(sourcePath), tempPath, StandardCopyOption.REPLACE_EXISTING);
            ret = MosaicToolkit.createCOGCopy(tempPath.toString(), targetPath, type.value(), compressType.value());
        } catch (IOException e) {
            // On a copy failure ret stays false, so null is returned.
            logger.error("Create or delete tempPath failed.");
        } finally {
            if (tempPath != null) {
                // The ".xml" file is removed along with the temporary copy; both deletions run
                // whatever the conversion result.
                FileUtils.delete(tempPath.toFile());
                FileUtils.delete(tempPath.toString() + ".xml");
            }
        }
        // The target path is returned only when createCOGCopy reported success. A failed delete
        // after success does not change the result.
        return ret ? Paths.get(targetPath).toString() : null;
    }

    /**
     * Decodes basic Base64, which allows no line breaks and throws IllegalArgumentException on bad
     * characters. It then inflates the bytes as zlib-wrapped data, since the default Inflater
     * expects a zlib header.
     */
    static byte[] decompressBase64(String str) throws DataFormatException {
        byte[] input = Base64.getDecoder().decode(str.getBytes());
        Inflater decompresser = new Inflater();
        try {
            decompresser.setInput(input);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            while (!decompresser.finished()) {
                int count = decompresser.inflate(buffer);
                // When nothing is produced and the stream is not finished, more input or a preset
                // dictionary is needed, neither of which can arrive. Throwing here stops an
                // endless loop, e.g. for truncated data or an empty input string.
                if (count == 0 && !decompresser.finished()
                        && (decompresser.needsInput() || decompresser.needsDictionary())) {
                    throw new DataFormatException("Incomplete compressed data");
                }
                baos.write(buffer, 0, count);
            }
            byte[] output = baos.toByteArray();
            return output;
        } finally {
            // end() frees the native inflater memory even when an exception is thrown.
            decompresser.end();
        }
    }

    /**
     * The bytes are decoded and written with the platform default charset, and PrintWriter does
     * not report write errors. Only a file that cannot be opened throws.
     */
    static void writeBytesToFile(File output, byte[] bytes) throws FileNotFoundException {
        PrintWriter pw = new PrintWriter(output);
        pw.print(new String(bytes));
        pw.flush();
        pw.close();
    }

    /**
     * True only when rebuild is false, continueOnExist is true and the map holds at least one
     * entry.
     */
    static boolean shouldRebuild(boolean rebuild, boolean continueOnExist, Map<?, ?> existDatasets) {
        return !rebuild && continueOnExist && (existDatasets.size() > 0);
    }

    static String replaceSourcePaths(String xml, Map<String, String> prefixMap) {
        // Prefixes are sorted shortest first, and the loop breaks on the first match. So with
        // "/data" and "/data/img", the text "/data/img/a.tif" is matched by "/data".
        List<String> sourcePrefixList = prefixMap.keySet().stream()
                .sorted((s1, s2) -> s1.length() - s2.length())
                .collect(Collectors.toList());
        Document document = XmlUtil.readXML(xml);
        NodeList nodeList = document.getElementsByTagName("SourceFilename");
        for (int i = 0; i < nodeList.getLength(); i++) {
            Element element = (Element) nodeList.item(i);
            // The regex matches one backslash, so Windows paths match prefix keys written with
            // forward slashes. The normalized text is written back only when a prefix matches.
            String textContent = element.getTextContent().replaceAll("\\\\", "/");
            for (String sourcePrefix : sourcePrefixList) {
                if (textContent.startsWith(sourcePrefix)) {
                    // Only the leading prefix is swapped; the rest of the text is kept as is.
                    element.setTextContent(prefixMap.get(sourcePrefix) + textContent.substring(sourcePrefix.length()));
                    break;
                }
            }
        }
        return XmlUtil.toStr(document);
    }

    /**
     * 根据参数，创建 MapCacheBuilder对象，是地图缓存构建进行参数配置。
     *
     * @param objectStorageFolder    对象存储中缓存所在的目录名
     * @param cacheName              缓存名称
     * @param map                    要创建缓存的地图对象
     * @param outputFolder           缓存输出目录
     * @param storageTypeName        缓存地图输出类型名称
     * @param fillMargin             是否填充边缘
     * @param indexBounds            缓存索引范围
     * @param cacheBounds            缓存范围
     * @param tileStorageConnection  名称键值对 间隔为：--
     */
    static MapCacheBuilder createMapCacheBuilder(String objectStorageFolder, String cacheName,
                                                 com.torrerio.mapping.Map map, String outputFolder,
                                                 String storageTypeName, Boolean fillMargin,
                                                 Rectangle2D indexBounds, String cacheBounds,
                                                 String tileStorageConnection) {
        MapCacheBuilder mapCacheBuilder = new MapCacheBuilder();
        mapCacheBuilder.setMap(map);
        mapCacheBuilder.setOutputFolder(outputFolder);
        mapCacheBuilder.setCacheName(cacheName);

        if (fillMargin != null) {
            mapCacheBuilder.setFillMargin(fillMargin);
        }
        StorageType type;
        // Only "MONGODB" and "COMPACT" map to their own types; "GPKG", "ORIGINAL" and any other
        // name fall to Original. A null name throws in the switch.
        switch (storageTypeName) {
            case "MONGODB":
                type= StorageType.MongoDB;
                break;
            case "COMPACT":
                type= StorageType.Compact;
                break;
            default:
                type= StorageType.Original;
                break;

        }
        mapCacheBuilder.setStorageType(type);
        Rectangle2D cacheRegion = null;
        // An empty value uses the map's bounds. Otherwise exactly four comma-separated numbers are
        // passed in order to Rectangle2D; a wrong count logs an error and leaves the bounds unset,
        // and non-numeric parts throw NumberFormatException.
        if (StringUtils.isNullOrEmpty(cacheBounds)) {
            cacheRegion = map.getBounds();
        } else {
            String[] addresses = cacheBounds.split(",");
            if (addresses.length != 4) {
                logger.error("cacheBounds incorrect input format");
            } else {
                cacheRegion = new Rectangle2D(Double.valueOf(addresses[0]), Double.valueOf(addresses[1]),
                        Double.valueOf(addresses[2]), Double.valueOf(addresses[3]));
            }
        }
        if (cacheRegion != null) {
            mapCacheBuilder.setBounds(cacheRegion);
        }
        // Set even when indexBounds is null.
        mapCacheBuilder.setIndexBounds(indexBounds);

        //MONGODB、GPKG需要连接信息
        if (storageTypeName.equals("MONGODB") || storageTypeName.equals("GPKG")) {

            if (StringUtils.isNullOrEmpty(tileStorageConnection)) {
                logger.warn(" tileStorageConnection input is empty!");
            }
            // "--server=h:27017 --database=tiles" splits into "", "server=h:27017 " and
            // "database=tiles". Each part splits on its first "=" only, so a value may itself
            // contain "=", and keys and values are trimmed.
            String[] addressList = StringUtils.isNullOrEmpty(tileStorageConnection) ? new String[0]
                    : tileStorageConnection.split("--");
            Map<String, String> addressMap = new HashMap<>();
            for (String address : addressList) {
                if (!StringUtils.isNullOrEmpty(address)) {
                    String[] iges = address.split("=", 2);
                    if (iges.length == 2) {
                        // Pairs with an empty key or value are dropped, so that key is later
                        // reported as missing.
                        if (StringUtils.isNullOrEmpty(iges[0]) || StringUtils.isNullOrEmpty(iges[1])) {
                            continue;
                        }
                        addressMap.put(iges[0].trim(), iges[1].trim());
                    }
                }
            }
            TileStorageConnection storageConnection = new TileStorageConnection();
            // The connection is named after the cache.
            storageConnection.setName(cacheName);
            if (storageTypeName.equals("GPKG")) {
                // A missing key only logs a warning and leaves that connection field unset;
                // building continues.
                if (addressMap.containsKey("server")) {
                    storageConnection.setServer(addressMap.get("server"));
                } else {
                    logger.warn("geopackage connection input format,argument: server is error");
                }
                storageConnection.setStorageType(TileStorageType.GPKG);
            } else {
                if (addressMap.containsKey("userName")) {
                    storageConnection.setUser(addressMap.get("userName"));
                } else {
                    logger.warn("mongo connection input format,argument: userName is error");
                }

                if (addressMap.containsKey("password")) {
                    storageConnection.setPassword(addressMap.get("password"));
                } else {
                    logger.warn("mongo connection input format,argument: password is error");
                }

                if (addressMap.containsKey("database")) {
                    storageConnection.setDatabase(addressMap.get("database"));
                } else {
                    logger.warn("mongo connection input format,argument: database is error");
                }

                if (addressMap.containsKey("server")) {
                    storageConnection.setServer(addressMap.get("server"));
                } else {
                    logger.warn("mongo connection input format,argument: server is error");
                }
                storageConnection.setStorageType(TileStorageType.MONGO);
            }
            mapCacheBuilder.setConnectionInfo(storageConnection);

        }

         // Object storage applies only with the "--type=ObjectStorage" flag and a COMPACT or
         // ORIGINAL type. It sets the same storage type the switch already chose.
         boolean type_esos = tileStorageConnection != null &&
                 tileStorageConnection.contains("--type=ObjectStorage");

        if (!StringUtils.isNullOrEmpty(tileStorageConnection) && type_esos) {
            if (storageTypeName.equals("COMPACT") || storageTypeName.equals("ORIGINAL")) {
                // Everything after "--server=" is taken as the server, so the flag must come
                // before it. Exactly one "--server=" is needed, or the object storage step is
                // skipped.
                String[] addressList = tileStorageConnection.split("--server=");
                if (addressList.length == 2) {
                    String server = addressList[1];
                    StorageType storageType= storageTypeName.equals("COMPACT") ? StorageType.Compact
                            : StorageType.Original;
                    mapCacheBuilder.setStorageType(storageType);
                    ObjectStorageInfo objectStorageInfo = new ObjectStorageInfo();
                    String path;
                    if (!server.endsWith("/")) {
                        path = server.concat("/").concat(objectStorageFolder).concat("/")
                                .concat(storageTypeName.toLowerCase()).concat("/");
                    } else {
                        path = server.concat(objectStorageFolder).concat("/")
                                .concat(storageTypeName.toLowerCase()).concat("/");
                    }
                    objectStorageInfo.setPath(path);
                    mapCacheBuilder.setObjectStorageInfo(objectStorageInfo);
                }
            }
        }

        return mapCacheBuilder;
    }

    /**
     * Produces the "--key=value" form that createMapCacheBuilder parses. For MONGODB, credentials
     * are added only when both are non-blank, e.g. "--database=db --server=h". For any other type,
     * s3Connection is returned only when it has both the type flag and "--server=", and null
     * otherwise.
     */
    static String buildConnectionString(String server, String datasourceName, String userName,
                                        String password, String s3Connection,String storageType) {
        String connectionString;
        if (storageType.equals("MONGODB")) {
            if (org.apache.commons.lang3.StringUtils.isNotBlank(userName)
                    && org.apache.commons.lang3.StringUtils.isNotBlank(password)) {
                connectionString = String.format("--userName=%s --password=%s --database=%s --server=%s",
                        userName, password,
                        datasourceName, server);
            } else {
                connectionString = String.format("--database=%s --server=%s", datasourceName, server);
            }

        } else {
            if (s3Connection == null || !s3Connection.contains("--type=ObjectStorage")
                    || !s3Connection.contains("--server=")) {
                connectionString = null;
            } else {
                connectionString = s3Connection;
            }

        }
        return connectionString;
    }

    static String currentTimestamp() {
        // Uses the local time zone; a new SimpleDateFormat per call avoids sharing that class
        // between threads. The long value is formatted as a Number, which DateFormat turns into a
        // Date.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis());
    }
}
