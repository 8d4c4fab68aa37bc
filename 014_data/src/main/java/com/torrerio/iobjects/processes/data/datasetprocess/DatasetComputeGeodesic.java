/*
 * Sums line lengths or geodesic areas over the records of a vector dataset, with optional progress
 * events and cancellation through a DefaultEventSender. computeLength adds the stored SmLength or
 * SmPerimeter field of each record and converts the total from meters. computeArea either computes
 * each geometry's geodesic area or reads SmArea for 3D regions, then scales the square-meter total
 * with convertArea. The shorter overloads pass a null sender, and in computeArea also an empty
 * filter.
 */
package com.torrerio.iobjects.processes.data.datasetprocess;

import com.torrerio.data.AreaUnit;
import com.torrerio.data.CursorType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.Geometrist;
import com.torrerio.data.Geometry;
import com.torrerio.data.GeometryType;
import com.torrerio.data.PrjCoordSys;
import com.torrerio.data.Recordset;
import com.torrerio.data.Unit;
import com.torrerio.iobjects.processes.stepprovider.DefaultEventSender;
import com.torrerio.iobjects.processes.utils.ConvertUtils;
import com.torrerio.iobjects.processes.utils.ProcessesProperties;
import com.torrerio.iobjects.processes.utils.StringUtils;

public class DatasetComputeGeodesic {
	
	
	public static Double computeLength(DatasetVector datasetVector, Unit resultUnit){
		return computeLength(datasetVector, resultUnit, null);
	}
	/**
	 * Returns 0 for a null or empty dataset, and also when cancelled. Geometries that are neither
	 * line nor area types add nothing.
	 */
	public static Double computeLength(DatasetVector datasetVector, Unit resultUnit,
			DefaultEventSender steppedSender) {
		if(datasetVector == null || datasetVector.getRecordCount() == 0){
			return 0d;
		}
		//获取总长度
		Double totalLength = 0d;
		Recordset recordset = datasetVector.getRecordset(false, CursorType.STATIC);
		if(recordset != null){
			int recordsetCount = recordset.getRecordCount();//获取记录集长度
			long startTime = System.currentTimeMillis();
			Object value = null;
			long remainTime =0;
			int percent = 0;//进度值
			//1.获取每一个几何对象
			Geometry geometry = null;	
			PrjCoordSys prjCoordSys = recordset.getDataset().getPrjCoordSys();
			recordset.moveFirst();
			while(!recordset.isEOF()){
				//判断是否终止
				if(steppedSender != null && steppedSender.isCancel()){
					recordset.close();
					recordset.dispose();
					return 0d;
				}
				geometry = recordset.getGeometry();
				//2.判断每一个几何对象的类型
				//3.线累加长度，面累加周长
				if(DatasetComputeGeodesic.isLineType(geometry.getType())){
					value = recordset.getFieldValue("SmLength");
					totalLength = totalLength + Double.valueOf(value.toString());
				}else if(DatasetComputeGeodesic.isAreaType(geometry.getType())){
					value = recordset.getFieldValue("SmPerimeter");
					totalLength = totalLength + Double.valueOf(value.toString());
				}
				geometry.dispose();
				geometry = null;
				recordset.moveNext();
				remainTime = System.currentTimeMillis() - startTime;
				// The integer percentage uses the index after moveNext, so the last record reports
				// 100.
				percent = 100 * recordset.getCurrentIndex() / recordsetCount;
				// remainTime holds the elapsed time and totalTime the estimated time left. With
				// 2000 ms elapsed at 25%: 2000 * 100 / 25 - 2000 = 6000, shown as [2000/8000]. At
				// 0% the estimate is Long.MAX_VALUE / 2, so adding the elapsed time cannot
				// overflow.
				long  totalTime = percent == 0 ? Long.MAX_VALUE / 2 : remainTime * 100 / percent - remainTime;
				if(steppedSender != null){
					steppedSender.fire(datasetVector, percent, ProcessesProperties.getString("String_CalculatingLength") +"[" +  remainTime + "/" + (totalTime+remainTime)+"]");
				}
			}
			recordset.close();
			recordset.dispose();
			recordset = null;
			
		}
		if(steppedSender != null){
			steppedSender.fire(datasetVector, 100,ProcessesProperties.getString("String_CalculatedEnd"));
		}
		//4.返回totalLength
		totalLength =	ConvertUtils.convertDistance(Unit.METER, resultUnit, totalLength);
		return totalLength;
	}

	private static boolean isLineType(GeometryType geometryType){
		return geometryType == GeometryType.GEOLINE
				|| geometryType == GeometryType.GEOLINE3D
				|| geometryType == GeometryType.GEOARC
				|| geometryType == GeometryType.GEOELLIPTICARC
				|| geometryType == GeometryType.GEOCHORD
				|| geometryType == GeometryType.GEOCURVE
				|| geometryType == GeometryType.GEOBSPLINE
				|| geometryType == GeometryType.GEOCARDINAL;
	}
	
	private static boolean isAreaType(GeometryType geometryType){
		return geometryType == GeometryType.GEOREGION 
				|| geometryType == GeometryType.GEOROUNDRECTANGLE
				|| geometryType == GeometryType.GEOCIRCLE
				|| geometryType == GeometryType.GEOELLIPTICARC
				|| geometryType == GeometryType.GEOPIE
				|| geometryType == GeometryType.GEOREGION3D;
	}
	
	public static double computeArea(DatasetVector datasetVector,AreaUnit areaUnit){
		return computeArea(datasetVector, areaUnit,null); 
				
	}
	public static double computeArea(DatasetVector datasetVector,AreaUnit areaUnit,DefaultEventSender stepEvevnt){
		return computeArea(datasetVector, "", areaUnit, stepEvevnt);
	}

	/**
	 * An empty filter reads the whole dataset; otherwise only the records matching the query are
	 * summed. Returns 0 for a null or empty dataset, but -1 when cancelled.
	 */
	public static double computeArea(DatasetVector datasetVector, String fitlerValue, AreaUnit areaUnit,
			DefaultEventSender steppedSender) {
		if(datasetVector == null || datasetVector.getRecordCount() == 0){
			return 0d;
		}
		//获取总面积
		double totalSize = 0; //实际值
		int recordsetCount = 0;//记录集长度
		Recordset recordset;
		recordset =	StringUtils.isNullOrEmpty(fitlerValue) ? datasetVector.getRecordset(false,CursorType.STATIC) : datasetVector.query(fitlerValue, CursorType.STATIC);
		if(recordset != null){
			recordsetCount = recordset.getRecordCount();
			long  value = -1;
			int percent = 0;
			PrjCoordSys prjCoordSys = recordset.getDataset().getPrjCoordSys();
			recordset.moveFirst();
			Geometry geometry;
			while(!recordset.isEOF()){
				if(steppedSender != null && steppedSender.isCancel()){
					recordset.close();
					recordset.dispose();
					return -1;
				}
				geometry = recordset.getGeometry();
				//三维面读取面积字段，其余计算测地面积
				if (geometry.getType() == GeometryType.GEOREGION3D){
					totalSize += Double.parseDouble(recordset.getFieldValue("SmArea").toString());
				}else{
					// The dataset's projection is passed, so the area is computed geodesically
					// rather than in planar coordinates.
					totalSize += Geometrist.computeGeodesicArea(geometry,prjCoordSys);
				}
				geometry.dispose();
				recordset.moveNext();
				percent = 100 * recordset.getCurrentIndex() / recordsetCount;
				String  eventMessage = ProcessesProperties.getString("String_CalculatingArea") + "[" +recordset.getCurrentIndex() + "/" + recordsetCount+"]";
				// value starts at -1, so an event is sent only when the truncated percentage
				// rises. That gives at most one event per percent, whatever the record count.
				if(value < percent ){
					if(steppedSender != null){
						steppedSender.fire(datasetVector, percent,eventMessage);
					}
					value = percent;
				}
			}
			recordset.close();
			recordset.dispose();
			recordset = null;
		}
		if(steppedSender != null){
			steppedSender.fire(datasetVector, 100,ProcessesProperties.getString("String_CalculatedEnd"));
		}
		//转换面积单位
		double valueToUnit = convertArea(totalSize, areaUnit);
		return valueToUnit;
	}

	/**
	 * Scales a square-meter value to the target unit. For example, 25000 m² gives 2.5 HECTARE,
	 * 37.5 MU (25000 * 15 / 10000) and 0.375 QING. A unit not listed, including null, returns the
	 * input unchanged.
	 */
	private static Double convertArea(Double srcUnit, AreaUnit ToUnit) {
		Double result=srcUnit;
		try{
			//若ToUnit为SQUAREMILLIMETER
			if(ToUnit == AreaUnit.SQUAREMILLIMETER){
				result = srcUnit * 1E06;
			}
			//若ToUnit为SQUARECENTIMETER
			else if(ToUnit == AreaUnit.SQUARECENTIMETER){
				result = srcUnit * 10000.0;
			}
			//若ToUnit为SQUAREDECIMETER
			else if(ToUnit == AreaUnit.SQUAREDECIMETER){
				result = srcUnit * 100.0;
			}
			//若ToUnit为SQUAREMETER
			else if(ToUnit == AreaUnit.SQUAREMETER){
				result = srcUnit;
			}
			//若ToUnit为SQUAREKILOMETER
			else if(ToUnit == AreaUnit.SQUAREKILOMETER){
				result = srcUnit / 1E06;
			}
			//若ToUnit为公顷(m2)
			else if(ToUnit == AreaUnit.HECTARE){
				result = srcUnit / 10000.0;
			}
			//若ToUnit为公亩(m2)
			else if(ToUnit == AreaUnit.ARE){
				result = srcUnit / 100.0; 
			}
			//若ToUnit为顷
			else if(ToUnit == AreaUnit.QING){
				result = srcUnit * 15.0 / 1E06;
			}
			//若ToUnit为亩
			else if(ToUnit == AreaUnit.MU){
				result = srcUnit * 15.0 / 10000.0;
			}
			//若ToUnit为SQUAREINCH
			else if(ToUnit == AreaUnit.SQUAREINCH){
				result = srcUnit * 1550.0031;
			}
			//若ToUnit为SQUAREFOOT
			else if(ToUnit == AreaUnit.SQUAREFOOT){
				result = srcUnit * 10.7639104;
			}
			//若ToUnit为SQUAREYARD
			else if(ToUnit == AreaUnit.SQUAREYARD){
				result = srcUnit * 1.19599;
			}
			//若ToUnit为SQUAREMILE
			else if(ToUnit == AreaUnit.SQUAREMILE){
				result = srcUnit * 3.861021585e-07;
			}
			//若ToUnit为ACRE
			else if(ToUnit == AreaUnit.ACRE){
				result = srcUnit * 0.0002471;
			}
		}catch(Exception e){
			
		}
		return result;
	}
	
	

}
