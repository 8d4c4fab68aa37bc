/*
 * Describes a file path string parameter. Its options are the file system (local or HDFS), whether
 * a file or a directory is expected, which data types are requested, whether the path is selected
 * or created, and, when creating, whether to append or overwrite. The constructor registers
 * descriptors for these options. loadMeta parses them from metadata, writes missing entries into
 * that metadata, and keeps a copy that getMeta hands out. The value itself is handled through
 * Hutool FileUtil, which checks that a path exists, compares two paths as files and deletes a
 * path.
 */
package com.torrerio.sps.core.parameters.impls;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.map.MapUtil;
import cn.hutool.core.util.StrUtil;

import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.CoreProperties;
import com.torrerio.sps.core.parameters.IDataPropertyCleanable;
import com.torrerio.sps.core.parameters.IMetaArray;
import com.torrerio.sps.core.parameters.IMetaObject;
import com.torrerio.sps.core.utils.MetaAnalystUtils;
import com.torrerio.sps.core.workflow.IStringProperty;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Optional;
import java.util.StringJoiner;

/**
 * 文件路径参数类型的描述信息
 */
public class FilePathProperty extends AbstractDataProperty implements IDataPropertyCleanable, IStringProperty {

    /**
     * Copy of the metadata taken at the end of loadMeta; null before the first load.
     */
    private IMetaObject meta;
    //----------------------- 元数据 KEY 及默认值 -----------------------//
    public static final String FILE_SYSTEM = "supportFileSystem";
    public static final String FILE_TYPE = "supportFileType";
    public static final String FILE_DATA_TYPE = "supportDataType";
    /**
     * Metadata key for the select-or-create choice; its value is compared against CREATE_VALUE in
     * loadMeta.
     */
    public static final String FILE_MODE = "connection.mode";
    /**
     * Only this value turns on CREATE mode; any other value falls back to select.
     */
    private static final String CREATE_VALUE = "create";
    private static final String FILE_VALUE = "file";
    private static final String DIRECTORY_VALUE = "directory";
    private static final String LOCAL_VALUE = "local";
    private static final String HDFS_VALUE = "hdfs";
    private static final String SELECT_VALUE = "select";

    /**
     * Read only when the mode is CREATE; its value is compared with COVER ignoring case.
     */
    public static final String KEY_CREATE_FILE_MODE = "createFileMode";

    /**
     * Metadata stores and compares name(); the title is only a display string from CoreProperties.
     */
    public enum CreateFileMode {
        APPEND(CoreProperties.getString("String_CreateFileMode_Append")),
        COVER(CoreProperties.getString("String_CreateFileMode_Cover"));

        private String title;

        CreateFileMode(String title) {
            this.title = title;
        }

        public String getTitle() {
            return this.title;
        }
    }

    //支持文件系统；默认为本地文件
    private String supportFileSystem;
    //文件路径默认为文件模式
    private String supportFileType;
    //支持的数据类型，多个以逗号分隔
    private String supportDataType;
    //连接模式设定
    private StringConnectionProperty.Mode mode=StringConnectionProperty.Mode.SELECT;
    //创建文件模式
    private CreateFileMode createFileMode=CreateFileMode.COVER;

    /**
     * LinkedHashMap keeps the offered choices in insertion order, local before hdfs and file
     * before directory, and the supportDataType descriptor is registered with no fixed choices.
     */
    public FilePathProperty() {
        this.setDescription(CoreProperties.getString("String_FilePath"));

        //文件系统 支持本地文件和 HDFS 文件
        this.addPropertyInfo(FILE_SYSTEM,
                             CoreProperties.getString("String_FileSystem"),
                             CoreProperties.getString("String_ConnectionProperty_Description_FileSystem"),
                             true,
                             MapUtil.builder(new LinkedHashMap<String, String>())
                                    .put(LOCAL_VALUE, CoreProperties.getString("String_FileSystem_Local"))
                                    .put(HDFS_VALUE, CoreProperties.getString("String_FileSystem_HDFS"))
                                    .build());
        //连接模式，是新建还是选择文件
        this.addPropertyInfo(FILE_MODE,
                CoreProperties.getString("String_Mode"),
                CoreProperties.getString("String_ConnectionProperty_Description_Mode"),
                false,
                MetaAnalystUtils.getDescribeSupportValueByEnum(StringConnectionProperty.Mode.class));
        //连接支持的文件类型，支持文件夹或单个文件
        this.addPropertyInfo(FILE_TYPE,
                             CoreProperties.getString("String_FileType"),
                             CoreProperties.getString("String_FilePathProperty_Description_FileType"),
                             false,
                             MapUtil.builder(new LinkedHashMap<String, String>())
                                    .put(FILE_VALUE, CoreProperties.getString("String_FileType_File"))
                                    .put(DIRECTORY_VALUE, CoreProperties.getString("String_FileType_Dir"))
                                    .build());
        //请求需要的数据类型
        this.addPropertyInfo(FILE_DATA_TYPE,
                             CoreProperties.getString("String_DataType"),
                             CoreProperties.getString("String_FilePathProperty_Description_DataType"),
                             true,
                             (List) null);
    }

    @Override
    public void loadMeta(IMetaObject info) {
        // Only null is skipped; unlike DateProperty, empty metadata is still processed, so the
        // defaults get filled in.
        if (info == null) {
            return;
        }

        // 本地文件系统
        this.supportFileSystem = Optional.ofNullable(info.setIfAbsent(FILE_SYSTEM, "local"))
                                         .filter(String.class::isInstance)
                                         .map(String.class::cast)
                                         .orElse(LOCAL_VALUE);

        // This value is read twice. The default-string read is replaced by the raw entry when that
        // entry is a String or an IMetaArray, and any other type keeps the first result.
        this.supportDataType = info.getOrDefaultString("supportDataType", null);
        Object pDataType = info.get("supportDataType");
        if (pDataType instanceof String) {
            this.supportDataType = (String) pDataType;
        } else if (pDataType instanceof IMetaArray) {
            // Null or empty array entries are dropped and the rest are comma-joined; for example
            // ["shp", "", "csv"] becomes "shp,csv".
            String[] types = ((IMetaArray) pDataType).toStringArray();
            StringJoiner join = new StringJoiner(",");
            Arrays.stream(types)
                  .filter(StringUtils::isNotNullOrEmpty)
                  .forEach(join::add);
            this.supportDataType = join.toString();
        }

        // As with the file system, a non-String result from setIfAbsent falls back to file.
        this.supportFileType = Optional.ofNullable(info.setIfAbsent(FILE_TYPE, "file"))
                                        .filter(String.class::isInstance)
                                        .map(String.class::cast)
                                        .orElse(FILE_VALUE);
        String modeStr = Optional.ofNullable(info.setIfAbsent(FilePathProperty.FILE_MODE, "select"))
                                 .filter(String.class::isInstance)
                                 .map(String.class::cast)
                                 .orElse(SELECT_VALUE);
        // Only a value matching "create" gives CREATE; any other text, or a non-String value,
        // gives SELECT.
        mode = StringUtils.stringEquals(CREATE_VALUE, modeStr)
               ? StringConnectionProperty.Mode.CREATE
               : StringConnectionProperty.Mode.SELECT;

        // In SELECT mode createFileMode keeps its previous value, which is COVER on a new
        // instance.
        if (mode == StringConnectionProperty.Mode.CREATE) {
            String createFileModeStr = Optional.ofNullable(info.setIfAbsent(KEY_CREATE_FILE_MODE, CreateFileMode.COVER.name()))
                                               .filter(String.class::isInstance)
                                               .map(String.class::cast)
                                               .orElse(CreateFileMode.COVER.name());
            // "cover" in any letter case gives COVER; anything else, for example "append" or
            // "overwrite", gives APPEND.
            createFileMode = StrUtil.equalsIgnoreCase(CreateFileMode.COVER.name(), createFileModeStr) ?
                    CreateFileMode.COVER :
                    CreateFileMode.APPEND;
        }
        //设置默认的字符串类型
        info.setIfAbsent("stringType", getStringType());

        // The setIfAbsent calls above act on the caller's info itself, so the copy includes
        // whatever they stored; the old copy is cleared before it is replaced.
        Optional.ofNullable(this.meta).ifPresent(IMetaObject::clear);
        this.meta = info.copy();
    }

    @Override
    public IMetaObject getMeta() {
        // Returns copy() of the stored metadata, or a new MetaObjectImpl before any load.
        return Optional.ofNullable(meta).map(IMetaObject::copy).orElse(new MetaObjectImpl());
    }

    public String getSupportFileSystem() {
        return supportFileSystem;
    }

    /**
     * With no data type set this reports file, whatever supportFileType holds; directory can only
     * be returned when supportDataType is non-empty.
     */
    public String getSupportFileType() {
        if(StringUtils.isNullOrEmpty(supportDataType)){
            return FILE_VALUE;
        }
        return this.supportFileType;
    }

    public String getSupportDataType() {
        return this.supportDataType;
    }

    public StringConnectionProperty.Mode getMode() {
        return mode;
    }

    public CreateFileMode getCreateFileMode() {
        return createFileMode;
    }

    @Override
    public String getStringType() {
        // loadMeta also writes this value under stringType when that key is absent.
        return "filePath";
    }

    /**
     * Non-String values, including null, fail; a string passes only if FileUtil finds something at
     * that path.
     */
    @Override
    public boolean validatePresence(Object value) {
        if (!(value instanceof String)) {
            return false;
        }
        return FileUtil.exist((String) value);
    }

    @Override
    public boolean equals(Object o1, Object o2) {
        // Two strings are compared as files through FileUtil.equals rather than as text; any other
        // pair is left to the base implementation.
        if (o1 instanceof String && o2 instanceof String) {
            String str1 = (String) o1;
            String str2 = (String) o2;
            return FileUtil.equals(new File(str1), new File(str2));
        }
        return super.equals(o1, o2);
    }

    @Override
    public boolean delete(Object obj) {
        // A non-String value or a path that does not exist returns true without deleting anything;
        // otherwise the result is that of FileUtil.del.
        if (obj instanceof String && FileUtil.exist((String) obj)) {
            return FileUtil.del((String) obj);
        }
        return true;
    }
}
