/*
 * Base for readers that serve 3D data by tile index or by a path relative to a workspace or a
 * config file. getDataUtil is the entry point: it dispatches on the request's find type to
 * subclass hooks or to the file-based path lookup. It then masks the returned bytes with the cache
 * key when one is set. The file route checks the relative path, resolves it to a File through
 * subclass hooks, lets a converter hook substitute another file, and reads the whole file into a
 * result. dataName, configPath and cacheKey are state shared by these steps, set by the
 * constructor and setCacheKey.
 */
package com.torrerio.services.providers.util;

import com.google.common.base.Preconditions;
import com.torrerio.services.components.commontypes.CompressType;
import com.torrerio.services.components.commontypes.DataFindType;
import com.torrerio.services.components.commontypes.Output3DDataToMemoryParam;
import com.torrerio.services.components.commontypes.RealspaceDataParam;
import com.torrerio.services.components.commontypes.RealspaceDataResult;
import com.torrerio.services.components.commontypes.RealspaceException;
import com.torrerio.services.components.commontypes.RelativePathType;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ProductTypeUtil;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

public abstract class AbstractRealspaceDataReader {
    protected static LocLogger locLogger = LogUtil.getLocLogger(AbstractRealspaceDataReader.class);

    /**
     * The Constant strFileNotExist.
     */
    protected static final String strFileNotExist = "RealspaceProviderHelper.getData.layer.dataName.file.notExist";

    /**
     * 数据名称
     */
    protected String dataName;

    /**
     * 配置文件的绝对路径
     */
    protected String configPath;

    /**
     * 缓存的Key
     */
    protected String cacheKey;

    public AbstractRealspaceDataReader() {
        // 默认构造函数
    }

    /**
     * Stores layerName as dataName and configPach as the path that getConfigUtil later wraps in a
     * File.
     */
    public AbstractRealspaceDataReader(String layerName, String configPach) {
        this.dataName = layerName;
        this.configPath = configPach;
    }

    /**
     * 设置缓存的Key
     * <p/>
     *
     * @param key key
     */
    public void setCacheKey(String key) {
        // A non-empty key turns on byte masking in encryptBytesWithCacheKey. It also stops
        // getDataResultByDataFile from setting a file URL.
        cacheKey = key;
    }

    /**
     * 获取缓存的Key
     * <p/>
     *
     * @return 缓存键
     */
    public String getCacheKey() {
        return cacheKey;
    }

    /**
     * 获取数据名称
     *
     * @return 数据名称
     */
    protected String getDataName() {
        return this.dataName;
    }

    public boolean updateCacheData(Output3DDataToMemoryParam param) throws RealspaceException {
        // The base reader has no in-memory cache to update, so it reports false.
        return false;
    }

    /**
     * 根据数据查找方式获取数据
     *
     * @param dataParam 数据参数
     * @return RealspaceDataResult
     * @throws RealspaceException
     */
    public final RealspaceDataResult getDataUtil(RealspaceDataParam dataParam) throws RealspaceException {
        RealspaceDataResult dataResult = null;
        // A null find type matches neither branch and ends in the RealspaceException below.
        if (DataFindType.FINDBYINDEX.equals(dataParam.dataFindType)) {
            dataResult = getDataByIndex(dataParam);
            if (dataResult != null) {
                // 对二进制内容进行加密
                this.encryptBytesWithCacheKey(dataResult.dataContent);
            }
        } else if (DataFindType.FINDBYPATH.equals(dataParam.dataFindType)) {
            // The subclass path reader is used only when the subclass opts in and
            // ProductTypeUtil.isExpress() is false. Otherwise the file-based lookup runs.
            if (this.supportGetDataByPath(dataParam) && !ProductTypeUtil.isExpress()) {
                dataResult = getDataByPath(dataParam);
                if (dataResult != null) {
                    // 对二进制内容进行加密
                    this.encryptBytesWithCacheKey(dataResult.dataContent);
                }
            } else {
                dataResult = getDataResoultByDataParam(dataParam);
                // When isExpress() is true, the file result is returned unmasked even if a cache
                // key is set.
                if (ProductTypeUtil.isExpress()) {
                    // 如果是概念版，直接返回具体的文件信息
                    return dataResult;
                }
                dataResult = getDataResoultByDataParam(dataParam);
                if (dataResult != null) {
                    // 对二进制内容进行加密
                    this.encryptBytesWithCacheKey(dataResult.dataContent);
                }
            }
        } else {
            throw new RealspaceException("not support datafindtype" + dataParam.dataFindType);
        }

        return dataResult;
    }

    /**
     * May return null, in which case getDataUtil returns null without masking.
     */
    protected abstract RealspaceDataResult getDataByIndex(RealspaceDataParam dataParam) throws RealspaceException;

    /**
     * 是否支持根据相对路径获取数据
     * <p/>
     *
     * @param dataParam dataParam
     */
    protected boolean supportGetDataByPath(RealspaceDataParam dataParam) {
        // Defaults to false, so FINDBYPATH requests on the base class go through
        // getDataResoultByDataParam.
        return false;
    }

    /**
     * 根据相对路径获取文件
     * <p/>
     */
    public RealspaceDataResult getDataByPath(RealspaceDataParam dataParam) {
        return null;
    }

    /**
     * 直接通过文件路径获取文件
     *
     * @param dataParam dataParam
     * @return 数据文件
     * @throws RealspaceException RealspaceException
     */
    public File getDataFileByPath(RealspaceDataParam dataParam) throws RealspaceException {
        // Validation runs before any lookup. A null path, or one containing '..' while Tool
        // enables that check, fails with IllegalArgumentException rather than RealspaceException.
        insureArgumentNotNull(dataParam.relativePath, "relativePath");
        insureRelativePathNotContainDotDot(dataParam.relativePath);

        // Workspace-relative paths go to getRelativeDataByWorkspace, which returns null in the
        // base class. Any other type, including null, resolves against the absolute path of the
        // file returned by getConfigUtil.
        if (RelativePathType.Workspace.equals(dataParam.relativePathType)) {
            return getRelativeDataByWorkspace(dataParam);
        } else {
            return getRelativeDataByConfig(getConfigUtil(dataParam.compressType).getAbsolutePath(), dataParam.relativePath);
        }
    }

    /**
     * Gets the relative data by workspace.
     * <p/>
     *
     * @param dataParam dataParam
     * @return the relative data file
     * @throws RealspaceException RealspaceException
     */
    protected File getRelativeDataByWorkspace(RealspaceDataParam dataParam) throws RealspaceException {
        return null;
    }

    protected abstract File getRelativeDataByConfig(String absoluteConfigPath, String relativePath);

    /**
     * 确保参数不为空
     *
     * @param obj
     * @param argName
     */
    protected void insureArgumentNotNull(Object obj, String argName) {
        if (obj == null) {
            throw new IllegalArgumentException("The " + argName + " argument cannot be null");
        }
    }

    /**
     * 该参数是否包含..
     *
     * @param relativePath 路径
     */
    protected void insureRelativePathNotContainDotDot(String relativePath) {
        // Passes when the check is disabled or the path has no "..". With the check enabled,
        // "../tile.bin" throws IllegalArgumentException from Preconditions.
        Preconditions.checkArgument(!Tool.isDisableRelativePathContainDotDot() || !StringUtils.contains(relativePath, ".."),"Only support tiles in the same dir!");
    }

    protected RealspaceDataResult getDataResultByDataFile(File dataFile, String layerName, String relativePath) throws RealspaceException {
        RealspaceDataResult dataResult = null;
        // A missing file is not an error: the result is null and only a debug line is logged.
        if (dataFile == null) {
            locLogger.debug("the result dataFile is null." + "dataName:" + layerName + ",relativePath:" + relativePath);
            return dataResult;
        }
        // The converter hook may swap in a different file, so the existence check and the read
        // apply to the file it returns.
        dataFile = tryGetCacheWithConverter(dataFile, relativePath);
        // A file that does not exist also yields null. The canonical-path call only adds a warning
        // when the path itself cannot be resolved.
        if (!dataFile.exists()) {
            try {
                dataFile.getCanonicalPath();
            } catch (IOException e) {
                String exceptionMsg = Tool.getExceptionMsg("error in getCaonicalPathing", e);
                locLogger.warn(exceptionMsg);
            }
            locLogger.debug("the path " + dataFile.getAbsolutePath() + " does not exist");
            return dataResult;

        }
        URL url = null;
        try {
            url = dataFile.toURI().toURL();
        } catch (MalformedURLException e) {
            throw new RealspaceException("The " + dataFile.getAbsolutePath() + " file cannot be converted to a URL", e);
        }

        try {
            // Reads the whole file into memory in one call.
            byte[] buff = FileUtils.readFileToByteArray(dataFile);
            dataResult = new RealspaceDataResult();
            // dataUrl is set only when there is no cache key, so masked content never comes with a
            // direct file URL.
            if (this.getCacheKey() == null || this.getCacheKey().isEmpty()) {
                dataResult.dataUrl = url.toString();
            }

            dataResult.dataContent = buff;
            // The result carries a new FINDBYPATH parameter holding the layer name and relative
            // path, whatever find type the caller used.
            RealspaceDataParam dataParam = new RealspaceDataParam();
            dataParam.dataFindType = DataFindType.FINDBYPATH;
            dataParam.dataName = layerName;
            dataParam.relativePath = relativePath;
            dataResult.dataParam = dataParam;
        } catch (IOException ioex) {
            locLogger.debug("IOException when reading datafile " + dataFile.getAbsolutePath(), ioex);
            // IO failures are logged and rethrown as RealspaceException, with the original cause
            // kept.
            throw new RealspaceException("there are some mistakes when read datafile", ioex);
        }
        return dataResult;

    }

    protected  RealspaceDataResult getDataResoultByDataParam(RealspaceDataParam dataParam) throws RealspaceException {
        // Chains path resolution and reading. The result's dataName is the request's dataName.
        File dataFile = getDataFileByPath(dataParam);
        return getDataResultByDataFile(dataFile, dataParam.dataName, dataParam.relativePath);
    }

    /**
     * XORs in place the first min(key length, data length) bytes with the UTF-8 bytes of the cache
     * key, and leaves the rest untouched. For example, key "ab" (0x61, 0x62) turns {0x00, 0x01,
     * 0x02} into {0x61, 0x63, 0x02}, and applying it again restores the input. Null data or an
     * empty key leaves the bytes unchanged.
     */
    public void encryptBytesWithCacheKey(byte[] bytes) {
        if (bytes == null) {
            return;
        }
        String cacheKey = this.getCacheKey();
        if (cacheKey == null || cacheKey.isEmpty()) {
            return;
        }

        byte[] keys = null;
        try {
            keys = this.getCacheKey().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            locLogger.debug("charset encoding of utf-8 is not supported on the system", e);
            return;
        }

        for (int i = 0; i < keys.length && i < bytes.length; i++) {
            bytes[i] = (byte) (bytes[i] ^ keys[i]);
        }
    }

    /**
     * 尝试获取转换后的缓存文件，默认返回源文件
     * <p/>
     *
     * @return File
     */
    protected File tryGetCacheWithConverter(File sourceFile, String relativePath) {
        // The base version returns the source file unchanged.
        return sourceFile;
    }

    public File getConfigUtil(CompressType compressType) throws RealspaceException {
        // The base version ignores compressType and always returns the configured path.
        return new File(this.configPath);
    }

}
