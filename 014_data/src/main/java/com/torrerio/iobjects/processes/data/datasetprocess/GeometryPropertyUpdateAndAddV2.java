/*
 * Writes computed geometry properties into attribute fields of a vector dataset, one requested
 * property at a time. The constructor stores parallel lists of field names and property kinds, the
 * units, and whether geometries must first be reprojected from the dataset's own coordinate system
 * to a target one. execute walks those lists, sets the shared propertyIndex and currentFieldName,
 * and dispatches each kind to a method that finds or adds the field, scans the records in one
 * batch edit, computes the value and stores it converted to the field's type. Each per-property
 * method reports progress through fireProgress, whose percentage spans all requested properties,
 * and returns null once cancellation is seen, which makes execute stop and return null.
 */
package com.torrerio.iobjects.processes.data.datasetprocess;

import com.torrerio.data.AreaUnit;
import com.torrerio.data.CursorType;
import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.FieldInfo;
import com.torrerio.data.FieldType;
import com.torrerio.data.GeoCompound;
import com.torrerio.data.GeoLine;
import com.torrerio.data.GeoLine3D;
import com.torrerio.data.GeoLineM;
import com.torrerio.data.GeoPoint;
import com.torrerio.data.GeoPoint3D;
import com.torrerio.data.GeoRectangle;
import com.torrerio.data.GeoRegion;
import com.torrerio.data.GeoRegion3D;
import com.torrerio.data.GeoText;
import com.torrerio.data.Geometrist;
import com.torrerio.data.Geometry;
import com.torrerio.data.Geometry3D;
import com.torrerio.data.GeometryType;
import com.torrerio.data.Point2D;
import com.torrerio.data.Point2Ds;
import com.torrerio.data.Point3D;
import com.torrerio.data.PrjCoordSys;
import com.torrerio.data.PrjCoordSysType;
import com.torrerio.data.PrjParameter;
import com.torrerio.data.Recordset;
import com.torrerio.data.Unit;
import com.torrerio.iobjects.processes.data.datasetprocess.calculaprecisearea.SphericalAreaCaculatorCGCS2000;
import com.torrerio.iobjects.processes.data.datasetprocess.calculaprecisearea.SphericalAreaCaculatorXian1980;
import com.torrerio.iobjects.processes.data.utils.GeometryUtils;
import com.torrerio.iobjects.processes.stepprovider.DefaultEventSender;
import com.torrerio.iobjects.processes.utils.ConvertUtils;
import com.torrerio.iobjects.processes.utils.RecordsetUtilities;
import com.torrerio.sps.impl.annotated.AnnotatedRunningEvent;
import com.torrerio.sps.impl.annotated.AnnotatedStaticMethodProcessContext;

import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;
import java.util.ResourceBundle;

/**
 * execute resets propertyIndex and reassigns currentFieldName as it goes, and the per-property
 * methods read whatever the latest execute iteration left in those fields.
 */
public class GeometryPropertyUpdateAndAddV2 {

	/**
	 * The dataset whose records are read and whose attribute fields are added or overwritten in
	 * place; each per-property method returns this same object when it finishes without
	 * cancellation.
	 */
	private DatasetVector dataset;
	/**
	 * True when the caller passed no target coordinate system, or one whose name and type equal
	 * the dataset's; the methods then use the stored geometry directly instead of converting it.
	 */
	private boolean sameCoordSys;
	private PrjCoordSys sourcePrjCoordSys; //数据集本身投影坐标系
	/**
	 * Falls back to the source system when the constructor gets null, so code that reads its type
	 * or spheroid, as the perimeter method does, receives the dataset's own system in that case.
	 */
	private PrjCoordSys targetPrjCoordSys;	//目标投影坐标系

	/**
	 * Parallel to geometryPropertyTypes: entry i names the field that receives property i. Its
	 * size is also the divisor for the overall progress percentage.
	 */
	private ArrayList<String> fieldNames = new ArrayList<String>();
	/**
	 * Processed in list order by execute; a kind may appear more than once, and each occurrence
	 * writes to the field name at the same index.
	 */
	private ArrayList<GeometryPropertyType> geometryPropertyTypes = new ArrayList<GeometryPropertyType>();
	
	/**
	 * Target unit for perimeters and bounds coordinates; perimeters are handed to the conversion
	 * as meters.
	 */
	private Unit lengthUnit;
	/**
	 * Target unit for geodesic areas, which are handed to the conversion as square meters.
	 */
	private AreaUnit areaUnit;
	
	/**
	 * Built from the process context; carries progress events out and is polled after each record
	 * for cancellation.
	 */
	private DefaultEventSender eventSender;
	/**
	 * Index of the property execute is working on; fireProgress uses it to offset the per-record
	 * percentage by the properties already done.
	 */
	private int propertyIndex = 0;
	/**
	 * Field name for the current property, set by execute before it calls a per-property method,
	 * which passes it to getOrCreateFieldInfo.
	 */
	private String currentFieldName;

	/**构造函数
	 * 
	 * @param datasetVector 数据集
	 * @param fieldNames 字段名
	 * @param geometryProperties 属性类型
	 * @param lengthUnit 长度单位
	 * @param areaUnit 面积单位
	 * @param tarPrjCoordSys 目标投影坐标系
	 * @param context 处理上下文
	 */
	public GeometryPropertyUpdateAndAddV2(DatasetVector datasetVector,
			String[] fieldNames, GeometryPropertyType[] geometryProperties,
			Unit lengthUnit, AreaUnit areaUnit, PrjCoordSys tarPrjCoordSys, AnnotatedStaticMethodProcessContext context) {
		this.eventSender = new DefaultEventSender(context);
		this.dataset = datasetVector;
		this.lengthUnit = lengthUnit;
		this.sourcePrjCoordSys = datasetVector.getPrjCoordSys();
		this.areaUnit = areaUnit;
		this.fieldNames.addAll(Arrays.asList(fieldNames));
		this.geometryPropertyTypes.addAll(Arrays.asList(geometryProperties));
        // With a null target the source system is reused, so every target-dependent call receives
        // the dataset's own system.
        this.targetPrjCoordSys = null == tarPrjCoordSys ? this.sourcePrjCoordSys : tarPrjCoordSys;
        // Gets the raw argument rather than the defaulted field, so a null target counts as the
        // same system and reprojection is skipped.
        this.sameCoordSys = isSamePrjCoordSys(datasetVector, tarPrjCoordSys);
	}

	/**
	 * Runs each requested property in list order and returns the dataset, or null as soon as one
	 * step returns null. Properties finished before that point stay written, because each step
	 * commits its own batch. fieldNames must hold at least as many entries as
	 * geometryPropertyTypes; indexing it with propertyIndex throws IndexOutOfBoundsException
	 * otherwise.
	 */
	public DatasetVector execute() {
		DatasetVector result = null;
		// propertyIndex is a field rather than a local because fireProgress reads it to place this
		// property's progress inside the whole run.
		for (propertyIndex = 0; propertyIndex < this.geometryPropertyTypes.size(); propertyIndex++) {
			GeometryPropertyType type = this.geometryPropertyTypes.get(propertyIndex);
			currentFieldName = this.fieldNames.get(propertyIndex);
			// A kind that matches none of the branches leaves result unchanged: if the first kind
			// is unmatched, result is still null and the run returns null after it; otherwise the
			// previous step's dataset carries through.
			if (GeometryPropertyType.GEOPRECISE_AREA.equals(type)
					|| GeometryPropertyType.PRECISE_AREA.equals(type)) {
				result = addAndUpdatePreciseArea(type);
			} else if (GeometryPropertyType.GEOPRECISE_PERIMETER.equals(type)) {
				result = addAndUpdatePrecisePerimeter();
			} else if (GeometryPropertyType.PART_COUNT.equals(type)) {
				result = addAndUpdatePartCount();
			} else if (GeometryPropertyType.VERTEX_COUNT.equals(type)) {
				result = addAndUpdateVertexCount();
			} else if (GeometryPropertyType.CENTER_POINT_PRJCOORDSYS_X.equals(type)
					|| GeometryPropertyType.CENTER_POINT_PRJCOORDSYS_Y.equals(type)
					|| GeometryPropertyType.CENTER_POINT_PRJCOORDSYS_Z.equals(type)
					|| GeometryPropertyType.CENTER_POINT_PRJCOORDSYS_M.equals(type)) {
				result = updateCenterPointPrjCoordSys(type);
			} else if (GeometryPropertyType.INNER_POINT_PRJCOORDSYS_X.equals(type)
					|| GeometryPropertyType.INNER_POINT_PRJCOORDSYS_Y.equals(type)
					|| GeometryPropertyType.INNER_POINT_PRJCOORDSYS_Z.equals(type)
					|| GeometryPropertyType.INNER_POINT_PRJCOORDSYS_M.equals(type)) {
				result = updateInnerPointPrjCoordSys(type);
			} else if (GeometryPropertyType.START_POINT_X.equals(type)
					|| GeometryPropertyType.START_POINT_Y.equals(type)
					|| GeometryPropertyType.START_POINT_Z.equals(type)
					|| GeometryPropertyType.START_POINT_M.equals(type)
					|| GeometryPropertyType.MIDDLE_POINT_X.equals(type)
					|| GeometryPropertyType.MIDDLE_POINT_Y.equals(type)
					|| GeometryPropertyType.MIDDLE_POINT_Z.equals(type)
					|| GeometryPropertyType.MIDDLE_POINT_M.equals(type)
					|| GeometryPropertyType.END_POINT_X.equals(type)
					|| GeometryPropertyType.END_POINT_Y.equals(type)
					|| GeometryPropertyType.END_POINT_Z.equals(type)
					|| GeometryPropertyType.END_POINT_M.equals(type)) {
				result = updatePoint(type);
			} else if (GeometryPropertyType.X_POINT_PRJCOORDSYS.equals(type)
					|| GeometryPropertyType.Y_POINT_PRJCOORDSYS.equals(type)
					|| GeometryPropertyType.Z_POINT_PRJCOORDSYS.equals(type)) {
				result = updatePointPrjCoordSys(type);
			} else if (GeometryPropertyType.BOUNDS_PRJCOORDSYS_MINY.equals(type)
					|| GeometryPropertyType.BOUNDS_PRJCOORDSYS_MINX.equals(type)
					|| GeometryPropertyType.BOUNDS_PRJCOORDSYS_MAXY.equals(type)
					|| GeometryPropertyType.BOUNDS_PRJCOORDSYS_MAXX.equals(type)
					|| GeometryPropertyType.BOUNDS_PRJCOORDSYS_MINZ.equals(type)
					|| GeometryPropertyType.BOUNDS_PRJCOORDSYS_MAXZ.equals(type)) {
				result = updateBoundsInfo(type);
			} else if (GeometryPropertyType.LINE_BEARING.equals(type)) {
				result = addAndUpdateLineBearing();
			} else if (GeometryPropertyType.HOLE_COUNT.equals(type)) {
				result = addAndUpdateHoleCount();
			}
			  // A null here comes from cancellation, or from a step whose field could not be
			  // obtained; later properties are not attempted.
			  if(null == result)
		        {
		            return null;
		        }
		}
		return result;
	}

	/**
	 * Reuses an existing field of that name with whatever type it already has; a new field of the
	 * requested type is added only when none exists. Callers write through fieldInfo.getName(),
	 * which is the name actually used whatever getAvailableFieldName returned, and convert values
	 * with toFieldValue to suit the field's real type.
	 */
	private FieldInfo getOrCreateFieldInfo(String fieldName, FieldType type) {
		FieldInfo result = dataset.getFieldInfos().get(fieldName);
		if (result == null) {
			result = new FieldInfo(dataset.getAvailableFieldName(fieldName), type);
			dataset.getFieldInfos().add(result);
		}
		return result;
	}

	/**
	 * Decides which branch callers take: the listed types read planar bounds, inner points and
	 * Point2D values, while any other dataset type is treated as 3D and its geometries are cast to
	 * Geometry3D or GeoPoint3D.
	 */
	private boolean is2DDataset() {
        boolean is2D = false;
        DatasetType datasetType = this.dataset.getType();
        if (datasetType == DatasetType.LINE
                || datasetType == DatasetType.NETWORK
                || datasetType == DatasetType.LINEM
                || datasetType == DatasetType.LINEEPS
                || datasetType == DatasetType.REGION
                || datasetType == DatasetType.REGIONEPS
                || datasetType == DatasetType.PARAMETRICREGION
                || datasetType == DatasetType.TEXT
                || datasetType == DatasetType.MODEL
                || datasetType == DatasetType.CAD
                || datasetType == DatasetType.POINT
                || datasetType == DatasetType.POINTEPS
                || datasetType == DatasetType.MULTIPOINT) {
            is2D = true;
        }
        return is2D;
    }
	public boolean isSamePrjCoordSys(DatasetVector src, PrjCoordSys dest){
    	// A null destination counts as matching. Otherwise both the coordinate system name and its
    	// type must be equal; equal names with different types count as different and lead to
    	// reprojection.
    	return null == dest
    			|| (src.getPrjCoordSys().getName().equals(Objects.requireNonNull(dest).getName())
    				&& src.getPrjCoordSys().getType().equals(dest.getType()));
    }

	/**
	 * Base name of the resource bundle holding the localized progress caption.
	 */
	private final String resourceBundleName = "processes_data_resources";

	/**
	 * Returns an empty string when the bundle or key cannot be loaded, so a missing resource gives
	 * an empty progress message instead of an exception.
	 */
	private String getResourceString(String key) {
	    ResourceBundle bundle = null;
	    String result = "";
	    try {
	      bundle = ResourceBundle.getBundle(resourceBundleName);
	      result = bundle.getString(key);
	    } catch (Exception e) {
	    }
	    return result;
	}

	/**
	 * Both area kinds dispatched here follow the same computation: the geometry is converted to
	 * the target system if needed, its geodesic area is computed against that system, and the
	 * result is converted from square meters to areaUnit. Records whose conversion yields null
	 * keep their old field value but still count toward progress.
	 */
	public DatasetVector addAndUpdatePreciseArea(GeometryPropertyType geometryProperty) {

		FieldInfo fieldInfo = getOrCreateFieldInfo(currentFieldName, FieldType.DOUBLE);
		// The records are edited through this cursor while it moves, so it is opened as DYNAMIC.
		Recordset recordset = dataset.getRecordset(false, CursorType.DYNAMIC);
		int recordCount = dataset.getRecordCount();
		// With no recordset or no records nothing is written and the dataset is returned; the
		// field may still have been added by the call above, since field lookup comes first.
		if (recordset == null || recordCount <= 0) {
            RecordsetUtilities.releaseRecordset(recordset);
            return dataset;
        }
		int finishedCount = 0;
		long start = System.currentTimeMillis();
		// Batch mode groups the edits; getBatch().update() commits them, and it is called both at
		// the end and before the cancel return so rows written before cancellation are kept.
		recordset.getBatch().begin();
		recordset.moveFirst();
		while (!recordset.isEOF()) {
			Geometry geometry = recordset.getGeometry();
			// When the systems match, dst is the same object as geometry; otherwise it is
			// ConvertUtils' converted result, which the null check below guards.
			Geometry dstGeo = sameCoordSys ? geometry
					: ConvertUtils.convertGeometry(geometry, sourcePrjCoordSys, targetPrjCoordSys);
			if (null != dstGeo) {
				// The area is computed against the target system, which is why the geometry is
				// brought into that system first.
				double area = Geometrist.computeGeodesicArea(dstGeo, targetPrjCoordSys);
				area = ConvertUtils.convertArea(AreaUnit.SQUAREMETER, areaUnit, area);

				// toFieldValue adapts the double to a reused field's type, so an integer field
				// receives a rounded number and a text field a formatted string.
				recordset.setFieldValue(fieldInfo.getName(), toFieldValue(fieldInfo.getType(), area));
				GeometryUtils.releaseGeometry(dstGeo);
			}
			GeometryUtils.releaseGeometry(geometry);

			finishedCount++;
			// Elapsed milliseconds since the loop started; divided by finishedCount it gives the
			// average time per record used for the remaining-time estimate.
			long finished = Long.valueOf(System.currentTimeMillis() - start);
			fireProgress(eventSender, finishedCount, dataset.getRecordCount(), (double) finished / finishedCount);
			// Cancellation is checked after each record, so the current record is the last one
			// written after a request; the batch is committed before null is returned.
			if (eventSender.isCancel()) {
				recordset.getBatch().update();
				RecordsetUtilities.releaseRecordset(recordset);
				return null;
			}
			recordset.moveNext();
		}
		recordset.getBatch().update();
		RecordsetUtilities.releaseRecordset(recordset);
		return dataset;
	}

	/**
	 * For coordinate system types whose names start with the CGCS2000 or Xian 1980 GK prefixes,
	 * derives a strip number, a band flag and the central meridian and hands them to the matching
	 * spherical area calculator; any other system falls back to region.getPreciseArea. band is 1
	 * on the 6-degree names and stays 0 on the 3-degree names.
	 */
	@Deprecated
	private double calculatePreciseArea(GeoRegion region,PrjCoordSys prj) {
		double preciseArea = 0;
		PrjCoordSys prjCoordSys = prj;
		int strip = 0;
		int band = 0;
		double center = 0;
		String name = prjCoordSys.getType().name();
		PrjParameter prjParameter = prjCoordSys.getPrjParameter();
		if (prjParameter != null && (name.startsWith("PCS_CHINA_2000_3_DEGREE_GK") ||
				name.startsWith("PCS_CHINA_2000_GK"))){
			center = prjParameter.getCentralMeridian();
			// On 6-degree names the strip is read from the name: the two characters after the
			// 17-character prefix and one separator, e.g. PCS_CHINA_2000_GK_20 gives substring(18,
			// 20) = "20"; parseInt throws NumberFormatException if they are not digits. On
			// 3-degree names the strip is the central meridian truncated to int and divided by 3,
			// e.g. 117.0 gives 39.
			if (name.contains("PCS_CHINA_2000_GK")){
				//6度带
				band = 1;
				strip = Integer.parseInt(name.substring("PCS_CHINA_2000_GK".length()+1,"PCS_CHINA_2000_GK".length()+1 + 2));
			}else {
				//3度带
				strip = (int)center / 3;
			}

		} else if (prjParameter != null && 
				(name.startsWith("PCS_XIAN_1980_3_DEGREE_GK")||//3度带
						name.startsWith("PCS_XIAN_1980_GK"))){
			center = prjParameter.getCentralMeridian();
			if (name.startsWith("PCS_XIAN_1980_GK")){
				//6度带
				band = 1;
				// This prefix is 16 characters long, so the two characters at positions 17 and 18
				// are parsed.
				strip = Integer.parseInt(name.substring("PCS_XIAN_1980_GK".length()+1,"PCS_XIAN_1980_GK".length()+1 + 2));
			}else {
				//3度带
				strip = (int)center / 3;
			}

		}



		// The same prefix tests are repeated to pick the calculator, so strip, band and center are
		// used only on these two paths; elsewhere they stay 0.
		if (prjParameter !=null && (name.startsWith("PCS_CHINA_2000_3_DEGREE_GK") ||
				name.startsWith("PCS_CHINA_2000_GK")) ){
			preciseArea = new SphericalAreaCaculatorCGCS2000(strip,band,center).caculate(region); //cgcs2000
		}else if (prjParameter !=null && (name.startsWith("PCS_XIAN_1980_3_DEGREE_GK")||//3度带
				name.startsWith("PCS_XIAN_1980_GK"))) {
			preciseArea = new SphericalAreaCaculatorXian1980(strip,band,center).caculate(region);
		}else {
			preciseArea = region.getPreciseArea(prjCoordSys);
		}
		return preciseArea;

	}

	/**
	 * Perimeter of each record in lengthUnit. For a geographic longitude/latitude target, lengths
	 * are geodesic on the target spheroid via computeGeodesicLength; for any other target
	 * GeometryUtils.getPerimeter is used. Either result is passed to convertDistance as meters.
	 */
	public DatasetVector addAndUpdatePrecisePerimeter() {

		FieldInfo fieldInfo = getOrCreateFieldInfo(currentFieldName, FieldType.DOUBLE);
		Recordset recordset = dataset.getRecordset(false, CursorType.DYNAMIC);
		int recordCount = dataset.getRecordCount();
		if (recordset == null || recordCount <= 0) {
            RecordsetUtilities.releaseRecordset(recordset);
            return dataset;
        }
		int finishedCount = 0;
		long start = System.currentTimeMillis();
		recordset.getBatch().begin();
		recordset.moveFirst();
		while (!recordset.isEOF()) {
			Geometry geometry = recordset.getGeometry();
			Geometry dst = sameCoordSys ? geometry
					: ConvertUtils.convertGeometry(geometry, sourcePrjCoordSys, targetPrjCoordSys);
			if (null != dst) {
				double length=0;
				// Coordinates here are degrees, so the semi-major axis a and flattening f of the
				// target datum's spheroid feed a per-part geodesic distance sum instead of a
				// planar perimeter.
				if(targetPrjCoordSys.getType() == PrjCoordSysType.PCS_EARTH_LONGITUDE_LATITUDE)
				{
					//大地坐标系，使用大地坐标系的资源的椭球参数
					double a = targetPrjCoordSys.getGeoCoordSys().getGeoDatum()
						.getGeoSpheroid().getAxis();
					double f = targetPrjCoordSys.getGeoCoordSys().getGeoDatum()
						.getGeoSpheroid().getFlatten();
					length = computeGeodesicLength(dst, a, f);
				}else{
					length = GeometryUtils.getPerimeter(dst);
				}
				length = ConvertUtils.convertDistance(Unit.METER, lengthUnit, length);
				recordset.setFieldValue(fieldInfo.getName(), toFieldValue(fieldInfo.getType(), length));
				GeometryUtils.releaseGeometry(dst);
			}

			GeometryUtils.releaseGeometry(geometry);
			finishedCount++;
			long finished = Long.valueOf(System.currentTimeMillis() - start);
			fireProgress(eventSender, finishedCount, dataset.getRecordCount(), (double) finished / finishedCount);
			if (eventSender.isCancel()) {
				recordset.getBatch().update();
				RecordsetUtilities.releaseRecordset(recordset);
				return null;
			}
			recordset.moveNext();
		}
		recordset.getBatch().update();
		RecordsetUtilities.releaseRecordset(recordset);
		return dataset;
	}

	/**
	 * 计算对象的子对象个数
	 */
	public DatasetVector addAndUpdatePartCount() {

		// Part counts are read from the stored geometry without reprojection, since conversion
		// does not change how many parts a geometry has; the count is written as an int directly,
		// without toFieldValue.
		FieldInfo fieldInfo = getOrCreateFieldInfo(currentFieldName, FieldType.INT32);
		Recordset recordset = dataset.getRecordset(false, CursorType.DYNAMIC);
		int recordCount = dataset.getRecordCount();
		if (recordset == null || recordCount <= 0) {
            RecordsetUtilities.releaseRecordset(recordset);
            return dataset;
        }
		int finishedCount = 0;
		long start = System.currentTimeMillis();
		recordset.getBatch().begin();
		recordset.moveFirst();
		while (!recordset.isEOF()) {
			Geometry geometry = recordset.getGeometry();
			// countParts gives 1 for a null geometry and for any type it does not list, such as a
			// point.
			int partCount = countParts(geometry);
			recordset.setFieldValue(fieldInfo.getName(), partCount);
			GeometryUtils.releaseGeometry(geometry);
			finishedCount++;
			long finished = Long.valueOf(System.currentTimeMillis() - start);
			fireProgress(eventSender, finishedCount, dataset.getRecordCount(), (double) finished / finishedCount);
			if (eventSender.isCancel()) {
				recordset.getBatch().update();
				RecordsetUtilities.releaseRecordset(recordset);
				return null;
			}
			recordset.moveNext();
		}
		recordset.getBatch().update();
		RecordsetUtilities.releaseRecordset(recordset);
		return dataset;
	}

	/**
	 * Dispatches on the geometry type to each class's own getPartCount, starting from a default of
	 * 1 that survives for null and unlisted types.
	 */
	private int countParts(Geometry geometry) {
		int partCount = 1;
		if (geometry != null) {
			GeometryType geometryType = geometry.getType();
			if (geometryType == GeometryType.GEOTEXT) {
				partCount = ((GeoText) geometry).getPartCount();
			} else if (geometryType == GeometryType.GEOREGION) {
				partCount = ((GeoRegion) geometry).getPartCount();
			} else if (geometryType == GeometryType.GEORECTANGLE) {
				// A rectangle is counted through its region form.
				partCount = ((GeoRectangle) geometry).convertToRegion().getPartCount();
			} else if (geometryType == GeometryType.GEOLINE) {
				partCount = ((GeoLine) geometry).getPartCount();
			} else if (geometryType == GeometryType.GEOLINEM) {
				partCount = ((GeoLineM) geometry).getPartCount();
			} else if (geometryType == GeometryType.GEOCOMPOUND) {
				partCount = ((GeoCompound) geometry).getPartCount();
			} else if (geometryType == GeometryType.GEOLINE3D) {
				partCount = ((GeoLine3D) geometry).getPartCount();
			} else if (geometryType == GeometryType.GEOREGION3D) {
				partCount = ((GeoRegion3D) geometry).getPartCount();
			}
		}
		return partCount;
	}

	/**
	 * 节点数目
	 */
	public DatasetVector addAndUpdateVertexCount() {

		// Vertex counts, like part counts, come from the unconverted geometry;
		// GeometryUtils.getVertexCount decides how each geometry type is counted.
		FieldInfo fieldInfo = getOrCreateFieldInfo(currentFieldName, FieldType.INT32);
		// A null field ends this step with null, which execute handles the same way as
		// cancellation.
		if (null == fieldInfo) {
            return null;
        }
		Recordset recordset = dataset.getRecordset(false, CursorType.DYNAMIC);
		int recordCount = dataset.getRecordCount();
		if (recordset == null || recordCount <= 0) {
            RecordsetUtilities.releaseRecordset(recordset);
            return dataset;
        }
		int finishedCount = 0;
		long start = System.currentTimeMillis();
		recordset.getBatch().begin();
		recordset.moveFirst();
		while (!recordset.isEOF()) {
			Geometry geometry = recordset.getGeometry();
			int vertexCount = GeometryUtils.getVertexCount(geometry);
			recordset.setFieldValue(fieldInfo.getName(), vertexCount);
			GeometryUtils.releaseGeometry(geometry);
			finishedCount++;
			long finished = Long.valueOf(System.currentTimeMillis() - start);
			fireProgress(eventSender, finishedCount, dataset.getRecordCount(), (double) finished / finishedCount);
			if (eventSender.isCancel()) {
				recordset.getBatch().update();
				RecordsetUtilities.releaseRecordset(recordset);
				return null;
			}
			recordset.moveNext();
		}
		recordset.getBatch().update();
		RecordsetUtilities.releaseRecordset(recordset);
		return dataset;
	}

	/**
	 * Center of each geometry's bounding box in the target system, not its centroid: planar bounds
	 * left 0, right 10, bottom 0, top 4 give X 5 and Y 2. In 2D datasets a Z request writes
	 * nothing and M is written only for LINEM datasets; in 3D datasets an M request writes
	 * nothing.
	 */
	public DatasetVector updateCenterPointPrjCoordSys(GeometryPropertyType type) {
		boolean isLineM = false;
		if (this.dataset.getType() == DatasetType.LINEM) {
			isLineM = true;
		}
        FieldInfo fieldInfo = getOrCreateFieldInfo(currentFieldName, FieldType.DOUBLE);
        if (null == fieldInfo) {
            return null;
        }
		Recordset recordset = this.dataset.getRecordset(false, CursorType.DYNAMIC);
        int recordCount = this.dataset.getRecordCount();
        if (recordset == null || recordCount <= 0) {
            RecordsetUtilities.releaseRecordset(recordset);
            return this.dataset;
        }
        int finishedCount = 0;
        long start = System.currentTimeMillis();
        recordset.getBatch().begin();
        recordset.moveFirst();
        while (!recordset.isEOF()) {
            Geometry geometry = recordset.getGeometry();
			Geometry dst = sameCoordSys ? geometry
					: ConvertUtils.convertGeometry(geometry, sourcePrjCoordSys, targetPrjCoordSys);
			if (null != dst) {
				if (is2DDataset()) {
					// 2D datasets use the planar bounds, which carry no Z.
					double x = dst.getBounds().getCenter().getX();
					double y = dst.getBounds().getCenter().getY();

					if (type == GeometryPropertyType.CENTER_POINT_PRJCOORDSYS_X) {
						recordset.setFieldValue(fieldInfo.getName(), toFieldValue(fieldInfo.getType(), x));
					} else if (type == GeometryPropertyType.CENTER_POINT_PRJCOORDSYS_Y) {
						recordset.setFieldValue(fieldInfo.getName(), toFieldValue(fieldInfo.getType(), y));
					} else if (isLineM) {
						if (type == GeometryPropertyType.CENTER_POINT_PRJCOORDSYS_M) {
							double mValue = 0;
							// The dataset's node-snap tolerance is passed as the epsilon for
							// getMAtPoint, since the bounds center need not lie on the line
							// itself.
							double epsilon = this.dataset.getTolerance().getNodeSnap();
							mValue = ((GeoLineM) dst).getMAtPoint(dst.getBounds().getCenter(), epsilon, true);
							recordset.setFieldValue(fieldInfo.getName(), toFieldValue(fieldInfo.getType(), mValue));
						}
					}
				} else {
					// 3D geometries use the center of their bounding box, which also gives Z.
					double x = ((Geometry3D) dst).getBoundingBox().getCenter().getX();
					double y = ((Geometry3D) dst).getBoundingBox().getCenter().getY();
					double z = ((Geometry3D) dst).getBoundingBox().getCenter().getZ();

					if (type == GeometryPropertyType.CENTER_POINT_PRJCOORDSYS_X) {
						recordset.setFieldValue(fieldInfo.getName(), toFieldValue(fieldInfo.getType(), x));
					} else if (type == GeometryPropertyType.CENTER_POINT_PRJCOORDSYS_Y) {
						recordset.setFieldValue(fieldInfo.getName(), toFieldValue(fieldInfo.getType(), y));
					} else if (type == GeometryPropertyType.CENTER_POINT_PRJCOORDSYS_Z) {
						recordset.setFieldValue(fieldInfo.getName(), toFieldValue(fieldInfo.getType(), z));
					}
				}
				GeometryUtils.releaseGeometry(dst);
			}
			GeometryUtils.releaseGeometry(geometry);
            finishedCount++;
            long finished = Long.valueOf(System.currentTimeMillis() - start);
			fireProgress(eventSender, finishedCount, dataset.getRecordCount(), (double) finished / finishedCount);

			if (eventSender.isCancel()) {
                recordset.getBatch().update();
				RecordsetUtilities.releaseRecordset(recordset);
				return null;
            }
            recordset.moveNext();
        }
        recordset.getBatch().update();
        RecordsetUtilities.releaseRecordset(recordset);
        return this.dataset;
    }

	/**
	 * 点位于形体部分的一个点
	 */
	public DatasetVector updateInnerPointPrjCoordSys(GeometryPropertyType type) {
		// Same rules as the center-point method, with the inner point in place of the bounds
		// center: Z is written only in 3D datasets, and M only for LINEM datasets on the 2D path.
		boolean isLineM = false;
		if (this.dataset.getType() == DatasetType.LINEM) {
			isLineM = true;
		}
        FieldInfo fieldInfo = getOrCreateFieldInfo(currentFieldName, FieldType.DOUBLE);
		Recordset recordset = this.dataset.getRecordset(false, CursorType.DYNAMIC);
        int recordCount = this.dataset.getRecordCount();
        if (recordset == null || recordCount <= 0) {
            RecordsetUtilities.releaseRecordset(recordset);
            return this.dataset;
        }
        int finishedCount = 0;
        long start = System.currentTimeMillis();
        recordset.getBatch().begin();
        recordset.moveFirst();
        while (!recordset.isEOF()) {
            Geometry geometry = recordset.getGeometry();
			Geometry dst = sameCoordSys ? geometry
					: ConvertUtils.convertGeometry(geometry, sourcePrjCoordSys, targetPrjCoordSys);
			if (null != dst) {
				if (is2DDataset()) {
					double x = dst.getInnerPoint().getX();
					double y = dst.getInnerPoint().getY();

					if (type == GeometryPropertyType.INNER_POINT_PRJCOORDSYS_X) {
						recordset.setFieldValue(fieldInfo.getName(), toFieldValue(fieldInfo.getType(), x));
					} else if (type == GeometryPropertyType.INNER_POINT_PRJCOORDSYS_Y) {
						recordset.setFieldValue(fieldInfo.getName(), toFieldValue(fieldInfo.getType(), y));
					} else if (isLineM) {
						if (type == GeometryPropertyType.INNER_POINT_PRJCOORDSYS_M) {
							double mValue = 0;
							double epsilon = this.dataset.getTolerance().getNodeSnap();
							// The inner point is computed again here for the M lookup, with the
							// node-snap tolerance as epsilon.
							mValue = ((GeoLineM) dst).getMAtPoint(dst.getInnerPoint(), epsilon, true);
							recordset.setFieldValue(fieldInfo.getName(), toFieldValue(fieldInfo.getType(), mValue));
						}
					}
				} else {
					if (type == GeometryPropertyType.INNER_POINT_PRJCOORDSYS_X) {
						recordset.setFieldValue(fieldInfo.getName(),
								toFieldValue(fieldInfo.getType(), ((Geometry3D) dst).getInnerPoint3D().getX()));
					} else if (type == GeometryPropertyType.INNER_POINT_PRJCOORDSYS_Y) {
						recordset.setFieldValue(fieldInfo.getName(),
								toFieldValue(fieldInfo.getType(), ((Geometry3D) dst).getInnerPoint3D().getY()));
					} else if (type == GeometryPropertyType.INNER_POINT_PRJCOORDSYS_Z) {
						recordset.setFieldValue(fieldInfo.getName(),
								toFieldValue(fieldInfo.getType(), ((Geometry3D) dst).getInnerPoint3D().getZ()));
					}
				}
				GeometryUtils.releaseGeometry(dst);
			}
			GeometryUtils.releaseGeometry(geometry);
            finishedCount++;
            long finished = Long.valueOf(System.currentTimeMillis() - start);
			fireProgress(eventSender, finishedCount, dataset.getRecordCount(), (double) finished / finishedCount);

			if (eventSender.isCancel()) {
                recordset.getBatch().update();
				RecordsetUtilities.releaseRecordset(recordset);
				return null;
            }
            recordset.moveNext();
        }
        recordset.getBatch().update();
        RecordsetUtilities.releaseRecordset(recordset);
        return this.dataset;
    }

    /**
     * For point datasets: reads X, Y or Z of each point in the target system. Geometries are cast
     * to GeoPoint in 2D datasets and to GeoPoint3D otherwise, so any other geometry type raises
     * ClassCastException; in 2D datasets a Z request writes nothing.
     */
    public DatasetVector updatePointPrjCoordSys(GeometryPropertyType Type) {
		FieldInfo fieldInfo = getOrCreateFieldInfo(currentFieldName, FieldType.DOUBLE);
		Recordset recordset = this.dataset.getRecordset(false, CursorType.DYNAMIC);
        int recordCount = this.dataset.getRecordCount();
        if (recordset == null || recordCount <= 0) {
            RecordsetUtilities.releaseRecordset(recordset);
            return this.dataset;
        }
        int finishedCount = 0;
        long start = System.currentTimeMillis();
        recordset.getBatch().begin();
        recordset.moveFirst();
        // Commit and release sit in finally here, so the batch is committed and the recordset
        // released on normal end, on cancellation and when an exception escapes the loop.
        try {
            while (!recordset.isEOF()) {
                Geometry geometry = recordset.getGeometry();
				Geometry dst = sameCoordSys ? geometry
						: ConvertUtils.convertGeometry(geometry, sourcePrjCoordSys, targetPrjCoordSys);
				if (null != dst) {
					if (is2DDataset()) {
						if (Type == GeometryPropertyType.X_POINT_PRJCOORDSYS) {
							recordset.setFieldValue(fieldInfo.getName(),
									toFieldValue(fieldInfo.getType(), ((GeoPoint) dst).getX()));
						} else if (Type == GeometryPropertyType.Y_POINT_PRJCOORDSYS) {
							recordset.setFieldValue(fieldInfo.getName(),
									toFieldValue(fieldInfo.getType(), ((GeoPoint) dst).getY()));
						}
					} else if (Type == GeometryPropertyType.X_POINT_PRJCOORDSYS) {
						recordset.setFieldValue(fieldInfo.getName(),
								toFieldValue(fieldInfo.getType(), ((GeoPoint3D) dst).getX()));
					} else if (Type == GeometryPropertyType.Y_POINT_PRJCOORDSYS) {
						recordset.setFieldValue(fieldInfo.getName(),
								toFieldValue(fieldInfo.getType(), ((GeoPoint3D) dst).getY()));
					} else if (Type == GeometryPropertyType.Z_POINT_PRJCOORDSYS) {
						recordset.setFieldValue(fieldInfo.getName(),
								toFieldValue(fieldInfo.getType(), ((GeoPoint3D) dst).getZ()));
					}
					GeometryUtils.releaseGeometry(dst);
				}
				GeometryUtils.releaseGeometry(geometry);
                finishedCount++;
                long finished = Long.valueOf(System.currentTimeMillis() - start);
				fireProgress(eventSender, finishedCount, dataset.getRecordCount(), (double) finished / finishedCount);

				// Returning from inside try still runs the finally block, which commits the
				// records written so far.
				if (eventSender.isCancel()) {
					return null;
                }
                recordset.moveNext();
            }
        } finally {
            recordset.getBatch().update();
            RecordsetUtilities.releaseRecordset(recordset);
        }
        return this.dataset;
    }

    /**
     * Start, middle or end point of each geometry in the target system, as picked by
     * GeometryUtils.getSpecialPoint or getSpecialPoint3D. In 2D datasets an M request casts the
     * geometry to GeoLineM and a Z request writes nothing; in 3D datasets an M request writes
     * nothing.
     */
    public DatasetVector updatePoint(GeometryPropertyType Type) {
        // Computed once before the loop, since the dataset type cannot change while the records
        // are scanned.
        boolean is2DDataset = is2DDataset();
        GeometryUtils.GeometryPointType pointType = null;
		FieldInfo fieldInfo = getOrCreateFieldInfo(currentFieldName, FieldType.DOUBLE);
		Recordset recordset = this.dataset.getRecordset(false, CursorType.DYNAMIC);
        int recordCount = this.dataset.getRecordCount();
        if (recordset == null || recordCount <= 0) {
            RecordsetUtilities.releaseRecordset(recordset);
            return this.dataset;
        }
        int finishedCount = 0;
        long start = System.currentTimeMillis();
        recordset.getBatch().begin();
        recordset.moveFirst();
        while (!recordset.isEOF()) {
            Geometry geometry = recordset.getGeometry();
			Geometry dst = sameCoordSys ? geometry
					: ConvertUtils.convertGeometry(geometry, sourcePrjCoordSys, targetPrjCoordSys);
			if (null != dst) {
				// The point kind depends only on Type, so each record maps to the same kind.
				if (Type == GeometryPropertyType.MIDDLE_POINT_X || Type == GeometryPropertyType.MIDDLE_POINT_Y
						|| Type == GeometryPropertyType.MIDDLE_POINT_M || Type == GeometryPropertyType.MIDDLE_POINT_Z) {
					pointType = GeometryUtils.GeometryPointType.MIDDLE_POINT;
				} else if (Type == GeometryPropertyType.START_POINT_X || Type == GeometryPropertyType.START_POINT_Y
						|| Type == GeometryPropertyType.START_POINT_M || Type == GeometryPropertyType.START_POINT_Z) {
					pointType = GeometryUtils.GeometryPointType.STRAT_POINT;
				} else if (Type == GeometryPropertyType.END_POINT_X || Type == GeometryPropertyType.END_POINT_Y
						|| Type == GeometryPropertyType.END_POINT_M || Type == GeometryPropertyType.END_POINT_Z) {
					pointType = GeometryUtils.GeometryPointType.END_POINT;
				}
				if (is2DDataset) {
					Point2D point2D = GeometryUtils.getSpecialPoint(dst, pointType);
					// Used only for the M lookup; X and Y requests ignore it.
					double epsilon = this.dataset.getTolerance().getNodeSnap();
					if (Type == GeometryPropertyType.START_POINT_X || Type == GeometryPropertyType.MIDDLE_POINT_X
							|| Type == GeometryPropertyType.END_POINT_X) {
						recordset.setFieldValue(fieldInfo.getName(), toFieldValue(fieldInfo.getType(), point2D.getX()));
					} else if (Type == GeometryPropertyType.START_POINT_Y || Type == GeometryPropertyType.MIDDLE_POINT_Y
							|| Type == GeometryPropertyType.END_POINT_Y) {
						recordset.setFieldValue(fieldInfo.getName(), toFieldValue(fieldInfo.getType(), point2D.getY()));
					} else if (Type == GeometryPropertyType.START_POINT_M || Type == GeometryPropertyType.MIDDLE_POINT_M
							|| Type == GeometryPropertyType.END_POINT_M) {
						double m = ((GeoLineM) dst).getMAtPoint(point2D, epsilon, true);
						recordset.setFieldValue(fieldInfo.getName(), toFieldValue(fieldInfo.getType(), m));
					}
				} else {
					// 3D datasets take a Point3D, which supplies Z; M requests match none of the
					// three tests.
					Point3D point = GeometryUtils.getSpecialPoint3D(dst, pointType);
					if (Type == GeometryPropertyType.START_POINT_X || Type == GeometryPropertyType.END_POINT_X
							|| Type == GeometryPropertyType.MIDDLE_POINT_X) {
						recordset.setFieldValue(fieldInfo.getName(), toFieldValue(fieldInfo.getType(), point.getX()));
					} else if (Type == GeometryPropertyType.START_POINT_Y || Type == GeometryPropertyType.MIDDLE_POINT_Y
							|| Type == GeometryPropertyType.END_POINT_Y) {
						recordset.setFieldValue(fieldInfo.getName(), toFieldValue(fieldInfo.getType(), point.getY()));
					} else if (Type == GeometryPropertyType.START_POINT_Z || Type == GeometryPropertyType.END_POINT_Z
							|| Type == GeometryPropertyType.MIDDLE_POINT_Z) {
						recordset.setFieldValue(fieldInfo.getName(), toFieldValue(fieldInfo.getType(), point.getZ()));
					}
				}
				GeometryUtils.releaseGeometry(dst);
			}
			GeometryUtils.releaseGeometry(geometry);
            finishedCount++;
            long finished = Long.valueOf(System.currentTimeMillis() - start);
			fireProgress(eventSender, finishedCount, dataset.getRecordCount(), (double) finished / finishedCount);

			if (eventSender.isCancel()) {
                recordset.getBatch().update();
				RecordsetUtilities.releaseRecordset(recordset);
				return null;
            }
            recordset.moveNext();
        }
        recordset.getBatch().update();
        RecordsetUtilities.releaseRecordset(recordset);
        return this.dataset;
    }

	/**
	 * 获取边界范围信息
	 */
    public DatasetVector updateBoundsInfo(GeometryPropertyType type) {
		// Each bound passes through convertDistance from the target system's units to lengthUnit
		// before it is written, so coordinates come out in lengthUnit. All available bounds are
		// computed for each record although only the one matching type is written.
		FieldInfo fieldInfo = getOrCreateFieldInfo(currentFieldName, FieldType.DOUBLE);
		Recordset recordset = this.dataset.getRecordset(false, CursorType.DYNAMIC);
        int recordCount = this.dataset.getRecordCount();
        if (recordset == null || recordCount <= 0) {
            RecordsetUtilities.releaseRecordset(recordset);
            return this.dataset;
        }
        int finishedCount = 0;
        long start = System.currentTimeMillis();
        recordset.getBatch().begin();
        recordset.moveFirst();
        while (!recordset.isEOF()) {
            Geometry geometry = recordset.getGeometry();
			Geometry dst = sameCoordSys ? geometry
					: ConvertUtils.convertGeometry(geometry, sourcePrjCoordSys, targetPrjCoordSys);
			if (null != dst) {
				double minX = 0;
				double maxX = 0;
				double minY = 0;
				double maxY = 0;
				double minZ = 0;
				double maxZ = 0;
				// 2D datasets leave minZ and maxZ at 0 and never write them, so MINZ and MAXZ
				// requests leave the field unset.
				if (is2DDataset()) {
					minX = ConvertUtils.convertDistance(targetPrjCoordSys, lengthUnit, dst.getBounds().getLeft());
					maxX = ConvertUtils.convertDistance(targetPrjCoordSys, lengthUnit, dst.getBounds().getRight());
					minY = ConvertUtils.convertDistance(targetPrjCoordSys, lengthUnit, dst.getBounds().getBottom());
					maxY = ConvertUtils.convertDistance(targetPrjCoordSys, lengthUnit, dst.getBounds().getTop());
				} else {
					minX = ConvertUtils.convertDistance(targetPrjCoordSys, lengthUnit,
							((Geometry3D) dst).getBoundingBox().getLower().getX());
					maxX = ConvertUtils.convertDistance(targetPrjCoordSys, lengthUnit,
							((Geometry3D) dst).getBoundingBox().getUpper().getX());
					minY = ConvertUtils.convertDistance(targetPrjCoordSys, lengthUnit,
							((Geometry3D) dst).getBoundingBox().getLower().getY());
					maxY = ConvertUtils.convertDistance(targetPrjCoordSys, lengthUnit,
							((Geometry3D) dst).getBoundingBox().getUpper().getY());
					minZ = ConvertUtils.convertDistance(targetPrjCoordSys, lengthUnit,
							((Geometry3D) dst).getBoundingBox().getLower().getZ());
					maxZ = ConvertUtils.convertDistance(targetPrjCoordSys, lengthUnit,
							((Geometry3D) dst).getBoundingBox().getUpper().getZ());

					// Z bounds are written inside the 3D branch; X and Y bounds for both branches
					// are written after it.
					if (type == GeometryPropertyType.BOUNDS_PRJCOORDSYS_MINZ) {
						recordset.setFieldValue(fieldInfo.getName(), toFieldValue(fieldInfo.getType(), minZ));
					} else if (type == GeometryPropertyType.BOUNDS_PRJCOORDSYS_MAXZ) {
						recordset.setFieldValue(fieldInfo.getName(), toFieldValue(fieldInfo.getType(), maxZ));
					}
				}
				if (type == GeometryPropertyType.BOUNDS_PRJCOORDSYS_MINX) {
					recordset.setFieldValue(fieldInfo.getName(), toFieldValue(fieldInfo.getType(), minX));
				} else if (type == GeometryPropertyType.BOUNDS_PRJCOORDSYS_MAXX) {
					recordset.setFieldValue(fieldInfo.getName(), toFieldValue(fieldInfo.getType(), maxX));
				} else if (type == GeometryPropertyType.BOUNDS_PRJCOORDSYS_MINY) {
					recordset.setFieldValue(fieldInfo.getName(), toFieldValue(fieldInfo.getType(), minY));
				} else if (type == GeometryPropertyType.BOUNDS_PRJCOORDSYS_MAXY) {
					recordset.setFieldValue(fieldInfo.getName(), toFieldValue(fieldInfo.getType(), maxY));
				}
				GeometryUtils.releaseGeometry(dst);
			}
			GeometryUtils.releaseGeometry(geometry);
            finishedCount++;
            long finished = Long.valueOf(System.currentTimeMillis() - start);
			fireProgress(eventSender, finishedCount, dataset.getRecordCount(), (double) finished / finishedCount);
			if (eventSender.isCancel()) {
				recordset.getBatch().update();
				RecordsetUtilities.releaseRecordset(recordset);
				return null;
			}
            recordset.moveNext();
        }
        recordset.getBatch().update();
        RecordsetUtilities.releaseRecordset(recordset);
        return this.dataset;
    }

	/**
	 * 线对象属性表，记录线的方向角
	 */
    public DatasetVector addAndUpdateLineBearing() {
		// Bearing of each geometry after reprojection, from GeometryUtils.getLineBearing; the
		// result is unboxed, so that helper has to return a value for every non-null geometry
		// reaching it.
		FieldInfo fieldInfo = getOrCreateFieldInfo(currentFieldName, FieldType.DOUBLE);
		Recordset recordset = this.dataset.getRecordset(false, CursorType.DYNAMIC);
        int recordCount = this.dataset.getRecordCount();
        if (recordset == null || recordCount <= 0) {
            RecordsetUtilities.releaseRecordset(recordset);
            return this.dataset;
        }
        int finishedCount = 0;
        long start = System.currentTimeMillis();
        recordset.getBatch().begin();
        recordset.moveFirst();
        while (!recordset.isEOF()) {
            Geometry geometry = recordset.getGeometry();
			Geometry dst = sameCoordSys ? geometry
					: ConvertUtils.convertGeometry(geometry, sourcePrjCoordSys, targetPrjCoordSys);
			if (null != dst) {
				Double lineBearing = GeometryUtils.getLineBearing(dst);
				recordset.setFieldValue(fieldInfo.getName(), toFieldValue(fieldInfo.getType(), lineBearing.doubleValue()));
				GeometryUtils.releaseGeometry(dst);
			}

			GeometryUtils.releaseGeometry(geometry);
            finishedCount++;
            long finished = Long.valueOf(System.currentTimeMillis() - start);
            fireProgress(this.eventSender, finishedCount, this.dataset.getRecordCount(), (double) finished / finishedCount);
            if (this.eventSender.isCancel()) {
                recordset.getBatch().update();
				RecordsetUtilities.releaseRecordset(recordset);
				return null;
            }
            recordset.moveNext();
        }
        recordset.getBatch().update();
        RecordsetUtilities.releaseRecordset(recordset);
        return this.dataset;
    }

	/**
	 * 计算面对象洞数量
	 */
    public DatasetVector addAndUpdateHoleCount() {
		// Hole counts are taken from the converted geometry and stored through toFieldValue, so an
		// integer field receives Math.round of the count as a long.
		FieldInfo fieldInfo = getOrCreateFieldInfo(currentFieldName, FieldType.INT32);
		Recordset recordset = this.dataset.getRecordset(false, CursorType.DYNAMIC);
        int recordCount = this.dataset.getRecordCount();
        if (recordset == null || recordCount <= 0) {
            RecordsetUtilities.releaseRecordset(recordset);
            return this.dataset;
        }
        int finishedCount = 0;
        long start = System.currentTimeMillis();
        recordset.getBatch().begin();
        recordset.moveFirst();
        while (!recordset.isEOF()) {
            Geometry geometry = recordset.getGeometry();
			Geometry dst = sameCoordSys ? geometry
					: ConvertUtils.convertGeometry(geometry, sourcePrjCoordSys, targetPrjCoordSys);
			if (null != dst) {
				int holeCount = GeometryUtils.getHoleCount(dst);
				recordset.setFieldValue(fieldInfo.getName(), toFieldValue(fieldInfo.getType(), holeCount));
				GeometryUtils.releaseGeometry(dst);
			}
			GeometryUtils.releaseGeometry(geometry);
            finishedCount++;
            long finished = Long.valueOf(System.currentTimeMillis() - start);
			fireProgress(eventSender, finishedCount, dataset.getRecordCount(), (double) finished / finishedCount);
			if (eventSender.isCancel()) {
				recordset.getBatch().update();
				RecordsetUtilities.releaseRecordset(recordset);
				return null;
			}
            recordset.moveNext();
        }
        recordset.getBatch().update();
        RecordsetUtilities.releaseRecordset(recordset);
        return this.dataset;
    }

	/**
	 * Sums geodesic lengths over parts using spheroid axis a and flattening f. Line and region
	 * parts are passed as they are; 3D line, 3D region and measured-line parts are first copied
	 * vertex by vertex into Point2Ds; compounds recurse into each sub-geometry; anything else
	 * falls back to the planar GeometryUtils.getPerimeter. A null geometry matches no instanceof
	 * test and reaches that fallback.
	 */
	private double computeGeodesicLength(Geometry geometry, double a, double f) {
		double perimeter = 0;
	    int index = 0;
		if (geometry instanceof GeoLine) {
			for (index = 0; index < ((GeoLine) geometry).getPartCount(); index++) {
				perimeter += Geometrist.computeGeodesicDistance(((GeoLine) geometry).getPart(index), a, f);
			}
		} else if (geometry instanceof GeoRegion) {
			for (index = 0; index < ((GeoRegion) geometry).getPartCount(); index++) {
				perimeter += Geometrist.computeGeodesicDistance(((GeoRegion) geometry).getPart(index), a, f);
			}
		} else if (geometry instanceof GeoLine3D) {
			GeoLine3D geoLine3D = (GeoLine3D) geometry;
			for (index = 0; index < geoLine3D.getPartCount(); index++) {
				Point2Ds point2Ds = new Point2Ds();
				for (int j = 0; j < geoLine3D.getPart(index).getCount(); ++j) {
					// The z of each vertex is dropped, so height differences add nothing to the
					// length.
					point2Ds.add(new Point2D(geoLine3D.getPart(index).getItem(j).x, geoLine3D.getPart(index).getItem(j).y));

				}
				perimeter += Geometrist.computeGeodesicDistance(point2Ds, a, f);
			}
		} else if (geometry instanceof GeoRegion3D) {
			GeoRegion3D geoRegion3D = (GeoRegion3D) geometry;
			for (index = 0; index < geoRegion3D.getPartCount(); index++) {
				Point2Ds point2Ds = new Point2Ds();
				for (int j = 0; j < geoRegion3D.getPart(index).getCount(); ++j) {
					point2Ds.add(new Point2D(geoRegion3D.getPart(index).getItem(j).x, geoRegion3D.getPart(index).getItem(j).y));

				}
				perimeter += Geometrist.computeGeodesicDistance(point2Ds, a, f);
			}
		} else if (geometry instanceof GeoLineM) {
			GeoLineM geoLineM = (GeoLineM) geometry;
			for (index = 0; index < geoLineM.getPartCount(); index++) {
				Point2Ds point2Ds = new Point2Ds();
				for (int j = 0; j < geoLineM.getPart(index).getCount(); ++j) {
					point2Ds.add(new Point2D(geoLineM.getPart(index).getItem(j).getX(), geoLineM.getPart(index).getItem(j).getY()));

				}
				perimeter += Geometrist.computeGeodesicDistance(point2Ds, a, f);
			}
		} else if (geometry instanceof GeoCompound) {
			for (int i = 0; i < ((GeoCompound) geometry).getPartCount(); i++) {
				perimeter += computeGeodesicLength(((GeoCompound) geometry).getPart(i), a, f);
			}
		} else {
			perimeter += GeometryUtils.getPerimeter(geometry);
		}
		return perimeter;
	}

	/**
	 * Adapts a computed double to a field that may have been reused with another type. Integer
	 * types get Math.round, a long, e.g. 12.5 becomes 13 and -12.5 becomes -12; text fields get
	 * the string from toString with 22 fraction digits; every other type receives the double
	 * itself.
	 */
	private Object toFieldValue(FieldType type, double value) {
        Object newValue = value;
        if (type == FieldType.INT32 || type == FieldType.INT16 || type == FieldType.INT64) {
            newValue = Math.round(value);
        } else if (type == FieldType.TEXT) {
			newValue = toString(value, 22);
        }
        return newValue;
    }

	/**
	 * Uses the ROOT locale's format with grouping turned off, so the decimal separator is always
	 * '.' whatever the default locale. 1234567.5 becomes "1234567.5".
	 */
	public static String toString(double d, int fracdigits) {
		// setMinimumIntegerDigits(1) keeps a leading zero, so 0.25 becomes "0.25", and with
		// grouping off 1e21 becomes "1000000000000000000000".
		NumberFormat doubleNoNSeparatorFormat = NumberFormat.getInstance(Locale.ROOT);
        doubleNoNSeparatorFormat.setGroupingUsed(false);
        doubleNoNSeparatorFormat.setMinimumIntegerDigits(1);
        doubleNoNSeparatorFormat.setMaximumFractionDigits(fracdigits);
        String byteStr = doubleNoNSeparatorFormat.format(d);
		// 格式化结果为 0 时，返回原始数值的字符串形式
		if (byteStr.equals("-0") || byteStr.equals("0")) {
			// Values too small to show within fracdigits digits would collapse to "0" or "-0"; the
			// Java string form keeps them, e.g. 1e-25 with 22 digits returns "1.0E-25". Zero
			// itself comes back as "0.0" and negative zero as "-0.0".
			return String.valueOf(d);
		}
        return byteStr;
    }

    
	/**
	 * Builds a running event whose percentage covers the whole run by offsetting the current
	 * property's progress by the properties already done: 200 records, 3 fields, propertyIndex 1
	 * and finishedCount 50 give (50 + 200) * 100 / 600 = 41 in integer division. Remaining time is
	 * the average milliseconds per record times the records left, divided by 1000 and truncated: 4
	 * ms with 150 left gives 0.6, sent as 0. Fires nothing and returns false when count is 0 or
	 * finishedCount lies outside 0..count.
	 */
	private boolean fireProgress(DefaultEventSender eventSender, int finishedCount, int count, double average) {
		boolean result = false;
		if (finishedCount >= 0 && count > 0 && finishedCount <= count) {
			int percent = (finishedCount + count * propertyIndex) * 100 / (count * fieldNames.size());
			// The caption is formatted with finishedCount and count as arguments 0 and 1; a
			// missing resource gives an empty message.
			AnnotatedRunningEvent event = new AnnotatedRunningEvent(this,
					percent,
					MessageFormat.format(getResourceString("Caption_CalculateGeometryPropertyStepped"), finishedCount, count),
					Double.valueOf(average * (count - finishedCount) / 1000).longValue(),
					0L);
			eventSender.fire(event);
			result = true;
		}
		return result;
	}
}
