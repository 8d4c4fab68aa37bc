/*
 * Builds WFS 1.0.0 capabilities from the datasources and datasets exposed by ComponentsWrapper,
 * turning each point, line or region dataset into a FeatureType with an SRS, bounds, a name, a
 * geometry property and field properties. execute serves a whole-catalogue result that is rebuilt
 * at most once per 30 seconds. executeFeature builds one dataset's entry on demand, and
 * refreshCache rebuilds the cache at once. getWFSFeatureType uses getGeometryName to name the
 * geometry property and sortProperty to order the properties, and the NamespaceConfig shapes the
 * naming.
 */
package com.torrerio.services.wfs.v_1_0_0.impl;

import com.torrerio.services.OGCException;
import com.torrerio.services.components.DataException;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.components.commontypes.DatasourceInfo;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.FieldInfo;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.general.ComponentsWrapper;
import com.torrerio.services.protocols.wfs.commontypes.FeatureType;
import com.torrerio.services.protocols.wfs.commontypes.Property;
import com.torrerio.services.protocols.wfs.commontypes.PropertyType;
import com.torrerio.services.protocols.wfs.v_1_0_0.WFSCapabilities;
import com.torrerio.services.util.PrjCoordSysConversionTool;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;
import com.torrerio.services.wfs.GeometryNameFormat;
import com.torrerio.services.wfs.NamespaceConfig;
import com.torrerio.services.wfs.v_1_0_0.GetCapabilities;

import java.io.Serializable;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class GetCapabilitiesImpl implements GetCapabilities, Serializable {
	private static final long CACHE_TIME = 30000;
	/**
	 * Starting one lifetime in the past makes startTime - lastTime exceed 30000 on the first
	 * execute, so the first call always builds the capabilities.
	 */
	private long lastTime = 0 - CACHE_TIME;
	private static final long serialVersionUID = -6809695392090060382L;
	/**
	 * Local name of the geometry property unless the GML feature schema format applies; it is read
	 * once from a system property and falls back to the_geom.
	 */
	public static final String GEOMETRY_PROPERTY = System.getProperty("com.torrerio.services.wfs.WFSXMLEncoder.geometryname", "the_geom");
	public static final String GML_POINT_NAME = "pointProperty";
	public static final String GML_MULTIPOINT_NAME = "multiPointProperty";
	public static final String GML_LINE_NAME = "lineStringProperty";
	public static final String GML_POLYGON_NAME = "polygonProperty";
	public static final String GML_MULTILINE_NAME = "multiLineStringProperty";
	public static final String GML_MULTIPOLYGON_NAME = "multiPolygonProperty";
	public static final String NAMESPACE_URL_DEFAULT = "http://www.gis-vendor.example";
	private static ResourceManager wfsResource = new ResourceManager(
			"com.torrerio.services.wfs.DefaultWFS");
	private ComponentsWrapper componentsWrapper = null;
	private NamespaceConfig nsConfig;
	private static LocLoggerFactory locLoggerFactory = new LocLoggerFactory(
			GetCapabilitiesImpl.wfsResource);
	private static LocLogger locLogger = GetCapabilitiesImpl.locLoggerFactory
			.getLocLogger(GetCapabilitiesImpl.class);
	/**
	 * Only these types become feature types: other datasets are skipped in the catalogue, and
	 * executeFeature returns an empty list for them.
	 */
	private static DatasetType[] supportedDatasetTypes = { DatasetType.POINT,
			DatasetType.LINE, DatasetType.REGION };
	/**
	 * Written by execute and refreshCache; volatile, so a refresh made on another thread is
	 * visible to later execute calls.
	 */
	private volatile WFSCapabilities cachedWfsCapabilities;
	private volatile boolean cachingFlag = false;

	@Override
	public WFSCapabilities execute() throws OGCException {
		long startTime = System.currentTimeMillis();
		// Example: with lastTime 100000, a call at 125000 reuses the cache because 25000 is not
		// over 30000, while a call at 130001 rebuilds and moves lastTime to 130001.
		if (startTime - lastTime > CACHE_TIME) {
			cachedWfsCapabilities = createWFSCapabilities();
			lastTime = startTime;
		}
		// Callers receive a new WFSCapabilities built from the cached one, not the cached instance
		// itself.
		return new WFSCapabilities(cachedWfsCapabilities);
	}

	@Override
	public WFSCapabilities executeFeature(String datasourceName, String datasetName) throws OGCException {
		WFSCapabilities wfsCapabilities = new WFSCapabilities();
		try {
			DatasetInfo datasetInfo = this.componentsWrapper.getDatasetInfo(datasourceName, datasetName);
			// An unknown dataset or a DataException raises an error, but an unsupported type
			// yields an empty feature list.
			if (datasetInfo == null) {
				throw new OGCException(false, wfsResource.getMessage("DescribeFeatureTypeImpl.execute.featureType.notExist", datasetName));
			}
			if (ArrayUtils.contains(supportedDatasetTypes, datasetInfo.type)) {
				FeatureType currentFeatureType = getWFSFeatureType(datasourceName, datasetInfo);
				wfsCapabilities.featureTypeList.add(currentFeatureType);
			}
		} catch (DataException e) {
			locLogger.warn(wfsResource.getMessage("GetCapabilitiesImpl.execute.getDatasetInfos.DataException"), e);
			throw new OGCException(false, wfsResource.getMessage("GetCapabilitiesImpl.execute.getDatasetInfos.DataException"));
		}
		return wfsCapabilities;
	}

	/**
	 * Runs refreshCache on its own thread and then restarts the 30-second window, so the next
	 * execute reuses the refreshed result.
	 */
	private class AsynchronizedRefreshCache extends Thread {
		@Override
		public void run() {
			refreshCache();
			lastTime = System.currentTimeMillis();
		}
	}
	
	/**
	 * 手动刷新缓存
	 */
	public void refreshCache() {				
		cachingFlag = true;
		cachedWfsCapabilities = createWFSCapabilities();		
		cachingFlag = false;
	}

	/**
	 * Walks every datasource and its datasets. A DataException for one dataset is logged and only
	 * that dataset is left out. One raised while listing datasources or datasets is logged and
	 * ends the walk, returning what was collected so far.
	 */
	private WFSCapabilities createWFSCapabilities() {		
		WFSCapabilities wfsCapabilities = new WFSCapabilities();
		try {
			List<DatasourceInfo> dsInfos = this.componentsWrapper.getDatasourceInfos();
			for (int i = 0, dsCount = dsInfos.size(); i < dsCount; i++) {
				String datasourceName = dsInfos.get(i).name;
				List<DatasetInfo> datasetList = this.componentsWrapper.getDatasetInfos(datasourceName);
				for (int j = 0, dsetCount = datasetList.size(); j < dsetCount; j++) {
					DatasetInfo datasetInfo = datasetList.get(j);
					if (ArrayUtils.contains(supportedDatasetTypes, datasetInfo.type)) {
						try {
							FeatureType currentFeatureType = getWFSFeatureType(datasourceName ,datasetInfo);
							wfsCapabilities.featureTypeList.add(currentFeatureType);
						} catch (DataException e) {
							locLogger.warn(wfsResource.getMessage("GetCapabilitiesImpl.execute.getDatasetInfos.DataException"), e);
						}
					}
				}
			}
		} catch (DataException e) {
			locLogger.warn(wfsResource.getMessage("GetCapabilitiesImpl.execute.getDatasetInfos.DataException"), e);
		}
		return wfsCapabilities;
	}

	public GetCapabilitiesImpl(ComponentsWrapper componentsWrapper, NamespaceConfig nsConfig) {
		this.componentsWrapper = componentsWrapper;
		// componentsWrapper must be set before this build. nsConfig is still null here, so these
		// names come from the default-namespace branch of getWFSFeatureType, and getGeometryName
		// keeps the datasource name as prefix.
		nsConfig.init(createWFSCapabilities().featureTypeList);
		this.nsConfig = nsConfig;
	}
	
	/**
	 * Callers pass the datasource name as the first argument; it drives both the naming and the
	 * field lookup.
	 */
	private FeatureType getWFSFeatureType(String dataSetName, DatasetInfo datasetInfo) throws DataException {
		FeatureType currentFeatureType = new FeatureType();
		int epsgCode = 0;
		// A missing coordinate system and a negative EPSG lookup result both give EPSG:0.
		if (datasetInfo.prjCoordSys != null) {
			epsgCode = PrjCoordSysConversionTool.getEpsgCode(datasetInfo.prjCoordSys);
			if (epsgCode < 0) {
				epsgCode = 0;
			}
		}
		currentFeatureType.srs = "EPSG:" + epsgCode;
		currentFeatureType.bounds = datasetInfo.bounds;
		// Without a NamespaceConfig, the namespace is the URL-encoded default namespace plus the
		// dataset's datasource name, the local part is the dataset name, and the prefix is the
		// datasource name.
		currentFeatureType.name = nsConfig == null ? new QName(Tool.encodeURLWithUTF8(NAMESPACE_URL_DEFAULT + "/" + datasetInfo.dataSourceName), datasetInfo.name, dataSetName):nsConfig.getFeatureTypeName(dataSetName, datasetInfo.name);
		currentFeatureType.title = datasetInfo.description;
 		List<FieldInfo> fieldInfoList = this.componentsWrapper.getFieldInfos(dataSetName, datasetInfo.name);
		int fieldCount = this.componentsWrapper.getFieldInfos(dataSetName, datasetInfo.name).size();
		Property geometryProperty = new Property();
		geometryProperty.name = getGeometryName(dataSetName, datasetInfo.name, nsConfig, datasetInfo.type);
		currentFeatureType.type = datasetInfo.type;
		// Only point, line and region reach here, since both callers filter by
		// supportedDatasetTypes.
		switch (datasetInfo.type) {
		case LINE:
			geometryProperty.type = PropertyType.GML_MULTI_LINE;
			break;
		case POINT:
			geometryProperty.type = PropertyType.GML_POINT;
			break;
		case REGION:
			geometryProperty.type = PropertyType.GML_MULTI_POLYGON;
			break;
		case CAD:
			break;
		default:
			locLogger.warn(datasetInfo.type + "is not support");
			break;
		}
		// The geometry property is added first so that it sits at index 0, which sortProperty
		// leaves in place.
		currentFeatureType.propertyList.add(geometryProperty);
		for (int j = 0; j < fieldCount; j++) {
			FieldInfo fieldInfo = fieldInfoList.get(j);
			currentFeatureType.propertyList.add(Property.valueOf(fieldInfo));
		}
		sortProperty(currentFeatureType.propertyList);
		return currentFeatureType;
	}
	
	private QName getGeometryName(String dsName, String dsetName, NamespaceConfig nsConfig, DatasetType datasetType) throws DataException {
		String geoPro = GEOMETRY_PROPERTY;
		String namespace = dsName;
		// In DEFAULT format, or when no format is set, the prefix is the dataset's configured
		// prefix, else the datasource's, else the datasource name itself.
		if (nsConfig != null && (nsConfig.getGeometryNameFormat()==null || nsConfig.getGeometryNameFormat() == GeometryNameFormat.DEFAULT) && nsConfig.get(dsName) != null) {
			if(nsConfig.get(dsName).get(dsetName) != null ) {
				namespace = nsConfig.get(dsName).get(dsetName).getPrefix();
			} else {
				namespace = nsConfig.get(dsName).getPrefix();
			}
		}
		
		// In GML feature schema format, one sample feature decides between single and multi. If
		// the first feature's geometry has more than one part, the multi name is used; no feature
		// or no geometry keeps the single name.
		if(nsConfig != null && nsConfig.getGeometryNameFormat() == GeometryNameFormat.GML_FEATURE_SCHEMA) {
			namespace = "gml";
			QueryParameter queryParameter = new QueryParameter();
			queryParameter.name = dsetName;
			List<Feature> featureList=this.componentsWrapper.getData().getFeature(dsName, queryParameter, 1);
			Geometry geom = null;
			if (featureList != null && featureList.size() > 0 && featureList.get(0).geometry != null) {
				geom = featureList.get(0).geometry;
			}
			switch (datasetType) {
			case POINT:
				geoPro = GML_POINT_NAME;
				if (geom != null && geom.parts.length > 1) {
					geoPro = GML_MULTIPOINT_NAME;
				}
				break;				
            case LINE:
				geoPro = GML_LINE_NAME;
				if (geom != null && geom.parts.length > 1) {
					geoPro = GML_MULTILINE_NAME;
				}
				break;
            case REGION:
				geoPro = GML_POLYGON_NAME;
				if (geom != null && geom.parts.length > 1) {
					geoPro = GML_MULTIPOLYGON_NAME;
				}
				break;
			default:
				locLogger.warn(datasetType + "is not support");
				break;
			}
		}
		// The chosen name becomes the local part, and the namespace value becomes the prefix.
		return new QName(null, geoPro, namespace);
	}

	/**
	 * Orders properties from index 1 onward by local name in descending order, swapping position i
	 * with any later, larger name. Example: geom, b, a, c becomes geom, c, a, b after i=1 and
	 * geom, c, b, a after i=2.
	 */
	private void sortProperty(List<Property> propertyList) {
		for (int i = 1; i < propertyList.size(); i++) {
			for (int j = i + 1; j < propertyList.size(); j++) {
				if (propertyList.get(i).name.getLocalPart().compareTo(propertyList.get(j).name.getLocalPart()) < 0) {
						Property prop = propertyList.get(i);
						propertyList.set(i, propertyList.get(j));
						propertyList.set(j, prop);
					}
				}
			}
		}
}
