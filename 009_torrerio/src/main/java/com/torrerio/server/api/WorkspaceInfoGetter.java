/*
 * Declares lookups into a workspace named by its path. It lists datasource names, then dataset
 * names per datasource split by dataset kind, then field names and captions per dataset. It also
 * gives map names, whether the workspace has a scene, multi-instance support, and a ValidateResult
 * for a ValidateInfo.
 */
package com.torrerio.server.api;

import com.torrerio.services.components.commontypes.ValidateInfo;
import com.torrerio.services.components.commontypes.ValidateResult;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * 读取工作空间的内容（数据源、数据集、字段、地图），供发布服务时选择，并检验发布所需的内容是否具备。
 */
public interface WorkspaceInfoGetter {
    List<String> getDatasourceNames(String workspacePath);

    List<String> getVectorDatasetNames(String workspacePath, String datasourceName);

    List<String> getNetworkDatasetNames(String workspacePath, String datasourceName);

    List<String> getNetwork3DDatasetNames(String workspacePath, String datasourceName);

    List<String> getPointDatasetNames(String workspacePath, String datasourceName);

    List<String> getLineDatasetNames(String workspacePath, String datasourceName);

    /**
     * Returns a Collection rather than a List, so the type promises callers no order and no index
     * access.
     */
    Collection<String> getTabularDatasetNames(String workspacePath, String datasourceName);

    List<String> getFieldInfoNames(String workspacePath, String datasourceName, String datasetName);

    List<Map<String, List<String>>> getTextFieldInfoNames(String workspacePath, String datasourceName, String datasetName);

    List<String> getChildFieldNames(String workspacePath, String datasourceName, String datasetName);

    List<String> getFieldInfoCaptions(String workspacePath, String datasourceName, String datasetName);

    List<String> getMapNames(String workspacePath);

    boolean checkWorkspaceContainsScene(String workspacePath);

    ValidateResult getValidateResult(ValidateInfo info);

    boolean isMultiInstanceSupport(String workspacePath);

    boolean hasWorkspace(String workspacePath);

    /**
     * Looks a workspace up by the hash code of its connection info instead of by its path.
     */
    boolean hasWorkspace(int workspaceConnectionInfoHashCode);
}
