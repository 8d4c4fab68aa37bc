/*
 * Answers WFS 1.0.0 GetFeature requests by building dataset queries from the request, running them
 * through QueryTool against a Data or GeneralData backend, and turning the returned features into
 * a WFS FeatureCollection or a GeoJSON FeatureCollection. Filtered requests evaluate each filter
 * tree in executeFilter: executable leaves become queries through FilterExecutor, and And/Or nodes
 * combine their child results in merge. Unfiltered requests get ID, bounds or plain queries from
 * getQueryList. Both paths pass features to addFeature, which maps dataset fields to WFS
 * properties with getSortedIndex and builds members keyed "prefix.local.id" in
 * convertFeature2Member, while changeBounds grows the collection bounds.
 */
package com.torrerio.services.wfs.v_1_0_0.impl;

import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.OGCException;
import com.torrerio.services.components.Data;
import com.torrerio.services.components.DataException;
import com.torrerio.services.components.GeneralData;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.SpatialQueryMode;
import com.torrerio.services.general.ComponentsWrapper;
import com.torrerio.services.ietf.geojson.Converter;
import com.torrerio.services.ietf.geojson.Feature;
import com.torrerio.services.ogc.filter.DWithin;
import com.torrerio.services.ogc.filter.Filter;
import com.torrerio.services.ogc.filter.FilterParser;
import com.torrerio.services.ogc.filter.FilterType;
import com.torrerio.services.ogc.filter.Parameters;
import com.torrerio.services.protocols.wfs.commontypes.FeatureType;
import com.torrerio.services.protocols.wfs.commontypes.Property;
import com.torrerio.services.protocols.wfs.commontypes.PropertyType;
import com.torrerio.services.protocols.wfs.v_1_0_0.FeatureCollection;
import com.torrerio.services.protocols.wfs.v_1_0_0.FeatureMember;
import com.torrerio.services.protocols.wfs.v_1_0_0.WFSQueryParameter;
import com.torrerio.services.resource.OGCResource;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.wfs.v_1_0_0.BoundsQuery;
import com.torrerio.services.wfs.v_1_0_0.DescribeFeatureType;
import com.torrerio.services.wfs.v_1_0_0.FilterExecutor;
import com.torrerio.services.wfs.v_1_0_0.FilterTool;
import com.torrerio.services.wfs.v_1_0_0.GetFeature;
import com.torrerio.services.wfs.v_1_0_0.IDQuery;
import com.torrerio.services.wfs.v_1_0_0.LogicalOperation;
import com.torrerio.services.wfs.v_1_0_0.NormalQuery;
import com.torrerio.services.wfs.v_1_0_0.Query;
import com.torrerio.services.wfs.v_1_0_0.QueryTool;
import com.torrerio.services.wfs.v_1_0_0.SpatialQuery;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * GetFeature接口 实现类
 */
public class GetFeatureImpl implements GetFeature, Serializable {
	private static final long serialVersionUID = -3895008397480910481L;

	/**
	 * Primary backend; when it is non-null every query and dataset lookup goes here and
	 * generalData is never consulted.
	 */
	private Data data;

	/**
	 * Fallback backend, fetched only when the wrapper supplies no Data; if both are null, queries
	 * yield no results.
	 */
	private GeneralData generalData;

	/**
	 * Resolves a comma-separated typeName string into FeatureType descriptions, whose property
	 * lists drive field mapping and filter translation.
	 */
	private DescribeFeatureType describeFeatureType;

	/**
	 * Besides supplying the time suffix for date parsing, this pattern is quoted in the warnings
	 * logged when a date value cannot be read.
	 */
	private static final String FEATURE_DATETIME_FORMAT = "yyyy/MM/dd HH:mm:ss";

	/**
	 * Message bundle for the errors thrown when feature IDs or type names in the request are
	 * malformed.
	 */
	private static ResourceManager ogcResource = new ResourceManager("com.torrerio.services.OGC");

	/**
	 * Message bundle for warnings about date values in convertFeature2Member.
	 */
	private static ResourceManager wfsResource = new ResourceManager("com.torrerio.services.wfs.DefaultWFS");

	/**
	 * QueryTool实例
	 */
	private QueryTool queryTool = new QueryTool();

	/**
	 * Builds the GeoJSON output of executeGetGeojsonFeatureCollection from backend features.
	 */
	private Converter converter = new Converter();

	LocLogger logger;

	/**
	 * Data is preferred; GeneralData is read from the wrapper only when getData returns null, so
	 * at most one backend is set.
	 */
	public GetFeatureImpl(ComponentsWrapper componentsWrapper, DescribeFeatureType describeFeatureType) {
		this.data = componentsWrapper.getData();
		if (this.data == null) {
			this.generalData = componentsWrapper.getGeneralData();
		}

		this.describeFeatureType = describeFeatureType;

		MessageConveyor mc = new MessageConveyor(Locale.getDefault());
		logger = new LocLoggerFactory(mc).getLocLogger(this.getClass());
	}

	/**
	 * 执行GetFeature查询功能
	 */
	@Override
	public FeatureCollection execute(WFSQueryParameter wfsQueryParameter) throws OGCException {
		// A maxFeatures of -1 is read as "no limit" by the copy loop at the end of this method.
		int maxFeature = wfsQueryParameter.maxFeatures;
		FeatureCollection fc = new FeatureCollection();

		Map<String, FeatureMember> map;
		// The filter path needs both filters and typeName, because filters are paired with type
		// names by position; otherwise feature IDs, bbox or plain type names decide the queries.
		if (wfsQueryParameter.filters != null && wfsQueryParameter.filters.size() > 0 && wfsQueryParameter.typeName != null) {
			map = this.executeFilter(wfsQueryParameter, wfsQueryParameter.maxFeatures);
		}
		else {
			map = new HashMap<>();
			List<Query> querys = getQueryList(wfsQueryParameter);

			for (int i = 0; i < querys.size(); i++) {
				Query query = querys.get(i);
				// Each query asks only for what is still missing, counted by distinct member id.
				// Example: maxFeatures 10 and a first query that produced 4 members gives the
				// second query a limit of 6; a limit of 0 ends the loop.
				query.maxFeatures = maxFeature - map.size();
				if (query.maxFeatures == 0) {
					break;
				}
				List<com.torrerio.services.components.commontypes.Feature> resultFeatures = null;
				try {
					if (this.data != null) {
						resultFeatures = queryTool.executeQuery(query, this.data);
					}
					else if (generalData != null) {
						resultFeatures = queryTool.executeQuery(query, generalData);
					}
				} catch (DataException e) {
					throw new OGCException(e);
				}

				if (null != resultFeatures) {
					// Passing the collection's bounds lets convertFeature2Member enlarge them as
					// each feature is converted.
					boolean isOutOfMaxFeature = addFeature(map, query, resultFeatures, fc.bounds);
					if (isOutOfMaxFeature) {
						break;
					}
				}

			}
		}
		// Members are copied from a HashMap, so when the limit cuts the list, the survivors do not
		// follow query order. Each member's own bounds are also folded in here, which is what
		// gives filtered results their collection bounds, since that path converts with null
		// bounds.
		Iterator<Map.Entry<String, FeatureMember>> iter = map.entrySet().iterator();
		while (iter.hasNext() && (fc.size() < maxFeature || maxFeature == -1)) {
			FeatureMember member = iter.next().getValue();
			fc.add(member);
			if (member instanceof FeatureMemberWithBounds) {
				FeatureMemberWithBounds tmpMember = (FeatureMemberWithBounds) member;
				if (tmpMember.bounds != null) {
					changeBounds(fc.bounds, tmpMember.bounds);
				}
			}
		}
		return fc;
	}

	@Override
	public com.torrerio.services.ietf.geojson.FeatureCollection executeGetGeojsonFeatureCollection(WFSQueryParameter wfsQueryParameter) throws OGCException {
		int maxFeature = wfsQueryParameter.maxFeatures;
		// Filters are applied only when typeName is also present; otherwise the same ID, bbox or
		// plain queries as in execute are built.
		List<Query> querys = getQueryList(wfsQueryParameter, (wfsQueryParameter.filters != null && wfsQueryParameter.filters.size() > 0 && wfsQueryParameter.typeName != null));

		com.torrerio.services.ietf.geojson.FeatureCollection fc = null;
		for (int i = 0; i < querys.size(); i++) {
			Query query = querys.get(i);
			// Unlike execute, every query receives the full limit, so the combined GeoJSON can
			// hold up to maxFeatures features per query.
			query.maxFeatures = maxFeature;
			List<com.torrerio.services.components.commontypes.Feature> resultFeatures = null;
			DatasetInfo datasetInfo = null;
			try {
				if (this.data != null) {
					datasetInfo = this.data.getDatasetInfo(query.datasourceName, query.datasetName);
					resultFeatures = queryTool.executeQuery(query, this.data);
				}
				else if (generalData != null) {
					datasetInfo = this.generalData.getDatasetInfo(query.datasourceName, query.datasetName);
					resultFeatures = queryTool.executeQuery(query, generalData);
				}
			} catch (DataException e) {
				throw new OGCException(e);
			}

			if (null != resultFeatures) {
				// The dataset's EPSG code labels the GeoJSON coordinates; -1 is passed as text
				// when the dataset or its projection is unknown.
				int epsgCode = -1;
				if (datasetInfo != null && datasetInfo.prjCoordSys != null) {
					epsgCode = datasetInfo.prjCoordSys.epsgCode;
				}
				com.torrerio.services.ietf.geojson.FeatureCollection subFC = this.converter.fromiServerFeatures(resultFeatures, query.type, true, String.valueOf(epsgCode));
				// The first non-null result becomes the collection and later ones append to its
				// array, so null is returned when no query produced a result list.
				if (fc == null) {
					fc = subFC;
				}
				else {
					fc.features = ArrayUtils.addAll(fc.features, subFC.features);
				}
			}

		}
		return fc;
	}

	/**
	 * Evaluates one filter per feature type and unions the per-type results by member id.
	 */
	private Map<String, FeatureMember> executeFilter(WFSQueryParameter wfsQueryParameter, int maxFeatureMemberCount) throws OGCException {

		List<FeatureType> typeList = this.getQueryFeatureType(wfsQueryParameter.typeName);
		// Parenthesised groups become positional entries, e.g. "(Name,Code)(ID)" loses its "(" to
		// give "Name,Code)ID)", which splits into ["Name,Code","ID"]; a null propertyName gives no
		// groups.
		String[] propertyNamesArray = wfsQueryParameter.propertyName == null ? new String[0] : wfsQueryParameter.propertyName.trim().replaceAll("\\(", "")
				.split("\\)");
		Map<String, FeatureMember> returnResult = null;
		List<Filter> filterList = wfsQueryParameter.filters;
		try {
			for (int i = 0; i < typeList.size(); i++) {
				// Type i is paired with filter i and property group i by position; a type with no
				// matching entry gets null.
				Map<String, FeatureMember> result = this.executeFilter(
						i < filterList.size() ? FilterTool.getAndOrFilter(wfsQueryParameter.filters.get(i)) : null, typeList.get(i),
						i >= propertyNamesArray.length ? null : propertyNamesArray[i], maxFeatureMemberCount);
				if (returnResult == null) {
					returnResult = result;
				}
				else {
					returnResult.putAll(result);
				}
				// Stops visiting further types once the union reaches the limit, unless the limit
				// is -1; the union itself can still exceed the limit.
				if (returnResult != null && maxFeatureMemberCount != -1 && returnResult.size() >= maxFeatureMemberCount) {
					break;
				}

			}

		} catch (DataException e) {
			throw new OGCException(e);
		} catch (InstantiationException e) {
			throw new OGCException(e);
		} catch (IllegalAccessException e) {
			throw new OGCException(e);
		}
		// Null when describeFeatureType returned no types.
		return returnResult;
	}

	/**
	 * 获取typeName对应的FeatureType列表
	 *
	 * @param typeName
	 * @return
	 * @throws OGCException
	 */
	private List<FeatureType> getQueryFeatureType(String typeName) throws OGCException {
		// The array is copied into an ArrayList so callers get an indexable, resizable list.
		FeatureType[] types = this.describeFeatureType.execute(typeName);
		List<FeatureType> typeList = new ArrayList<>();
		typeList.addAll(Arrays.asList(types));
		return typeList;
	}

	/**
	 * Recursively evaluates a filter tree for one feature type and returns the matching members
	 * keyed by id.
	 */
	private Map<String, FeatureMember> executeFilter(Filter filter, FeatureType featureType, String propertyName, int maxFeaturesCount) throws DataException,
			OGCException {
		Query[] queries = null;
		Map<String, FeatureMember> result = null;
		// A filter FilterExecutor can turn straight into queries is run directly; any other node
		// is split into its two sub-filters and their results combined.
		if (FilterExecutor.canExecute(filter)) {
			result = new HashMap<>();
			if (filter instanceof DWithin) {
				// The feature type's namespace prefix names the datasource and its local part the
				// dataset; the DWithin distance is converted into the dataset's coordinate unit
				// before queries are built from it.
				DatasetInfo datasetInfo = this.data != null ? this.data.getDatasetInfo(featureType.name.getPrefix(), featureType.name.getLocalPart())
						: (this.generalData != null ? this.generalData.getDatasetInfo(featureType.name.getPrefix(), featureType.name.getLocalPart()) : null);
				if (datasetInfo != null && datasetInfo.prjCoordSys != null) {
					((DWithin) filter).convertDistance(datasetInfo.prjCoordSys.coordUnit);
				}
			}
			queries = FilterExecutor.getQuery(filter, featureType, propertyName, describeFeatureType);
			for (int i = 0; i < queries.length; i++) {
				Query query = queries[i];

				// Each leaf query carries the full limit, because And/Or merges may discard
				// members and a smaller limit could drop matches needed by an intersection.
				query.maxFeatures = maxFeaturesCount;
				List<com.torrerio.services.components.commontypes.Feature> resultFeatures = null;
				if (this.data != null) {
					resultFeatures = queryTool.executeQuery(query, this.data);
				}
				else if (this.generalData != null) {
					resultFeatures = queryTool.executeQuery(query, this.generalData);
				}

				if (null != resultFeatures) {
					// Bounds are not tracked here; execute derives them from each member's own
					// bounds afterwards.
					this.addFeature(result, query, resultFeatures, null);
				}
			}
		}
		else {
			// Only sub-expressions 0 and 1 are evaluated, so a node is treated as binary.
			Map<String, FeatureMember> map1 = this.executeFilter(filter.getSubExpression(0), featureType, propertyName, maxFeaturesCount);
			Map<String, FeatureMember> map2 = this.executeFilter(filter.getSubExpression(1), featureType, propertyName, maxFeaturesCount);
			result = merge(filter.getFilterType(), map1, map2);
		}
		return result;
	}

	/**
	 * Combines two id-keyed result maps in place; the returned map is one of the inputs, not a
	 * copy.
	 */
	private Map<String, FeatureMember> merge(FilterType filterType, Map<String, FeatureMember> result1, Map<String, FeatureMember> result2) {
		Map<String, FeatureMember> returnResult = null;
		// Union: result1 is extended, and for an id present in both maps the member from result2
		// wins.
		if (FilterType.Or.equals(filterType)) {
			returnResult = result1;
			returnResult.putAll(result2);
		}
		else if (FilterType.And.equals(filterType)) {
			Map<String, FeatureMember> key = null;
			Map<String, FeatureMember> value = null;
			// Intersection walks the smaller map and deletes ids missing from the larger one, so
			// the work scales with the smaller side; on equal sizes result1 is walked. Example:
			// {a,b,c} and {b,d} leave {b}, with b taken from the second map.
			if (result1.size() > result2.size()) {
				key = result2;
				value = result1;
			}
			else {
				key = result1;
				value = result2;
			}
			Iterator<String> iter = key.keySet().iterator();
			Set<String> set = value.keySet();
			while (iter.hasNext()) {
				String keyStr = iter.next();
				if (!set.contains(keyStr)) {
					iter.remove();
				}
			}
			returnResult = key;
		}
		// Filter types other than Or and And yield null.
		return returnResult;
	}

	/**
	 * 将查询结果转换为FeatureMember并加入结果集
	 *
	 * @param result
	 * @param query
	 * @param resultFeatures
	 * @param recBounds
	 */
	private boolean addFeature(Map<String, FeatureMember> result, Query query, List<com.torrerio.services.components.commontypes.Feature> resultFeatures,
			Rectangle2D recBounds) throws OGCException {
		// An empty list returns before the first feature is read, which getSortedIndex needs for
		// field names.
		if (resultFeatures.size() == 0) {
			return false;
		}
		FeatureType featureType = query.type;
		HashMap<Integer, String> fieldsMap = new HashMap<>();
		// The field layout of the first feature is used for all of them, so every feature in one
		// result must share the same field order.
		int[] sortedIndex = getSortedIndex(featureType.propertyList, resultFeatures.get(0).fieldNames, query.fields, fieldsMap);

		// The first property of the feature type is taken as the geometry property; getSortedIndex
		// skips it for the same reason.
		String geometryPropertyName = featureType.propertyList.get(0).name.getLocalPart();
		for (int j = 0; j < resultFeatures.size(); j++) {
			com.torrerio.services.components.commontypes.Feature feature = resultFeatures.get(j);

			FeatureMember member = this.convertFeature2Member(query.includeGeometry, featureType, geometryPropertyName, feature, recBounds, sortedIndex, fieldsMap);
			// With OR, a later feature replaces an earlier member with the same id; otherwise the
			// first member for an id is kept.
			if (LogicalOperation.OR.equals(query.logicalOperation)) {
				result.put(member.id, member);
			}
			else {
				if (result.get(member.id) == null) {
					result.put(member.id, member);
				}
			}

		}
		return false;

	}

	/**
	 * 根据WFS的请求参数返回Querys表达式(SQL过滤表达式)
	 *
	 * @param queryParameter
	 * @return
	 * @throws OGCException
	 */
	private List<Query> getQueryList(WFSQueryParameter queryParameter) throws OGCException {
		// Builds queries without applying any request filters.
		return this.getQueryList(queryParameter, false);
	}

	/**
	 * When m_add_filter is set, each type's query also gets a where clause from its filter and may
	 * become a SpatialQuery.
	 */
	private List<Query> getQueryList(WFSQueryParameter queryParameter, boolean m_add_filter) throws OGCException {
		List<FeatureType> featureTypeList = null;
		if (m_add_filter) {
			featureTypeList = this.getQueryFeatureType(queryParameter.typeName);
		}

		List<Query> queryList = new ArrayList<>();
		List<Query> queryList1 = queryList;
		Map<String, String> typeNameMap = this.createPropertyMap(queryParameter.typeName, queryParameter.propertyName);
		// Feature IDs take precedence over typeName and bbox; filters are not applied in this
		// branch.
		if (queryParameter.featureIDs != null && queryParameter.featureIDs.length() > 0) {
			Map<String, Map<String, List<Integer>>> idsMap = new HashMap<>();
			String featureIDs[] = queryParameter.featureIDs.split(",");
			for (int i = 0; i < featureIDs.length; i++) {
				String propertys[] = featureIDs[i].split("\\.");
				// Each ID must be "prefix.local.id" with exactly three dot-separated parts, the
				// same form convertFeature2Member produces for member ids.
				if (propertys == null || propertys.length != 3) {
					throw new OGCException(ogcResource.getMessage(OGCResource.INVALIDFEATUREID.name()));
				}
				String prefix = propertys[0];
				String localPart = propertys[1];
				String id = propertys[2];

				Map<String, List<Integer>> subFeatureMap = idsMap.get(prefix);
				if (subFeatureMap == null) {
					subFeatureMap = new HashMap<>();
					idsMap.put(prefix, subFeatureMap);
				}
				List<Integer> ids = subFeatureMap.get(localPart);
				if (ids == null) {
					ids = new ArrayList<>();
					subFeatureMap.put(localPart, ids);
				}
				// The last part must be an integer; Integer.valueOf throws NumberFormatException
				// otherwise. Example: "W.Roads.1,W.Roads.5" groups into a single IDQuery for
				// datasource W, dataset Roads with ids [1, 5].
				ids.add(Integer.valueOf(id));
			}
			for (Map.Entry<String, Map<String, List<Integer>>> ent : idsMap.entrySet()) {
				String dataSourceName = ent.getKey();
				Map<String, List<Integer>> dataSetMap = ent.getValue();
				for (Map.Entry<String, List<Integer>> ent2 : dataSetMap.entrySet()) {
					String dataSetName = ent2.getKey();
					List<Integer> ids = ent2.getValue();
					IDQuery query = new IDQuery();
					// Requested property names are looked up with the colon form "prefix:local"
					// that createPropertyMap keys on.
					queryTool.setQuery(query, dataSourceName, dataSetName, typeNameMap.get(dataSourceName + ':' + dataSetName), null, describeFeatureType);

					query.ids = new int[ids.size()];
					for (int i = 0; i < query.ids.length; i++) {
						query.ids[i] = ids.get(i).intValue();
					}
					queryList1.add(query);
				}
			}
		}
		else if (queryParameter.typeName != null && queryParameter.typeName.length() > 0) {
			String typeNames[] = queryParameter.typeName.split(",");
			for (int i = 0; i < typeNames.length; i++) {
				if (typeNames[i] == null) {
					throw new OGCException(false, "Invalid TYPENAMES");
				}
				String temp[] = typeNames[i].split(":");
				// Each type name needs at least a "prefix:local" pair; further colon parts are
				// ignored.
				if (temp == null || temp.length < 2) {
					throw new OGCException(false, ogcResource.getMessage(OGCResource.INVALIDTYPENAME.name()));
				}

				NormalQuery query = null;
				String prefix = temp[0];
				String localPart = temp[1];
				// A bbox turns every type's query into a BoundsQuery over the same rectangle.
				if (queryParameter.bbox != null) {
					query = new BoundsQuery();
					queryTool.setQuery(query, prefix, localPart, typeNameMap.get(typeNames[i]), null, describeFeatureType);
					((BoundsQuery) query).bbox = queryParameter.bbox;
				}
				else {
					query = new NormalQuery();
					queryTool.setQuery(query, prefix, localPart, typeNameMap.get(typeNames[i]), null, describeFeatureType);
				}

				if (m_add_filter) {
					try {
						Filter filter = i < queryParameter.filters.size() ? FilterTool.getAndOrFilter(queryParameter.filters.get(i)) : null;
						// Relies on describeFeatureType returning types in the same order as the
						// typeName list, since both are indexed by i.
						Parameters parameters = new Parameters(featureTypeList.get(i));
						query.attributeFilter = filter == null ? null : FilterParser.createWhereClause(filter, parameters);
						Map<Integer, Object[]> map = parameters.getParameters();
						// When building the where clause collected spatial parameters, the query
						// is replaced by a SpatialQuery that takes its mode and geometry from
						// parameter entry 0 only.
						if (!map.isEmpty()) {
							query = new SpatialQuery();
							FeatureType featureType = featureTypeList.get(i);
							prefix = featureType.name.getPrefix();
							localPart = featureType.name.getLocalPart();
							queryTool.setQuery(query, prefix, localPart, typeNameMap.get(typeNames[i]), featureType, describeFeatureType);
							((SpatialQuery) query).geometry = (Geometry) map.get(0)[1];
							((SpatialQuery) query).mode = (SpatialQueryMode) map.get(0)[0];
						}
					} catch (InstantiationException e) {
						// When the filter cannot be built, the request fails.
						throw new OGCException(e);
					} catch (IllegalAccessException e) {
						throw new OGCException(e);
					}
				}

				queryList1.add(query);
			}
		}
		return queryList1;
	}

	/**
	 * <p>
	 * 该数据由propertyName构建 例如:原数据 typeName= USA:CAPITALS, propertyName= (Name,Code,ID) 那么map的内容为: {“USA:CAPITALS”, "Name,Code,ID"}
	 * </p>
	 *
	 * @param typeName
	 * @param propertyName
	 * @return
	 */
	private Map<String, String> createPropertyMap(String typeName, String propertyName) {
		// Example: typeName "A:X,B:Y" with propertyName "(Name,Code)(ID)" splits on ")(" into
		// "(Name,Code" and "ID)", is trimmed to "Name,Code" and "ID", and maps A:X to Name,Code
		// and B:Y to ID.
		Map<String, String> propertyMap = new HashMap<>();
		String localProperty = null == propertyName ? null : propertyName.trim();
		if (null == typeName || null == localProperty || 0 == localProperty.length()) {
			return propertyMap;
		}

		String propertyNames[] = localProperty.split("\\)\\(");
		int propertyLength = propertyNames.length;
		if (propertyLength > 0) {
			// A group that is only "(" or ")" becomes null and is left out of the map.
			if (propertyNames[0].startsWith("(")) {
				propertyNames[0] = propertyNames[0].length() > 1 ? propertyNames[0].substring(1) : null;
			}
			if (propertyNames[propertyLength - 1].endsWith(")")) {
				propertyNames[propertyLength - 1] = propertyNames[propertyLength - 1].length() > 1 ? propertyNames[propertyLength - 1].substring(0,
						propertyNames[propertyLength - 1].length() - 1) : null;
			}
		}

		String typeNames[] = typeName.split(",");
		if (propertyNames.length == 0 || typeNames.length == 0) {
			return propertyMap;
		}
		// Groups are paired with type names by position; types beyond the last group get no entry
		// and extra groups are ignored.
		for (int i = 0; i < typeNames.length; i++) {
			if (propertyNames.length > i && propertyNames[i] != null && propertyNames[i].length() != 0) {
				propertyMap.put(typeNames[i], propertyNames[i]);
			}
		}

		return propertyMap;
	}

	/**
	 * <p>
	 * 将FIELDS数组排序为以WFS协议的Field名称为顺序的index数组 例如：原数据为 WFS:field=Code,Length,Name dataset:field=Name,Length,Code,ID 那么返回的数据sortedIndex
	 * = -1 2 1 0
	 * </p>
	 *
	 * @param fieldsInfos
	 *            提供的Field域名
	 * @param fieldsArray
	 *            提供Field中的名称(非WFS协议中field的名称)
	 * @param requestFieldsArray
	 *            实际中需要的Field域名
	 * @param fieldsMap
	 *            ,存放index到实际Field名称的Map
	 * @return
	 */
	private int[] getSortedIndex(List<Property> fieldsInfos, String[] fieldsArray, String[] requestFieldsArray, HashMap<Integer, String> fieldsMap) {

		if (fieldsMap == null) {
			fieldsMap = new HashMap<>();
		}

		HashMap<Integer, String> m_fieldsMap = fieldsMap;

		// Index 0 is the geometry property and never maps to a dataset field.
		int sortedIndex[] = new int[fieldsInfos.size()];
		sortedIndex[0] = -1;

		// With no requested fields, every dataset field counts as requested.
		List<String> requstValueList = Arrays.asList(requestFieldsArray == null ? fieldsArray : requestFieldsArray);
		for (int i = 1; i < fieldsInfos.size(); i++) {
			Property infos = fieldsInfos.get(i);
			String name = infos.name.getLocalPart();
			sortedIndex[i] = -1;
			// The -1 entry is overwritten for each property and never read, because unmatched
			// properties are skipped during conversion.
			m_fieldsMap.put(-1, name);
			for (int j = 0; j < fieldsArray.length; j++) {
				// Names match the feature type case-insensitively, but the requested list is
				// checked with exact case. Example: properties [geom, Code, Name], dataset fields
				// [Name, Length, Code] and no request give [-1, 2, 0], with fieldsMap 2 to Code
				// and 0 to Name.
				if (name.equalsIgnoreCase(fieldsArray[j]) && requstValueList.contains(fieldsArray[j])) {
					m_fieldsMap.put(j, name);
					sortedIndex[i] = j;
					break;
				}
			}
		}
		return sortedIndex;
	}

	/**
	 * 将Feature转化为FeatureWFS的实体类Feature
	 *
	 * @param includeGeometry
	 *            ,是否包含坐标
	 * @param featureType
	 * @param propertyName
	 *            几何属性名称
	 * @param feature
	 * @param recBounds
	 *            该参数存放所有Feature的范围(bounds 最大范围), 如果坐标存在 需要改变bounds box
	 * @param sortedIndex
	 * @param fieldsMap
	 */
	@SuppressWarnings("deprecation")
	private FeatureMember convertFeature2Member(boolean includeGeometry, FeatureType featureType, String propertyName,
			com.torrerio.services.components.commontypes.Feature feature, Rectangle2D recBounds, int[] sortedIndex, HashMap<Integer, String> fieldsMap)
			throws OGCException {
		if (fieldsMap == null) {
			fieldsMap = new HashMap<>();
		}

		HashMap<Integer, String> m_fieldsMap = fieldsMap;

		FeatureMemberWithBounds featureMember = new FeatureMemberWithBounds();
		// The id "prefix.local.featureID" is the same three-part form getQueryList parses from a
		// FEATUREID request.
		String featureTypeId = featureType.name.getPrefix() + '.' + featureType.name.getLocalPart();
		featureMember.id = featureTypeId + '.' + feature.getID();
		featureMember.type = featureType;
		// A feature without geometry has null bounds and leaves recBounds unchanged.
		featureMember.bounds = feature.geometry == null ? null : feature.geometry.getBounds();
		changeBounds(recBounds, featureMember.bounds);

		if (includeGeometry) {
			Property infos = new Property();
			infos.value = feature.geometry;
			// The geometry property takes the caller's name and keeps the namespace prefix and
			// type of the feature type's first property.
			infos.name = new QName("", propertyName, featureType.propertyList.get(0).name.getPrefix());
			infos.type = featureType.propertyList.get(0).type;

			featureMember.propertyList.add(infos);
		}

		List<Property> fieldsInfos = featureType.propertyList;
		// All dateTime values are rewritten into this ISO-style pattern.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		for (int i = 1; i < fieldsInfos.size(); i++) {
			if (sortedIndex[i] != -1) {
				Property infos = new Property();
				String field = m_fieldsMap.get(sortedIndex[i]);
				if (field != null) {
					infos.name = new QName(field);
					PropertyType type = fieldsInfos.get(i).type;
					if (type != null && "dateTime".equals(type.getLocalPart())) {
						String methodName = feature.fieldValues[sortedIndex[i]];
						if (methodName != null && !methodName.equals("")) {
							SimpleDateFormat sdf = null;
							StringBuilder dateFormat = new StringBuilder();

							// The input pattern is chosen from the value: a '/' selects
							// yyyy/MM/dd, otherwise yyyy-MM-dd, and a ':' appends " HH:mm:ss". A
							// value in yyyy/MM/dd HH:mm:ss form is therefore read with that
							// pattern and output as yyyy-MM-dd'T'HH:mm:ss.
							if (methodName.indexOf('/') != -1) {
								dateFormat.append("yyyy/MM/dd");
							}
							else {
								dateFormat.append("yyyy-MM-dd");
							}
							if (methodName.indexOf(':') != -1) {
								dateFormat.append(' ');
								// The first 11 characters "yyyy/MM/dd " are dropped, leaving the
								// "HH:mm:ss" time part.
								dateFormat.append(FEATURE_DATETIME_FORMAT.substring(11));
							}
							try {
								sdf = new SimpleDateFormat(dateFormat.toString(), Locale.ENGLISH);
							} catch (IllegalArgumentException e) {
								sdf = null;
								this.logger.warn(wfsResource.getMessage("GetFeatureImpl.convertFeature2Member.dataFormat.invalid", FEATURE_DATETIME_FORMAT));
							}
							if (sdf != null) {
								try {
									infos.value = format.format(sdf.parse(methodName));
								} catch (ParseException e) {
									this.logger.warn(wfsResource.getMessage("GetFeatureImpl.convertFeature2Member.dataValue.format.error", new String[] {
											methodName, FEATURE_DATETIME_FORMAT }));
									// An unparseable date drops the whole property from the
									// member, not just its value; null or empty dates are kept
									// with a null value.
									continue;
								}
							}
						}
					}
					else {
						// Non-date values are copied as the backend's strings without conversion.
						infos.value = feature.fieldValues[sortedIndex[i]];
					}

					featureMember.propertyList.add(infos);
				}
			}

		}
		return featureMember;
	}

	/**
	 * 计算范围bounds box
	 *
	 * @param realBounds
	 * @param geometryBounds
	 */
	private void changeBounds(Rectangle2D realBounds, Rectangle2D geometryBounds) {
		// Grows realBounds in place so it also covers geometryBounds; either one being null makes
		// this a no-op.
		if (realBounds == null || geometryBounds == null) {
			return;
		}
		// Example: realBounds (0,0)-(10,10) and geometry bounds (-5,2)-(4,20) become
		// (-5,0)-(10,20).
		realBounds.leftBottom.x = realBounds.leftBottom.x > geometryBounds.leftBottom.x ? geometryBounds.leftBottom.x : realBounds.leftBottom.x;
		realBounds.leftBottom.y = realBounds.leftBottom.y > geometryBounds.leftBottom.y ? geometryBounds.leftBottom.y : realBounds.leftBottom.y;
		realBounds.rightTop.x = realBounds.rightTop.x < geometryBounds.rightTop.x ? geometryBounds.rightTop.x : realBounds.rightTop.x;
		realBounds.rightTop.y = realBounds.rightTop.y < geometryBounds.rightTop.y ? geometryBounds.rightTop.y : realBounds.rightTop.y;
	}

	/**
	 * Carries each member's own geometry bounds so execute can compute the collection bounds after
	 * filtering and merging.
	 */
	private static class FeatureMemberWithBounds extends FeatureMember {
		public Rectangle2D bounds;
	}

}
