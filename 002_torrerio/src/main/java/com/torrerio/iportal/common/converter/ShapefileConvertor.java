/*
 * Unpacks a Shapefile zip, or takes one .shp file, and turns each .shp into a
 * CommonDataContentInfo. A parser held in a static field converts each .shp to GeoJSON text.
 * GeojsonConverter.resolveGeojson(String, ...) then turns that text into the table. Both the
 * parser set here and GeojsonConverter's resolver must be installed first; otherwise
 * NotImplementedException is thrown. Zip entries are written into the zip's own folder, each path
 * is checked to stay inside it, and only .shp paths are passed on for parsing.
 */
package com.torrerio.iportal.common.converter;

import com.google.common.annotations.VisibleForTesting;
import com.torrerio.iportal.common.function.ParseSHPWithGeotools;
import com.torrerio.iportal.web.commontypes.CommonDataContentInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.NotImplementedException;
import org.apache.commons.lang3.StringUtils;

/**
 * @Description: 解析shapefile数据文件/zip文件转geojson的工具类
 */
public class ShapefileConvertor {

    private ShapefileConvertor() {
        // 工具类
    }

    private static ParseSHPWithGeotools shpParser = (File shpFile, String fileEncoding) -> {
        // The default parser fails on the first parseSHP call until setParseSHPWithGeotools
        // replaces it.
        throw new NotImplementedException("failed to resolve  Shapefile. parseSHPWithGeotools not init");
    };

    /**
     * 初始化依赖的工具方法
     *
     * @param utils geotools工具类
     */
    public static void setParseSHPWithGeotools(ParseSHPWithGeotools utils) {
        // Shared static state: every later parseSHP call, from any caller, uses this parser.
        shpParser = utils;
    }

    /**
     * 为了测试
     *
     * @return 当前使用的shp解析工具
     */
    @VisibleForTesting
    public static ParseSHPWithGeotools getParseSHPWithGeotools() {
        return shpParser;
    }

    /**
     * 从Shapefile的压缩包中读取所有的文件，并且转换成geojson的数据格式
     *
     * @param zipFile      zip压缩包
     * @param fileEncoding 文件编码
     * @param startLine    读取文件开始行数，从0开始
     * @param endLine      读取结束行数
     * @return 每个shp文件解析后的数据内容
     */
    public static List<CommonDataContentInfo> resolveFilesFromZip(File zipFile, String fileEncoding, int startLine, int endLine) {
        List<CommonDataContentInfo> result = new ArrayList<>();
        // Only the last extension is cut, so "roads.zip" gives "roads" and "a.b.zip" gives "a.b".
        String zipFileName = StringUtils.substringBeforeLast(zipFile.getName(), ".");

        try (InputStream in = new FileInputStream(zipFile)) {
            // 读取zip包内所有的.shp
            List<String> shpPathList = readSHPZip(in, zipFile.getParentFile());
            // 解析每个shp文件成geojson
            for (String shpFilePath : shpPathList) {
                String geojsonDataContent = parseSHP(new File(shpFilePath), fileEncoding);
                // A .shp that yields blank GeoJSON is skipped, so the list can be shorter than the
                // number of .shp entries.
                if (StringUtils.isNotBlank(geojsonDataContent)) {
                    CommonDataContentInfo commonDataContentInfo = GeojsonConverter.resolveGeojson(geojsonDataContent, startLine, endLine);
                    // Example: "roads.zip" holding "data/lines.shp" is named "roads_lines". Folder
                    // names are dropped, so equal file names in different folders get equal names.
                    commonDataContentInfo.name = zipFileName + "_" + StringUtils.substringBeforeLast(new File(shpFilePath).getName(), ".");
                    result.add(commonDataContentInfo);
                }
            }
        } catch (IOException e) {
            // Only IOException is wrapped. Runtime exceptions from the parser or resolver pass
            // through unchanged.
            throw new IllegalArgumentException("failed to resolve shape zip file." + e.getMessage(), e);
        }
        return result;
    }

    /**
     * 解析Shapefile末尾为.shp的文件
     *
     * @param shapeFile    shp文件
     * @param fileEncoding 文件编码
     * @param startLine    读取文件开始行数，从0开始
     * @param endLine      读取结束行数
     * @return 解析后的数据内容，没有内容时为null
     */
    public static CommonDataContentInfo resolveShapefile(File shapeFile, String fileEncoding, int startLine, int endLine) {
        CommonDataContentInfo commonDataContentInfo = null;
        try {
            // 解析shp文件成geojson
            String geojsonDataContent = parseSHP(shapeFile, fileEncoding);

            // Blank GeoJSON leaves the result null rather than an empty table.
            if (StringUtils.isNotBlank(geojsonDataContent)) {
                commonDataContentInfo = GeojsonConverter.resolveGeojson(geojsonDataContent, startLine, endLine);
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("failed to resolve shape file." + e.getMessage(), e);
        }

        return commonDataContentInfo;
    }

    /**
     * 将Shapefile的SHP文件解析成GeoJSON的文件内容。
     *
     * @param tempFile     shp文件
     * @param fileEncoding 文件编码
     * @return 解析后的geojson的内容
     * @throws IOException 读取SHP出现异常
     */
    public static String parseSHP(File tempFile, String fileEncoding) throws IOException {
        return shpParser.parseSHP(tempFile, fileEncoding);
    }

    /**
     * 读取Shapefile压缩包中的shp文件
     *
     * @param in       zip输入流
     * @param tempFile 临时存储路径
     * @return 读取的shapefile
     * @throws IOException 读取zip文件的时候出现异常
     */
    public static List<String> readSHPZip(InputStream in, File tempFile) throws IOException {
        List<String> shapeFiles = new ArrayList<>();
        // Closing the ZipArchiveInputStream also closes the wrapped input stream.
        try (ZipArchiveInputStream zipArchiveInputStream = new ZipArchiveInputStream(new BufferedInputStream(in))) {
            CollectionUtils.addAll(shapeFiles, unZip(zipArchiveInputStream, tempFile));
        }

        return shapeFiles;
    }

    /**
     * 把压缩文件解压缩到指定文件,并收集shp文件列表
     *
     * @param zipArchiveInputStream zip压缩文件输入流
     * @param desFileDirectory      指定文件目录
     * @return 解压出来的shp文件路径列表
     * @throws IOException 文件操作IO流异常
     */
    public static List<String> unZip(ZipArchiveInputStream zipArchiveInputStream, File desFileDirectory) throws IOException {
        List<String> fileList = new ArrayList<>();

        ZipArchiveEntry zipArchiveEntry;
        // getNextZipEntry returns null after the last entry; each pass handles one entry.
        while ((zipArchiveEntry = zipArchiveInputStream.getNextZipEntry()) != null) {
            if (zipArchiveEntry.isDirectory()) {
                File dir = new File(desFileDirectory, zipArchiveEntry.getName());
                // The path is checked before any folder is created.
                checkInsideDirectory(dir, desFileDirectory);
                if (!dir.exists() && !dir.mkdirs()) {
                    throw new IOException("create temp dir failed");
                }
                continue;
            }

            File file = new File(desFileDirectory, zipArchiveEntry.getName());
            checkInsideDirectory(file, desFileDirectory);
            // The mkdirs result is not checked; a failure shows up as an IOException from
            // createNewFile or FileOutputStream.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            // An existing file is reused, and FileOutputStream then truncates it before writing.
            if (!file.exists() && !file.createNewFile()) {
                throw new IOException("create temp shp file failed");
            }

            try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
                // The .shp test ignores case with a fixed locale, so "A.SHP" counts too. The path
                // is recorded before the bytes are copied.
                if (file.getName().toLowerCase(Locale.ENGLISH).endsWith(".shp")) {
                    fileList.add(file.getPath());
                }

                // The zip stream reports end of data at the end of the current entry, so only that
                // entry's bytes are copied.
                IOUtils.copy(zipArchiveInputStream, out);
            }
        }

        return fileList;
    }

    /**
     * 确保压缩包条目解压后的位置不会超出指定目录
     */
    private static void checkInsideDirectory(File file, File directory) throws IOException {
        // A null directory resolves to the working directory, matching where new File(null, name)
        // points.
        String dirPath = directory == null ? new File("").getCanonicalPath() : directory.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // The trailing separator stops a sibling such as /tmp/data2/x from passing for /tmp/data.
        // Example: entry ../x.shp in /tmp/up resolves to /tmp/x.shp and is rejected.
        String dirPrefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
        // Equality lets an entry that resolves to the directory itself, such as "./", pass.
        if (!filePath.equals(dirPath) && !filePath.startsWith(dirPrefix)) {
            throw new IOException("illegal zip entry path");
        }
    }
}
