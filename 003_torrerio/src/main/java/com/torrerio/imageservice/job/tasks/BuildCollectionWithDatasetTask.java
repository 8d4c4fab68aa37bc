/*
 * Builds the parameters for collecting images from a dataset. Instead of calling addParams,
 * getParams sets only the data source and collection name. It then rebuilds a connection from the
 * DataConnectionInfo and encodes it, together with the dataset name and a read-only flag, into one
 * dtMosaicInfo string.
 */
package com.torrerio.imageservice.job.tasks;

import com.torrerio.data.DatasourceConnectionInfo;
import com.torrerio.data.EngineType;
import com.torrerio.iobjects.processes.convertor.DatasourceConvertorTool;
import com.torrerio.services.components.ImageCollectionSetting;
import com.torrerio.services.util.StringEncryptionUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 使用数据集构建映像集合
 */
public class BuildCollectionWithDatasetTask extends BuildCollectionTask {
    public BuildCollectionWithDatasetTask(String providerName, String collectionName, String collectionID, String dsInfo, int epsgcode, ImageCollectionSetting setting) {
        super(providerName, collectionName, collectionID, dsInfo, epsgcode, setting);
    }

    @Override
    public String getModelFilePath() {
        return "BuildCollectionWithDataset.xml";
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> param = new HashMap<>();
        param.put("dsConnInfo", dsInfo);
        param.put("collectionName", collectionName);
        // 根据数据连接信息生成所需的连接信息
        DatasourceConnectionInfo oldDTConnectionInfo = new DatasourceConnectionInfo();
        oldDTConnectionInfo.setServer(dataConnectionInfo.getRealServer());
        oldDTConnectionInfo.setDatabase(dataConnectionInfo.getDatabase());
        oldDTConnectionInfo.setUser(dataConnectionInfo.getUser());
        // The stored password is passed through StringEncryptionUtil.decrypt just before it goes
        // into the connection info.
        oldDTConnectionInfo.setPassword(StringEncryptionUtil.decrypt(dataConnectionInfo.getPassword()));
        // The database type is upper-cased before it is parsed into EngineType, so a type given in
        // lower case still matches the upper-case enum name.
        oldDTConnectionInfo.setEngineType((EngineType) com.torrerio.data.Enum.parse(EngineType.class, dataConnectionInfo.getDbType().toUpperCase()));
        // The result is the converter's connection string followed by " --dataset=<name>
        // --readonly=true". The readonly flag is always true here.
        String modelParam = String.format("%s --dataset=%s --readonly=%s", DatasourceConvertorTool.getDatasourceConnectionInfoConnection(oldDTConnectionInfo),
                dataConnectionInfo.getDatasetName(), true);
        param.put("dtMosaicInfo", modelParam);
        return param;
    }
}
