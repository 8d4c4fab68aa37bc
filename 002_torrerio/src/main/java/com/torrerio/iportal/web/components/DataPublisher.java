package com.torrerio.iportal.web.components;

import com.torrerio.iportal.imagex.commontypes.OrthoFactoryPreparedServiceInfo;
import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.DataServiceParameter;
import com.torrerio.iportal.web.commontypes.DataServiceType;
import com.torrerio.iportal.web.commontypes.PublisherStatus;

import java.util.List;

/**
 * Publishing entry point for data services. The data item and service info components arrive
 * through the setters below, not through a constructor.
 */
public interface DataPublisher {

    /**
     * 发布服务总调度
     *
     * @param dataItem           数据
     * @param resourceParameters 服务参数
     * @return 是否发布成功
     */
    boolean publish(DataItem dataItem, List<DataServiceParameter> resourceParameters);

    /**
     * 发布一组相同类型的数据服务
     * @param dataServiceParameters 数据服务参数
     * @param serviceType 服务类型
     * @return 发布的服务信息
     */
    OrthoFactoryPreparedServiceInfo publish(List<DataServiceParameter> dataServiceParameters,DataServiceType serviceType);
    

    /**
     * 重新发布服务总调度，用于单个发布。
     *
     * @param dataItem           数据
     * @param resourceParameters 服务参数
     * @param delete             是否删除前置条件数据
     * @return 是否发布成功
     */
    boolean rePublish(DataItem dataItem, DataServiceParameter resourceParameters, boolean delete);

    /**
     * 重新发布服务总调度，用于批量发布。
     *
     * @param dataItem           数据
     * @param resourceParameters 服务参数
     * @param delete             是否删除前置条件数据
     * @return 是否发布成功
     */
    boolean rePublish(DataItem dataItem, List<DataServiceParameter> resourceParameters, boolean delete);

    /**
     * Republishes a single service after its data changes; the untested flag is passed through.
     */
    boolean rePublishWhenUpdate(DataItem dataItem, DataServiceParameter dataServiceParameter, boolean untested);

    /**
     * Removes the publication of one service for the data item.
     */
    boolean unPublish(DataItem dataItem, DataServiceParameter resourceParameters, boolean untested);

    /**
     * 解除发布
     *
     * @param dataItem         数据
     * @param dataServiceParam 数据服务发布参数
     * @param status           是否删除前置条件数据
     * @return 是否解除成功
     */
    boolean disengage(DataItem dataItem, DataServiceParameter dataServiceParam, boolean status);

    /**
     * 修改坐标类型
     *
     * @param dataItem             数据
     * @param dataServiceParameter 数据服务发布参数
     * @return 是否成功
     */
    boolean modifyCoordType(DataItem dataItem, DataServiceParameter dataServiceParameter);

    /**
     * 查看当前服务状态
     */
    PublisherStatus searchServicesStatus(DataItem dataItem, DataServiceParameter resourceParameters);

    /**
     * Returns whether the remote copy of the data item was updated.
     */
    public boolean updateRemoteData(DataItem dataItem);

    /**
     * Collaborators are injected through these setters.
     */
    void setDataItemComponent(DataItemComponent dataItemComponent);

    void setServiceInfoComponent(ServiceInfoComponent serviceInfoComponent);

    /**
     * 探测可以发布服务类型，会对数据进行重新检查，速度较慢。
     */
    boolean detectTypesCanBePublished(DataItem dataItem);

    /**
     * 获取工作空间内部数据信息
     *
     * @param dataItem       数据
     * @param dataSourceName 数据源名称
     */
    List<Object> getWorkspaceInfo(DataItem dataItem, String dataSourceName);
}
