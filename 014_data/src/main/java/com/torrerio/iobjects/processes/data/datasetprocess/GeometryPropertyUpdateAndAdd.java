/*
 * Computes a geometric property for each record of a vector dataset and writes it to the attribute
 * table, either into newly added fields or into one existing field. The constructor fixes the
 * dataset, the mode, the field names, the units and the target coordinate system, and execute
 * picks one worker method from the property type. Every worker first resolves or adds its fields,
 * then opens a dynamic recordset and begins a batch. For each record it converts the geometry to
 * the target system when needed, writes the value, releases the geometries, fires progress and
 * checks for cancellation; after the last record it updates the batch and releases the recordset.
 * A worker returns the same dataset when it finishes, or null when its field is missing or the run
 * is cancelled.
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
 * Holds one configuration for the run; the only state that changes during execute is the dataset
 * itself, which gains fields in add mode and new values in every mode.
 */
public class GeometryPropertyUpdateAndAdd {
	private DatasetVector dataset; // 当前操作的数据集
	private GeometryPropertyMode mode; //操作模式
	/**
	 * Set from the raw target argument, so a null target counts as the same system. When true,
	 * each geometry is used exactly as read and ConvertUtils.convertGeometry is never called.
	 */
	private boolean sameCoordSys; // 是否不需要进行投影转换（true：数据集的坐标系与目标坐标系相同）
	private PrjCoordSys srcPrjCoordSys; // 原始坐标系
	private PrjCoordSys tarPrjCoordSys; // 目标坐标系
	/**
	 * Used only by the update paths to look up an existing field; each of those paths returns null
	 * before opening a recordset when the lookup gives null.
	 */
	private String fieldName; // 操作的字段名
	/**
	 * Filled from the comma-separated constructor argument and read by position. Point methods use
	 * 0 = X, 1 = Y, 2 = Z, 3 = M. addBoundsInfo uses 0 = min X, 1 = max X, 2 = min Y, 3 = max Y, 4
	 * = min Z, 5 = max Z. Area, perimeter, part-count and vertex-count adds use only 0.
	 */
	private ArrayList<String> addFieldNames = new ArrayList<String>(); //增加的字段名
	private GeometryPropertyType propertyType; // 操作的几何属性类型
	/**
	 * Target unit for perimeter and bounds values; area values use areaUnit instead.
	 */
	private Unit lengthUnit; // 距离单位
	private AreaUnit areaUnit; // 面积单位

	/**
	 * Carries progress events to the process context and reports whether the user has cancelled;
	 * every worker loop polls it once per record.
	 */
	private DefaultEventSender eventSender;

	public GeometryPropertyUpdateAndAdd(DatasetVector dataset,GeometryPropertyMode mode,
			String fieldName, String addFieldNames, GeometryPropertyType geometryProperty,Unit lengthUnit,AreaUnit areaUnit,
			PrjCoordSys tPrjCoordSys,AnnotatedStaticMethodProcessContext context){
		// Created first, so progress and cancellation are available to whichever worker execute
		// later chooses.
		this.eventSender = new DefaultEventSender(context);
		this.dataset = dataset;
		this.lengthUnit = lengthUnit;
		this.srcPrjCoordSys = dataset.getPrjCoordSys();
		this.areaUnit = areaUnit;
		this.fieldName = fieldName;
		// Splitting does no trimming, so "PX, PY" yields " PY" with a leading space. Calling split
		// on a null argument throws here in the constructor. Too few names only shows up later, as
		// an index exception inside execute.
		this.addFieldNames.addAll(Arrays.asList(addFieldNames.split(",")));// 转为list

		this.propertyType = geometryProperty;
		this.mode = mode;
		// Falls back to the dataset's own system, so later calls on tarPrjCoordSys do not meet a
		// null target when the dataset has a coordinate system.
		this.tarPrjCoordSys = tPrjCoordSys != null ? tPrjCoordSys : srcPrjCoordSys;
		// Receives the original argument rather than the fallback, so a null target takes the
		// early true return in isSamePrjCoordSys.
		this.sameCoordSys = isSamePrjCoordSys(dataset,tPrjCoordSys);
	}
	
	/**
	 * Runs the single worker that matches propertyType and returns its result. Only the area,
	 * perimeter, part-count, vertex-count, bearing and hole-count workers look at isAdd. The
	 * whole-point and bounds workers always add fields, and the per-component workers always
	 * update fieldName.
	 */
	public DatasetVector execute(){
		// Any mode other than ADD is treated as update by the workers that take this flag.
		boolean isAdd = (mode == GeometryPropertyMode.ADD);
		DatasetVector datasetVector = null;
		try{
			// 计算投影坐标系下的点坐标,直接写入新字段
			if(GeometryPropertyType.CENTER_POINT_PRJCOORDSYS.equals(propertyType)||
					GeometryPropertyType.INNER_POINT_PRJCOORDSYS.equals(propertyType)||
					GeometryPropertyType.POINT_PRJCOORDSYS.equals(propertyType)){
				// Adds two fields for 2D datasets and three for other types, whatever the mode.
				datasetVector = addPointPrjCoordSys(propertyType);
			}else if (GeometryPropertyType.GEOPRECISE_AREA.equals(propertyType)||
					GeometryPropertyType.PRECISE_AREA.equals(propertyType)){
				// Both area property types reach the same worker.
				datasetVector = addAndUpdatePreciseArea(isAdd,propertyType);
			} else if (GeometryPropertyType.GEOPRECISE_PERIMETER.equals(propertyType)){
				datasetVector = addAndUpdatePrecisePerimeter(isAdd);
			} else if (GeometryPropertyType.START_POINT.equals(propertyType) ||
					GeometryPropertyType.MIDDLE_POINT.equals(propertyType) ||
					GeometryPropertyType.END_POINT.equals(propertyType)){
				// Adds X and Y fields plus Z for non-2D data, or M for LINEM data.
				datasetVector = addPoint(propertyType);
			} else if (GeometryPropertyType.PART_COUNT.equals(propertyType)){
				datasetVector = addAndUpdatePartCount(isAdd);
			} else if (GeometryPropertyType.VERTEX_COUNT.equals(propertyType)){
				datasetVector = addAndUpdateVertexCount(isAdd);
			} else if (GeometryPropertyType.BOUNDS_PRJCOORDSYS.equals(propertyType)){
				// Always adds four or six new fields; mode and fieldName play no part in the
				// written values.
				datasetVector = addBoundsInfo();
			} else if (GeometryPropertyType.CENTER_POINT_PRJCOORDSYS_X.equals(propertyType) ||//无法进行增模式了
					GeometryPropertyType.CENTER_POINT_PRJCOORDSYS_Y.equals(propertyType) ||
					GeometryPropertyType.CENTER_POINT_PRJCOORDSYS_Z.equals(propertyType) ||
					GeometryPropertyType.CENTER_POINT_PRJCOORDSYS_M.equals(propertyType) ){
				// Updates one existing field with a single component of the bounds center; there
				// is no add branch for these types.
				datasetVector = updateCenterPointPrjCoordSys(propertyType);
			} else if (GeometryPropertyType.INNER_POINT_PRJCOORDSYS_X.equals(propertyType) ||
					GeometryPropertyType.INNER_POINT_PRJCOORDSYS_Y.equals(propertyType) ||
					GeometryPropertyType.INNER_POINT_PRJCOORDSYS_Z.equals(propertyType) ||
					GeometryPropertyType.INNER_POINT_PRJCOORDSYS_M.equals(propertyType) ){
				datasetVector = updateInnerPointPrjCoordSys(propertyType);
			} else if (GeometryPropertyType.START_POINT_X.equals(propertyType) ||
					GeometryPropertyType.START_POINT_Y.equals(propertyType) ||
					GeometryPropertyType.START_POINT_Z.equals(propertyType) ||
					GeometryPropertyType.START_POINT_M.equals(propertyType) ||
					GeometryPropertyType.MIDDLE_POINT_X.equals(propertyType) ||
					GeometryPropertyType.MIDDLE_POINT_Y.equals(propertyType) ||
					GeometryPropertyType.MIDDLE_POINT_Z.equals(propertyType) ||
					GeometryPropertyType.MIDDLE_POINT_M.equals(propertyType) ||
					GeometryPropertyType.END_POINT_X.equals(propertyType) ||
					GeometryPropertyType.END_POINT_Y.equals(propertyType) ||
					GeometryPropertyType.END_POINT_Z.equals(propertyType) ||
					GeometryPropertyType.END_POINT_M.equals(propertyType) ){
				// All twelve start/middle/end component types share one worker, which decides the
				// point and the component from propertyType inside its loop.
				datasetVector = updatePoint(propertyType);
			} else if (GeometryPropertyType.X_POINT_PRJCOORDSYS.equals(propertyType)||
					GeometryPropertyType.Y_POINT_PRJCOORDSYS.equals(propertyType)||
					GeometryPropertyType.Z_POINT_PRJCOORDSYS.equals(propertyType)){
				// Writes one coordinate of point geometries into the existing field named
				// fieldName.
				datasetVector = updatePointPrjCoordSys(propertyType);
			} else if (GeometryPropertyType.BOUNDS_PRJCOORDSYS_MINY.equals(propertyType)||
					GeometryPropertyType.BOUNDS_PRJCOORDSYS_MINX.equals(propertyType)||
					GeometryPropertyType.BOUNDS_PRJCOORDSYS_MAXY.equals(propertyType)||
					GeometryPropertyType.BOUNDS_PRJCOORDSYS_MAXX.equals(propertyType)||
					GeometryPropertyType.BOUNDS_PRJCOORDSYS_MINZ.equals(propertyType)||
					GeometryPropertyType.BOUNDS_PRJCOORDSYS_MAXZ.equals(propertyType)){
				// Writes one of the bounds extremes into fieldName; the value is converted to
				// lengthUnit first.
				datasetVector = updateBoundsInfo(propertyType);
			} else if (GeometryPropertyType.LINE_BEARING.equals(propertyType)){
				datasetVector = addAndUpdateLineBearing(isAdd);
			} else if (GeometryPropertyType.HOLE_COUNT.equals(propertyType)){
				datasetVector = addAndUpdateHoleCount(isAdd);
			}
		}catch (Exception e) {
			// Any exception from a worker ends up here and execute returns null. This includes an
			// index error from too few names in addFieldNames and a cast error when point-only
			// types meet other geometries.
			e.printStackTrace();
		}
		// Null also results when no branch matched propertyType, because datasetVector is left at
		// its initial value.
		return datasetVector;
	}
	/***
	 * 判断坐标系相同(注意这里只判断名字和类型) ; 目标坐标系如果为空的话，则返回true;
	 */
	public boolean isSamePrjCoordSys(DatasetVector srcDataset, PrjCoordSys tarPrjCoordSys) {
		if (tarPrjCoordSys==null){
			return true;
		}
		// The dataset's own coordinate system must be non-null here, otherwise getName throws.
		return srcDataset.getPrjCoordSys().getName().equals(Objects.requireNonNull(tarPrjCoordSys).getName())
				&&srcDataset.getPrjCoordSys().getType().equals(tarPrjCoordSys.getType());
	}

	/**
	 * 资源文件的基本名
	 */
	private  final String resourceBundleName = "processes_data_resources";
	/**
	 * Reads the key from the bundle for the default locale. A missing bundle or key is swallowed
	 * and the initial value is returned, so the progress caption degrades instead of stopping the
	 * run.
	 */
	private  String getResourceString(String s) {
		String res = "";
		try {
			res =  ResourceBundle.getBundle(resourceBundleName).getString(s);

		} catch (Exception e) {
		}

		return res;
	}
	/**
	 * 在属性表中增加 X、Y 坐标字段（中心点、内点或点的坐标），并写入值. 如果数据集是三维的，那么还需增加 Z
	 * 坐标字段，并写入值.
	 */
	public DatasetVector addPointPrjCoordSys(GeometryPropertyType type){
		FieldInfo fieldX = new FieldInfo(dataset.getAvailableFieldName(addFieldNames.get(0)), FieldType.DOUBLE);
		FieldInfo fieldY = new FieldInfo(dataset.getAvailableFieldName(addFieldNames.get(1)), FieldType.DOUBLE);

		this.dataset.getFieldInfos().add(fieldX);
		this.dataset.getFieldInfos().add(fieldY);
		// Stays as initialised for 2D datasets; the loop writes a Z value only in the non-2D
		// branch, so this name is used only after it has been set.
		String nameZ = "";
		if (!isTwoDimensional()){
			nameZ = dataset.getAvailableFieldName(addFieldNames.get(2));
			FieldInfo fieldZ = new FieldInfo(nameZ, FieldType.DOUBLE);
			this.dataset.getFieldInfos().add(fieldZ);
		}

		// Fields are added before the recordset is opened, so the new columns are present when
		// values are written to them.
		Recordset recordset = dataset.getRecordset(false, CursorType.DYNAMIC);
		double x = 0;
		double y = 0;
		double z = 0;
		// An empty dataset skips the loop entirely, but the new fields have already been added and
		// the dataset is still returned.
		int recordCount = dataset.getRecordCount();
		if(null != recordset && recordCount > 0){
			int counter  = 0;
			long startTime = System.currentTimeMillis();
			// Writes between begin and update go through the batch. update is called both after
			// the last record and before the cancel return, so rows processed up to that point are
			// submitted either way.
			recordset.getBatch().begin();
			for(recordset.moveFirst();!recordset.isEOF();recordset.moveNext()){
				Geometry geo = recordset.getGeometry();
				// Converts into the target system only when the two systems differ. The converted
				// geometry is a separate object, which is why both geometry and geo are released
				// below.
				Geometry geometry = sameCoordSys?geo:ConvertUtils.convertGeometry(geo, srcPrjCoordSys, tarPrjCoordSys);
				if (geometry != null) {
					if (isTwoDimensional()){
						if(type.equals(GeometryPropertyType.CENTER_POINT_PRJCOORDSYS)){
							// Takes the center of the 2D bounds. For example, bounds from (0, 0)
							// to (10, 4) give x = 5 and y = 2.
							x = geometry.getBounds().getCenter().getX();
							y = geometry.getBounds().getCenter().getY();
						}else if (type.equals(GeometryPropertyType.INNER_POINT_PRJCOORDSYS)){
							x = geometry.getInnerPoint().getX();
							y = geometry.getInnerPoint().getY();
						}else{
							// The cast succeeds only for 2D point geometries; any other geometry
							// throws and aborts execute.
							x = ((GeoPoint)geometry).getX();
							y = ((GeoPoint)geometry).getY();
						}
					}else{
						if(type.equals(GeometryPropertyType.CENTER_POINT_PRJCOORDSYS)){
							// 3D geometries use the center of their bounding box, which supplies Z
							// as well as X and Y.
							x = ((Geometry3D)geometry).getBoundingBox().getCenter().getX();
							y = ((Geometry3D)geometry).getBoundingBox().getCenter().getY();
							z = ((Geometry3D)geometry).getBoundingBox().getCenter().getZ();
						}else if (type.equals(GeometryPropertyType.INNER_POINT_PRJCOORDSYS)){
							x = ((Geometry3D)geometry).getInnerPoint3D().getX();
							y = ((Geometry3D)geometry).getInnerPoint3D().getY();
							z = ((Geometry3D)geometry).getInnerPoint3D().getZ();
						}else{
							x = ((GeoPoint3D)geometry).getX();
							y = ((GeoPoint3D)geometry).getY();
							z = ((GeoPoint3D)geometry).getZ();
						}
						// The Z value is written inside the 3D branch because nameZ is only
						// meaningful there.
						recordset.setFieldValue(nameZ, z);
					}

					recordset.setFieldValue(fieldX.getName(), x);
					recordset.setFieldValue(fieldY.getName(), y);
					GeometryUtils.releaseGeometry(geometry);
				}
				
				GeometryUtils.releaseGeometry(geo);
				// The elapsed time divided by the records done so far is the average milliseconds
				// per record. For example, 2000 ms after 4 records gives 500, and fireProgress
				// then estimates 500 × 6 / 1000 = 3 seconds left for a total of 10.
				long timeInterval = System.currentTimeMillis() - startTime;
				counter++;
				double restTime = Long.valueOf(timeInterval).doubleValue() / counter;
				// The total is read from the dataset on every record; recordCount above is used
				// only for the empty check.
				fireProgress(eventSender, counter, dataset.getRecordCount(), restTime);
				// Cancellation is checked after the current record has been written. The fields
				// already added stay in the dataset even though null is returned.
				if (eventSender.isCancel()) {
					recordset.getBatch().update();
					RecordsetUtilities.releaseRecordset(recordset);
					return null;
				}

			}
			// Reached only when the loop ran to EOF without cancellation.
			recordset.getBatch().update();
		}
		RecordsetUtilities.releaseRecordset(recordset);
		return dataset;
	}
	
	/**
	 * 增加或更新面积字段，先检查设置的字段是否重名，如果重名的话，那么需要将字段名修改，再进行添加字段；
	 * 用目标坐标系计算大地面积，再换算为指定的面积单位。
	 */
	public DatasetVector addAndUpdatePreciseArea(boolean isAdd,GeometryPropertyType geometryProperty){
		FieldInfo field;
		if (isAdd){
			field = new FieldInfo(dataset.getAvailableFieldName(addFieldNames.get(0)),FieldType.DOUBLE);
			this.dataset.getFieldInfos().add(field);
		}else{
			field = dataset.getFieldInfos().get(fieldName);
		}
		// Only the update path can reach this, when fieldName does not exist; nothing has been
		// opened yet.
		if (null == field){
			return null;
		}

		Recordset recordset = dataset.getRecordset(false, CursorType.DYNAMIC);
		double area = 0;
		int recordCount = dataset.getRecordCount();
		if(null != recordset && recordCount > 0){
			int counter  = 0;
			long startTime = System.currentTimeMillis();
			recordset.getBatch().begin();
			for(recordset.moveFirst();!recordset.isEOF();recordset.moveNext()){
				Geometry geo = recordset.getGeometry();
				Geometry geometry = sameCoordSys?geo:ConvertUtils.convertGeometry(geo, srcPrjCoordSys, tarPrjCoordSys);
				if(null != geometry){
					// The geodesic area is computed against the target system. The next line
					// converts it from square metres, so that is the unit this code takes it to
					// be.
					double tempArea = Geometrist.computeGeodesicArea(geometry, tarPrjCoordSys);
					// For example, 2,500,000 square metres becomes 2.5 when areaUnit is square
					// kilometres.
					area = ConvertUtils.convertArea(AreaUnit.SQUAREMETER, areaUnit, tempArea);
					// The value is adapted to the field type: integer fields get a rounded long
					// and text fields get a formatted string.
					recordset.setFieldValue(field.getName(), toFieldValue(field.getType(),area));
					GeometryUtils.releaseGeometry(geometry);
				}
				GeometryUtils.releaseGeometry(geo);
				
				long timeInterval = System.currentTimeMillis() - startTime;
				counter++;
				double restTime = Long.valueOf(timeInterval).doubleValue() / counter;
				fireProgress(eventSender, counter, dataset.getRecordCount(), restTime);
				if (eventSender.isCancel()) {
					recordset.getBatch().update();
					RecordsetUtilities.releaseRecordset(recordset);
					return null;
				}
			}
			recordset.getBatch().update();
		}
		RecordsetUtilities.releaseRecordset(recordset);
		return dataset;
	}
	
	// 根据坐标系类型计算区域的精确面积
	@Deprecated
	private double calculatePreciseArea(GeoRegion region,PrjCoordSys tarPrjCoordSys){
		double area = 0;
		double centerMeridian = 0.0;
		int zone = 0;
		int formZone = 0;
		// The comparisons below work on the enum constant's name, so they match by prefix rather
		// than by value.
		String cordSysType = tarPrjCoordSys.getType().name();
		PrjParameter prjPara = tarPrjCoordSys.getPrjParameter();
		if(prjPara != null && (cordSysType.startsWith("PCS_CHINA_2000_3_DEGREE_GK") ||
				cordSysType.startsWith("PCS_CHINA_2000_GK"))){
			centerMeridian = prjPara.getCentralMeridian();
			// Among the names already let through, containing this prefix is the same as starting
			// with it, because the 3-degree names differ from it right after the year.
			if(cordSysType.contains("PCS_CHINA_2000_GK")){
				formZone = 1;
				// Skips one character after the prefix and parses the next two as the zone number.
				// formZone = 1 records that the zone came from the name; parseInt throws if those
				// two characters are not digits.
				zone = Integer.parseInt(cordSysType.substring("PCS_CHINA_2000_GK".length()+1, "PCS_CHINA_2000_GK".length()+3));
			}else{
				// The meridian is truncated before the integer division. For example, 117.0 gives
				// 117 / 3 = 39, and 118.5 gives 118 / 3 = 39.
				zone = (int)centerMeridian / 3;
			}
		}else if(prjPara != null && (cordSysType.startsWith("PCS_XIAN_1980_3_DEGREE_GK") ||
				cordSysType.startsWith("PCS_XIAN_1980_GK"))){
			centerMeridian = prjPara.getCentralMeridian();
			if(cordSysType.startsWith("PCS_XIAN_1980_GK")){
				formZone = 1;
				zone = Integer.parseInt(cordSysType.substring("PCS_XIAN_1980_GK".length()+1, "PCS_XIAN_1980_GK".length()+3));
			}else{
				zone = (int)centerMeridian / 3;
			}
		}
		
		// Repeats the same prefix tests to pick the calculator, so the zone values above are used
		// only for the families they were computed for.
		if(prjPara != null && (cordSysType.startsWith("PCS_CHINA_2000_3_DEGREE_GK")||
				cordSysType.startsWith("PCS_CHINA_2000_GK"))){
			SphericalAreaCaculatorCGCS2000 calculator = new SphericalAreaCaculatorCGCS2000(zone,formZone,centerMeridian);
			area = calculator.caculate(region);
		}else if(prjPara != null && (cordSysType.startsWith("PCS_XIAN_1980_3_DEGREE_GK")||
				cordSysType.startsWith("PCS_XIAN_1980_GK"))){
			SphericalAreaCaculatorXian1980 calculator = new SphericalAreaCaculatorXian1980(zone,formZone,centerMeridian);
			area = calculator.caculate(region);
		}else{
			area = region.getPreciseArea(tarPrjCoordSys);
		}

		return area;
	}
	
	/***
	 * 增加或更新周长字段，先检查设置的字段是否重名，如果重名的话，那么需要将字段名修改，再进行添加字段；
	 * 目标坐标系为经纬度坐标系时计算大地长度，否则计算平面周长，再换算为指定的距离单位。
	 */
	public DatasetVector addAndUpdatePrecisePerimeter(boolean isAdd){
		FieldInfo field;
		if (isAdd){
			field = new FieldInfo(dataset.getAvailableFieldName(addFieldNames.get(0)),FieldType.DOUBLE);
			this.dataset.getFieldInfos().add(field);
		}else{
			field = dataset.getFieldInfos().get(fieldName);
		}
		if (null == field){
			return null;
		}

		Recordset recordset = dataset.getRecordset(false, CursorType.DYNAMIC);
		double perimeter = 0;
		double resultPerimeter = 0;
		// The semi-major axis and the flattening come from the target's spheroid; they are read
		// once, before the loop, since every record uses the same target.
		double A = tarPrjCoordSys.getGeoCoordSys().getGeoDatum().getGeoSpheroid().getAxis();
		double F = tarPrjCoordSys.getGeoCoordSys().getGeoDatum().getGeoSpheroid().getFlatten();
		int recordCount = dataset.getRecordCount();
		if(null != recordset && recordCount > 0){
			int counter  = 0;
			long startTime = System.currentTimeMillis();
			recordset.getBatch().begin();
			for(recordset.moveFirst();!recordset.isEOF();recordset.moveNext()){
				Geometry geo = recordset.getGeometry();
				Geometry geometry = sameCoordSys?geo:ConvertUtils.convertGeometry(geo, srcPrjCoordSys, tarPrjCoordSys);
				if(null != geometry){
					// Only this exact system type takes the geodesic route; every other type,
					// including other geographic types, uses GeometryUtils.getPerimeter.
					if(tarPrjCoordSys.getType() == PrjCoordSysType.PCS_EARTH_LONGITUDE_LATITUDE){
						perimeter = computeGeodesicLength(geometry,A,F); // 几何对象的周长(原单位为米)
					}else{
						perimeter = GeometryUtils.getPerimeter(geometry);
					}
					// For example, 1500 metres becomes 1.5 when lengthUnit is kilometre.
					resultPerimeter = ConvertUtils.convertDistance(Unit.METER, this.lengthUnit, perimeter);
					recordset.setFieldValue(field.getName(), toFieldValue(field.getType(),resultPerimeter));

					GeometryUtils.releaseGeometry(geometry);
				}
				
				GeometryUtils.releaseGeometry(geo);
				long timeInterval = System.currentTimeMillis() - startTime;
				counter++;
				double restTime = Long.valueOf(timeInterval).doubleValue() / counter;
				fireProgress(eventSender, counter, dataset.getRecordCount(), restTime);
				if (eventSender.isCancel()) {
					recordset.getBatch().update();
					RecordsetUtilities.releaseRecordset(recordset);
					return null;
				}
			}
			recordset.getBatch().update();
		}
		RecordsetUtilities.releaseRecordset(recordset);
		return dataset;
	}

	/**
	 * 增加起点、中点、终点等坐标字段。根据不同的点模式来选择计算点的位置；如果是二维的则写入二维点（LINEM 数据集另写入 M 值），
	 * 如果是三维的，那么写入三维点；如果投影参考系不等，则首先需要根据投影进行转换空间参考系
	 */
	public DatasetVector addPoint(GeometryPropertyType propertyType){
		boolean isTwoDimensional = isTwoDimensional();
		// LINEM is in the 2D list of isTwoDimensional, so for these datasets the M branch below is
		// reached instead of the Z branch.
		boolean isAddMGeoPoint = (dataset.getType()== DatasetType.LINEM);
		GeometryUtils.GeometryPointType pointType = null;
		if (GeometryPropertyType.START_POINT.equals(propertyType)) {
			pointType = GeometryUtils.GeometryPointType.STRAT_POINT;
		}else if (GeometryPropertyType.MIDDLE_POINT.equals(propertyType)) {
			pointType = GeometryUtils.GeometryPointType.MIDDLE_POINT;
		} else if (GeometryPropertyType.END_POINT.equals(propertyType)) {
			pointType = GeometryUtils.GeometryPointType.END_POINT;
		}

		FieldInfo fieldX = new FieldInfo(dataset.getAvailableFieldName(addFieldNames.get(0)),FieldType.DOUBLE);
		FieldInfo fieldY = new FieldInfo(dataset.getAvailableFieldName(addFieldNames.get(1)),FieldType.DOUBLE);

		this.dataset.getFieldInfos().add(fieldX);
		this.dataset.getFieldInfos().add(fieldY);
		String nameZ = "";
		String nameM = "";
		if (!isTwoDimensional){
			nameZ = dataset.getAvailableFieldName(addFieldNames.get(2));
			FieldInfo fieldZ = new FieldInfo(nameZ,FieldType.DOUBLE);
			this.dataset.getFieldInfos().add(fieldZ);
		}else if (isAddMGeoPoint){
			nameM = dataset.getAvailableFieldName(addFieldNames.get(3));
			FieldInfo fieldZ = new FieldInfo(nameM,FieldType.DOUBLE);
			this.dataset.getFieldInfos().add(fieldZ);
		}

		Recordset recordset = dataset.getRecordset(false, CursorType.DYNAMIC);
		double x = 0,y = 0,z = 0,m = 0;
		int recordCount = dataset.getRecordCount();
		if(null != recordset && recordCount > 0){
			int counter  = 0;
			long startTime = System.currentTimeMillis();
			recordset.getBatch().begin();
			for(recordset.moveFirst();!recordset.isEOF();recordset.moveNext()){
				Geometry geo = recordset.getGeometry();
				Geometry geometry = sameCoordSys ? geo : ConvertUtils.convertGeometry(geo, srcPrjCoordSys, tarPrjCoordSys);
				if (geometry != null) {
					if (isTwoDimensional){
						// The point is found by GeometryUtils from pointType; its X and Y go
						// straight into the double fields without unit conversion.
						Point2D point = GeometryUtils.getSpecialPoint(geometry, pointType);
						x = point.getX();
						y = point.getY();
						recordset.setFieldValue(fieldX.getName(), x);
						recordset.setFieldValue(fieldY.getName(), y);
						if (isAddMGeoPoint) {
							// The dataset's node snap tolerance is handed to getMAtPoint so the
							// point can be matched on the measured line.
							double tolerance = this.dataset.getTolerance()
									.getNodeSnap();
							// The cast relies on a LINEM dataset yielding GeoLineM geometries.
							m = ((GeoLineM) geometry).getMAtPoint(point,
									tolerance, true);
							recordset.setFieldValue(nameM, m);
						}
					}else{
						// Non-2D datasets take the 3D special point, which supplies Z for the
						// third field.
						Point3D point3D = GeometryUtils.getSpecialPoint3D(geometry, pointType);
						x = point3D.getX();
						y = point3D.getY();
						z = point3D.getZ();

						recordset.setFieldValue(fieldX.getName(), x);
						recordset.setFieldValue(fieldY.getName(), y);
						recordset.setFieldValue(nameZ, z);
					}

					GeometryUtils.releaseGeometry(geometry);
				}

				GeometryUtils.releaseGeometry(geo);
				long timeInterval = System.currentTimeMillis() - startTime;
				counter++;
				double restTime = Long.valueOf(timeInterval).doubleValue() / counter;
				fireProgress(eventSender, counter, dataset.getRecordCount(), restTime);
				if (eventSender.isCancel()) {
					recordset.getBatch().update();
					RecordsetUtilities.releaseRecordset(recordset);
					return null;
				}
			}
			recordset.getBatch().update();
		}
		RecordsetUtilities.releaseRecordset(recordset);
		return dataset;
	}

	/**
	 * 增加或更新组成部件数字段。组成部件数表示几何对象中组成部分的数量。
	 */
	public DatasetVector addAndUpdatePartCount(boolean isAdd){
		FieldInfo field;
		if (isAdd){
			field = new FieldInfo(dataset.getAvailableFieldName(addFieldNames.get(0)),FieldType.INT32);
			this.dataset.getFieldInfos().add(field);
		}else{
			field = dataset.getFieldInfos().get(fieldName);
		}
		if (null == field){
			return null;
		}
		Recordset recordset = dataset.getRecordset(false, CursorType.DYNAMIC);
		int recordCount = dataset.getRecordCount();
		int partCount = 0;
		if(null != recordset && recordCount > 0){
			int counter  = 0;
			long startTime = System.currentTimeMillis();
			recordset.getBatch().begin();
			for(recordset.moveFirst();!recordset.isEOF();recordset.moveNext()){
				Geometry geometry = recordset.getGeometry();
				// countParts supplies the default of 1 for a null geometry or for any type it does
				// not list.
				partCount = countParts(geometry);
				recordset.setFieldValue(field.getName(), partCount);

				GeometryUtils.releaseGeometry(geometry);
				long timeInterval = System.currentTimeMillis() - startTime;
				counter++;
				double restTime = Long.valueOf(timeInterval).doubleValue() / counter;
				fireProgress(eventSender, counter, dataset.getRecordCount(), restTime);
				if (eventSender.isCancel()) {
					recordset.getBatch().update();
					RecordsetUtilities.releaseRecordset(recordset);
					return null;
				}
			}
			recordset.getBatch().update();
		}
		RecordsetUtilities.releaseRecordset(recordset);
		return dataset;
	}
	
	/**
	 * Asks each listed geometry type for its part count. A rectangle is counted through the region
	 * it converts to. Every other type, points included, and a null geometry keep the default of
	 * 1; a region with three parts, for example, returns 3.
	 */
	private int countParts(Geometry geometry){
		int count = 1;
		if(geometry!=null){
			GeometryType type = geometry.getType();
			if(type == GeometryType.GEOTEXT){
				count = ((GeoText)geometry).getPartCount();
			}else if(type == GeometryType.GEOREGION){
				count = ((GeoRegion)geometry).getPartCount();
			}else if(type == GeometryType.GEORECTANGLE){
				count = ((GeoRectangle)geometry).convertToRegion().getPartCount();
			}else if(type == GeometryType.GEOLINE){
				count = ((GeoLine)geometry).getPartCount();
			}else if(type == GeometryType.GEOLINEM){
				count = ((GeoLineM)geometry).getPartCount();
			}else if(type == GeometryType.GEOCOMPOUND){
				count = ((GeoCompound)geometry).getPartCount();
			}else if(type == GeometryType.GEOLINE3D){
				count = ((GeoLine3D)geometry).getPartCount();
			}else if(type == GeometryType.GEOREGION3D){
				count = ((GeoRegion3D)geometry).getPartCount();
			}
		}
		return count;
	}
	
	/**
	 * 增加或更新节点个数字段。
	 */
	public DatasetVector addAndUpdateVertexCount(boolean isAdd){
		FieldInfo field;
		if (isAdd){
			field = new FieldInfo(dataset.getAvailableFieldName(addFieldNames.get(0)),FieldType.INT32);
			this.dataset.getFieldInfos().add(field);
		}else{
			field = dataset.getFieldInfos().get(fieldName);
		}
		if (field == null){
			return null;
		}

		Recordset recordset = dataset.getRecordset(false, CursorType.DYNAMIC);
		int recordCount = dataset.getRecordCount();
		int counts = 0;
		if(null != recordset && recordCount > 0){
			int counter  = 0;
			long startTime = System.currentTimeMillis();
			recordset.getBatch().begin();
			for(recordset.moveFirst();!recordset.isEOF();recordset.moveNext()){
				Geometry geometry = recordset.getGeometry();
				counts = GeometryUtils.getVertexCount(geometry);
				recordset.setFieldValue(field.getName(), counts);
				GeometryUtils.releaseGeometry(geometry);
				long timeInterval = System.currentTimeMillis() - startTime;
				counter++;
				double restTime = Long.valueOf(timeInterval).doubleValue() / counter;
				fireProgress(eventSender, counter, dataset.getRecordCount(), restTime);
				if (eventSender.isCancel()) {
					recordset.getBatch().update();
					RecordsetUtilities.releaseRecordset(recordset);
					return null;
				}
			}
			recordset.getBatch().update();
		}
		RecordsetUtilities.releaseRecordset(recordset);
		return dataset;
	}
	
	/**
	 * Adds min and max X and Y fields, plus min and max Z for non-2D data, and writes the bounds
	 * of each converted geometry. Every value is converted from the target system's unit to
	 * lengthUnit. For example, with a metre-based target and lengthUnit kilometre, a left edge of
	 * 350000 becomes 350.
	 */
	public DatasetVector addBoundsInfo(){
		FieldInfo fieldX0 = new FieldInfo(dataset.getAvailableFieldName(addFieldNames.get(0)),FieldType.DOUBLE);
		FieldInfo fieldXt = new FieldInfo(dataset.getAvailableFieldName(addFieldNames.get(1)),FieldType.DOUBLE);
		FieldInfo fieldY0 = new FieldInfo(dataset.getAvailableFieldName(addFieldNames.get(2)),FieldType.DOUBLE);
		FieldInfo fieldYt = new FieldInfo(dataset.getAvailableFieldName(addFieldNames.get(3)),FieldType.DOUBLE);
		
		this.dataset.getFieldInfos().add(fieldX0);
		this.dataset.getFieldInfos().add(fieldXt);
		this.dataset.getFieldInfos().add(fieldY0);
		this.dataset.getFieldInfos().add(fieldYt);
		
		String nameZ0 = "";
		String nameZt = "";
		FieldInfo fieldZ0 = null;
		FieldInfo fieldZt = null;
		// Z fields exist only for non-2D datasets; the loop writes to them only in its 3D branch,
		// where fieldZ0 and fieldZt are non-null.
		if (!isTwoDimensional()){
			nameZ0 = dataset.getAvailableFieldName(addFieldNames.get(4));
			nameZt = dataset.getAvailableFieldName(addFieldNames.get(5));
			fieldZ0 = new FieldInfo(nameZ0,FieldType.DOUBLE);
			fieldZt = new FieldInfo(nameZt,FieldType.DOUBLE);
			this.dataset.getFieldInfos().add(fieldZ0);
			this.dataset.getFieldInfos().add(fieldZt);
		}
		
		dataset.getFieldInfos().get(fieldName);
		Recordset recordset = dataset.getRecordset(false, CursorType.DYNAMIC);
		double x0 = 0, y0 = 0, xt = 0, yt = 0,z0 = 0, zt = 0;
		int recordCount = dataset.getRecordCount();
		if(null != recordset && recordCount > 0){
			int counter = 0;
			long startTime = System.currentTimeMillis();
			recordset.getBatch().begin();
			for (recordset.moveFirst(); !recordset.isEOF(); recordset.moveNext()) {
				Geometry geo = recordset.getGeometry();
				Geometry geometry = sameCoordSys?geo:ConvertUtils.convertGeometry(geo, srcPrjCoordSys, tarPrjCoordSys);
				if (geometry != null) {
					if (isTwoDimensional()){
						// For 2D data, left, right, bottom and top of the bounds give min X, max
						// X, min Y and max Y.
						x0 = ConvertUtils.convertDistance(tarPrjCoordSys, this.lengthUnit, geometry.getBounds().getLeft());
						xt = ConvertUtils.convertDistance(tarPrjCoordSys, this.lengthUnit, geometry.getBounds().getRight());
						y0 = ConvertUtils.convertDistance(tarPrjCoordSys, this.lengthUnit, geometry.getBounds().getBottom());
						yt = ConvertUtils.convertDistance(tarPrjCoordSys, this.lengthUnit, geometry.getBounds().getTop());
					}else{
						// 3D geometries take the lower and upper corners of their bounding box as
						// minima and maxima.
						x0 = ConvertUtils.convertDistance(tarPrjCoordSys, this.lengthUnit,((Geometry3D)geometry).getBoundingBox().getLower().getX());
						xt = ConvertUtils.convertDistance(tarPrjCoordSys, this.lengthUnit,((Geometry3D)geometry).getBoundingBox().getUpper().getX());
						y0 = ConvertUtils.convertDistance(tarPrjCoordSys, this.lengthUnit,((Geometry3D)geometry).getBoundingBox().getLower().getY());
						yt = ConvertUtils.convertDistance(tarPrjCoordSys, this.lengthUnit,((Geometry3D)geometry).getBoundingBox().getUpper().getY());
						z0 = ConvertUtils.convertDistance(tarPrjCoordSys, this.lengthUnit,((Geometry3D)geometry).getBoundingBox().getLower().getZ());
						zt = ConvertUtils.convertDistance(tarPrjCoordSys, this.lengthUnit,((Geometry3D)geometry).getBoundingBox().getUpper().getZ());
						recordset.setFieldValue(nameZ0, toFieldValue(fieldZ0.getType(),z0));
						recordset.setFieldValue(nameZt, toFieldValue(fieldZt.getType(),zt));
					}
					
					recordset.setFieldValue(fieldX0.getName(), toFieldValue(fieldX0.getType(),x0));
					recordset.setFieldValue(fieldXt.getName(), toFieldValue(fieldX0.getType(),xt));
					recordset.setFieldValue(fieldY0.getName(), toFieldValue(fieldX0.getType(),y0));
					recordset.setFieldValue(fieldYt.getName(), toFieldValue(fieldX0.getType(),yt));

					GeometryUtils.releaseGeometry(geometry);
				}
				
				GeometryUtils.releaseGeometry(geo);

				long timeInterval = System.currentTimeMillis() - startTime;
				counter++;
				double restTime = Long.valueOf(timeInterval).doubleValue() / counter;
				fireProgress(eventSender, counter, dataset.getRecordCount(), restTime);
				if (eventSender.isCancel()) {
					recordset.getBatch().update();
					RecordsetUtilities.releaseRecordset(recordset);
					return null;
				}

			}
			recordset.getBatch().update();
		}
		
		RecordsetUtilities.releaseRecordset(recordset);
		
		return dataset;
	}
	
	/**
	 * 更新已有字段的中心点坐标值
	 */
	public DatasetVector updateCenterPointPrjCoordSys(GeometryPropertyType propertyType){
		boolean isAddMGeoPoint = (dataset.getType()== DatasetType.LINEM);
		FieldInfo field = dataset.getFieldInfos().get(fieldName);
		if (null == field){
			return null;
		}
		
		Recordset recordset = dataset.getRecordset(false, CursorType.DYNAMIC);
		double x = 0, y = 0, z = 0, m = 0;
		int recordCount = dataset.getRecordCount();
		if(null != recordset && recordCount > 0){
			int counter = 0;
			long startTime = System.currentTimeMillis();
			recordset.getBatch().begin();
			for (recordset.moveFirst(); !recordset.isEOF(); recordset.moveNext()) {
				Geometry geo = recordset.getGeometry();
				Geometry geometry = sameCoordSys?geo:ConvertUtils.convertGeometry(geo, srcPrjCoordSys, tarPrjCoordSys);
				if(geometry != null){
					if (isTwoDimensional()){
						x = geometry.getBounds().getCenter().getX();
						y = geometry.getBounds().getCenter().getY();
						// For example, bounds from (0, 0) to (10, 4) write 5 for the X type and 2
						// for the Y type.
						if (propertyType == GeometryPropertyType.CENTER_POINT_PRJCOORDSYS_X){
							recordset.setFieldValue(field.getName(), toFieldValue(field.getType(),x));
						}else if (propertyType == GeometryPropertyType.CENTER_POINT_PRJCOORDSYS_Y) {
							recordset.setFieldValue(field.getName(), toFieldValue(field.getType(),y));
						}else if (isAddMGeoPoint) {
							if (propertyType == GeometryPropertyType.CENTER_POINT_PRJCOORDSYS_M) {
								double tolerance = this.dataset.getTolerance()
										.getNodeSnap();
								// Only LINEM datasets get here, so the cast matches the geometries
								// they hold; the node snap tolerance controls how near the line
								// the center must be.
								m = ((GeoLineM) geometry).getMAtPoint(geometry
										.getBounds().getCenter(), tolerance, true);
								recordset.setFieldValue(field.getName(), toFieldValue(field.getType(),m));
							}
						}
					}else{
						// 3D data has no M branch, so an M property type writes nothing for these
						// records.
						x = ((Geometry3D)geometry).getBoundingBox().getCenter().getX();
						y = ((Geometry3D)geometry).getBoundingBox().getCenter().getY();
						z = ((Geometry3D)geometry).getBoundingBox().getCenter().getZ();
						if (propertyType == GeometryPropertyType.CENTER_POINT_PRJCOORDSYS_X){
							recordset.setFieldValue(field.getName(), toFieldValue(field.getType(),x));
						}else if (propertyType == GeometryPropertyType.CENTER_POINT_PRJCOORDSYS_Y) {
							recordset.setFieldValue(field.getName(), toFieldValue(field.getType(),y));
						}else if (propertyType == GeometryPropertyType.CENTER_POINT_PRJCOORDSYS_Z){
							recordset.setFieldValue(field.getName(), toFieldValue(field.getType(),z));
						}
					}
					
					
					GeometryUtils.releaseGeometry(geometry);
				}

				GeometryUtils.releaseGeometry(geo);

				long timeInterval = System.currentTimeMillis() - startTime;
				counter++;
				double restTime = Long.valueOf(timeInterval).doubleValue() / counter;
				fireProgress(eventSender, counter, dataset.getRecordCount(), restTime);
				if (eventSender.isCancel()) {
					recordset.getBatch().update();
					RecordsetUtilities.releaseRecordset(recordset);
					return null;
				}

			}
			recordset.getBatch().update();
		}

		RecordsetUtilities.releaseRecordset(recordset);
		return dataset;
	}
	
	/**
	 * 更新已有字段的内点坐标值
	 */
	public DatasetVector updateInnerPointPrjCoordSys(GeometryPropertyType propertyType){
		boolean isAddMGeoPoint = (dataset.getType()== DatasetType.LINEM);
		FieldInfo field = dataset.getFieldInfos().get(fieldName);
		if (null == field){
			return null;
		}
		double x = 0, y = 0, z = 0, m = 0;
		
		Recordset recordset = dataset.getRecordset(false, CursorType.DYNAMIC);
		int recordCount = dataset.getRecordCount();
		if(null != recordset && recordCount > 0){
			int counter = 0;
			long startTime = System.currentTimeMillis();
			recordset.getBatch().begin();
			for (recordset.moveFirst(); !recordset.isEOF(); recordset.moveNext()) {
				Geometry geo = recordset.getGeometry();
				Geometry geometry = sameCoordSys?geo:ConvertUtils.convertGeometry(geo, srcPrjCoordSys, tarPrjCoordSys);
				if(geometry != null){
					if (isTwoDimensional()){
						// The inner point is read once for X and once for Y, since each getter
						// call is separate.
						x = geometry.getInnerPoint().getX();
						y = geometry.getInnerPoint().getY();
						if (propertyType == GeometryPropertyType.INNER_POINT_PRJCOORDSYS_X){
							recordset.setFieldValue(field.getName(), toFieldValue(field.getType(),x));
						}else if (propertyType == GeometryPropertyType.INNER_POINT_PRJCOORDSYS_Y) {
							recordset.setFieldValue(field.getName(), toFieldValue(field.getType(),y));
						}else if (isAddMGeoPoint) {
							if (propertyType == GeometryPropertyType.INNER_POINT_PRJCOORDSYS_M) {
								double tolerance = this.dataset.getTolerance()
										.getNodeSnap();
								m = ((GeoLineM) geometry).getMAtPoint(geometry
										.getInnerPoint(), tolerance, true);
								recordset.setFieldValue(field.getName(), toFieldValue(field.getType(),m));
							}
						}
					}else{
						// Only the requested component is read from the 3D inner point; an M type
						// falls through and writes nothing.
						if (propertyType == GeometryPropertyType.INNER_POINT_PRJCOORDSYS_X){
							recordset.setFieldValue(field.getName(), toFieldValue(field.getType(),((Geometry3D)geometry).getInnerPoint3D().getX()));
						}else if (propertyType == GeometryPropertyType.INNER_POINT_PRJCOORDSYS_Y) {
							recordset.setFieldValue(field.getName(), toFieldValue(field.getType(),((Geometry3D)geometry).getInnerPoint3D().getY()));
						}else if (propertyType == GeometryPropertyType.INNER_POINT_PRJCOORDSYS_Z){
							recordset.setFieldValue(field.getName(), toFieldValue(field.getType(),((Geometry3D)geometry).getInnerPoint3D().getZ()));
						}
					}
					
					GeometryUtils.releaseGeometry(geometry);
				}
				
				GeometryUtils.releaseGeometry(geo);

				long timeInterval = System.currentTimeMillis() - startTime;
				counter++;
				double restTime = Long.valueOf(timeInterval).doubleValue() / counter;
				fireProgress(eventSender, counter, dataset.getRecordCount(), restTime);
				if (eventSender.isCancel()) {
					recordset.getBatch().update();
					RecordsetUtilities.releaseRecordset(recordset);
					return null;
				}

			}
			
			recordset.getBatch().update();
		}
		
		RecordsetUtilities.releaseRecordset(recordset);
		return dataset;
	}
	
	/**
	 * X_POINT 等为更新方法
	 */
	public DatasetVector updatePointPrjCoordSys(GeometryPropertyType propertyType){
		FieldInfo field = dataset.getFieldInfos().get(fieldName);
		if (null == field){
			return null;
		}
		double x = 0, y = 0, z = 0;
		
		Recordset recordset = dataset.getRecordset(false, CursorType.DYNAMIC);
		int recordCount = dataset.getRecordCount();
		if(null != recordset && recordCount > 0){
			int counter = 0;
			long startTime = System.currentTimeMillis();
			recordset.getBatch().begin();
			for (recordset.moveFirst(); !recordset.isEOF(); recordset.moveNext()) {
				Geometry geo = recordset.getGeometry();
				Geometry geometry = sameCoordSys?geo:ConvertUtils.convertGeometry(geo, srcPrjCoordSys, tarPrjCoordSys);
				if(geometry != null){
					if (isTwoDimensional()){
						if (propertyType == GeometryPropertyType.X_POINT_PRJCOORDSYS){
							recordset.setFieldValue(field.getName(), toFieldValue(field.getType(),((GeoPoint)geometry).getX()));
						}else if (propertyType == GeometryPropertyType.Y_POINT_PRJCOORDSYS) {
							recordset.setFieldValue(field.getName(), toFieldValue(field.getType(),((GeoPoint)geometry).getY()));
						}
					}else{
						if (propertyType == GeometryPropertyType.X_POINT_PRJCOORDSYS){
							recordset.setFieldValue(field.getName(), toFieldValue(field.getType(),((GeoPoint3D)geometry).getX()));
						}else if (propertyType == GeometryPropertyType.Y_POINT_PRJCOORDSYS) {
							recordset.setFieldValue(field.getName(), toFieldValue(field.getType(),((GeoPoint3D)geometry).getY()));
						}else if (propertyType == GeometryPropertyType.Z_POINT_PRJCOORDSYS){
							recordset.setFieldValue(field.getName(), toFieldValue(field.getType(),((GeoPoint3D)geometry).getZ()));
						}
					}
					
					GeometryUtils.releaseGeometry(geometry);
				}

				GeometryUtils.releaseGeometry(geo);

				long timeInterval = System.currentTimeMillis() - startTime;
				counter++;
				double restTime = Long.valueOf(timeInterval).doubleValue() / counter;
				fireProgress(eventSender, counter, dataset.getRecordCount(), restTime);
				if (eventSender.isCancel()) {
					recordset.getBatch().update();
					RecordsetUtilities.releaseRecordset(recordset);
					return null;
				}

			}
			
			recordset.getBatch().update();
		}
		
		RecordsetUtilities.releaseRecordset(recordset);
		return dataset;
	}
	
	/**
	 * Writes one component of the start, middle or end point into fieldName. In 2D, an M type
	 * reads the measure through a GeoLineM cast, so it requires LINEM data; in 3D, an M type
	 * writes nothing.
	 */
	public DatasetVector updatePoint(GeometryPropertyType propertyType){
		boolean isTwoDimensional = isTwoDimensional();
		GeometryUtils.GeometryPointType pointType = null;
		FieldInfo field = dataset.getFieldInfos().get(fieldName);
		if (null == field){
			return null;
		}
		
		Recordset recordset = dataset.getRecordset(false, CursorType.DYNAMIC);
		int recordCount = dataset.getRecordCount();
		if(null != recordset && recordCount > 0){
			int counter = 0;
			long startTime = System.currentTimeMillis();
			recordset.getBatch().begin();
			for (recordset.moveFirst(); !recordset.isEOF(); recordset.moveNext()) {
				Geometry geo = recordset.getGeometry();
				Geometry geometry = sameCoordSys?geo:ConvertUtils.convertGeometry(geo, srcPrjCoordSys, tarPrjCoordSys);
				if(geometry != null){
					// pointType depends only on propertyType, so every record gets the same choice
					// even though it is worked out inside the loop.
					if(propertyType == GeometryPropertyType.MIDDLE_POINT_X || propertyType == GeometryPropertyType.MIDDLE_POINT_Y || 
							propertyType == GeometryPropertyType.MIDDLE_POINT_M || propertyType == GeometryPropertyType.MIDDLE_POINT_Z){
						pointType = GeometryUtils.GeometryPointType.MIDDLE_POINT;
					}else if(propertyType == GeometryPropertyType.START_POINT_X || propertyType == GeometryPropertyType.START_POINT_Y || 
							propertyType == GeometryPropertyType.START_POINT_M || propertyType == GeometryPropertyType.START_POINT_Z){
						pointType = GeometryUtils.GeometryPointType.STRAT_POINT;
					}else if(propertyType == GeometryPropertyType.END_POINT_X || propertyType == GeometryPropertyType.END_POINT_Y || 
							propertyType == GeometryPropertyType.END_POINT_M || propertyType == GeometryPropertyType.END_POINT_Z){
						pointType = GeometryUtils.GeometryPointType.END_POINT;
					}
					if (isTwoDimensional){
						Point2D point = GeometryUtils.getSpecialPoint(geometry, pointType);
						// The tolerance is read for every record but is used only by the M branch
						// below.
						double tolerance = this.dataset.getTolerance().getNodeSnap();
						
						if (propertyType == GeometryPropertyType.START_POINT_X || propertyType == GeometryPropertyType.MIDDLE_POINT_X ||
								propertyType == GeometryPropertyType.END_POINT_X){
							recordset.setFieldValue(field.getName(), toFieldValue(field.getType(),point.getX()));
						}else if (propertyType == GeometryPropertyType.START_POINT_Y || propertyType == GeometryPropertyType.MIDDLE_POINT_Y ||
								propertyType == GeometryPropertyType.END_POINT_Y) {
							recordset.setFieldValue(field.getName(), toFieldValue(field.getType(),point.getY()));
						}else if (propertyType == GeometryPropertyType.START_POINT_M || propertyType == GeometryPropertyType.MIDDLE_POINT_M || propertyType == GeometryPropertyType.END_POINT_M) {
								// Like addPoint, this passes the node snap tolerance so the
								// measure is taken at the special point on the line.
								recordset.setFieldValue(field.getName(), toFieldValue(field.getType(),((GeoLineM) geometry).getMAtPoint(point,tolerance, true)));
						}
					}else{
						// Non-2D data uses the 3D special point, so X, Y and Z come from the same
						// point object.
						Point3D point3D = GeometryUtils.getSpecialPoint3D(geometry, pointType);

						if (propertyType == GeometryPropertyType.START_POINT_X || propertyType == GeometryPropertyType.END_POINT_X ||
								propertyType == GeometryPropertyType.MIDDLE_POINT_X){
							recordset.setFieldValue(field.getName(), toFieldValue(field.getType(),point3D.getX()));
						}else if (propertyType == GeometryPropertyType.START_POINT_Y || propertyType == GeometryPropertyType.MIDDLE_POINT_Y ||
								propertyType == GeometryPropertyType.END_POINT_Y) {
							recordset.setFieldValue(field.getName(), toFieldValue(field.getType(),point3D.getY()));
						}else if (propertyType == GeometryPropertyType.START_POINT_Z || propertyType == GeometryPropertyType.END_POINT_Z
								|| propertyType == GeometryPropertyType.MIDDLE_POINT_Z){
							recordset.setFieldValue(field.getName(), toFieldValue(field.getType(),point3D.getZ()));
						}
					}
					
					GeometryUtils.releaseGeometry(geometry);
				}
				
				GeometryUtils.releaseGeometry(geo);
				long timeInterval = System.currentTimeMillis() - startTime;
				counter++;
				double restTime = Long.valueOf(timeInterval).doubleValue() / counter;
				fireProgress(eventSender, counter, dataset.getRecordCount(), restTime);
				if (eventSender.isCancel()) {
					recordset.getBatch().update();
					RecordsetUtilities.releaseRecordset(recordset);
					return null;
				}

			}
			recordset.getBatch().update();
		}
		
		RecordsetUtilities.releaseRecordset(recordset);
		return dataset;
	}
	
	/**
	 * Computes the full bounds of each converted geometry in lengthUnit and writes just the
	 * extreme named by propertyType. In 2D, the Z types write nothing, because the Z values are
	 * set only in the 3D branch.
	 */
	public DatasetVector updateBoundsInfo(GeometryPropertyType propertyType){
		FieldInfo field = dataset.getFieldInfos().get(fieldName);
		if (null == field){
			return null;
		}
		double x0 = 0, y0 = 0, xt = 0, yt = 0,z0 = 0, zt = 0;
		
		Recordset recordset = dataset.getRecordset(false, CursorType.DYNAMIC);
		int recordCount = dataset.getRecordCount();
		if(null != recordset && recordCount > 0){
			int counter = 0;
			long startTime = System.currentTimeMillis();
			recordset.getBatch().begin();
			for (recordset.moveFirst(); !recordset.isEOF(); recordset.moveNext()) {
				Geometry geo = recordset.getGeometry();
				Geometry geometry = sameCoordSys?geo:ConvertUtils.convertGeometry(geo, srcPrjCoordSys, tarPrjCoordSys);
				if (geometry != null) {
					if (this.isTwoDimensional()){
						x0 = ConvertUtils.convertDistance(tarPrjCoordSys, this.lengthUnit, geometry.getBounds().getLeft());
						xt = ConvertUtils.convertDistance(tarPrjCoordSys, this.lengthUnit, geometry.getBounds().getRight());
						y0 = ConvertUtils.convertDistance(tarPrjCoordSys, this.lengthUnit, geometry.getBounds().getBottom());
						yt = ConvertUtils.convertDistance(tarPrjCoordSys, this.lengthUnit, geometry.getBounds().getTop());
					}else{
						x0 = ConvertUtils.convertDistance(tarPrjCoordSys, this.lengthUnit,((Geometry3D)geometry).getBoundingBox().getLower().getX());
						xt = ConvertUtils.convertDistance(tarPrjCoordSys, this.lengthUnit,((Geometry3D)geometry).getBoundingBox().getUpper().getX());
						y0 = ConvertUtils.convertDistance(tarPrjCoordSys, this.lengthUnit,((Geometry3D)geometry).getBoundingBox().getLower().getY());
						yt = ConvertUtils.convertDistance(tarPrjCoordSys, this.lengthUnit,((Geometry3D)geometry).getBoundingBox().getUpper().getY());
						z0 = ConvertUtils.convertDistance(tarPrjCoordSys, this.lengthUnit,((Geometry3D)geometry).getBoundingBox().getLower().getZ());
						zt = ConvertUtils.convertDistance(tarPrjCoordSys, this.lengthUnit,((Geometry3D)geometry).getBoundingBox().getUpper().getZ());
						// Z extremes are written here because only the 3D branch computes z0 and
						// zt.
						if(propertyType == GeometryPropertyType.BOUNDS_PRJCOORDSYS_MINZ){
							recordset.setFieldValue(field.getName(), toFieldValue(field.getType(),z0));
						}else if (propertyType == GeometryPropertyType.BOUNDS_PRJCOORDSYS_MAXZ) {
							recordset.setFieldValue(field.getName(), toFieldValue(field.getType(),zt));
						}
					}
					
					// The X and Y extremes are shared by both dimensions, so they are written
					// after the branch.
					if(propertyType == GeometryPropertyType.BOUNDS_PRJCOORDSYS_MINX){
						recordset.setFieldValue(field.getName(), toFieldValue(field.getType(),x0));
					}else if (propertyType == GeometryPropertyType.BOUNDS_PRJCOORDSYS_MAXX) {
						recordset.setFieldValue(field.getName(), toFieldValue(field.getType(),xt));
					}else if (propertyType == GeometryPropertyType.BOUNDS_PRJCOORDSYS_MINY){
						recordset.setFieldValue(field.getName(), toFieldValue(field.getType(),y0));
					}else if (propertyType == GeometryPropertyType.BOUNDS_PRJCOORDSYS_MAXY){
						recordset.setFieldValue(field.getName(), toFieldValue(field.getType(),yt));
					}

					GeometryUtils.releaseGeometry(geometry);
				}
				
				GeometryUtils.releaseGeometry(geo);

				long timeInterval = System.currentTimeMillis() - startTime;
				counter++;
				double restTime = Long.valueOf(timeInterval).doubleValue() / counter;
				fireProgress(eventSender, counter, dataset.getRecordCount(), restTime);
				if (eventSender.isCancel()) {
					recordset.getBatch().update();
					RecordsetUtilities.releaseRecordset(recordset);
					return null;
				}

			}
			recordset.getBatch().update();
		}
		
		RecordsetUtilities.releaseRecordset(recordset);
		return dataset;
	}
	
	/**
	 * 添加并且更新LineBearing字段
	 */
	public DatasetVector addAndUpdateLineBearing(boolean isAdd){
		FieldInfo field;
		if (isAdd){
			field = new FieldInfo(dataset.getAvailableFieldName("LineBearing"),FieldType.DOUBLE);
			this.dataset.getFieldInfos().add(field);
		}else{
			field = dataset.getFieldInfos().get(fieldName);
		}
		if (null == field){
			return null;
		}
		Recordset recordset = dataset.getRecordset(false, CursorType.DYNAMIC);
		int recordCount = dataset.getRecordCount();
		if(null != recordset && recordCount > 0){
			int counter  = 0;
			long startTime = System.currentTimeMillis();
			recordset.getBatch().begin();
			for(recordset.moveFirst();!recordset.isEOF();recordset.moveNext()){
				Geometry geo = recordset.getGeometry();
				Geometry geometry = sameCoordSys?geo:ConvertUtils.convertGeometry(geo, srcPrjCoordSys, tarPrjCoordSys);
				if(geometry!=null){
					Double lineBearing = GeometryUtils.getLineBearing(geometry);
					// The boxed result is unboxed for the conversion, so an integer field receives
					// the rounded bearing.
					recordset.setFieldValue(field.getName(), toFieldValue(field.getType(),lineBearing.doubleValue()));
					
					GeometryUtils.releaseGeometry(geometry);
				}

				GeometryUtils.releaseGeometry(geo);
				long timeInterval = System.currentTimeMillis() - startTime;
				counter++;
				double restTime = Long.valueOf(timeInterval).doubleValue() / counter;
				fireProgress(eventSender, counter, dataset.getRecordCount(), restTime);
				if (eventSender.isCancel()) {
					recordset.getBatch().update();
					RecordsetUtilities.releaseRecordset(recordset);
					return null;
				}

			}
			recordset.getBatch().update();
		}
		RecordsetUtilities.releaseRecordset(recordset);
		return dataset;
	}
	
	/**
	 * 添加并且更新HoleCount字段
	 */
	public DatasetVector addAndUpdateHoleCount(boolean isAdd){
		FieldInfo field;
		if (isAdd){
			field = new FieldInfo(dataset.getAvailableFieldName("HoleCount"),FieldType.INT32);
			this.dataset.getFieldInfos().add(field);
		}else{
			field = dataset.getFieldInfos().get(fieldName);
		}
		if (null == field){
			return null;
		}
		Recordset recordset = dataset.getRecordset(false, CursorType.DYNAMIC);
		int recordCount = dataset.getRecordCount();
		if(null != recordset && recordCount > 0){
			int counter  = 0;
			long startTime = System.currentTimeMillis();
			recordset.getBatch().begin();
			for(recordset.moveFirst();!recordset.isEOF();recordset.moveNext()){
				Geometry geo = recordset.getGeometry();
				Geometry geometry = sameCoordSys?geo:ConvertUtils.convertGeometry(geo, srcPrjCoordSys, tarPrjCoordSys);
				if(null != geometry){
					int holeCount = GeometryUtils.getHoleCount(geometry);
					// The int count is widened to double for toFieldValue, which rounds it back
					// for integer fields and formats it for text fields.
					recordset.setFieldValue(field.getName(), toFieldValue(field.getType(),holeCount));
					
					GeometryUtils.releaseGeometry(geometry);
				}
				
				GeometryUtils.releaseGeometry(geo);
				long timeInterval = System.currentTimeMillis() - startTime;
				counter++;
				double restTime = Long.valueOf(timeInterval).doubleValue() / counter;
				fireProgress(eventSender, counter, dataset.getRecordCount(), restTime);
				if (eventSender.isCancel()) {
					recordset.getBatch().update();
					RecordsetUtilities.releaseRecordset(recordset);
					return null;
				}

			}
			recordset.getBatch().update();
		}
		RecordsetUtilities.releaseRecordset(recordset);
		return dataset;
	}
	
	/**
	 * 判断该数据集是否为二维的
	 */
	private boolean isTwoDimensional(){
		boolean isTwoDimensional = false;
		DatasetType type = dataset.getType();
		// MODEL, CAD and TEXT are included, so their geometries go through the 2D bounds and
		// inner-point calls.
		isTwoDimensional = (type == DatasetType.LINE || type == DatasetType.NETWORK || type == DatasetType.LINEM
				|| type == DatasetType.LINEEPS || type == DatasetType.REGION || type == DatasetType.REGIONEPS
				|| type == DatasetType.PARAMETRICREGION || type == DatasetType.TEXT || type == DatasetType.MODEL 
				|| type == DatasetType.CAD || type == DatasetType.POINT || type == DatasetType.POINTEPS);
		return isTwoDimensional;
	}
	
	/** 
	 * 计算地理曲线的大地长度	 
	 * 
	 * @param axis 大地坐标椭球长半轴半径 
	 * @param flatten 扁率 	 
	 * 
	 * @return double -- 返回曲线的大地长度 
	 */
	private double computeGeodesicLength(Geometry geometry,double axis,double flatten){
		double length = 0;
		if (geometry instanceof GeoLine){
			for (int i = 0; i < ((GeoLine)geometry).getPartCount(); i++){
				length += Geometrist.computeGeodesicDistance(((GeoLine)geometry).getPart(i), axis, flatten);
			}
		}else if (geometry instanceof GeoRegion){
			for (int i = 0; i < ((GeoRegion)geometry).getPartCount(); i++){
				length += Geometrist.computeGeodesicDistance(((GeoRegion)geometry).getPart(i), axis, flatten);
			}
		}else if(geometry instanceof GeoLine3D){
			GeoLine3D geoLine3D = (GeoLine3D)geometry;
			for (int i = 0; i < geoLine3D.getPartCount(); i++) {
				Point2Ds point2Ds = new Point2Ds();
				for (int j = 0; j < geoLine3D.getPart(i).getCount(); j++) {
					// Z is dropped here, so only the horizontal geodesic length counts.
					point2Ds.add(new Point2D(geoLine3D.getPart(i).getItem(j).x,geoLine3D.getPart(i).getItem(j).y));
				}
				length += Geometrist.computeGeodesicDistance(point2Ds, axis, flatten);
			}
		}else if (geometry instanceof GeoRegion3D) {
			GeoRegion3D geoRegion3D = (GeoRegion3D)geometry;
			for (int i = 0; i < geoRegion3D.getPartCount(); i++) {
				Point2Ds point2Ds = new Point2Ds();
				for (int j = 0; j < geoRegion3D.getPart(i).getCount(); j++) {
					point2Ds.add(new Point2D(geoRegion3D.getPart(i).getItem(j).x,geoRegion3D.getPart(i).getItem(j).y));
				}
				length += Geometrist.computeGeodesicDistance(point2Ds, axis, flatten);
			}
		}else if (geometry instanceof GeoLineM) {
			GeoLineM geoLineM = (GeoLineM)geometry;
			for (int i = 0; i < geoLineM.getPartCount(); i++) {
				Point2Ds point2Ds = new Point2Ds();
				for (int j = 0; j < geoLineM.getPart(i).getCount(); j++) {
					// The M values are dropped too; only X and Y of each measured point are kept.
					point2Ds.add(new Point2D(geoLineM.getPart(i).getItem(j).getX(),geoLineM.getPart(i).getItem(j).getY()));
				}
				length += Geometrist.computeGeodesicDistance(point2Ds, axis, flatten);
			}
		}else if (geometry instanceof GeoCompound) {
			GeoCompound geoCompound = (GeoCompound)geometry;
			for (int i = 0; i < geoCompound.getPartCount(); i++) {
				// Recursion means nested compounds are summed to any depth, each part taking the
				// branch that matches its own type.
				length += computeGeodesicLength(geoCompound.getPart(i), axis, flatten);
			}
		}else{
			// Points, text and other unlisted types get the planar value from
			// GeometryUtils.getPerimeter.
			length += GeometryUtils.getPerimeter(geometry);
		}
		return length;
	}
	/**
	 * 按字段类型转换计算结果：整型字段取四舍五入值，文本字段转为格式化字符串，其他类型直接返回
	 * @param type 字段类型
	 * @param fValue 字段值
	 * @return 返回字段值，或者得到的计算结果
	 */
	private Object toFieldValue(FieldType type, double fValue){
		Object result = null;
		if (type==FieldType.INT32 ||type==FieldType.INT16 ||type==FieldType.INT64 ){
			// Math.round returns a long, and halves round up: 2.5 becomes 3 and -2.5 becomes -2.
			result = Math.round(fValue);
		}else if (type==FieldType.TEXT){
			// Allows up to 22 fraction digits, so text fields keep far more precision than the
			// default double formatting would suggest.
			result = toString(fValue,22);
		} else {
			result = fValue;
		}

		return result;
	}
	

	/**
	 * 对数字进行格式化
	 * @param number 要格式化的数字
	 * @param digit 保留的小数位数
	 * @return 返回格式化后的值
	 */
	public static String toString(double number, int digit){
		String format = "";
		// The ROOT-locale NumberFormat with grouping turned off. For example, 1234.5 becomes
		// "1234.5" in every default locale.
		NumberFormat nf = NumberFormat.getInstance(Locale.ROOT);
		nf.setGroupingUsed(false);
		nf.setMinimumIntegerDigits(1); // 设置最小的整数位数
		nf.setMaximumFractionDigits(digit); // 设置小数位数
		// NumberFormat rounds half-even at the last kept digit; for example, 0.125 with two digits
		// gives "0.12".
		String splitValue = nf.format(number);
		if (splitValue.equals("-0") || splitValue.equals("0")) {
			format = String.valueOf(number);
		} else {
			format = splitValue;
		}
		return format;
	}
	
	/**
	 * 根据提供的事件发送者触发进度信息
	 * @param sender 事件发送者
	 * @param counter 当前步骤
	 * @param total 总步骤
	 * @param restTime 每条记录的平均耗时，单位是毫秒
	 *
	 * @return 触发了进度事件时返回 true，参数超出范围时返回 false
	 */
	private boolean fireProgress(DefaultEventSender sender, int counter, int total,
			double restTime) {
		if (counter < 0 || total <= 0 || counter > total) {
			return false;
		}

		// Integer division truncates the percentage; for example, 7 of 30 records gives 700 / 30 =
		// 23.
		int progress = counter * 100 / total; // 进度百分比

		// counter and total are passed as the two format arguments; MessageFormat applies
		// default-locale number formatting, so 1234 can show as "1,234".
		String speedInfo = MessageFormat.format(getResourceString("Caption_CalculateGeometryPropertyStepped"),
				counter, total);
		// Multiplies the average milliseconds per record by the records still left and divides by
		// 1000, truncating to whole seconds. For example, 500 ms with 6 left gives 3.
		long left = Double.valueOf(restTime * (total - counter) / 1000).longValue(); // 剩余时间

		/* 触发事件 */
		AnnotatedRunningEvent evt = new AnnotatedRunningEvent(this, progress, speedInfo, left, 0L);
		sender.fire(evt);

		return true;
	}

}
