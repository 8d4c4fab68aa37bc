/*
 * Shared base for the tasks that build an image collection from a DataConnectionInfo. The
 * constructor copies everything it needs out of the ImageCollectionSetting. Subclasses call
 * addParams to fill the common parameters, then add their own source-specific keys. This class's
 * own getModelFilePath and getParams return null.
 */
package com.torrerio.imageservice.job.tasks;

import com.torrerio.data.PixelFormat;
import com.torrerio.data.PrjCoordSys;
import com.torrerio.imageservice.components.DataConnectionInfo;
import com.torrerio.services.components.ImageCollectionSetting;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 构建数据集合任务的抽象类
 */
public abstract class BuildCollectionTask extends AbstractExecuteTask {
    // 临时数据源ssconninfo
    protected String dsInfo;
    // 数据集合的空间参考
    protected int epsgcode;

    protected DataConnectionInfo dataConnectionInfo;

    // 运行任务的最大线程数
    protected int processCount;

    // 产品定义
    protected String imageProductDefinition;

    // 波段数（通道数）
    protected int bandCount;

    // 像素格式
    protected PixelFormat pixelFormat;

    // 原始栅格的存储类型
    protected String rasterType;

    // 原始栅格存储类型的参数
    protected Map<String, String> rasterParameter;

    protected BuildCollectionTask(String providerName, String collectionName, String collectionID, String dsInfo, int epsgcode, ImageCollectionSetting setting) {
        super(providerName, collectionName, collectionID);
        int processCount = setting.getDataConnectionInfo().getProcessCount();
        this.dsInfo = dsInfo;
        this.epsgcode = epsgcode;
        this.dataConnectionInfo = setting.getDataConnectionInfo();
        // A non-positive thread count falls back to 4: 0 or -1 gives 4, while 8 stays 8.
        this.processCount = processCount <= 0 ? 4 : processCount;
        this.imageProductDefinition = setting.getImageProductDefinition();
        this.bandCount = setting.getBandCount();

        // The pixel-format name from the setting is parsed into the PixelFormat enum through the
        // library's Enum.parse.
        this.pixelFormat = (PixelFormat) com.torrerio.data.Enum.parse(PixelFormat.class, setting.getPixelFormat());
        this.rasterType = setting.getRasterType();
        this.rasterParameter = setting.getRasterParameter();
    }

    protected void addParams(Map<String, Object> param) {
        param.put("dsConnInfo", dsInfo);
        param.put("collectionName", collectionName);
        // The stored EPSG code is turned into a PrjCoordSys object each time parameters are built,
        // and that object, not the numeric code, is sent.
        PrjCoordSys prjCoordSys = PrjCoordSys.fromEPSG(epsgcode);
        param.put("collectionPrjCoordSys", prjCoordSys);
        param.put("imageProductDefinition", imageProductDefinition);
        // Unset values get defaults: a band count of 0 is sent as 1, a null pixel format as UBIT1,
        // and a null raster type as an empty string.
        param.put("bandCount", bandCount == 0 ? 1 : bandCount);
        param.put("pixelFormat", pixelFormat == null ? PixelFormat.UBIT1 : pixelFormat);
        param.put("rasterType", rasterType == null ? "" : rasterType);
        // Raster parameters are flattened to "key=value" strings, so {tileSize=256} gives
        // ["tileSize=256"]. The order follows the map's iteration. The key is left out entirely
        // when the map is null or empty.
        if (rasterParameter != null && rasterParameter.size() > 0) {
            List<String> params = new ArrayList<>();
            for (String key : rasterParameter.keySet()) {
                params.add(key + "=" + rasterParameter.get(key));
            }
            param.put("rasterParameter", params.toArray(new String[0]));
        }
    }

    @Override
    public String getModelFilePath() {
        return null;
    }

    @Override
    public Map<String, Object> getParams() {
        return null;
    }

}
