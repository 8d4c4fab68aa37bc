/*
 * Answers a server's questions about a workspace: which datasources, datasets, fields and maps it
 * holds, which publish capabilities it supports, and whether several instances may open it. Each
 * query parses the connection string and obtains the workspace from WorkspaceContainer with a new
 * lock object, reads what it needs, then hands the same workspace and lock back to
 * WorkspaceContainer.remove in a finally block. getValidateResult makes a single pass over
 * datasources and datasets through visitor callbacks that fill one ValidateResult.
 * isMultiInstanceSupport keeps its answers in a per-instance map keyed by file path and size, so a
 * file is only reopened after its size changes.
 */
package com.torrerio.server.worker;

import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.Datasets;
import com.torrerio.data.Datasource;
import com.torrerio.data.Datasources;
import com.torrerio.data.EngineType;
import com.torrerio.data.FieldInfo;
import com.torrerio.data.FieldInfos;
import com.torrerio.data.FieldType;
import com.torrerio.data.Maps;
import com.torrerio.data.Workspace;
import com.torrerio.server.api.WorkspaceInfoGetter;
import com.torrerio.server.common.IserverLicenseTypeStruct;
import com.torrerio.server.impl.resource.Resource;
import com.torrerio.services.components.commontypes.NetworkAnalyst3DPublishCapability;
import com.torrerio.services.components.commontypes.TADefaultPublishCapability;
import com.torrerio.services.components.commontypes.TrafficTransferAnalystResult;
import com.torrerio.services.components.commontypes.ValidateInfo;
import com.torrerio.services.components.commontypes.ValidateResult;
import com.torrerio.services.providers.LicenseChecker;
import com.torrerio.services.providers.LicenseType;
import com.torrerio.services.providers.WorkspaceConnectionInfo;
import com.torrerio.services.providers.WorkspaceContainer;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.XMLTool;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.cal10n.LocLogger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Each instance owns its own instanceSupportCache and pairFactory, so cached multi-instance
 * answers are not shared between separately created tools.
 */
public class WorkspaceInfoTool implements WorkspaceInfoGetter {
    /**
     * Only the timing messages in getValidateResult and visitWorkspace are logged, all at debug
     * level, each prefixed with the calling thread's name.
     */
    private static LocLogger logger = LogUtil.getLocLogger(WorkspaceInfoTool.class,new ResourceManager(Resource.class));

    /**
     * 工作空间的支持实例化个数的缓存信息，key是工作空间文件路径和文件大小，value是分布式多开的支持情况
     */
    private ConcurrentMap<String, Boolean> instanceSupportCache = new ConcurrentHashMap<String, Boolean>();

	// Web 类型的数据源引擎
	private static EngineType[] webEngineTypes = new EngineType[] { EngineType.OGC, EngineType.ISERVERREST, EngineType.SUPERMAPCLOUD,
			EngineType.GOOGLEMAPS, EngineType.BAIDUMAPS, EngineType.BINGMAPS, EngineType.OPENSTREETMAPS };

    public List<String> getDatasetNames(String datasourceInfos,
                                        String datasourceName) {
        return null;
    }

    public List<String> getDatasourceInfoNames(String datasourceInfos) {
        return null;
    }


    /**
     * openWorkspace builds every returned pair through this factory, so replacing it changes what
     * every query method receives as its workspace and lock.
     */
    private ImmutablePairFactory pairFactory = new ImmutablePairFactoryImp();

    /**
     * 用来新建 ImmutablePair 的默认工厂类，可通过 setImmutablePairFactory 替换
     */
    class ImmutablePairFactoryImp implements ImmutablePairFactory {
        @Override
        public Pair<Workspace, Object> getPair(Workspace workspace, Object lockObject) {
            // The workspace goes on the left and the lock object on the right; every caller reads
            // them back in that order with getLeft and getRight.
            return new ImmutablePair<Workspace, Object>(workspace, lockObject);
        }
    }

    /**
     * 用来新建 ImmutablePair 的工厂类
     */
    interface ImmutablePairFactory {
        /**
         * The right-hand lock object must be the same instance that WorkspaceContainer.get was
         * given, because releaseWorkspace passes it back to WorkspaceContainer.remove.
         */
        Pair<Workspace, Object> getPair(Workspace workspace, Object lockObject);
    }

    /**
     * A replacement factory must keep the left/right order, or releaseWorkspace would hand
     * WorkspaceContainer.remove a lock object in place of the workspace.
     */
    protected void setImmutablePairFactory(ImmutablePairFactory pairFactory) {
        this.pairFactory = pairFactory;
    }

    /**
     * Returns the live map rather than a copy, so entries put or cleared through it change what
     * isMultiInstanceSupport returns next.
     */
    ConcurrentMap<String, Boolean> getInstanceSupportCache() {
        return instanceSupportCache;
    }

    @Override
    public List<String> getDatasourceNames(String workspacePath) {
        // openWorkspace is called before the try, so if parsing or opening throws there is nothing
        // to release and the exception reaches the caller.
        Pair<Workspace, Object> pair = openWorkspace(workspacePath);
        Workspace workspace = pair.getLeft();
        Object lockObject = pair.getRight();
        try {
            List<String> datasourceNames = new ArrayList<String>();
            // getDatasourceList returns an empty list for a null workspace, so the method then
            // returns an empty name list.
            List<Datasource> datasourceList = getDatasourceList(workspace);
            for (Datasource datasource : datasourceList) {
                String alias = datasource.getAlias();
                // An alias holding any one of these characters is dropped, including '.' and '+';
                // for example "roads.v2" is left out while "roads_v2" is kept. Dropped aliases are
                // not reported here; getValidateResult collects invalid aliases separately.
                if (StringUtils.containsAny(alias, ":/\\*#&;?<>|\"%.^+")) {
                    // 过滤名字非法的数据源
                } else {
                    datasourceNames.add(alias);
                }
            }
            return datasourceNames;
        } finally {
            // Runs on both return and exception, so the container's hold taken in openWorkspace
            // always ends once listing is over.
            releaseWorkspace(workspace, lockObject);
        }
    }

    @Override
    public List<String> getVectorDatasetNames(String workspacePath, String datasourceName) {
        // The returned names cover every type in getSupportedDatasetNames' list, which also
        // includes tabular, network, CAD and mosaic datasets, not only vector geometry types.
        Pair<Workspace, Object> pair = openWorkspace(workspacePath);
        Workspace workspace = pair.getLeft();
        Object lockObject = pair.getRight();
        try {
            List<String> datasetNames = new ArrayList<String>();
            // Replaces the empty list created just above with the filtered names from the named
            // datasource.
            datasetNames = getSupportedDatasetNames(workspace, datasourceName);

            return datasetNames;
        } finally {
            releaseWorkspace(workspace, lockObject);
        }
    }

    @Override
    public List<String> getNetworkDatasetNames(String workspacePath, String datasourceName) {
        // A null, empty or unmatched datasource name makes getDatasetsByDatasource return an empty
        // list, so the result is empty instead of an error.
        Pair<Workspace, Object> pair = openWorkspace(workspacePath);
        Workspace workspace = pair.getLeft();
        Object lockObject = pair.getRight();
        try {
            List<String> datasetNames = new ArrayList<String>();
            for (Dataset dataset : getDatasetsByDatasource(workspace, datasourceName)) {
                // Only plain NETWORK datasets match; NETWORK3D ones are listed by
                // getNetwork3DDatasetNames.
                if (DatasetType.NETWORK.equals(dataset.getType())) {
                    datasetNames.add(dataset.getName());
                }
            }
            return datasetNames;
        } finally {
            releaseWorkspace(workspace, lockObject);
        }
    }

    @Override
    public List<String> getNetwork3DDatasetNames(String workspacePath, String datasourceName) {
        Pair<Workspace, Object> pair = openWorkspace(workspacePath);
        Workspace workspace = pair.getLeft();
        Object lockObject = pair.getRight();
        try {
            List<String> datasetNames = new ArrayList<String>();
            for (Dataset dataset : getDatasetsByDatasource(workspace, datasourceName)) {
                // Only the three-dimensional network type matches here, which keeps this list
                // separate from the one getNetworkDatasetNames returns.
                if (DatasetType.NETWORK3D.equals(dataset.getType())) {
                    datasetNames.add(dataset.getName());
                }
            }
            return datasetNames;
        } finally {
            releaseWorkspace(workspace, lockObject);
        }
    }

    @Override
    public List<String> getPointDatasetNames(String workspacePath, String datasourceName) {
        Pair<Workspace, Object> pair = openWorkspace(workspacePath);
        Workspace workspace = pair.getLeft();
        Object lockObject = pair.getRight();
        try {
            List<String> datasetNames = new ArrayList<String>();
            for (Dataset dataset : getDatasetsByDatasource(workspace, datasourceName)) {
                // Only the plain POINT type matches; POINT3D and POINTEPS datasets are left out of
                // this list.
                if (DatasetType.POINT.equals(dataset.getType())) {
                    datasetNames.add(dataset.getName());
                }
            }
            return datasetNames;
        } finally {
            releaseWorkspace(workspace, lockObject);
        }
    }

    @Override
    public boolean checkWorkspaceContainsScene(String workspacePath) {
        Pair<Workspace, Object> pair = openWorkspace(workspacePath);
        Workspace workspace = pair.getLeft();
        Object lockObject = pair.getRight();
        try {
            // True as soon as the workspace holds at least one scene; maps and datasets are not
            // looked at.
            return (workspace.getScenes().getCount() > 0);
        } finally {
            releaseWorkspace(workspace, lockObject);
        }
    }

    @Override
    public List<String> getLineDatasetNames(String workspacePath, String datasourceName) {
        Pair<Workspace, Object> pair = openWorkspace(workspacePath);
        Workspace workspace = pair.getLeft();
        Object lockObject = pair.getRight();
        try {
            List<String> datasetNames = new ArrayList<String>();
            for (Dataset dataset : getDatasetsByDatasource(workspace, datasourceName)) {
                // Only the plain LINE type matches; LINEM, LINE3D and LINEEPS datasets are left
                // out.
                if (DatasetType.LINE.equals(dataset.getType())) {
                    datasetNames.add(dataset.getName());
                }
            }
            return datasetNames;
        } finally {
            releaseWorkspace(workspace, lockObject);
        }
    }

    @Override
    public List<String> getFieldInfoNames(String workspacePath, String datasourceName, String datasetName) {
        Pair<Workspace, Object> pair = openWorkspace(workspacePath);
        Workspace workspace = pair.getLeft();
        Object lockObject = pair.getRight();
        try {
            List<String> fieldInfoNames = new ArrayList<String>();
            // Names follow the FieldInfos index order. The list is empty when the datasource or
            // dataset is missing or the dataset is not a DatasetVector.
            for (FieldInfo fieldInfo : getFieldInfos(workspace, datasourceName, datasetName)) {
                fieldInfoNames.add(fieldInfo.getName());
            }
            return fieldInfoNames;
        } finally {
            releaseWorkspace(workspace, lockObject);
        }
    }

    @Override
    public List<Map<String, List<String>>> getTextFieldInfoNames(String workspacePath, String datasourceName, String datasetName) {
        // Each entry of the result is a one-key map from a dataset name to that dataset's
        // text-like field names, in request order.
        List<Map<String, List<String>>> names = new ArrayList<Map<String, List<String>>>();
        Pair<Workspace, Object> pair = openWorkspace(workspacePath);
        Workspace workspace = pair.getLeft();
        Object lockObject = pair.getRight();
        // Fields whose type is TEXT, WTEXT or CHAR count as text; every other field type is
        // skipped.
        FieldType[] textFieldTypes = {FieldType.TEXT, FieldType.WTEXT, FieldType.CHAR};
        try {
            // 获取数据集列表
            String[] datasetNames = null;
            // A blank name means every supported dataset of the datasource; otherwise the names
            // are split on commas without trimming, so "a,b" yields [{a:[..]},{b:[..]}] while " b"
            // is looked up with its leading space, finds no dataset and maps to an empty list.
            if (StringUtils.isBlank(datasetName)) {
                datasetNames = this.getSupportedDatasetNames(workspace, datasourceName).toArray(new String[0]);
            } else {
                datasetNames = datasetName.split(",");
            }
            for (int i = 0; i < datasetNames.length; i++) {
                Map<String, List<String>> item = new HashMap<String, List<String>>();
                List<FieldInfo> fieldInfos = getFieldInfos(workspace, datasourceName, datasetNames[i]);
                List<String> fieldNames = new ArrayList<String>();
                for (FieldInfo fieldInfo : fieldInfos) {
                    if (ArrayUtils.contains(textFieldTypes, fieldInfo.getType())) {
                        fieldNames.add(fieldInfo.getName());
                    }
                }
                // A name that matches no vector dataset still gets an entry, holding an empty
                // list.
                item.put(datasetNames[i], fieldNames);
                names.add(item);
            }
            return names;
        } finally {
            releaseWorkspace(workspace, lockObject);
        }
    }

    @Override
    public List<String> getChildFieldNames(String workspacePath, String datasourceName, String datasetName) {
        Pair<Workspace, Object> pair = openWorkspace(workspacePath);
        Workspace workspace = pair.getLeft();
        Object lockObject = pair.getRight();
        try {
            List<String> childFieldNames = new ArrayList<String>();
            Dataset dataset = getDataset(workspace, datasourceName, datasetName);
            // Child fields are read only when the named dataset is a vector dataset whose child
            // dataset is non-null; otherwise the empty list is returned.
            if (dataset instanceof DatasetVector && ((DatasetVector) dataset).getChildDataset() != null) {
                // getChildFieldInfos resolves the dataset again by name and reads the fields of
                // its child dataset, not of the dataset itself.
                for (FieldInfo fieldInfo : getChildFieldInfos(workspace, datasourceName, datasetName)) {
                    childFieldNames.add(fieldInfo.getName());
                }
            }
            return childFieldNames;
        } finally {
            releaseWorkspace(workspace, lockObject);
        }
    }

    @Override
    public List<String> getFieldInfoCaptions(String workspacePath, String datasourceName, String datasetName) {
        Pair<Workspace, Object> pair = openWorkspace(workspacePath);
        Workspace workspace = pair.getLeft();
        Object lockObject = pair.getRight();
        try {
            List<String> captions = new ArrayList<String>();
            // Captions come in the same index order as getFieldInfoNames, so the two lists can be
            // paired by position.
            for (FieldInfo fieldInfo : getFieldInfos(workspace, datasourceName, datasetName)) {
                captions.add(fieldInfo.getCaption());
            }
            return captions;
        } finally {
            releaseWorkspace(workspace, lockObject);
        }
    }

    @Override
    public List<String> getMapNames(String workspacePath) {
        Workspace workspace = null;
        Pair<Workspace, Object> pair = openWorkspace(workspacePath);
        workspace = pair.getLeft();
        Object lockObject = pair.getRight();
        // When the container returns no workspace, an empty list is returned before the try block.
        if (workspace == null) {
            return new ArrayList<String>();
        }
        try {
            List<String> mapNames = new ArrayList<String>();
            Maps maps = workspace.getMaps();
            if (maps != null) {
                // Maps.get(i) gives a map name, which is added in index order; a null Maps yields
                // an empty list.
                for (int i = 0; i < maps.getCount(); i++) {
                    mapNames.add(maps.get(i));
                }
            }
            return mapNames;
        } finally {
            releaseWorkspace(workspace, lockObject);
        }
    }

    @Override
    public Collection<String> getTabularDatasetNames(String workspacePath, String datasourceName) {
        Pair<Workspace, Object> pair = openWorkspace(workspacePath);
        Workspace workspace = pair.getLeft();
        Object lockObject = pair.getRight();
        // The list is created outside the try so it can be returned after the finally block has
        // released the workspace.
        List<String> tabularDatasetNames = new ArrayList<String>();
        try {
            List<Dataset> datasetList = getDatasetsByDatasource(workspace, datasourceName);
            for (Dataset dataset : datasetList) {
                if (DatasetType.TABULAR.equals(dataset.getType())) {
                    tabularDatasetNames.add(dataset.getName());
                }
            }
        } finally {
            releaseWorkspace(workspace, lockObject);
        }
        return tabularDatasetNames;
    }

    /**
     * 根据许可和工作空间内容，一次性获取服务发布所需的各项能力。<br>
     * 各步骤的耗时会记录在调试日志中。<br>
     */
	@Override
	public ValidateResult getValidateResult(ValidateInfo info) {

		// The thread name prefixes every timing message, so concurrent validations can be told
		// apart in the debug log.
		String threadName = Thread.currentThread().getName();

		// 耗时开始
		long start = System.currentTimeMillis();

		final ValidateResult result = new ValidateResult();
		// Spatial analysis capability is set to true up front, whatever the license or workspace
		// contents.
		result.hasSpatialAnalystCapability = true;
		// The license flags read below all come from this newly constructed struct; no other
		// license source feeds these fields.
		final IserverLicenseTypeStruct licenseTypeStruct = new IserverLicenseTypeStruct();
		final TADefaultPublishCapability publishCapability = new TADefaultPublishCapability();
		result.taDefaultPublishCapability = publishCapability;
		// Standard applies only when the standard flag is set and the enterprise, professional and
		// ultra flags are all clear; for example standard=true with professional=true gives false.
		result.taDefaultPublishCapability.iServerStandard = !licenseTypeStruct.iServerEnterprise && !licenseTypeStruct.iServerProfessional
				&& !licenseTypeStruct.iServerUltra && licenseTypeStruct.iServerStandard;
		// noTALicense is simply the negation of the network flag.
		result.taDefaultPublishCapability.noTALicense = !licenseTypeStruct.iServerNetwork;

		TrafficTransferAnalystResult trafficTransferAnalystResult = new TrafficTransferAnalystResult();

		// 只有标准版许可、且没有企业版、专业版、旗舰版许可时才视为标准版
		trafficTransferAnalystResult.isStandardVersion = !licenseTypeStruct.iServerEnterprise
				&& !licenseTypeStruct.iServerProfessional && !licenseTypeStruct.iServerUltra	&& licenseTypeStruct.iServerStandard;
		// This license-based value holds only if no workspace is traversed; once a workspace is
		// opened it is reset to true and then cleared by datasetVisitor2 when a tabular dataset
		// turns up.
		trafficTransferAnalystResult.noTabularDataset = !licenseTypeStruct.iServerTrafficTransfer;
		result.trafficTransferAnalystResult = trafficTransferAnalystResult;

		// 耗时结束
		long licenseTime = System.currentTimeMillis();
		logger.debug(StringUtils.join(new String[] { threadName, "WorkspaceInfoTool.checkWorkspace.checkLicense costs " + (licenseTime - start) + " ms " }));

		// 判断是否有三维网络数据集
		NetworkAnalyst3DPublishCapability networkAnalyst3DPublishCapability = new NetworkAnalyst3DPublishCapability();
		// The capability object is attached before the type check, so results for non-workspace
		// requests still carry it with its default values.
		result.networkAnalyst3DPublishCapability = networkAnalyst3DPublishCapability;

		// Only a request whose type equals "WORKSPACE", ignoring case, leads to opening and
		// scanning a workspace; any other type returns the license-only result.
		if (info.type.equalsIgnoreCase("WORKSPACE")) {
			// 没有工作空间值时直接返回当前结果
			if (null == info.value) {
				return result;
			}
			WorkspaceConnectionInfo workspaceConnectionInfo = WorkspaceConnectionInfo.parse(info.value);
			Workspace workspace = null;

            // A new lock object pairs this call with its own entry in WorkspaceContainer, and the
            // finally block below must pass the same object to remove.
            Object lockObject = new Object();
			try {
				// The workspace is fetched inside the try, so the finally block releases it even
				// when a later step throws.
				workspace = WorkspaceContainer.get(workspaceConnectionInfo, lockObject);
				// 耗时结束
				long openTime = System.currentTimeMillis();
				logger.debug(StringUtils.join(new String[] { threadName, "WorkspaceInfoTool.checkWorkspace.openWorkspace costs " + (openTime - licenseTime) + " ms " }));

				// 工作空间包含的非法别名表
				final List<String> invalidDatasourceNames = new ArrayList<String>();

				// 数据源校验是否合法
				DatasourceVisitor datasourceVisitor = new DatasourceVisitor() {

					@Override
					public void visit(Datasource datasource) {
						// 数据源别名合法判断
						String alias = datasource.getAlias();
						// An alias with any of these characters is recorded as invalid and its
						// datasets are not examined by this visitor.
						if (StringUtils.containsAny(alias, ":/\\*#&;?<>|\"%.^")) {
							// 记录非法别名
							invalidDatasourceNames.add(alias);
						} else {
							Datasets datasets = datasource.getDatasets();
							// A datasource with no Datasets object, or whose first dataset is
							// null, contributes nothing here; any other datasource turns on data
							// publishing.
							if (datasets == null || datasets.get(0) == null) {
								return;
							} else {
								result.hasDataPublishCapability = true;

								int datasetCount = datasets.getCount();
								for (int j = 0; j < datasetCount; j++) {
									// Scanning ends at the first video dataset once the video
									// license allows it; if the license does not, the loop keeps
									// scanning with no further effect.
									if (datasets.get(j).getType() == DatasetType.VIDEO) {
										if (LicenseChecker.isAllowed(LicenseType.VIDEO_SERVICE)) {
											result.hasVideoStreamPublishCapability = true;
											return;
										}
									}
								}
							}
						}
					}
				};

				// This visitor returns false for every dataset, so it is never removed and counts
				// every network dataset across all datasources.
				DatasetVisitor datasetVisitor1 = new DatasetVisitor() {
					public boolean visit(Dataset dataset) {
						if (DatasetType.NETWORK.equals(dataset.getType())) {
							publishCapability.networkDatasetCount++;
							publishCapability.support = true;
						}
						return false;
					}
				};

				// The anonymous visitor needs an effectively final reference; both names point to
				// the same object already stored in the result.
				final TrafficTransferAnalystResult trafficTransferAnalystResult1 = trafficTransferAnalystResult;
				// All three flags start true and datasetVisitor2 clears each when a dataset of
				// that type appears, replacing the license-based noTabularDataset set earlier.
				trafficTransferAnalystResult1.noLineDataset = true;
				trafficTransferAnalystResult1.noPointDataset = true;
				trafficTransferAnalystResult1.noTabularDataset = true;
				DatasetVisitor datasetVisitor2 = new DatasetVisitor() {

					@Override
					public boolean visit(Dataset dataset) {
						DatasetType datasetType = dataset.getType();
						if (DatasetType.LINE.equals(datasetType)) {
							trafficTransferAnalystResult1.noLineDataset = false;
						} else if (DatasetType.POINT.equals(datasetType)) {
							trafficTransferAnalystResult1.noPointDataset = false;
						} else if (DatasetType.TABULAR.equals(datasetType)) {
							trafficTransferAnalystResult1.noTabularDataset = false;
						}
						// Returns true once line, point and tabular datasets have all been found,
						// which tells visitWorkspace to drop this visitor.
						return !trafficTransferAnalystResult1.noLineDataset && !trafficTransferAnalystResult1.noPointDataset
								&& !trafficTransferAnalystResult1.noTabularDataset;
					}
				};

				// 搜索三维网络数据集
				final NetworkAnalyst3DPublishCapability networkAnalyst3DPublishCapability1 = networkAnalyst3DPublishCapability;
				DatasetVisitor datasetVisitor3 = new DatasetVisitor() {

					@Override
					public boolean visit(Dataset dataset) {
						// Returning true at the first NETWORK3D dataset removes this visitor,
						// since one match settles the flag.
						if (DatasetType.NETWORK3D.equals(dataset.getType())) {
							networkAnalyst3DPublishCapability1.hasNetworkDataset3D = true;
							return true;
						}
						return false;
					}
				};

				if (workspace != null) {

					// datasetVisitor1 never returns true, so the visitor list never empties during
					// this call and visitWorkspace walks every dataset.
					visitWorkspace(workspace, datasourceVisitor, datasetVisitor1, datasetVisitor2, datasetVisitor3);
					// Realspace capability depends only on scenes, and map publishing on there
					// being at least one map.
					result.hasRealspaceCapability = workspace.getScenes().getCount() > 0;
					result.hasMapPublishCapability = workspace.getMaps().getCount() > 0;
					// Stays null rather than an empty array when every alias was valid.
					result.invalidDatasourceNames = invalidDatasourceNames.size() > 0 ? invalidDatasourceNames.toArray(new String[0]) : null;

					Datasources datasources = workspace.getDatasources();
					for (int i = 0, count = datasources.getCount(); i < count; i++) {
						Datasource datasource = datasources.get(i);
						EngineType engineType = datasource.getEngineType();
						// Finding a datasource with any of the listed web engine types marks web
						// datasources and overrides the map capability set just above to false;
						// the loop stops at the first match.
						if (ArrayUtils.contains(webEngineTypes, engineType)) {
							result.hasWebDatasources = true;
							result.hasMapPublishCapability = false;
							break;
						}
					}

					try {
						// The desktop info is parsed as XML and the path followed is root, first
						// Common, first GraphMaps, then its graphMap children; an absent Common or
						// GraphMaps element makes the [0] access throw, which the catch below
						// treats like a parse failure.
						Document document = XMLTool.parse(workspace.getDesktopInfo(), false);
                        Node root = document.getChildNodes().item(0); // 根节点
                        Node common = XMLTool.getChildNodes(root, "Common")[0]; // 取第一个
                        Node graphMaps = XMLTool.getChildNodes(common, "GraphMaps")[0]; // 取第一个
                        // Knowledge graph capability is true only when at least one graphMap
                        // element exists under GraphMaps.
                        result.hasKnowledgeGraphCapability = XMLTool.getChildNodes(graphMaps, "graphMap").length > 0;
					} catch (Exception e) {
						// 解析失败时不设置知识图谱能力
					}
				}

			} finally {
                if (workspace != null) {
                    // Release happens only when the container handed back a workspace; the lock
                    // object is the one created before the try.
                    WorkspaceContainer.remove(workspace, lockObject);
                }
			}
		}


		return result;
	}

    /**
     * Visits each non-null datasource in index order, calling the datasource visitor first and
     * then offering each non-null dataset to every dataset visitor still in the list. A visitor
     * returning true is removed, and once none remain the walk stops.
     */
    private void visitWorkspace(Workspace workspace, DatasourceVisitor datasourceVisitor,
                                DatasetVisitor... datasetVisitors) {
        String threadName = Thread.currentThread().getName();

        // 获取校验开始时间
        long start = System.currentTimeMillis();

        // The varargs array is copied into an ArrayList because the list from Arrays.asList is
        // fixed-size and iterator.remove on it would throw UnsupportedOperationException.
        List<DatasetVisitor> list = new ArrayList<DatasetVisitor>(Arrays.asList(datasetVisitors));

        Datasources datasources = workspace.getDatasources();
        int datasourceCount = datasources.getCount();

        // 记录获取数据源数量耗时
        long checkDatasourceTime = System.currentTimeMillis();
        logger.debug(StringUtils.join(new String[] { threadName,
                "WorkspaceInfoTool.checkWorkspace.getDatasourceCount costs " + (checkDatasourceTime - start) + " ms " }));

        for (int i = 0; i < datasourceCount; i++) {
            Datasource datasource = datasources.get(i);
            if (datasource == null) {
                continue;// 跳过无法获取的数据源
            }

            // The datasource visitor runs before that datasource's datasets are offered to the
            // dataset visitors, and its early returns do not stop the dataset loop.
            datasourceVisitor.visit(datasource);

            Datasets datasets = datasource.getDatasets();
            int datasetCount = datasets.getCount();
            for (int j = 0; j < datasetCount; j++) {
                Dataset dataset = datasets.get(j);
                if (dataset == null) {
                    continue;// 跳过无法获取的数据集
                }
                // A fresh iterator for each dataset lets a finished visitor be removed safely in
                // the middle of the loop.
                Iterator<DatasetVisitor> iterator = list.iterator();
                while (iterator.hasNext()) {
                    long startCheckDataset = System.currentTimeMillis();
                    DatasetVisitor datasetVisitor = iterator.next();
                    if (datasetVisitor.visit(dataset)) {
                        iterator.remove();
                    }
                    long checkDatasetTime = System.currentTimeMillis();
                    logger.debug(StringUtils.join(new String[] { threadName, datasetVisitor.getClass().getCanonicalName(),
                            "WorkspaceInfoTool.checkWorkspace.checkDataset costs " + (checkDatasetTime - startCheckDataset) + " ms " }));

                }
                // Returning here also skips the final total-time log message.
                if (list.isEmpty()) {
                    return; // 不再遍历
                }
            }
        }

        // 获取校验结束时间
        long end = System.currentTimeMillis();
        // The total excludes the time spent getting the datasource count, since it is measured
        // from checkDatasourceTime.
        logger.debug(StringUtils.join(new String[] { threadName, "WorkspaceInfoTool.checkWorkspace costs " + (end - checkDatasourceTime) + " ms " }));
    }

    /**
     * Receives every reachable datasource and has no way to stop the walk.
     */
    private interface DatasourceVisitor {
        void visit(Datasource datasource);
    }

    /**
     * Returning true means the visitor needs no more datasets and is removed from the walk.
     */
    private interface DatasetVisitor {
        boolean visit(Dataset dataset);
    }

    /**
     * 判断是否可以打开workspace
     *
     * @param workspacePath
     * @return 可以打开返回true; 有异常返回false.
     */
    boolean canOpenWorkspace(String workspacePath) {
        // Only IllegalArgumentException is turned into false; other exceptions from parsing or
        // opening reach the caller.
        try {
            Pair<Workspace, Object> pair = openWorkspace(workspacePath);
            Workspace workspace = pair.getLeft();
            Object lockObject = pair.getRight();
            boolean result = workspace != null;
            if (workspace != null) {
                // A successfully opened workspace is released right away, since this method only
                // tests whether opening works.
                WorkspaceContainer.remove(workspace, lockObject);
            }
            return result;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Each call creates its own lock object, and the workspace may come back null; callers must
     * pass both halves of the pair to releaseWorkspace.
     */
    Pair<Workspace, Object> openWorkspace(String workspacePath) {
        WorkspaceConnectionInfo conn = WorkspaceConnectionInfo.parse(workspacePath);
        Object lockObject = new Object();
        Workspace workspace = WorkspaceContainer.get(conn, lockObject);
        return pairFactory.getPair(workspace, lockObject);
    }

    private void releaseWorkspace(Workspace workspace, Object lockObject) {
        // Must receive the same workspace and lock object that openWorkspace returned in its pair.
        WorkspaceContainer.remove(workspace, lockObject);
    }

    private List<Datasource> getDatasourceList(Workspace workspace) {
        List<Datasource> datasourceList = new ArrayList<Datasource>();

        // A null workspace, a null Datasources object or a zero count each give an empty list.
        if (workspace == null) {
            return new ArrayList<Datasource>();
        }
        Datasources datasources = workspace.getDatasources();
        if (datasources == null || datasources.getCount() <= 0) {
            return datasourceList;
        }
        for (int i = 0; i < datasources.getCount(); i++) {// 获取数据源
            // Entries are added as returned by get, with no null filtering, unlike getDatasetList.
            datasourceList.add(datasources.get(i));
        }
        return datasourceList;
    }

    private List<String> getSupportedDatasetNames(Workspace workspace, String datasourceName) {
        // Types whose datasets are listed as supported; VIDEO is added below only when licensed.
        DatasetType[] supportedTypes = {DatasetType.POINT, DatasetType.POINT3D, DatasetType.POINTEPS, DatasetType.LINE, DatasetType.LINEM,
                DatasetType.LINE3D, DatasetType.LINEEPS, DatasetType.REGION, DatasetType.REGION3D, DatasetType.REGIONEPS, DatasetType.TEXT,
                DatasetType.TEXTEPS, DatasetType.CAD, DatasetType.MODEL, DatasetType.NETWORK, DatasetType.NETWORK3D, DatasetType.TABULAR,
                DatasetType.MOSAIC};

        // 检查视频数据集授权，根据授权控制类型
        if (LicenseChecker.isAllowed(LicenseType.VIDEO_SERVICE)) {
            // The array is copied into an ArrayList so VIDEO can be appended, then turned back
            // into an array for ArrayUtils.contains.
            List<DatasetType> list = new ArrayList<DatasetType>(Arrays.asList(supportedTypes));
            list.add(DatasetType.VIDEO);
            supportedTypes = list.toArray(new DatasetType[list.size()]);
        }

        List<String> names = new ArrayList<String>();
        for (Dataset dataset : getDatasetsByDatasource(workspace, datasourceName)) {
            if (ArrayUtils.contains(supportedTypes, dataset.getType())) {
                names.add(dataset.getName());
            }
        }
        return names;
    }

    private List<Dataset> getDatasetsByDatasource(Workspace workspace, String datasourceName) {
        // A null or empty datasource name short-circuits to an empty list without reading the
        // workspace.
        if (StringUtils.isEmpty(datasourceName)) {
            return new ArrayList<Dataset>();
        }

        Datasource targetDatasource = null;
        List<Datasource> datasources = getDatasourceList(workspace);
        for (Datasource datasource : datasources) {
            // The match is exact and case-sensitive against the alias, and the first match wins;
            // with no match the target stays null and getDatasetList returns an empty list.
            if (datasourceName.equals(datasource.getAlias())) {
                targetDatasource = datasource;
                break;
            }
        }

        return getDatasetList(targetDatasource);
    }

    private List<Dataset> getDatasetList(Datasource datasource) {
        List<Dataset> datasets = new ArrayList<Dataset>();
        // 遍历数据源下所有数据集，非空的加入到返回列表中
        if (datasource != null) {
            Datasets datasetList = datasource.getDatasets();
            if (datasetList != null) {
                for (int i = 0; i < datasetList.getCount(); i++) {
                    Dataset dataset = datasetList.get(i);
                    if (dataset != null) {
                        datasets.add(dataset);
                    }
                }
            }
        }
        return datasets;
    }

    private List<FieldInfo> getFieldInfos(Workspace workspace, String datasourceName, String datasetName) {
        return getFieldInfosOf(workspace, datasourceName, datasetName, false);
    }

    private List<FieldInfo> getChildFieldInfos(Workspace workspace, String datasourceName, String datasetName) {
        return getFieldInfosOf(workspace, datasourceName, datasetName, true);
    }

    private List<FieldInfo> getFieldInfosOf(Workspace workspace, String datasourceName, String datasetName, boolean isChild) {
        List<FieldInfo> fieldInfos = new ArrayList<FieldInfo>();
        // Either name null or empty returns the empty list before any lookup.
        if (StringUtils.isEmpty(datasourceName) || StringUtils.isEmpty(datasetName)) {
            return fieldInfos;
        }
        Dataset targetDataset = getDataset(workspace, datasourceName, datasetName);
        if (targetDataset instanceof DatasetVector) {
            DatasetVector targetVector = (DatasetVector) targetDataset;
            // With isChild the fields come from the child dataset; a null child gives an empty
            // list through getFieldInfoList's null check. A non-vector dataset keeps the empty
            // list.
            fieldInfos = isChild ? getFieldInfoList(targetVector.getChildDataset()) : getFieldInfoList(targetVector);
        }
        return fieldInfos;
    }

    private Dataset getDataset(Workspace workspace, String datasourceName, String datasetName) {
        Dataset target = null;
        List<Dataset> datasets = getDatasetsByDatasource(workspace, datasourceName);
        for (Dataset dataset : datasets) {
            // Returns the first dataset whose name equals datasetName exactly, or null when none
            // matches.
            if (datasetName.equals(dataset.getName())) {
                target = dataset;
                break;
            }
        }
        return target;
    }

    private List<FieldInfo> getFieldInfoList(DatasetVector datasetVector) {
        List<FieldInfo> fieldInfoList = new ArrayList<FieldInfo>();
        if (datasetVector == null) {
            return fieldInfoList;
        }
        // A null FieldInfos leaves the list empty; otherwise fields are copied in index order.
        FieldInfos fieldInfos = datasetVector.getFieldInfos();
        if (fieldInfos != null) {
            for (int i = 0; i < fieldInfos.getCount(); i++) {
                fieldInfoList.add(fieldInfos.get(i));
            }
        }
        return fieldInfoList;
    }

    /**
     * Compared with each engine type's toString value, so only engine types whose string form is
     * exactly "UDB" or "SDB" count as file datasources.
     */
    String[] fileDatasourceTypes = new String[]{"UDB","SDB"};

    @Override
    public boolean isMultiInstanceSupport(String workspacePath) {
        // Checks the cache first; on a miss it opens the workspace, answers false if any writable
        // UDB or SDB datasource exists and true otherwise, and caches the answer when a key
        // exists.
        Pair<Workspace, Object> pair = null;
        String workspaceCacheKey = null;
        try {
            try {
                workspaceCacheKey = getWorkspaceCacheKey(workspacePath);
                // Database workspaces and files that do not exist get a null key, so their answer
                // is never cached and they are opened on every call.
                if (StringUtils.isNotBlank(workspaceCacheKey) && instanceSupportCache.get(workspaceCacheKey) != null) {
                    boolean isSupport = instanceSupportCache.get(workspaceCacheKey);
                    return isSupport;
                }
                pair = openWorkspace(workspacePath);
            } catch (RuntimeException e1) {
                // 获取缓存键或打开工作空间失败时，默认支持
                return true;
            }

            Workspace workspace = pair.getLeft();
            Datasources datasources = workspace.getDatasources();
            for (int i = 0; i < datasources.getCount(); i++) {
                // A null datasource, or one with no engine type, neither allows nor prevents
                // multiple instances.
                if (datasources.get(i) == null || datasources.get(i).getEngineType() == null) {
                    continue;// 跳过无法获取或引擎类型未知的数据源
                }

                // 含有可写的 UDB/SDB 数据源的工作空间不支持分布式多开
                if (datasources.get(i).isReadOnly() == false && ArrayUtils.contains(fileDatasourceTypes, datasources.get(i).getEngineType().toString())) {
                    // The first writable file datasource decides the answer; later datasources are
                    // not checked.
                    if (StringUtils.isNotBlank(workspaceCacheKey)) {
                        instanceSupportCache.put(workspaceCacheKey, false);
                    }
                    return false;
                }
            }
            if (StringUtils.isNotBlank(workspaceCacheKey)) {
                instanceSupportCache.put(workspaceCacheKey, true);
            }
            return true;
        } finally {
            if (pair != null) {
                // pair is non-null only when opening succeeded, so cache hits and failed opens
                // skip the release.
                releaseWorkspace(pair.getLeft(), pair.getRight());
            }
        }
    }

    private String getWorkspaceCacheKey(String workspacePath) {
        // Only file workspaces get a key; for example a path p whose file holds 2048 bytes gives
        // "p_2048". When the file size changes the key changes too, so the older cached answer is
        // no longer looked up.
        if (!WorkspaceConnectionInfo.isDatabaseWorkspace(workspacePath)) {
            WorkspaceConnectionInfo conn = WorkspaceConnectionInfo.parse(workspacePath);
            File workspaceFile = new File(conn.server);
            if (workspaceFile.exists()) {
                return conn.server + "_" + workspaceFile.length();
            }
        }
        return null;
    }

    @Override
    public boolean hasWorkspace(String workspacePath) {
        try {
            WorkspaceConnectionInfo potentialInfo = WorkspaceConnectionInfo.parse(workspacePath);
            // The container key is the string form of the parsed connection info's hashCode; any
            // parse or lookup exception gives false.
            return WorkspaceContainer.contains(String.valueOf(potentialInfo.hashCode()));
        } catch (Exception e) {
            return false;
        }

    }

    @Override
    public boolean hasWorkspace(int workspaceConnectionInfoHashCode) {
        try {
            // Uses the same string form of the hash code as the path overload, so both overloads
            // find the same entries.
            return WorkspaceContainer.contains(String.valueOf(workspaceConnectionInfoHashCode));
        } catch (Exception e) {
            return false;
        }
    }

}
