/*
 * Collects the settings for building a tile cache and turns them into the parameter map for
 * BuildCache.xml. Callers fill the task through setters after construction. getParams then reads
 * every field, maps the pyramid levels to Web Mercator scales and derives global bounds from the
 * EPSG code. setTileSchema and setLevels must run first, because getParams dereferences both
 * fields without a null check.
 */
package com.torrerio.imageservice.job.tasks;

import com.torrerio.imageservice.components.TileFormat;
import com.torrerio.imageservice.components.TileSchema;
import com.torrerio.imageservice.util.ImageServiceRestUtil;
import com.torrerio.services.components.commontypes.LODInfo;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.util.LODUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BuildCacheTask extends AbstractExecuteTask {


    //region 用于制作金字塔/缓存的任务
    // resourcemapname
    private static final String mapNameKey = "mapName";

    // 输入的resourceMap的名称 用于写空数据集
    private static final String cacheNameKey = "cacheName";

    // 缓存类型
    private static final String cacheTypeKey = "cacheType";

    // 连接列表文件的连接信息
    private static final String mongoDBinfoKey = "mongoDBinfo";

    // 输出缓存的瓦片格式
    private static final String tileFormatKey = "tileFormat";

    // 输出缓存的背景透明
    private static final String transparentKey = "transparent";

    // xml配置文件所存放的目录
    private static final String workspaceFilePathKey = "workspaceFilePath";

    // 缓存层级比例尺
    private static final String scalesKey = "scales";

    // 缓存层级比例尺标题
    private static final String scaleTitlesKey = "scaleTitles";

    // 缓存数据输出目录
    private static final String cacheDirKey = "cacheDir";

    // 缓存数据的Bounds
    private static final String indexBoundsKey = "indexBounds";
    // 任务运行目录
    private static final String taskDirKey = "taskDir";
    // cpu使用率
    private static final String cpuUserPercentKey = "cpuUserPercent";

    // 索引金字塔的级别
    private static final String levelKey = "level";

    private TileSchema tileSchema;

    private List<Integer> levels;

    private int cpuPercentage;

    private String tasksFolder;

    /**
     * Shared Web Mercator levels-of-detail table, built once for all instances. getParams looks up
     * each requested level by list index, so every level must be a valid index into this list.
     */
    private static final List<LODInfo> lodInfos = LODUtils.getWebMercatorLODs(0, 23);

    private String storageConnInfo;
    private String cacheType;
    private String tempDatasourceServer;
    private String workspaceFile;

    private int epsgcode;

    private String outputFolder;

    private String cacheName;

    private int levelOriginalResolution;

    public String getDatasourceServer() {
        return this.tempDatasourceServer;
    }

    public String getWorksapceFile() {
        return this.workspaceFile;
    }

    public BuildCacheTask(String providerName, String collectionName, String collectionID) {
        super(providerName, collectionName, collectionID);
    }

    @Override
    public String getModelFilePath() {
        return "BuildCache.xml";
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> map = new HashMap<>();
        // The map name joins provider and collection with an underscore, so provider "img" and
        // collection "dem" give "img_dem".
        map.put(mapNameKey, providerName + "_" + collectionName);
        map.put(cacheNameKey, cacheName);
        map.put(workspaceFilePathKey, workspaceFile);
        map.put(cacheTypeKey, cacheType);
        // A null storage connection string is sent as an empty string rather than null.
        map.put(mongoDBinfoKey, storageConnInfo == null ? "" : storageConnInfo);
        // A schema with no tile format falls back to JPG. In both branches the enum name string is
        // sent, not the enum itself.
        map.put(tileFormatKey, tileSchema.getTileFormat() == null ? TileFormat.JPG.name() : tileSchema.getTileFormat().name());
        map.put(transparentKey, tileSchema.isTransparent());
        // Each level is replaced by the scale of the matching LOD entry. For levels [3, 5], this
        // sends the scales of lodInfos.get(3) and lodInfos.get(5) as strings, in the same order as
        // the levels list.
        map.put(scalesKey, levels.stream().map(x -> String.valueOf(lodInfos.get(x).scale)).toArray(String[]::new));
        // The titles are the level numbers themselves, so [3, 5] gives ["3", "5"], index-aligned
        // with the scales array.
        map.put(scaleTitlesKey, levels.stream().map(String::valueOf).toArray(String[]::new));
        map.put(cacheDirKey, outputFolder);
        // The index bounds come from the EPSG code, not from the data, and are sent as one
        // comma-joined "left,bottom,right,top" string.
        Rectangle2D globalBounds = ImageServiceRestUtil.getGlobalBounds(epsgcode);
        map.put(indexBoundsKey, globalBounds.getLeft() + "," + globalBounds.getBottom() + "," + globalBounds.getRight() + "," + globalBounds.getTop());
        map.put(taskDirKey, tasksFolder);
        map.put(cpuUserPercentKey, cpuPercentage);
        map.put(levelKey, levelOriginalResolution);
        return map;
    }

    public TileSchema getTileSchema() {
        return tileSchema;
    }

    public void setTileSchema(TileSchema tileSchema) {
        this.tileSchema = tileSchema;
    }

    public List<Integer> getLevels() {
        // Returns a read-only view so callers cannot change the task's levels. Before any levels
        // are set, it returns an empty list instead of null.
        return levels != null ? Collections.unmodifiableList(levels) : Collections.emptyList();
    }

    public void setLevels(List<Integer> levels) {
        // A null argument is ignored and the previous list is kept. A non-null list is copied, so
        // later changes to the caller's list do not reach this task.
        if (levels != null) {
            this.levels = new ArrayList<>(levels);
        }
    }

    public void setCpuPercentage(int cpuPercentage) {
        this.cpuPercentage = cpuPercentage;
    }

    public void setTasksFolder(String tasksFolder) {
        this.tasksFolder = tasksFolder;
    }

    public void setStorageConnInfo(String storageConnInfo) {
        this.storageConnInfo = storageConnInfo;
    }

    public void setCacheType(String cacheType) {
        this.cacheType = cacheType;
    }

    public void setWorksapceFile(String worksapceFile) {
        this.workspaceFile = worksapceFile;
    }

    public void setEpsgcode(int epsgcode) {
        this.epsgcode = epsgcode;
    }

    public void setOutputFolder(String outputFolder) {
        this.outputFolder = outputFolder;
    }

    public void setTempDatasourceServer(String datasourceServer) {
        this.tempDatasourceServer = datasourceServer;
    }

    public void setCacheName(String cacheName) {
        this.cacheName = cacheName;
    }

    public void setLevelOriginalResolution(int levelOriginalResolution) {
        this.levelOriginalResolution = levelOriginalResolution;
    }
    //endregion

}
