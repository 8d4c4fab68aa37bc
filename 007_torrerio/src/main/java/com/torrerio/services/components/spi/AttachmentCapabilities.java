package com.torrerio.services.components.spi;

import com.torrerio.services.components.commontypes.Attachment;
import com.torrerio.services.components.commontypes.AttachmentInfo;

import java.util.List;

/**
 * 支持附件操作的能力接口
 */
public interface AttachmentCapabilities {

    /**
     * 获取指定数据集指定FeatureId的附件列表
     *
     * @param datasourceName 数据源名称
     * @param datasetName    数据集名称
     * @param featureId      FeatureId
     * @return 附件信息数组
     */
    public List<AttachmentInfo> getAttachmentInfos(String datasourceName, String datasetName, int featureId);

    /**
     * 添加附件
     *
     * @param datasourceName 数据源名称
     * @param datasetName    数据集名称
     * @param featureId      FeatureId
     * @param attachment     附件
     * @return 附件信息
     */
    public AttachmentInfo addAttachment(String datasourceName, String datasetName, int featureId, Attachment attachment);

    /**
     * 获取附件
     *
     * @param datasourceName 数据源名称
     * @param datasetName    数据集名称
     * @param featureId      FeatureId
     * @param id             附件的ID
     * @return 指定附件
     */
    public Attachment getAttachement(String datasourceName, String datasetName, int featureId, int id);

    /**
     * 数据集是否支持附件
     *
     * @param datasourceName 数据源名称
     * @param datasetName    数据集名称
     * @return 数据集是否支持附件
     */
    public boolean supportAttachments(String datasourceName, String datasetName);

    /**
     * Deletes one attachment of a feature. The result reports whether it was deleted. As in every
     * method here, attachments are addressed by datasource, dataset and featureId together.
     */
    public boolean deleteAttachment(String datasourceName, String datasetName, int featureId, int id);
}
