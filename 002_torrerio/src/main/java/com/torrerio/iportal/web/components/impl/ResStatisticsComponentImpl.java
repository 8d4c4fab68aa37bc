/*
 * Serves resource statistics: counts of newly created resources, accumulated resource counts over
 * time, visit and download counts per hour, day or month, visitor lists and access-detail pages.
 * Visit and download series are read from per-hour summary tables, which are refreshed
 * incrementally just before being read: from raw access-record tables when
 * SupermapOnlineUtil.isSuperMapOL() is true, otherwise from the search index through
 * ResourceESMessenger. DESIGN_3D visits and GPA_MODEL downloads skip the tables and are aggregated
 * straight from the index. Incremental refreshes depend on StatSummary rows that hold the last
 * summarized position (maxId) and time, throttled by summaryIntervalMs. Several ReentrantLocks
 * guard summaries and index queries, and many public methods fill missing start, end and interval
 * values into the caller's parameter object in place.
 */
package com.torrerio.iportal.web.components.impl;

import static com.torrerio.iportal.web.commontypes.ChangeParameter.IntervalType.MONTH;
import static com.torrerio.iportal.web.commontypes.ResourceEntity.ResourceType.DESIGN_3D;
import static com.torrerio.iportal.web.commontypes.ResourceEntity.ResourceType.GPA_MODEL;
import static java.util.stream.Collectors.groupingBy;
import static java.util.stream.Collectors.summingLong;

import com.torrerio.iportal.search.ResourceESMessenger;
import com.torrerio.iportal.web.commontypes.ResourceAccessRecord;
import com.torrerio.iportal.web.commontypes.AccumulatedCountInfo;
import com.torrerio.iportal.web.commontypes.ChangeParameter;
import com.torrerio.iportal.web.commontypes.ChangeParameter.IntervalType;
import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.DefaultValueFillMode;
import com.torrerio.iportal.web.commontypes.DownloadCountInfo;
import com.torrerio.iportal.web.commontypes.IportalApp;
import com.torrerio.iportal.web.commontypes.KeyInfo;
import com.torrerio.iportal.web.commontypes.NickNameBean;
import com.torrerio.iportal.web.commontypes.ResAccessRecord;
import com.torrerio.iportal.web.commontypes.ResAccumulatedCountChangeParameter;
import com.torrerio.iportal.web.commontypes.ResClientVisitCountInfo;
import com.torrerio.iportal.web.commontypes.ResClientVisitParameter;
import com.torrerio.iportal.web.commontypes.ResContributorInfo;
import com.torrerio.iportal.web.commontypes.ResContributorParameter;
import com.torrerio.iportal.web.commontypes.ResDownloadCountChange;
import com.torrerio.iportal.web.commontypes.ResDownloadCountChangeParameter;
import com.torrerio.iportal.web.commontypes.ResIncreasedCountParameter;
import com.torrerio.iportal.web.commontypes.ResOverviewEntity;
import com.torrerio.iportal.web.commontypes.ResOverviewInfoParameter;
import com.torrerio.iportal.web.commontypes.ResTotalAccumulatedCountChangeParameter;
import com.torrerio.iportal.web.commontypes.ResTotalDownloadCountChangeParameter;
import com.torrerio.iportal.web.commontypes.ResTotalVisitCountChangeParameter;
import com.torrerio.iportal.web.commontypes.ResVisitCountChange;
import com.torrerio.iportal.web.commontypes.ResVisitCountChangeParameter;
import com.torrerio.iportal.web.commontypes.ResVisitDetailParameter;
import com.torrerio.iportal.web.commontypes.ResVisitorInfo;
import com.torrerio.iportal.web.commontypes.ResVisitorParameter;
import com.torrerio.iportal.web.commontypes.ResourceAccessCountPerHour;
import com.torrerio.iportal.web.commontypes.ResourceEntity.ResourceType;
import com.torrerio.iportal.web.commontypes.SceneInfo;
import com.torrerio.iportal.web.commontypes.ServiceInfo;
import com.torrerio.iportal.web.commontypes.StatSummary;
import com.torrerio.iportal.web.commontypes.StatSummary.SummaryItem;
import com.torrerio.iportal.web.commontypes.UserSearchParameter;
import com.torrerio.iportal.web.commontypes.ViewerMap;
import com.torrerio.iportal.web.commontypes.VisitCountInfo;
import com.torrerio.iportal.web.components.ResStatisticsComponent;
import com.torrerio.iportal.web.dao.DataItemDao;
import com.torrerio.iportal.web.dao.Design3DDao;
import com.torrerio.iportal.web.dao.GPAModelDao;
import com.torrerio.iportal.web.dao.InsightsWorkspaceDao;
import com.torrerio.iportal.web.dao.IportalAppDao;
import com.torrerio.iportal.web.dao.IportalUserDao;
import com.torrerio.iportal.web.dao.KeyDao;
import com.torrerio.iportal.web.dao.MapDashboardDao;
import com.torrerio.iportal.web.dao.MultiTableDao;
import com.torrerio.iportal.web.dao.NotebookDao;
import com.torrerio.iportal.web.dao.ProxyServiceAccessRecordDao;
import com.torrerio.iportal.web.dao.ResAccessStatAssistedDao;
import com.torrerio.iportal.web.dao.ResourceCountSnapshotDao;
import com.torrerio.iportal.web.dao.SceneInfoDao;
import com.torrerio.iportal.web.dao.ServiceInfoDao;
import com.torrerio.iportal.web.dao.ViewerMapDao;
import com.torrerio.iportal.web.proxy.ProxyTool;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.DaoTool;
import com.torrerio.iportal.web.utils.IportalResourceUtil;
import com.torrerio.iportal.web.utils.IportalStatisticsUtil;
import com.torrerio.iportal.web.utils.ListTool;
import com.torrerio.iportal.web.utils.SupermapOnlineUtil;
import com.torrerio.iportal.web.utils.TimeUtil;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.components.commontypes.SearchParameter;
import com.torrerio.services.util.ResourceManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Registered as a Spring singleton, so the lock fields and summaryIntervalMs below are shared by
 * every request that reaches this bean.
 */
@Service("resStatisticsComponent")
public class ResStatisticsComponentImpl implements ResStatisticsComponent {

	public ResStatisticsComponentImpl() {
		
	}

	/**
	 * The logger is built on the IPortalResource localized bundle; the messages logged in this
	 * class are exception messages or fixed strings passed straight through.
	 */
	private static ResourceManager resourceManager = new ResourceManager(IPortalResource.class);
	private static LocLoggerFactory loggerFactory = new LocLoggerFactory(resourceManager);
	private static LocLogger logger = loggerFactory.getLocLogger(ViewerMapComponentImpl.class); 

	@Autowired
	private ViewerMapDao viewerMapDao;
	
	@Autowired
	private ServiceInfoDao serviceInfoDao;
	
	@Autowired
	private SceneInfoDao sceneInfoDao;
	
	@Autowired
	private IportalAppDao appDao;
	
	@Autowired
	private DataItemDao dataItemDao;

	@Autowired
	private InsightsWorkspaceDao insightsDao;

	@Autowired
	private MapDashboardDao mapDashboardDao;

	@Autowired
	private ProxyServiceAccessRecordDao proxyServiceAccessRecordDao;

	@Autowired
	private MultiTableDao multiTableDao;

	@Autowired
	private ResAccessStatAssistedDao resAccessStatAssistedDao;

	@Autowired
	private ResourceCountSnapshotDao resourceCountSnapshotDao;

	@Autowired
	private KeyDao keyDao;

	@Autowired
	private NotebookDao notebookDao;

	@Autowired
	private GPAModelDao gpaModelDao;

	@Autowired
	private Design3DDao design3DDao;

	@Autowired
	private IportalUserDao iportalUserDao;

	@Autowired
	private TransactionTemplate transactionTemplate;

	/**
	 * Also used as a one-second offset: when no start time can be found, start is set to now plus
	 * one second, which lies after the default end of "now", so the range check returns an empty
	 * result.
	 */
	private final static Long millisPerSecond = 1000L;
	/**
	 * The string keys below name entries in the parameter maps handed to resAccessStatAssistedDao
	 * and resourceCountSnapshotDao queries; the values are table and column names chosen per
	 * resource type.
	 */
	private final static String accessRecordTableKey = "resAccessRecordTableName";
	private final static String visitTimeColKey = "visitTimeColName";
	private final static String fromIdKey = "fromId";
	private final static String toIdKey = "toId";
	private final static String resIdColKey = "resIdColName";
	private final static String resVisitCountPerHourTableKey = "resVisitCountPerHourTableName";
	private final static String intervalTypeKey = "intervalType";
	private final static String downloadTimeColKey = "downloadTimeColName";
	private final static String resDownloadCountPerHourTableKey = "resDownloadCountPerHourTableName";
	private final static String endTimeKey = "endTime";
	/**
	 * Bucket label patterns; the hour pattern prints a literal "00" for minutes, so 14:37 becomes
	 * 14:00. All three are zero-padded and year-first, so sorting labels as strings also sorts
	 * them in time order.
	 */
	private final static String hourPattern = "yyyy/MM/dd HH:00";
	private final static String dayPattern = "yyyy/MM/dd";
	private final static String monthPattern = "yyyy/MM";

	/**
	 * Per-bean locks: esSummaryLock is shared by the index summary and the table-based map,
	 * service and scene summary; downloadSummaryLock and keyVisitSummaryLock guard the table-based
	 * download and key summaries; downloadEsLock and visitEsLock serialize direct index
	 * aggregation queries.
	 */
	private Lock esSummaryLock = new ReentrantLock();
	private Lock downloadSummaryLock = new ReentrantLock();
	private Lock keyVisitSummaryLock = new ReentrantLock();
	private Lock downloadEsLock = new ReentrantLock();
	private Lock visitEsLock = new ReentrantLock();
	// 两次汇总统计之间的最小间隔（毫秒）
	private long summaryIntervalMs = millisPerSecond * 60;

	/**
	 * Maps each summary item to a two-element list: the resource type name sent to the index, then
	 * the per-hour table that receives the counts. The first element is lower-cased to name the
	 * StatSummary row, so "MAP" becomes "map_access_record_from_es".
	 */
	private static final EnumMap<SummaryItem, List<String>> summaryItemTables = new EnumMap<>(SummaryItem.class);
	static {
		summaryItemTables.put(SummaryItem.MAP_VISIT_COUNT_PER_HOUR,
				Arrays.asList("MAP", "stat_map_visitcount_perhour"));
		summaryItemTables.put(SummaryItem.SERVICE_VISIT_COUNT_PER_HOUR,
				Arrays.asList("SERVICE", "stat_service_visitcount_perhour"));
		summaryItemTables.put(SummaryItem.SCENE_VISIT_COUNT_PER_HOUR,
				Arrays.asList("SCENE", "stat_scene_visitcount_perhour"));
		summaryItemTables.put(SummaryItem.DATA_DOWNLOAD_COUNT_PER_HOUR,
				Arrays.asList("DATA_DL", "stat_data_downloadcount_perhour"));
		summaryItemTables.put(SummaryItem.KEY_VISIT_COUNT_PER_HOUR,
				Arrays.asList("KEY", "stat_key_visitcount_perhour"));
	}

	/**
	 * Per-hour table read for each type. DATA points to the download table, so
	 * getResVisitCount(DATA) returns total downloads; types missing here make getResVisitCount
	 * return -1 and getMinStatTime return null.
	 */
	private static final EnumMap<ResourceType, String> resourceTypeVisitTable =
			new EnumMap<>(ResourceType.class);
	static {
		resourceTypeVisitTable.put(ResourceType.MAP, "stat_map_visitcount_perhour");
		resourceTypeVisitTable.put(ResourceType.SERVICE, "stat_service_visitcount_perhour");
		resourceTypeVisitTable.put(ResourceType.SCENE, "stat_scene_visitcount_perhour");
		resourceTypeVisitTable.put(ResourceType.KEY, "stat_key_visitcount_perhour");
		resourceTypeVisitTable.put(ResourceType.DATA, "stat_data_downloadcount_perhour");
	}

	/**
	 * DATA has no entry, so summarizeAccessRecords(DATA) does no work and returns false; data
	 * downloads are summarized inside getDownloadCountInfos instead.
	 */
	private static final EnumMap<ResourceType, SummaryItem> resourceTypeSummaryItem =
			new EnumMap<>(ResourceType.class);
	static {
		resourceTypeSummaryItem.put(ResourceType.MAP, SummaryItem.MAP_VISIT_COUNT_PER_HOUR);
		resourceTypeSummaryItem.put(ResourceType.SERVICE, SummaryItem.SERVICE_VISIT_COUNT_PER_HOUR);
		resourceTypeSummaryItem.put(ResourceType.SCENE, SummaryItem.SCENE_VISIT_COUNT_PER_HOUR);
		resourceTypeSummaryItem.put(ResourceType.KEY, SummaryItem.KEY_VISIT_COUNT_PER_HOUR);
	}

	/**
	 * Id column used for filtering per-hour rows by resource; a type without an entry passes a
	 * null column name to the query.
	 */
	private static final EnumMap<ResourceType, String> resourceTypeIdColumn =
			new EnumMap<>(ResourceType.class);
	static {
		resourceTypeIdColumn.put(ResourceType.MAP, "mapId");
		resourceTypeIdColumn.put(ResourceType.SERVICE, "serviceId");
		resourceTypeIdColumn.put(ResourceType.SCENE, "sceneId");
		resourceTypeIdColumn.put(ResourceType.KEY, "keyId");
	}

	
	/**
	 * Counts resources of each requested type created between startTime and endTime; a null
	 * parameter or empty type array gives an empty map.
	 */
	@Override
	public Map<ResourceType, Integer> getResIncreasedCount(ResIncreasedCountParameter parameter) {
		
		Map<ResourceType, Integer> map = new EnumMap<>(ResourceType.class);
		if (parameter == null || ArrayUtils.isEmpty(parameter.types)) {
			return map;
		}
		
		// EnumMap keeps results in enum order, and a type listed twice is simply counted again and
		// overwritten.
		for (ResourceType type : parameter.types) {
			map.put(type, countResources(type, parameter.startTime, parameter.endTime));
		}
		return map;
	}

	/**
	 * Dispatches to the DAO that counts one resource type; types without a case here, such as KEY,
	 * report 0. Null bounds are passed through to the DAO unchanged.
	 */
	private Integer countResources(ResourceType type, Long startTime, Long endTime) {
		
		Integer count = 0;
		switch (type) {
		case MAP:
			count = viewerMapDao.selectMapsCount(startTime, endTime);
			break;
			
		case SERVICE:
			count = serviceInfoDao.selectServicesCount(startTime, endTime);
			break;
			
		case SCENE:
			count = sceneInfoDao.selectScenesCount(startTime, endTime);
			break;
			
		case APP:
			count = appDao.selectAppsCount(startTime, endTime);
			break;
			
		case DATA:
			count = dataItemDao.selectDataItemsCount(startTime, endTime);
			break;
			
		case INSIGHTS_WORKSPACE:
			count = insightsDao.selectInsightsCount(startTime, endTime);
			break;

		case MAP_DASHBOARD:
			count = mapDashboardDao.selectMapDashboardsCount(startTime, endTime);
			break;
		case NOTEBOOK:
			count = notebookDao.selectNotebookCount(startTime,endTime);
			break;

		case GPA_MODEL:
			count = gpaModelDao.selectGPAModelsCount(startTime, endTime);
			break;

		case DESIGN_3D:
			count = design3DDao.selectDesign3DsCount(startTime, endTime);
			break;

		default:
			break;
		}
		return count;
	}

	/**
	 * Reads snapshot counts per interval up to endTime only; no start time is passed, so callers
	 * complete the series and then drop intervals before their own start.
	 */
	private List<AccumulatedCountInfo> getAccumulatedCounts(ResourceType type, Long endTime, IntervalType intervalType) {

		if (type == null) {
			return new ArrayList<>();
		}
		Map<String, Object> params = new HashMap<>();
		params.put("resourceType", type);
		params.put(endTimeKey, endTime);
		params.put(intervalTypeKey, intervalType);
		return resourceCountSnapshotDao.selectResourceCountPerInterval(params);
	}

	/**
	 * Total visits for one type. DESIGN_3D sums every monthly bucket from epoch 0 to now taken
	 * from the index; other types sum their per-hour table, and types without a table return -1.
	 */
	@Override
	public Long getResVisitCount(ResourceType type) {

		if (DESIGN_3D.equals(type)) {
			ResTotalVisitCountChangeParameter parameter = new ResTotalVisitCountChangeParameter();
			parameter.startTime = 0L;
			parameter.endTime = System.currentTimeMillis();
			parameter.intervalType = MONTH;
			parameter.resourceType = type;
			return getResTotalVisitCountChanges(parameter).stream().mapToLong(x -> x.visitCount).sum();
		}

		String tableName = resourceTypeVisitTable.get(type);
		if (tableName == null) {
			return -1L;
		}

		return resAccessStatAssistedDao.selectResTotalVisitCount(tableName);
	}

	@Override
	public List<VisitCountInfo> getResTotalVisitCountChanges(ResTotalVisitCountChangeParameter parameter) {

		// The caller's parameter is updated in place here and below, so the caller sees the
		// resolved end, start and interval afterwards.
		if (parameter.endTime == null || parameter.endTime <= 0) {
			parameter.endTime = System.currentTimeMillis();
		}

		// DESIGN_3D takes the index path; a null start becomes 0, which buildVisitCountInfos reads
		// as "begin at the earliest bucket found".
		if (DESIGN_3D.equals(parameter.resourceType)) {
			ResVisitCountChangeParameter param = new ResVisitCountChangeParameter();
			param.resourceType = parameter.resourceType;
			param.startTime = parameter.startTime == null ? 0L : parameter.startTime;
			param.endTime = parameter.endTime;
			param.intervalType = parameter.intervalType;
			return buildVisitCountInfos(param);
		}

		// With no start, the series begins at the earliest hour stored in the per-hour table; if
		// the table is empty or the type unmapped, start equals end and the series covers a single
		// instant.
		if ( parameter.startTime == null ||  parameter.startTime <= 0) {
			parameter.startTime = getMinStatTime(parameter.resourceType);
			parameter.startTime = parameter.startTime == null ? parameter.endTime : parameter.startTime;
		}
		if ( parameter.endTime <  parameter.startTime) {
			return new ArrayList<>();
		}
		if ( parameter.intervalType == null) {
			parameter.intervalType = IportalResourceUtil.resolveIntervalType( parameter.startTime,  parameter.endTime);
		}

		// A null resource id asks for the total over all resources of the type.
		return getVisitCountInfos( parameter.startTime,  parameter.endTime,  parameter.resourceType,  parameter.intervalType, null);
	}

	/**
	 * Aggregates DESIGN_3D visits across all resources; resourceIds is cleared on the passed
	 * parameter so the index query is not limited to particular ids.
	 */
	private List<VisitCountInfo> buildVisitCountInfos(ResVisitCountChangeParameter parameter) {
		parameter.resourceIds = null;
		List<ResourceAccessCountPerHour> results = queryResVisitCountPerHour(parameter);
		List<VisitCountInfo> visitCountInfos = new ArrayList<>();
		if (CollectionUtils.isNotEmpty(results)) {
			// Buckets from different resources that share a time label are summed, e.g. counts 3
			// and 4 at the same hour give one entry of 7, then the entries are sorted by label.
			visitCountInfos = results.stream().collect(
					groupingBy(e -> e.sTime, summingLong(e -> e.accessCount)))
					.entrySet().stream()
					.map(entry -> new VisitCountInfo(entry.getKey(), entry.getValue()))
					.collect(Collectors.toList());

			Collections.sort(visitCountInfos, Comparator.comparing(x -> x.time));
		}

		ChangeParameter change = new ChangeParameter();
		change.startTime = parameter.startTime;
		// With start at or below 0, the padded series begins at the first bucket's parsed time
		// rather than at epoch 0, which would add one empty bucket per interval since 1970.
		if (parameter.startTime <= 0 && CollectionUtils.isNotEmpty(visitCountInfos)) {
			change.startTime = parseIntervalStartTime(parameter.intervalType, visitCountInfos.get(0).time);
		}
		change.endTime = parameter.endTime;
		change.intervalType = parameter.intervalType;

		// Fills the intervals between start and end that have no bucket, per
		// IportalStatisticsUtil.
		return IportalStatisticsUtil.completeVisitCountInfosDateTime(visitCountInfos, change);
	}

	/**
	 * Builds one DESIGN_3D visit series per requested id from the index. If no requested id has
	 * any bucket, the result is an empty list; otherwise ids without data get a single zero entry
	 * at the end bucket so completion can pad them over the full range.
	 */
	private List<ResVisitCountChange> buildResVisitCountChanges(ResVisitCountChangeParameter parameter) {
		if (CollectionUtils.isEmpty(parameter.resourceIds)) {
			return new ArrayList<>();
		}

		List<ResourceAccessCountPerHour> results = queryResVisitCountPerHour(parameter);
		// Groups by resource, then sums by time label; the inner maps are unordered, which is why
		// each series is sorted before completion further down.
		List<ResVisitCountChange> changeInfos = results.stream()
				.collect(groupingBy(x -> x.resourceId,
						groupingBy(y -> y.sTime, Collectors.summingLong(z -> z.accessCount))))
				.entrySet().stream().map(entry -> {

					Integer resourceId = entry.getKey();
					Map<String, Long> timeVisitMap = entry.getValue();

					ResVisitCountChange change = new ResVisitCountChange();
					change.resourceId = resourceId;
					List<VisitCountInfo> visitCountInfos = new ArrayList<>();
					timeVisitMap.forEach((k, v) -> visitCountInfos.add(new VisitCountInfo(k, v)));
					change.visitCountInfos = visitCountInfos;
					return change;
				}).collect(Collectors.toList());

		if (CollectionUtils.isEmpty(changeInfos)) {
			return new ArrayList<>();
		}

		// The earliest label over all resources becomes the common start when none was given, so
		// every series is padded to the same range and they line up.
		Optional<String> earliestTimeOptional = changeInfos.stream()
				.flatMap(e -> e.visitCountInfos.stream())
				.map(e -> e.time)
				.min(String::compareTo);

		List<ResVisitCountChange> allChangeInfos = Stream.concat(changeInfos.stream(),
				parameter.resourceIds.stream()
						.filter(id -> changeInfos.stream().noneMatch(c -> c.resourceId.equals(id)))
						.map(id -> {
							ResVisitCountChange change = new ResVisitCountChange();
							change.resourceId = id;
							change.visitCountInfos = new ArrayList<>();
							VisitCountInfo visitCountInfo = new VisitCountInfo();
							visitCountInfo.time = formatIntervalTime(parameter.intervalType, parameter.endTime);
							visitCountInfo.visitCount = 0L;
							change.visitCountInfos.add(visitCountInfo);
							return change;
						})
		).collect(Collectors.toList());

		// Names are fetched in one call for all ids; if two rows share an id, the later one's name
		// is kept. Ids without a row get a null name.
		Map<Integer, String> design3dMap = design3DDao.selectDesign3DsByIds(parameter.resourceIds).stream()
				.collect(Collectors.toMap(x -> x.id, y -> y.name, (k, v) -> v));
		ChangeParameter param = new ChangeParameter();
		param.startTime = parameter.startTime;
		if (parameter.startTime <= 0 && CollectionUtils.isNotEmpty(allChangeInfos) && earliestTimeOptional.isPresent()) {
			param.startTime = parseIntervalStartTime(parameter.intervalType, earliestTimeOptional.get());
		}
		param.endTime = parameter.endTime;
		param.intervalType = parameter.intervalType;
		for (ResVisitCountChange changeInfo : allChangeInfos) {
			changeInfo.resourceName = design3dMap.get(changeInfo.resourceId);
			Collections.sort(changeInfo.visitCountInfos, Comparator.comparing(x -> x.time));
			changeInfo.visitCountInfos = IportalStatisticsUtil
					.completeVisitCountInfosDateTime(changeInfo.visitCountInfos, param);
		}
		return allChangeInfos;
	}

	/**
	 * Waits up to 10 seconds for visitEsLock; on timeout or interruption returns an empty list,
	 * restoring the interrupt flag so callers up the stack still see it.
	 */
	private List<ResourceAccessCountPerHour> queryResVisitCountPerHour(ResVisitCountChangeParameter parameter) {
		try {
			if ( visitEsLock.tryLock(10, TimeUnit.SECONDS)) {
				try {
					return ResourceESMessenger.getInstance().summarizeResVisitCountPerHour( parameter.resourceType.name(),  parameter.startTime,  parameter.endTime,  parameter.intervalType,  parameter.resourceIds);
				}finally {
					visitEsLock.unlock();
				}
			}
		} catch (InterruptedException e) {
			logger.debug(e.getMessage(), e);
			Thread.currentThread().interrupt();
		}
		return new ArrayList<>();
	}

	/**
	 * Reads one visit series from the per-hour table for a type, limited to one resource or, with
	 * a null id, all resources.
	 */
	private List<VisitCountInfo> getVisitCountInfos(Long startTime, Long endTime, ResourceType resourceType, IntervalType intervalType,
													Integer resourceId) {
		//动态更新访问量,避免在下面获取统计信息时，出现数据为空的情况
		summarizeAccessRecords(resourceType);

		// Either lookup may yield null for a type without an entry, and that null is passed to the
		// query as the table or column name.
		String tableName = resourceTypeVisitTable.get(resourceType);
		String resId = resourceTypeIdColumn.get(resourceType);

		Map<String, Object> parameters = new HashMap<>();
		parameters.put(resVisitCountPerHourTableKey, tableName);
		parameters.put(intervalTypeKey, intervalType);
		parameters.put(resIdColKey, resId);
		parameters.put("resId", resourceId);

		// 数据库中存在的访问量数据不包含分钟数，sql查找时则忽略
		SimpleDateFormat format = new SimpleDateFormat(hourPattern);
		// A new SimpleDateFormat is created on each call because the class keeps internal state
		// and cannot be shared across threads.
		parameters.put("startTime", format.format(startTime));
		parameters.put(endTimeKey,format.format(endTime));

		List<VisitCountInfo> visitCoutInfos = resAccessStatAssistedDao.selectResVisitCountPerInterval(parameters);
		// Intervals with no row are filled by completeVisitCountInfosDateTime so the series covers
		// start to end without gaps.
		ChangeParameter change = new ChangeParameter();
		change.startTime = startTime;
		change.endTime = endTime;
		change.intervalType = intervalType;

		return IportalStatisticsUtil.completeVisitCountInfosDateTime(visitCoutInfos, change);
	}

	/**
	 * Refreshes the per-hour table for one type from raw records or from the index. Types with no
	 * summary item return false without doing any work, because the && short-circuits; callers
	 * here ignore the result.
	 */
	private boolean summarizeAccessRecords(ResourceType resourceType){
		boolean result;
		SummaryItem summaryItem = resourceTypeSummaryItem.get(resourceType);

		boolean hasSummaryItem = summaryItem != null;

		if (SupermapOnlineUtil.isSuperMapOL()) {

			result = hasSummaryItem && summaryResAccessRecordIncrementally(summaryItem);
		} else {
			result = hasSummaryItem && summaryResAccessRecordIncrementallyFromES(summaryItem);
		}
		return result;
	}

	/**
	 * Only DATA and GPA_MODEL downloads are aggregated; the index type name is the enum name plus
	 * "_DL", e.g. "DATA_DL", the same name summaryItemTables uses for data downloads. Other types
	 * get an empty list, as do lock timeouts after 10 seconds and interruptions.
	 */
	private List<ResourceAccessCountPerHour> queryDownloadCountPerHour(ResDownloadCountChangeParameter parameter) {
		try{
			if (downloadEsLock.tryLock(10, TimeUnit.SECONDS)) {
				try{
					switch (parameter.resourceType) {
						case DATA:
						case GPA_MODEL:
							return ResourceESMessenger.getInstance().summarizeResVisitCountPerHour( parameter.resourceType + "_DL",  parameter.startTime,  parameter.endTime,  parameter.intervalType,  parameter.resourceIds);
						default:
							return new ArrayList<>();
					}
				}finally {
					downloadEsLock.unlock();
				}
			}
		} catch (InterruptedException e) {
			logger.debug(e.getMessage(), e);
			Thread.currentThread().interrupt();
		}
		return new ArrayList<>();
	}

	/**
	 * Visit series per requested resource; DESIGN_3D comes from the index as-is, other types are
	 * read from the per-hour tables after their defaults are filled.
	 */
	@Override
	@Transactional
	public List<ResVisitCountChange> getResVisitCountChanges(ResVisitCountChangeParameter parameter) {

		if(DESIGN_3D.equals(parameter.resourceType)){
			return buildResVisitCountChanges(parameter);
		}

		// Example: with an empty per-hour table, start becomes now + 1000 ms and end is then set
		// to now, so end < start and the empty list below is returned.
		if (parameter.startTime == null || parameter.startTime <= 0) {
			parameter.startTime = getMinStatTime(parameter.resourceType);
			parameter.startTime = parameter.startTime == null ? System.currentTimeMillis() + millisPerSecond : parameter.startTime;
		}
		if (parameter.endTime == null || parameter.endTime <= 0) {
			parameter.endTime = System.currentTimeMillis();
		}
		if (parameter.intervalType == null) {
			parameter.intervalType = IportalResourceUtil.resolveIntervalType(parameter.startTime, parameter.endTime);
		}

		List<ResVisitCountChange> visitCountInfos = new ArrayList<>();
		if (CollectionUtils.isEmpty(parameter.resourceIds) || parameter.endTime < parameter.startTime) {
			return visitCountInfos;
		}

		// Each id triggers its own summary attempt, table query and name lookup; the summary is
		// throttled by its StatSummary row, so repeated calls mostly skip the work.
		for (Integer resourceId : parameter.resourceIds) {
			List<VisitCountInfo> visitCoutInfos = getVisitCountInfos(parameter.startTime, parameter.endTime, parameter.resourceType, parameter.intervalType,
																	resourceId);
			ResVisitCountChange visitCountChange = new ResVisitCountChange();
			visitCountChange.resourceId = resourceId;
			visitCountChange.resourceName = getResourceName(parameter.resourceType, resourceId);
			visitCountChange.visitCountInfos = visitCoutInfos;

			visitCountInfos.add(visitCountChange);
		}
		return visitCountInfos;
	}

	/**
	 * Looks up a display name per type; an unknown id, or a type with no case here, gives an empty
	 * string rather than null.
	 */
	private String getResourceName(ResourceType resourceType, Integer resourceId) {

		String resourceName = "";
		switch (resourceType) {
			case MAP:
				ViewerMap map = viewerMapDao.selectMapById(resourceId);
				resourceName = map != null ? map.title : "";
				break;
			case SERVICE:
				ServiceInfo service = serviceInfoDao.selectServiceInfoById(resourceId);
				resourceName = service != null ? service.resTitle : "";
				break;
			case SCENE:
				SceneInfo scene = sceneInfoDao.selectSceneInfoById(resourceId);
				resourceName = scene != null ? scene.name : "";
				break;
			case APP:
				IportalApp app = appDao.selectAppById(resourceId);
				resourceName = app != null ? app.appName : "";
				break;
			case DATA:
				DataItem data = dataItemDao.getDataItemByDataID(resourceId);
				resourceName = data != null ? data.fileName : "";
				break;
			case KEY:
				KeyInfo keyInfo = keyDao.selectKeyInfoById(resourceId);
				resourceName = keyInfo != null ? keyInfo.name : "";
				break;
			default:
				break;
		}
		return resourceName;
	}

	/**
	 * Returns the earliest hour label in the type's per-hour table as epoch milliseconds, parsed
	 * with TimeUtil.hourFormatter in the system default zone; null when the type has no table or
	 * the table has no rows.
	 */
	private Long getMinStatTime(ResourceType resourceType) {

		String tableName = resourceTypeVisitTable.get(resourceType);
		if (tableName == null) {
			return null;
		}
		String startTime = resAccessStatAssistedDao.selectMinTimeFromPerHourTable(tableName);

		return StringUtils.isNotBlank(startTime) ? LocalDateTime.from(LocalDateTime.parse(startTime, TimeUtil.hourFormatter)).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
				: null;
	}

	/**
	 * Accumulated resource counts per type. Missing start falls back to the earliest resource
	 * creation time; intervals without a snapshot copy the previous count (PREVIOUS fill), and
	 * intervals before start are then removed. An empty type list or an inverted range gives an
	 * empty map.
	 */
	@Override
	@Transactional
	public Map<ResourceType, List<AccumulatedCountInfo>> getAccumulatedCountChanges(ResAccumulatedCountChangeParameter parameter) {
		if (parameter.endTime == null || parameter.endTime <= 0) {
			parameter.endTime = System.currentTimeMillis();
		}
		if (parameter.startTime == null || parameter.startTime <= 0) {
			parameter.startTime = multiTableDao.selectFirstResourceCreateTime();
			parameter.startTime = parameter.startTime == null ? System.currentTimeMillis() + millisPerSecond : parameter.startTime;
		}

		if (parameter.intervalType == null) {
			parameter.intervalType = IportalResourceUtil.resolveIntervalType(parameter.startTime, parameter.endTime);
		}

		Map<ResourceType, List<AccumulatedCountInfo>> typeCountMap = new HashMap<>();
		if (CollectionUtils.isEmpty(parameter.types) || parameter.endTime < parameter.startTime) {
			return typeCountMap;
		}

		for (ResourceType type : parameter.types) {
			List<AccumulatedCountInfo> accumulatedCountInfos = getAccumulatedCounts(type, parameter.endTime, parameter.intervalType);
			List<AccumulatedCountInfo> completeInfos = IportalStatisticsUtil.completeAccumulatedCountInfos(accumulatedCountInfos, parameter,
					DefaultValueFillMode.PREVIOUS);
			completeInfos = IportalStatisticsUtil.removeAccumulatedCountInfoBeforeDateTime(completeInfos, parameter.startTime, parameter.intervalType);
			typeCountMap.put(type, completeInfos);
		}
		return typeCountMap;
	}

	/**
	 * Sums accumulated counts over ten resource types, interval by interval. The totals are built
	 * only when all ten series have the same length; otherwise the result is empty.
	 */
	@Override
	@Transactional
	public List<AccumulatedCountInfo> getTotalAccumulatedCountChanges(ResTotalAccumulatedCountChangeParameter parameter) {

		if (parameter.endTime == null || parameter.endTime <= 0) {
			parameter.endTime = System.currentTimeMillis();
		}
		if (parameter.startTime == null || parameter.startTime <= 0) {
			parameter.startTime = multiTableDao.selectFirstResourceCreateTime();
			parameter.startTime = parameter.startTime == null ? System.currentTimeMillis() + millisPerSecond : parameter.startTime;
		}
		if (parameter.intervalType == null) {
			parameter.intervalType = IportalResourceUtil.resolveIntervalType(parameter.startTime, parameter.endTime);
		}
		if (parameter.endTime < parameter.startTime) {
			return new ArrayList<>();
		}
		// Each series is completed and trimmed with the same end, start and interval, so with
		// matching lengths index i refers to the same interval in all of them.
		List<AccumulatedCountInfo> mapAccumulatedCountInfos = getTotalAccumulatedCountsByType(ResourceType.MAP, parameter);
		List<AccumulatedCountInfo> serviceAccumulatedCountInfos = getTotalAccumulatedCountsByType(ResourceType.SERVICE, parameter);
		List<AccumulatedCountInfo> sceneAccumulatedCountInfos = getTotalAccumulatedCountsByType(ResourceType.SCENE, parameter);
		List<AccumulatedCountInfo> dataAccumulatedCountInfos = getTotalAccumulatedCountsByType(ResourceType.DATA, parameter);
		List<AccumulatedCountInfo> appAccumulatedCountInfos = getTotalAccumulatedCountsByType(ResourceType.APP, parameter);
		List<AccumulatedCountInfo> insightsAccumulatedCountInfos = getTotalAccumulatedCountsByType(ResourceType.INSIGHTS_WORKSPACE, parameter);
		List<AccumulatedCountInfo> mapDashboardAccumulatedCountInfos = getTotalAccumulatedCountsByType(ResourceType.MAP_DASHBOARD, parameter);
		List<AccumulatedCountInfo> notebookAccumulatedCountInfos = getTotalAccumulatedCountsByType(ResourceType.NOTEBOOK, parameter);
		List<AccumulatedCountInfo> gpaModelAccumulatedCountInfos = getTotalAccumulatedCountsByType(ResourceType.GPA_MODEL, parameter);
		List<AccumulatedCountInfo> design3DAccumulatedCountInfos = getTotalAccumulatedCountsByType(ResourceType.DESIGN_3D, parameter);

		List<AccumulatedCountInfo> totalAccumulatedCountInfos = new ArrayList<>();
		if (mapAccumulatedCountInfos.size() == serviceAccumulatedCountInfos.size()
				&& mapAccumulatedCountInfos.size() == sceneAccumulatedCountInfos.size()
				&& mapAccumulatedCountInfos.size() == dataAccumulatedCountInfos.size()
				&& mapAccumulatedCountInfos.size() == appAccumulatedCountInfos.size()
				&& mapAccumulatedCountInfos.size() == insightsAccumulatedCountInfos.size()
				&& mapAccumulatedCountInfos.size() == mapDashboardAccumulatedCountInfos.size()
				&& mapAccumulatedCountInfos.size() == notebookAccumulatedCountInfos.size()
				&& mapAccumulatedCountInfos.size() == gpaModelAccumulatedCountInfos.size()
				&& mapAccumulatedCountInfos.size() == design3DAccumulatedCountInfos.size()) {

			for (int i = 0; i < mapAccumulatedCountInfos.size(); i++) {

				AccumulatedCountInfo totalAccumulatedCountInfo = new AccumulatedCountInfo();
				totalAccumulatedCountInfo.time = mapAccumulatedCountInfos.get(i).time;
				// Example: three intervals with map counts 1, 2, 2 and service counts 0, 1, 1,
				// with the other types all 0, give totals 1, 3, 3, each labelled with the map
				// series' time.
				totalAccumulatedCountInfo.accumulatedCount = mapAccumulatedCountInfos.get(i).accumulatedCount
						+ serviceAccumulatedCountInfos.get(i).accumulatedCount
						+ sceneAccumulatedCountInfos.get(i).accumulatedCount
						+ dataAccumulatedCountInfos.get(i).accumulatedCount
						+ appAccumulatedCountInfos.get(i).accumulatedCount
						+ insightsAccumulatedCountInfos.get(i).accumulatedCount
						+ mapDashboardAccumulatedCountInfos.get(i).accumulatedCount
						+ notebookAccumulatedCountInfos.get(i).accumulatedCount
						+ gpaModelAccumulatedCountInfos.get(i).accumulatedCount
						+ design3DAccumulatedCountInfos.get(i).accumulatedCount;
				totalAccumulatedCountInfos.add(totalAccumulatedCountInfo);
			}
		}
		return totalAccumulatedCountInfos;
	}

	/**
	 * Same completion and trimming as the per-type loop in getAccumulatedCountChanges, fixed to
	 * one type.
	 */
	private List<AccumulatedCountInfo> getTotalAccumulatedCountsByType(ResourceType type, ResTotalAccumulatedCountChangeParameter parameter) {

		List<AccumulatedCountInfo> accumulatedCountInfos = getAccumulatedCounts(type, parameter.endTime, parameter.intervalType);

		List<AccumulatedCountInfo> completeInfos = IportalStatisticsUtil.completeAccumulatedCountInfos(accumulatedCountInfos, parameter,
				DefaultValueFillMode.PREVIOUS);
		return IportalStatisticsUtil.removeAccumulatedCountInfoBeforeDateTime(completeInfos, parameter.startTime, parameter.intervalType);
	}

	/**
	 * Fills default start and end in place, then delegates the contributor query and paging to the
	 * DAO.
	 */
	@Override
	@Transactional
	public Page<ResContributorInfo> getResContributorInfos(ResContributorParameter parameter) {
		if (parameter.endTime == null || parameter.endTime <= 0) {
			parameter.endTime = System.currentTimeMillis();
		}
		if (parameter.startTime == null || parameter.startTime <= 0) {
			parameter.startTime = multiTableDao.selectFirstResourceCreateTime();
			parameter.startTime = parameter.startTime == null ? System.currentTimeMillis() + millisPerSecond : parameter.startTime;
		}

		return multiTableDao.selectResContributorInfos(parameter);
	}

	/**
	 * Visitor paging from the database for MAP, SERVICE and SCENE; any other type gets an empty
	 * page carrying the caller's parameter.
	 */
	@Override
	public Page<ResVisitorInfo> getResVisitors(ResVisitorParameter parameter) {

		Page<ResVisitorInfo> page;
		switch (parameter.resourceType) {
		case MAP:
			page = viewerMapDao.selectVisitors(parameter);
			break;

		case SERVICE:
			page = proxyServiceAccessRecordDao.selectVisitors(parameter);
			break;

		case SCENE:
			page = sceneInfoDao.selectVisitors(parameter);
			break;

		default:
			page = new Page<ResVisitorInfo>();
			page.setSearchParameter(parameter);
			break;
		}
		return page;
	}

	/**
	 * Visitor paging from the index. Sorting by nickname has to happen in memory because nicknames
	 * come from the user table, not from the index.
	 */
	@Override
	public Page<ResVisitorInfo> getResVisitorsFromES(ResVisitorParameter parameter) {

		if (ResVisitorParameter.ResVisitorOrderBy.NICKNAME.equals(parameter.orderBy)
				&& parameter.orderType != null) {
			return pageVisitorsByNickname(parameter);
		}

		Page<ResVisitorInfo> page = ResourceESMessenger.getInstance().getResVisitors(parameter);

		fillNickNames(page);
		return page;
	}

	/**
	 * Fetches every visitor on one page of Integer.MAX_VALUE, fills nicknames, sorts, then
	 * restores the caller's page number and size and slices out the requested page. Only the
	 * content is replaced; the other page fields come from the all-in-one query.
	 */
	private Page<ResVisitorInfo> pageVisitorsByNickname(ResVisitorParameter parameter) {
		int pageSize = parameter.pageSize;
		int currentPage = parameter.currentPage;
		parameter.currentPage = 1;
		parameter.pageSize = Integer.MAX_VALUE;
		Page<ResVisitorInfo> page = ResourceESMessenger.getInstance().getResVisitors(parameter);
		fillNickNames(page);

		// StringUtils.compare orders null before non-null; multiplying by -1 reverses the whole
		// order for descending, so visitors without a nickname come last.
		int direction = SearchParameter.OrderType.ASC.equals(parameter.orderType) ? 1 : -1;
		page.content.sort((o1, o2) -> StringUtils.compare(o1.nickName, o2.nickName) * direction);
		parameter.pageSize = pageSize;
		parameter.currentPage = currentPage;
		page.content = ListTool.page(page.content, parameter.currentPage, parameter.pageSize);
		return page;
	}

	/**
	 * Resolves nicknames with one batch query over distinct user names; a visitor whose name has
	 * no match gets a null nickname, and a duplicate name in the results keeps the last nickname.
	 */
	private void fillNickNames(Page<ResVisitorInfo> page) {
		if (page != null && CollectionUtils.isNotEmpty(page.content)) {
			UserSearchParameter parameter = new UserSearchParameter();
			parameter.names = page.content.stream().map(x -> x.userName).distinct().toArray(String[]::new);
			List<NickNameBean> nickNames = iportalUserDao.selectNickNames(parameter);

			Map<String, String> nickNameMap = new HashMap<String, String>(nickNames.size());
			for (NickNameBean bean : nickNames) {
				nickNameMap.put(bean.name, bean.nickname);
			}

			for (ResVisitorInfo info : page.content) {
				info.nickName = nickNameMap.get(info.userName);
			}
		}
	}

	/**
	 * Access-detail paging from the database for MAP, SERVICE and SCENE; service request URLs are
	 * percent-decoded before returning.
	 */
	@Override
	public Page<ResAccessRecord> getResVisitDetails(ResVisitDetailParameter parameter) {

		Page<ResAccessRecord> page;
		switch (parameter.resourceType) {
		case MAP:
			page = viewerMapDao.selectVisitDetails(parameter);
			break;
		case SERVICE:
			page = proxyServiceAccessRecordDao.selectVisitDetails(parameter);
			break;
		case SCENE:
			page = sceneInfoDao.selectVisitDetails(parameter);
			break;
		default:
			page = new Page<ResAccessRecord>();
			page.setSearchParameter(parameter);
			break;
		}

		if (ResourceType.SERVICE.equals(parameter.resourceType) && page != null
				&& CollectionUtils.isNotEmpty(page.content)) {
			decodeRequestUrls(page.content);
		}
		return page;
	}

	/**
	 * Converts an index result page into the ResAccessRecord page type, copying paging fields and
	 * mapping each record through the ResAccessRecord constructor. Content is only set when the
	 * index page has records.
	 */
	@Override
	public Page<ResAccessRecord> getResVisitDetailsFromES(ResVisitDetailParameter parameter) {

		Page<ResourceAccessRecord> esPage = ResourceESMessenger.getInstance().searchAccessRecords(parameter);

		Page<ResAccessRecord> page = new Page<>();
		page.setSearchParameter(esPage.getSearchParameter());
		page.currentPage = esPage.currentPage;
		page.pageSize = esPage.pageSize;
		page.totalPage = esPage.totalPage;
		page.total = esPage.total;
		if (CollectionUtils.isNotEmpty(esPage.content)) {
			page.content = esPage.content.stream().map(ResAccessRecord::new).collect(Collectors.toList());
		}

		if (ResourceType.SERVICE.equals(parameter.resourceType)) {

			decodeRequestUrls(page.content);
		}

		return page;
	}

	/**
	 * Decodes each record's requestURL in place as UTF-8 and returns the same list; empty or null
	 * URLs are skipped, and '+' turns into a space, as URLDecoder does for form-encoded text.
	 */
	private List<ResAccessRecord> decodeRequestUrls(List<ResAccessRecord> records) {

		if (CollectionUtils.isNotEmpty(records)) {
			for (ResAccessRecord record : records) {
				try {
					if (StringUtils.isEmpty(record.requestURL)) {
						continue;
					}
					record.requestURL = URLDecoder.decode(record.requestURL, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					logger.warn(e.getMessage(), e);
				}
			}
		}
		return records;
	}

	/**
	 * Fills default creation-time bounds in place, then delegates the resource list query to the
	 * DAO.
	 */
	@Override
	@Transactional
	public Page<ResOverviewEntity> getResListInfos(ResOverviewInfoParameter parameter) {
		if (parameter.createEnd == null || parameter.createEnd <= 0) {
			parameter.createEnd = System.currentTimeMillis();
		}
		if (parameter.createStart == null || parameter.createStart <= 0) {
			parameter.createStart = multiTableDao.selectFirstResourceCreateTime();
			parameter.createStart = parameter.createStart == null ? System.currentTimeMillis() + millisPerSecond : parameter.createStart;
		}

		return multiTableDao.selectResListInfos(parameter);
	}

	/**
	 * Table-based incremental summary for one item. Map, service and scene are handled by
	 * summarizeRecordsForItem; other items except KEY do nothing and return true.
	 */
	@Override
	@Transactional
	public boolean summaryResAccessRecordIncrementally(SummaryItem summaryItem) {
		boolean result = true;

		if (summaryItem == null) {
			return false;
		}
		switch (summaryItem) {

		case SERVICE_VISIT_COUNT_PER_HOUR:
		case MAP_VISIT_COUNT_PER_HOUR:
		case SCENE_VISIT_COUNT_PER_HOUR:
			result = summarizeRecordsForItem(summaryItem);
			break;

		case KEY_VISIT_COUNT_PER_HOUR:
			StatSummary serviceStatSummary = null;
			StatSummary dataStatSummary = null;

			// Key visits are counted from two raw tables, service proxy records and data access
			// records, each tracked by its own StatSummary row; a table whose max id is null or 0
			// is skipped.
			Long resServiceVisitMaxId = resAccessStatAssistedDao.selectMaxRecordId("proxyserviceaccessrecords");
			Long resDataVisitMaxId = resAccessStatAssistedDao.selectMaxRecordId("data_access_record");
			boolean skipServiceVisit = resServiceVisitMaxId == null || resServiceVisitMaxId.equals(0L);
			boolean skipDataVisit = resDataVisitMaxId == null || resDataVisitMaxId.equals(0L);

			// A non-waiting tryLock: when another thread is already summarizing keys, this call
			// returns true without any work.
			if (keyVisitSummaryLock.tryLock()) {
				try {
					Map<String, Object> tableRecordMap = new HashMap<>();
					if (!skipServiceVisit) {

						// beginStatSummary saves the new max id and time before the insert and
						// returns the previous state, which needsSummaryUpdate uses to add fromId
						// for an incremental range.
						serviceStatSummary = beginStatSummary(summaryItem, "proxyserviceaccessrecords", resServiceVisitMaxId);

						Map<String, Object> parameters = new HashMap<>();
						parameters.put(toIdKey, resServiceVisitMaxId);
						if (needsSummaryUpdate(serviceStatSummary, resServiceVisitMaxId, parameters)) {
							tableRecordMap.put("service", parameters);
						}
					}

					if (!skipDataVisit) {

						dataStatSummary = beginStatSummary(StatSummary.SummaryItem.KEY_VISIT_COUNT_PER_HOUR_DATA,
								"data_access_record", resDataVisitMaxId);

						Map<String, Object> parameters = new HashMap<>();
						parameters.put(toIdKey, resDataVisitMaxId);
						if (needsSummaryUpdate(dataStatSummary, resDataVisitMaxId, parameters)) {
							tableRecordMap.put("data", parameters);
						}
					}
					// Both sources go to the DAO in one call, keyed "service" and "data", each map
					// holding toId and, when incremental, fromId.
					if (tableRecordMap.size() > 0) {
						result = resAccessStatAssistedDao.insertKeyVisitCountPerHour(tableRecordMap);
					}
				} finally {
					keyVisitSummaryLock.unlock();
				}
			}
			break;

		default:
			break;
		}
		return result;
	}

	/**
	 * Index-based summary for one item; returns false when the item has no two-element table
	 * mapping, on a 10-second lock timeout or on interruption, and true without querying when the
	 * last summary is still fresh.
	 */
	@Override
	public boolean summaryResAccessRecordIncrementallyFromES(SummaryItem summaryItem) {

		List<String> tableInfos = summaryItemTables.get(summaryItem);
		if (CollectionUtils.isEmpty(tableInfos) || tableInfos.size() != 2) {
			return false;
		}
		String resourceType = tableInfos.get(0);
		String tableName = tableInfos.get(1);
		try {
			if ( esSummaryLock.tryLock(10, TimeUnit.SECONDS)) {
				try {
					StatSummary lastSummary = resAccessStatAssistedDao.selectStatSummary(summaryItem);
					if (!isSummaryStale(lastSummary)) {
						return true;
					}

					return summaryResAccessRecordIncrementallyFromES(summaryItem, resourceType, tableName, lastSummary);
				}finally {
					esSummaryLock.unlock();
				}
			}
		} catch (InterruptedException e) {
			logger.debug(e.getMessage(), e);
			Thread.currentThread().interrupt();
		}
		return false;
	}

	/**
	 * Runs in a TransactionTemplate transaction: advances the StatSummary window, aggregates index
	 * records in that window and inserts the per-hour counts. A null transaction result becomes
	 * false.
	 */
	public boolean summaryResAccessRecordIncrementallyFromES(SummaryItem summaryItem, String resourceType,
															 String resVisitCountPerHourTableName, StatSummary lastStatSummary) {

		return Optional.ofNullable(transactionTemplate.execute(status -> {
			// In this path the StatSummary maxId holds the window start time: refreshStatSummary
			// stores the previous lastStatTime there, so the query covers previous lastStatTime up
			// to now minus the proxy record interval; the first run starts at 0.
			StatSummary newStatSummary = refreshStatSummary(summaryItem, resourceType.toLowerCase() + "_access_record_from_es", lastStatSummary);
			List<ResourceAccessCountPerHour> results = ResourceESMessenger.getInstance().summarizeResVisitCountPerHour(resourceType,
					newStatSummary.maxId, newStatSummary.lastStatTime, null, null);

			// No records in the window counts as success, so the window still moves forward.
			return CollectionUtils.isEmpty(results) || resAccessStatAssistedDao.insertResVisitCountPerHours(resVisitCountPerHourTableName, results);
		})).orElse(false);
	}

	/**
	 * Maps a map, service or scene item to its raw record table, per-hour table, id column and
	 * time column, then inserts per-hour counts for records up to the current max id. Other items
	 * return false; an empty raw table returns true.
	 */
	private boolean summarizeRecordsForItem(SummaryItem item) {

		if (item != null) {
			String accessRecordTableName = null;
			String resVisitCountPerHourTableName = null;
			String resIdColName = null;
			String visitTimeColName = null;

			switch (item) {
			case SERVICE_VISIT_COUNT_PER_HOUR:
				accessRecordTableName = "proxyserviceaccessrecords";
				resVisitCountPerHourTableName = "stat_service_visitcount_perhour";
				resIdColName = "serviceId";
				visitTimeColName = "time";
				break;
			case MAP_VISIT_COUNT_PER_HOUR:
				accessRecordTableName = "mapvisitdetail";
				resVisitCountPerHourTableName = "stat_map_visitcount_perhour";
				resIdColName = "mapId";
				visitTimeColName = "visitTime";
				break;
			case SCENE_VISIT_COUNT_PER_HOUR:
				accessRecordTableName = "scene_access_record";
				resVisitCountPerHourTableName = "stat_scene_visitcount_perhour";
				resIdColName = "sceneId";
				visitTimeColName = "time";
				break;
			default:
				break;
			}

			if(StringUtils.isBlank(accessRecordTableName)){
				return false;
			}

			Long resVisitMaxId = resAccessStatAssistedDao.selectMaxRecordId(accessRecordTableName);
			if (resVisitMaxId == null || resVisitMaxId.equals(0L)) {
				return true;
			}

			Map<String, Object> params = new HashMap<>(5);
			params.put(resVisitCountPerHourTableKey, resVisitCountPerHourTableName);
			params.put(accessRecordTableKey, accessRecordTableName);
			params.put(resIdColKey, resIdColName);
			params.put(visitTimeColKey, visitTimeColName);
			params.put(toIdKey, resVisitMaxId);

			try {
				// Shares esSummaryLock with the index summary but waits only 3 seconds; a timeout
				// or interruption returns false.
				if (esSummaryLock.tryLock(3L, TimeUnit.SECONDS)) {
					try {
						StatSummary resStatSummary = beginStatSummary(item, accessRecordTableName, resVisitMaxId);
						if (!needsSummaryUpdate(resStatSummary, resVisitMaxId, params)) {
							return true;
						}
						return resAccessStatAssistedDao.insertResVisitCountPerHour(params);
					}finally {
						esSummaryLock.unlock();
					}
				}
			} catch (InterruptedException e) {
				logger.debug(e.getMessage(), e);
				Thread.currentThread().interrupt();
			}
		}
		return false;
	}

	/**
	 * Decides whether to summarize and, for an incremental run, adds fromId. A blank StatSummary
	 * (first run) has null time and id, so it needs an update with no fromId, meaning all records
	 * up to toId; e.g. a previous maxId of 500 and a current max of 620 give fromId 500, toId 620.
	 */
	private boolean needsSummaryUpdate(StatSummary lastStatSummary, Long accessRecordMaxId, Map<String, Object> params) {

		boolean needsUpdate = true;
		if (lastStatSummary != null) {
			// Within summaryIntervalMs of the last run nothing is summarized; if new records
			// arrived meanwhile, the previous summary is written back, undoing the advance
			// beginStatSummary just saved, so those records are included next time.
			if (lastStatSummary.lastStatTime != null && lastStatSummary.lastStatTime.compareTo(System.currentTimeMillis() - summaryIntervalMs) >= 0) {
				needsUpdate = false;

				if (!lastStatSummary.maxId.equals(accessRecordMaxId)) {
					resAccessStatAssistedDao.updateStatSummary(lastStatSummary);
				}
			} else {
				if (lastStatSummary.maxId != null) {
					if (lastStatSummary.maxId.equals(accessRecordMaxId)) {
						needsUpdate = false;
					} else {
						params.put(fromIdKey, lastStatSummary.maxId);
					}
				}
			}
		}
		return needsUpdate;
	}

	/**
	 * Stale when there is no summary or time, or when now passes lastStatTime + proxy interval +
	 * summaryIntervalMs. Since refreshStatSummary stores lastStatTime as refresh time minus the
	 * proxy interval, this means summaryIntervalMs since the last refresh, e.g. 60 s with the
	 * default.
	 */
	private boolean isSummaryStale(StatSummary lastStatSummary) {
		return lastStatSummary == null
				|| lastStatSummary.lastStatTime == null
				|| System.currentTimeMillis()
				- (lastStatSummary.lastStatTime + ProxyTool.getProxyServiceAccessRecordInterval()
				+ summaryIntervalMs)
				> 0L;
	}

	/**
	 * Builds the next index window: the first run inserts a row starting at 0, later runs update
	 * the row with the previous lastStatTime as start. Either way the end is now minus the proxy
	 * record interval.
	 */
	private StatSummary refreshStatSummary(SummaryItem item, String tableName, StatSummary lastSummary) {

		if (lastSummary == null) {
			lastSummary = new StatSummary(item, tableName, 0L,
					System.currentTimeMillis() - ProxyTool.getProxyServiceAccessRecordInterval());
			resAccessStatAssistedDao.insertStatSummary(lastSummary);
		} else {
			lastSummary = new StatSummary(item, tableName, lastSummary.lastStatTime,
					System.currentTimeMillis() - ProxyTool.getProxyServiceAccessRecordInterval());
			resAccessStatAssistedDao.updateStatSummary(lastSummary);
		}
		return lastSummary;
	}

	/**
	 * Persists the current max id and time as the new summary state and returns the state before
	 * this call, or a blank StatSummary when no row existed, so callers compare against the old
	 * position.
	 */
	private StatSummary beginStatSummary(SummaryItem item, String tableName, Long accessRecordMaxId) {

		StatSummary lastStatSummary = new StatSummary();
		StatSummary currentStatSummary = resAccessStatAssistedDao.selectStatSummary(item);
		if (currentStatSummary == null) {
			StatSummary statSummary = new StatSummary(item, tableName, accessRecordMaxId, System.currentTimeMillis());
			resAccessStatAssistedDao.insertStatSummary(statSummary);
		} else {
			lastStatSummary = currentStatSummary.copy();
			currentStatSummary.maxId = accessRecordMaxId;
			currentStatSummary.lastStatTime = System.currentTimeMillis();
			currentStatSummary.tableName = tableName;
			resAccessStatAssistedDao.updateStatSummary(currentStatSummary);
		}
		return lastStatSummary;
	}

	/**
	 * Download series per requested resource. GPA_MODEL is copied into a fresh parameter and
	 * served from the index; other types summarize visits first, though DATA has no visit summary
	 * item and so its downloads are summarized in getDownloadCountInfos.
	 */
	@Override
	@Transactional
	public List<ResDownloadCountChange> getResDownloadCountChanges(ResDownloadCountChangeParameter parameter) {

		if(GPA_MODEL.equals(parameter.resourceType)) {
			ResDownloadCountChangeParameter param = new ResDownloadCountChangeParameter();
			param.resourceType = parameter.resourceType;
			param.startTime = parameter.startTime;
			param.endTime = parameter.endTime;
			param.intervalType = parameter.intervalType;
			param.resourceIds = parameter.resourceIds;
			return buildResDownloadCountChanges(param);
		}

		summarizeAccessRecords(parameter.resourceType);

		if ( parameter.startTime == null ||  parameter.startTime <= 0) {
			parameter.startTime = getMinStatTime(parameter.resourceType);
			// As for visits, a missing start with an empty per-hour table becomes now plus one
			// second, so the range check fails and the result is empty.
			parameter.startTime = parameter.startTime == null ? System.currentTimeMillis() + millisPerSecond : parameter.startTime;
		}

		List<ResDownloadCountChange> downloadCountInfos = new ArrayList<>();
		if (!hasValidDownloadRange(parameter)) {
			return downloadCountInfos;
		}

		// Types other than DATA still get one entry per id, each with an empty download list from
		// getDownloadCountInfos.
		for (Integer resourceId : parameter.resourceIds) {
			List<DownloadCountInfo> downloadCountInfo = getDownloadCountInfos( parameter.startTime,  parameter.endTime,  parameter.resourceType,  parameter.intervalType,
																				resourceId);
			ResDownloadCountChange downloadCountChange = new ResDownloadCountChange();
			downloadCountChange.resourceId = resourceId;
			downloadCountChange.resourceName = getResourceName(parameter.resourceType, resourceId);
			downloadCountChange.downloadCountInfos = downloadCountInfo;

			downloadCountInfos.add(downloadCountChange);
		}
		return downloadCountInfos;
	}

	/**
	 * Total download series for a type. GPA_MODEL comes from the index with a null start mapped to
	 * 0, meaning start at the earliest bucket; other types are read from the download table.
	 */
	@Override
	@Transactional
	public List<DownloadCountInfo> getResTotalDownloadCountChanges(ResTotalDownloadCountChangeParameter parameter) {

		if (GPA_MODEL.equals(parameter.resourceType)) {
			ResDownloadCountChangeParameter param = new ResDownloadCountChangeParameter();
			param.resourceType = parameter.resourceType;
			param.startTime = parameter.startTime == null ? 0L : parameter.startTime;
			param.endTime = parameter.endTime;
			param.intervalType = parameter.intervalType;
			// The fresh parameter has no resource ids, so the index aggregation covers every
			// GPA_MODEL resource.
			return buildDownloadCountInfos(param);
		}

		summarizeAccessRecords(parameter.resourceType);

		if ( parameter.endTime == null ||  parameter.endTime <= 0) {
			parameter.endTime = System.currentTimeMillis();
		}
		if ( parameter.startTime == null ||  parameter.startTime <= 0) {
			parameter.startTime = getMinStatTime(parameter.resourceType);
			parameter.startTime = parameter.startTime == null ? parameter.endTime : parameter.startTime;
		}
		if (!isValidTotalDownloadRange(parameter)) {
			return new ArrayList<>();
		}

		return getDownloadCountInfos( parameter.startTime, parameter.endTime,  parameter.resourceType, parameter.intervalType,null);
	}

	/**
	 * Turns index buckets into download entries, sums entries that share a time label across
	 * resources, sorts by label and pads the series from start (or the first bucket when start <=
	 * 0) to end.
	 */
	private List<DownloadCountInfo> buildDownloadCountInfos(ResDownloadCountChangeParameter parameter) {

		List<ResourceAccessCountPerHour> results = queryDownloadCountPerHour(parameter);
		List<DownloadCountInfo> infos = new ArrayList<>();
		for (ResourceAccessCountPerHour result : results) {
			DownloadCountInfo info = new DownloadCountInfo();
			info.downloadCount = result.accessCount;
			info.time = result.sTime;
			infos.add(info);
		}

		List<DownloadCountInfo> downloadCountInfos = new ArrayList<>();
		if (CollectionUtils.isNotEmpty(infos)) {
			downloadCountInfos = infos.stream().collect(
					groupingBy(e -> e.time, summingLong(e -> e.downloadCount)))
					.entrySet().stream()
					.map(e -> new DownloadCountInfo(e.getKey(), e.getValue()))
					.collect(Collectors.toList());

			Collections.sort(downloadCountInfos, Comparator.comparing(x -> x.time));
		}

		ChangeParameter change = new ChangeParameter();
		change.startTime = parameter.startTime;
		if (parameter.startTime <= 0 && CollectionUtils.isNotEmpty(downloadCountInfos)) {
			change.startTime = parseIntervalStartTime(parameter.intervalType, downloadCountInfos.get(0).time);
		}
		change.endTime = parameter.endTime;
		change.intervalType = parameter.intervalType;

		return IportalStatisticsUtil.completeDownloadCountInfosDateTime(downloadCountInfos, change);
	}

	/**
	 * Parses a bucket label back to epoch milliseconds with the interval's pattern in the default
	 * zone; e.g. a MONTH label gives midnight on the first of that month. HOUR and any other
	 * interval use the hour pattern, and a parse failure logs a warning and returns null.
	 */
	private static Long parseIntervalStartTime(IntervalType intervalType, String time) {
		Long startTime = null;
		try {
			switch (intervalType) {
				case DAY:
					startTime = new SimpleDateFormat(dayPattern).parse(time).getTime();
					break;

				case MONTH:
					startTime = new SimpleDateFormat(monthPattern).parse(time).getTime();
					break;

				default:
					startTime = new SimpleDateFormat(hourPattern).parse(time).getTime();
					break;
			}
		} catch (ParseException e) {
			logger.warn("getMinTime failed.");
		}
		return startTime;
	}

	/**
	 * Per-resource GPA_MODEL download series from the index; same shape as
	 * buildResVisitCountChanges: empty when no requested id has data, a zero entry at the end
	 * bucket for ids without data, names from gpaModelDao, and a shared start from the earliest
	 * label.
	 */
	private List<ResDownloadCountChange> buildResDownloadCountChanges(ResDownloadCountChangeParameter parameter) {
		if (CollectionUtils.isEmpty(parameter.resourceIds)) {
			return new ArrayList<>();
		}
		List<ResourceAccessCountPerHour> results = queryDownloadCountPerHour(parameter);
		List<ResDownloadCountChange> changeInfos = results.stream()
				.collect(groupingBy(x -> x.resourceId,
						groupingBy(y -> y.sTime, Collectors.summingLong(z -> z.accessCount))))
				.entrySet().stream().map(entry -> {
					Integer resourceId = entry.getKey();
					Map<String, Long> timeDownloadMap = entry.getValue();
					ResDownloadCountChange change = new ResDownloadCountChange();
					change.resourceId = resourceId;
					List<DownloadCountInfo> downloadCountInfos = new ArrayList<>();
					timeDownloadMap.forEach((k, v) -> {
						DownloadCountInfo downloadCountInfo = new DownloadCountInfo();
						downloadCountInfo.time = k;
						downloadCountInfo.downloadCount = v;
						downloadCountInfos.add(downloadCountInfo);
					});

					change.downloadCountInfos = downloadCountInfos;
					return change;
				}).collect(Collectors.toList());

		if (CollectionUtils.isEmpty(changeInfos)) {
			return new ArrayList<>();
		}
		Optional<String> earliestTimeOptional = changeInfos.stream()
				.flatMap(e -> e.downloadCountInfos.stream())
				.map(e -> e.time)
				.min(String::compareTo);
		List<ResDownloadCountChange> allChangeInfos = Stream.concat(changeInfos.stream(),
				parameter.resourceIds.stream()
						.filter(id -> changeInfos.stream().noneMatch(c -> c.resourceId.equals(id)))
						.map(id -> {
							ResDownloadCountChange change = new ResDownloadCountChange();
							change.resourceId = id;
							change.downloadCountInfos = new ArrayList<>();
							DownloadCountInfo downloadCountInfo = new DownloadCountInfo();
							downloadCountInfo.time = formatIntervalTime(parameter.intervalType, parameter.endTime);
							downloadCountInfo.downloadCount = 0L;
							change.downloadCountInfos.add(downloadCountInfo);
							return change;
						})
		).collect(Collectors.toList());

		Map<Integer, String> gpaModelMap = gpaModelDao.selectGPAModelsByIds(parameter.resourceIds).stream()
				.collect(Collectors.toMap(x -> x.id, y -> y.name, (k, v) -> v));
		ChangeParameter param = new ChangeParameter();
		param.startTime = parameter.startTime;
		if (parameter.startTime <= 0 && CollectionUtils.isNotEmpty(allChangeInfos) && earliestTimeOptional.isPresent()) {
			param.startTime = parseIntervalStartTime(parameter.intervalType, earliestTimeOptional.get());
		}
		param.endTime = parameter.endTime;
		param.intervalType = parameter.intervalType;
		for (ResDownloadCountChange changeInfo : allChangeInfos) {
			changeInfo.resourceName = gpaModelMap.get(changeInfo.resourceId);
			Collections.sort(changeInfo.downloadCountInfos, Comparator.comparing(x -> x.time));
			changeInfo.downloadCountInfos = IportalStatisticsUtil
					.completeDownloadCountInfosDateTime(changeInfo.downloadCountInfos, param);
		}
		return allChangeInfos;
	}

	/**
	 * Formats epoch milliseconds as the bucket label for the interval in the default zone,
	 * matching the labels the index returns; a null argument or an interval other than DAY, MONTH
	 * or HOUR gives an empty string.
	 */
	private static String formatIntervalTime(IntervalType intervalType, Long time) {
		String timeStr = "";
		if (intervalType == null || time == null) {
			return timeStr;
		}
		LocalDateTime endDateTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(time), ZoneId.systemDefault());
		switch (intervalType) {
			case DAY:
				timeStr = endDateTime.format(DateTimeFormatter.ofPattern(dayPattern));
				break;
			case MONTH:
				timeStr = endDateTime.format(DateTimeFormatter.ofPattern(monthPattern));
				break;
			case HOUR:
				timeStr = endDateTime.format(DateTimeFormatter.ofPattern(hourPattern));
				break;
			default:
				break;
		}
		return timeStr;
	}

	/**
	 * Reads one data download series from the download table. Only DATA is supported; the table is
	 * first refreshed from raw records or the index, and a false summary result yields an empty
	 * list.
	 */
	private List<DownloadCountInfo> getDownloadCountInfos(Long startTime, Long endTime, ResourceType resourceType, IntervalType intervalType,
														  Integer resourceId) {
		if (!ResourceType.DATA.equals(resourceType)) {
			return new ArrayList<>();
		}
		boolean hasResVisitRecords= false;
		if (SupermapOnlineUtil.isSuperMapOL()) {

			hasResVisitRecords = summaryResDownloadRecordIncrementally();
		} else {

			hasResVisitRecords = summaryResAccessRecordIncrementallyFromES(SummaryItem.DATA_DOWNLOAD_COUNT_PER_HOUR);
		}
		// The summaries return true when there was nothing new to summarize, so an empty list here
		// means the summary could not run, e.g. on a lock timeout.
		if (!hasResVisitRecords) {
			return new ArrayList<>();
		}

		Map<String, Object> parameters = new HashMap<>();
		parameters.put(resDownloadCountPerHourTableKey, "stat_data_downloadcount_perhour");
		parameters.put(intervalTypeKey, intervalType);
		parameters.put(resIdColKey, "dataId");
		parameters.put("resId", resourceId);

		// 数据库中存在的访问量数据不包含分钟数，sql查找时则忽略
		SimpleDateFormat format = new SimpleDateFormat(hourPattern);
		parameters.put("startTime", format.format(startTime));
		parameters.put(endTimeKey,format.format(endTime));

		List<DownloadCountInfo> downloadCountInfos = resAccessStatAssistedDao.selectResDownloadCountPerInterval(parameters);
		ChangeParameter change = new ChangeParameter();
		change.startTime = startTime;
		change.endTime = endTime;
		change.intervalType = intervalType;

		return IportalStatisticsUtil.completeDownloadCountInfosDateTime(downloadCountInfos, change);
	}

	/**
	 * Fills end and interval in place before checking; the interval is resolved even when the
	 * range then proves invalid. Returns false for no resource ids or an end before the start.
	 */
	private boolean hasValidDownloadRange(ResDownloadCountChangeParameter parameter) {
		if ( parameter.endTime == null ||  parameter.endTime <= 0) {
			parameter.endTime = System.currentTimeMillis();
		}
		if ( parameter.intervalType == null) {
			parameter.intervalType = IportalResourceUtil.resolveIntervalType( parameter.startTime,  parameter.endTime);
		}

		if (CollectionUtils.isEmpty( parameter.resourceIds) ||  parameter.endTime <  parameter.startTime) {
			return false;
		}
		return true;
	}

	/**
	 * Unlike hasValidDownloadRange, checks the range before resolving the interval, so an inverted
	 * range leaves intervalType null.
	 */
	private boolean isValidTotalDownloadRange(ResTotalDownloadCountChangeParameter parameter) {
		if ( parameter.endTime == null ||  parameter.endTime <= 0) {
			parameter.endTime = System.currentTimeMillis();
		}
		if ( parameter. endTime <  parameter. startTime) {
			return false;
		}
		if ( parameter.intervalType == null) {
			parameter.intervalType = IportalResourceUtil.resolveIntervalType( parameter.startTime,  parameter.endTime);
		}
		return true;
	}

	/**
	 * Total data downloads from the per-hour download table; every other type reports 0.
	 */
	@Override
	public Long getResDownloadCount(ResourceType resourceType) {

		if (!ResourceType.DATA.equals(resourceType)) {
			return 0L;
		}
		return Long
				.valueOf(resAccessStatAssistedDao.selectResTotalDownloadCount("stat_data_downloadcount_perhour"));
	}

	/**
	 * Table-based incremental download summary. An empty raw table returns true; a busy lock makes
	 * it return true at once without waiting, as does a summary still within summaryIntervalMs.
	 */
	@Override
	@Transactional
	public boolean summaryResDownloadRecordIncrementally() {
		boolean result = true;

		Map<String, Object> params = new HashMap<>();
		Long resDownloadMaxId = resAccessStatAssistedDao.selectMaxRecordId("datadownloadrecords");

		if (resDownloadMaxId == null || resDownloadMaxId.equals(0L)) {
			return true;
		}
		params.put(resDownloadCountPerHourTableKey, "stat_data_downloadcount_perhour");
		params.put(accessRecordTableKey, "datadownloadrecords");
		params.put(resIdColKey, "dataId");
		params.put(downloadTimeColKey, "time");
		params.put(toIdKey, resDownloadMaxId);

		if (downloadSummaryLock.tryLock()) {
			try {
				StatSummary downloadSummary = beginStatSummary(SummaryItem.DATA_DOWNLOAD_COUNT_PER_HOUR, "datadownloadrecords", resDownloadMaxId);
				if (needsSummaryUpdate(downloadSummary, resDownloadMaxId, params)) {
					result = resAccessStatAssistedDao.insertResDownloadCountPerHour(params);
				}
			} finally {
				downloadSummaryLock.unlock();
			}
		}
		return result;
	}

	/**
	 * Per-client visit counts are served only for KEY, with keyCode as the display column; other
	 * types get an empty page. The returned page always carries the caller's parameter.
	 */
	@Override
	public Page<ResClientVisitCountInfo> getResClientVisitCountInfos(ResClientVisitParameter parameter) {
		Page<ResClientVisitCountInfo> page;
		if (parameter.resourceType.equals(ResourceType.KEY)) {

			ResClientVisitParameter keyVisitParameter = buildClientVisitParameter(parameter);
			keyVisitParameter.setDisplayAttributeColName("keyCode");
			page = resAccessStatAssistedDao.selectResClientVisitCountInfos(keyVisitParameter);
		} else {

			page = new Page<ResClientVisitCountInfo>();
		}

		page.setSearchParameter(parameter);
		return page;
	}

	/**
	 * Copies the request into a DAO parameter with table and column names resolved by DaoTool for
	 * the type; start and end are formatted as hour labels only when positive, otherwise left
	 * unset so the query is not bounded on that side.
	 */
	private static ResClientVisitParameter buildClientVisitParameter(ResClientVisitParameter parameter) {

		ResClientVisitParameter param = new ResClientVisitParameter();
		param.setResVisitCountPerHourTableName(DaoTool.getResVisitCountPerHourTableNameByResourceType(parameter.resourceType));
		param.setResIdColName(DaoTool.getResourceIdColNameByType(parameter.resourceType));
		param.setResTableName(DaoTool.getTableNameByResourceType(parameter.resourceType));
		param.setResNameColName(DaoTool.getResourceNameColNameByType(parameter.resourceType));
		param.resourceIds = parameter.resourceIds;
		param.keywords = parameter.keywords;

		SimpleDateFormat format = new SimpleDateFormat(hourPattern);
		if (parameter.startTime != null && parameter.startTime > 0) {
			param.setStartTimeStr(format.format(parameter.startTime));
		}
		if (parameter.endTime != null && parameter.endTime > 0) {
			param.setEndTimeStr(format.format(parameter.endTime));
		}
		param.orderBy = parameter.orderBy;
		param.orderType = parameter.orderType;

		param.currentPage = parameter.currentPage;
		param.pageSize = parameter.pageSize;
		return param;
	}

	/**
	 * Changes the throttle used by needsSummaryUpdate and isSummaryStale for all later summary
	 * checks on this bean.
	 */
	@Override
	public void setSummaryIntervalMs(long summaryIntervalMs) {
		this.summaryIntervalMs = summaryIntervalMs;
	}

	/**
	 * Sums every index download bucket for the given ids and range; no ids, no buckets, a type
	 * other than DATA or GPA_MODEL, or a lock timeout all give 0.
	 */
	@Override
	public Long getDataDownloadCountFromES(ResDownloadCountChangeParameter parameter) {
		if (CollectionUtils.isEmpty(parameter.resourceIds)) {
			return 0L;
		}
		List<ResourceAccessCountPerHour> results = queryDownloadCountPerHour(parameter);
		if (CollectionUtils.isEmpty(results)) {
			return 0L;
		}

		return results.stream().mapToLong(x -> x.accessCount).sum();
	}
}
