/*
 * Copies tiles from a source image tileset into a target tileset for chosen scale denominators
 * within given bounds, and keeps resumable progress in a TilesetExportJobState. init opens both
 * tile sources through TilesetGetter, derives the target metadata and per-scale tile matrices, and
 * builds a fresh state or adopts the one passed in. run then walks each pending scale column by
 * column from the state's nextIndex, writing non-empty tiles and notifying listeners. stop only
 * changes runState, which run checks before each tile. Both getters are disposed when run finishes
 * or stops, or when init fails, and init must come before run.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.ExporttingScaleState;
import com.torrerio.services.components.commontypes.ScaleExportJobConfig;
import com.torrerio.services.components.commontypes.TileMatrix;
import com.torrerio.services.components.commontypes.TileType;
import com.torrerio.services.components.commontypes.TilesetExportJobConfig;
import com.torrerio.services.components.commontypes.TilesetExportJobInfo;
import com.torrerio.services.components.commontypes.TilesetExportJobRunState;
import com.torrerio.services.components.commontypes.TilesetExportJobState;
import com.torrerio.services.components.commontypes.TilesetExportScaleState;
import com.torrerio.services.event.SimpleEventHelper;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * 没有指定某种执行方式 (TilesetExportRunner )时，系统会默认使用本 类来执行导出任务
 * 
 */
public class DefaultTilesetExportRunner implements TilesetExportRunner {
    /**
     * Listeners are notified each time the completed count reaches a multiple of this value, and
     * also once per finished column.
     */
    private static final int REPORT_INTERVAL = 2000;
    private static ResourceManager resourceManager = new ResourceManager("resource/TileSource");
    private static LocLogger logger = LogUtil.getLocLogger(DefaultTilesetExportRunner.class, resourceManager);
    /**
     * A replacement set through setTileSourceContainer takes effect only if it is set before init
     * builds the getters.
     */
    private TileSourceContainer tileSourceContainer = TileSourceContainer.getInstance();
    private TilesetGetter sourceGetter;
    private ImageTileset sourceTileset;
    private TilesetGetter targetGetter;
    private ImageTileset targetTileset;
    private String jobId;
    /**
     * Proxy that forwards notifyStateUpdated to the listeners added through addListener.
     */
    private ExportJobRunnerListener listenerDelegate = SimpleEventHelper.createDelegate(ExportJobRunnerListener.class);
    private TilesetExportJobConfig<TileSourceInfo, TileSourceInfo> jobConfig = null;
    private TilesetExportJobState jobState = null;
    /**
     * Completed count and time of the previous progress report, used to derive speedPerSecond.
     */
    private int lastCompleted = 0;
    private long lastTimeMillis;

    @Override
    public void init(String jobId, TilesetExportJobInfo<TileSourceInfo, TileSourceInfo> info,
                     TilesetExportJobState jobState) {
        this.jobId = jobId;

        // For a completed job only the state and config are kept. The getters and tilesets stay
        // null, and run returns at once.
        if (jobState != null && TilesetExportJobRunState.COMPLETED.equals(jobState.runState)) {
            // 导出过的任务，这里只设置两个属性就结束
            this.jobState = jobState;
            this.jobConfig = new TilesetExportJobConfig<TileSourceInfo, TileSourceInfo>(info);
            return;
        }

        // Both getters are created before the try block so that the catch below can dispose them
        // whichever step fails.
        sourceGetter = new TilesetGetter(info.sourceTileSourceInfo, tileSourceContainer);
        targetGetter = new TilesetGetter(info.targetTileSourceInfo, tileSourceContainer);
        ImageMetaData targetMetaData;
        try {
            sourceTileset = (ImageTileset) sourceGetter.getTileset(info.sourceTilesetIdentifier);

            if (sourceTileset == null) {
                throw new IllegalArgumentException("source tileset  " + info.sourceTilesetIdentifier + " does not exist");
            }
            ImageMetaData sourceMetaData = sourceTileset.getMetaData();
            if (sourceMetaData == null || sourceMetaData.resolutions == null || sourceMetaData.resolutions.length <= 0) {
                throw new IllegalStateException("source tileset metaData is not valid ");
            }

            targetMetaData = buildScaledMetaData(sourceMetaData, info);
            // A named target is looked up directly. Otherwise it is looked up by the derived
            // metadata with the flag false, and it is requested again with the flag true only if
            // that returns nothing and the source type is neither Vector nor MVTTile.
            if (StringUtils.isNotBlank(info.targetTilesetIdentifier)) {
                targetTileset = (ImageTileset) targetGetter.getTileset(info.targetTilesetIdentifier);
            } else {
                targetTileset = (ImageTileset) targetGetter.getTileset(targetMetaData, false);
            }

            if (targetTileset != null) {
                // An existing target is given the job's scales, resolutions and bounds before its
                // metadata is read back.
                targetTileset.append(targetMetaData.scaleDenominators, targetMetaData.resolutions, info.bounds, null);
                // 最终的元数据（可能合并了原有元数据）
                targetMetaData = targetTileset.getMetaData();
            } else {
                if (sourceMetaData.getTileType() == TileType.Vector || sourceMetaData.getTileType() == TileType.MVTTile) {
                    throw new UnsupportedOperationException(resourceManager.getMessage("UnsupportedTileType"));
                }
                targetTileset = (ImageTileset) targetGetter.getTileset(targetMetaData, true);
            }
        } catch (RuntimeException e) {
            sourceGetter.dispose();
            targetGetter.dispose();
            throw e;
        }
        // The path is set on info before createJobConfig runs, so the config carries the target
        // file's path.
        if(targetTileset instanceof DatabaseFile){
            info.targetInfo = ((DatabaseFile)targetTileset).getDatabaseFilePath();
        }

        jobConfig = createJobConfig(info, targetMetaData, targetTileset);

        if (StringUtils.isBlank(jobConfig.targetTilesetIdentifier)) {
            jobConfig.targetTilesetIdentifier = targetTileset.getName();
        }
        // A passed state that is not yet completed is adopted, so the run resumes from its
        // nextIndex and counters.
        if (jobState == null) {
            this.jobState = createJobState(this.jobConfig);
        } else {
            this.jobState = jobState;
        }
    }

    @Override
    public String getJobId() {
        return jobId;
    }

    @Override
    public TilesetExportJobState getJobState() {
        return jobState == null ? null : new TilesetExportJobState(jobState);
    }

    @Override
    public TilesetExportJobInfo<TileSourceInfo, TileSourceInfo> getJobInfo() {
        return jobConfig == null ? null : new TilesetExportJobInfo<TileSourceInfo, TileSourceInfo>(jobConfig);
    }

    @Override
    public void addListener(ExportJobRunnerListener listener) {
        SimpleEventHelper.addListener(listenerDelegate, listener);
    }

    @Override
    public void run() {
        if (TilesetExportJobRunState.COMPLETED.equals(jobState.runState)) {
            return;
        }
        jobState.runState = TilesetExportJobRunState.RUNNING;
        ImageTileset source = sourceTileset;
        logger.debug("start ExportRunner.run");
        this.lastTimeMillis = System.currentTimeMillis();
        // Starting the speed baseline at the resumed count keeps tiles from earlier runs out of
        // the first speedPerSecond sample.
        this.lastCompleted = jobState.completed;
        ExporttingScaleState scale;
        // 遍历所有还未导出过的 比例尺
        while ((scale = jobState.exporttingScale) != null) {
            double resolution = scale.resolution;
            TileMatrix matrix = scale.tileMatrix;
            int startColumn = scale.nextIndex.columnIndex;
            int startRow = scale.nextIndex.rowIndex;
            // End indices are exclusive. A matrix that starts at column 10 with 5 columns covers
            // columns 10 to 14.
            int endColumn = matrix.startingIndex.columnIndex + matrix.columnCount;
            int endRow = matrix.startingIndex.rowIndex + matrix.rowCount;
            // 遍历此比例尺下的一块范围的瓦片
            for (int c = startColumn; c < endColumn; c++) {
                // startRow comes from nextIndex only for the first column of a resumed scale.
                // Later columns start at the matrix's first row.
                for (int r = startRow; r < endRow; r++) {
                    // The check runs before every tile, so stop takes effect within one tile, and
                    // nextIndex still points at this unvisited tile.
                    if (!TilesetExportJobRunState.RUNNING.equals(jobState.runState)) {
                        // 如果当前导出任务的状态不为 运行中，将资源释放，不执行之后的操作
                        releaseResources();
                        return;
                    }
                    Tile tile = new Tile(c, r, resolution, null);
                    tile.scaleDenominator = scale.scaleDenominator;
                    // A missing tile or empty data is skipped without a put but still counts as
                    // completed.
                    ImageTileInfo tileInfo = source.get(tile);
                    byte[] data = null;
                    if (tileInfo != null) {
                        data = tileInfo.tileData;
                    }
                    try {
                        // 瓦片为空时不执行 put 操作
                        if (ArrayUtils.isNotEmpty(data)) {
                            tile.version = latestVersionName(targetTileset);
                            targetTileset.put(new ImageTileInfo(tile, data));
                            jobState.actualCompleted++;
                        }
                    } catch (PutTileFailedException e) {
                        logger.debug("fail at exporting  tile " + tile.toString());
                        // 出错后继续导出 并打印错误日志，不回滚
                    }
                    scale.completed++;
                    // completed counts every visited cell and drives progress. actualCompleted
                    // counts only tiles written to the target.
                    jobState.completed++;

                    // Advancing after each tile keeps nextIndex on the next unvisited cell for a
                    // later resume.
                    scale.nextIndex.rowIndex++;
                    if (jobState.completed % REPORT_INTERVAL == 0) {
                        notifyProgress();
                    }
                }// end for-loop row
                scale.nextIndex.columnIndex++;
                startRow = matrix.startingIndex.rowIndex;
                scale.nextIndex.rowIndex = startRow;
                notifyProgress(); // 每个列循环，则输出一次进度信息
            }// end for-loop column
            jobState.completeScaleExportAndfindNext(scale);
        }// end while能找到未处理过的ScaleExportJobConfig
        // Once all scales are done, the state is marked completed, listeners get a final report,
        // and the container refreshes the provider for the target tile source before the getters
        // are disposed.
        jobState.exporttingScale = null;
        jobState.runState = TilesetExportJobRunState.COMPLETED;
        notifyProgress();
        TileSourceContainer.getInstance().refreshTilesetProvider(this.targetGetter.getTileSource());
        releaseResources();
        logger.debug("end ExportMbtilesRunner.run");
    }

    @Override
    public void stop() {
        // The running loop notices the change at its next tile, then releases resources and
        // returns.
        jobState.runState = TilesetExportJobRunState.STOPPED;
    }

    /**
     * 根据源 TileSource 的元数据，以及 Job 导出配置信息，构建目标 TileSource 应该拥有的元数据
     * 
     * @param metaData
     *            源 TileSource 的元数据
     * @param info
     *            导出 Job 配置
     * @return 目标 TileSource 应该的元数据
     */
    ImageMetaData buildScaledMetaData(ImageMetaData metaData, TilesetExportJobInfo<TileSourceInfo, TileSourceInfo> info) {
        // Each resolution is looked up from the source metadata for the denominator at the same
        // position, so both arrays keep the same length and order.
        ImageMetaData targetMetaData = metaData.copy();
        targetMetaData.bounds = info.bounds;
        double[] scaleDenominators = info.scaleDenominators;
        targetMetaData.scaleDenominators = scaleDenominators;
        double[] resolutions = new double[scaleDenominators.length];
        for (int i = 0; i < scaleDenominators.length; i++) {
            resolutions[i] = metaData.findResolutionByScaleDenominator(scaleDenominators[i]);
        }
        targetMetaData.resolutions = resolutions;
        return targetMetaData;
    }

    protected void setTileSourceContainer(TileSourceContainer tileSourceContainer) {
        this.tileSourceContainer = tileSourceContainer;
    }

    void releaseResources() {
        // 释放资源
        SimpleEventHelper.removeAllListener(listenerDelegate);
        sourceGetter.dispose();
        targetGetter.dispose();
    }

    /**
     * total sums columnCount times rowCount over all scales, for example 4 by 3 and 8 by 6
     * matrices give 12 + 48 = 60 tiles. Passing null to completeScaleExportAndfindNext selects the
     * first scale to export.
     */
    private static TilesetExportJobState createJobState(TilesetExportJobConfig<?, ?> jobConfig) {
        TilesetExportJobState jobState = new TilesetExportJobState();
        jobState.startTime = System.currentTimeMillis();
        jobState.total = 0;
        if (jobConfig.scaleConfigs != null) {
            jobState.toExportScales = new ArrayList<TilesetExportScaleState>();
            for (ScaleExportJobConfig scaleJobConfig : jobConfig.scaleConfigs) {
                TilesetExportScaleState scaleState = new TilesetExportScaleState();
                scaleState.completed = 0;
                scaleState.total = scaleJobConfig.tileMatrix.columnCount * scaleJobConfig.tileMatrix.rowCount;
                scaleState.scaleDenominator = scaleJobConfig.scaleDenominator;
                scaleState.resolution = scaleJobConfig.resolution;
                scaleState.tileMatrix = scaleJobConfig.tileMatrix;
                jobState.total += scaleState.total;
                jobState.toExportScales.add(scaleState);
            }
        }
        jobState.completeScaleExportAndfindNext(null);
        return jobState;
    }

    /**
     * Builds one ScaleExportJobConfig per requested denominator, using the target tileset's
     * resolution and the tile matrix that covers the bounds at that resolution.
     */
    private static TilesetExportJobConfig<TileSourceInfo, TileSourceInfo> createJobConfig(
                                                                                         TilesetExportJobInfo<TileSourceInfo, TileSourceInfo> jobInfo,
                                                                                         MetaData metaData, ImageTileset tileset) {
        TilesetExportJobConfig<TileSourceInfo, TileSourceInfo> config = new TilesetExportJobConfig<TileSourceInfo, TileSourceInfo>();
        config.doSet(jobInfo.sourceTileSourceInfo, jobInfo.sourceTilesetIdentifier, jobInfo.targetTileSourceInfo,
                jobInfo.targetInfo, jobInfo.scaleDenominators, jobInfo.bounds, jobInfo.tileVersions);
        config.relatedObject = jobInfo.relatedObject;
        config.targetTilesetIdentifier = jobInfo.targetTilesetIdentifier;
        config.tileWidth = metaData.tileWidth;
        config.tileHeight = metaData.tileHeight;

        // When the job has no bounds, the metadata bounds are written onto jobInfo and used for
        // the tile matrices below.
        if (jobInfo.bounds == null)
            jobInfo.bounds = metaData.bounds;

        config.scaleConfigs = new ArrayList<ScaleExportJobConfig>();
        for (double scaleDenominator : jobInfo.scaleDenominators) {
            double resolution = tileset.findResolutionByScaleDenominator(scaleDenominator);
            TileMatrix tileMatrix = metaData.getTileMatrix(resolution, jobInfo.bounds);
            ScaleExportJobConfig scaleConfig = new ScaleExportJobConfig(scaleDenominator, resolution, tileMatrix);
            config.scaleConfigs.add(scaleConfig);
        }
        return config;
    }

    private void notifyProgress() {
        updateProgressStats();
        TilesetExportJobState jobState = getJobState();
        listenerDelegate.notifyStateUpdated(jobId, jobConfig, jobState);
    }

    private void updateProgressStats() {
        long startTime = jobState.startTime;
        int completed = jobState.completed;
        int total = jobState.total;
        long timeMillis = System.currentTimeMillis();
        // Remaining time scales elapsed time by progress. For example, 250 of 1000 tiles after
        // 30000 ms gives 0.25, an estimated 120000 ms in all, and 90000 ms remaining.
        double progressRatio = completed / (double) total;

        long elapsed = startTime == 0 ? 0 : timeMillis - startTime;
        long remain = progressRatio == 0 ? 0 : (Math.round(elapsed / progressRatio)) - elapsed;

        int deltaInReportInterval = completed - this.lastCompleted;
        long deltaTimeMillis = timeMillis - this.lastTimeMillis;

        // Speed is tiles since the last report per second, so 4000 tiles in 2000 ms gives 2000.
        // When no time has passed, the previous value is kept.
        if (deltaTimeMillis != 0) {
            this.jobState.speedPerSecond = (int) Math.round(deltaInReportInterval / (deltaTimeMillis / 1000.0));
        }
        jobState.elapsedTime = elapsed;
        jobState.remainTime = remain;

        this.lastCompleted = completed;
        this.lastTimeMillis = timeMillis;
    }

    /**
     * Name of the last entry in the target tileset's version list, or null when it has none.
     */
    private String latestVersionName(ImageTileset tileset) {
        List<TileVersion> versions = targetTileset.getVersions();
        if (CollectionUtils.isEmpty(versions)) {
            return null;
        }
        return versions.get(versions.size() - 1).name;
    }
}
