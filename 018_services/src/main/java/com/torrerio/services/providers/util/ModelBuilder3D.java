/*
 * Wraps the data-layer realspace ModelBuilder3D as a set of static calls that take and return
 * services-layer commontypes objects. Most methods convert their commontypes inputs (geometries,
 * points, enums) into data-layer types, delegate to the same-named realspace method, and convert
 * region results back through CommontypesConversion. Geometry inputs pass through toUgoGeometries,
 * which turns null, empty or unconvertible input into an IllegalArgumentException. Every
 * two-valued enum is mapped by testing one constant, with any other value taking the second
 * branch. The only shared state is the static resourceManager, which supplies the localized
 * messages for those exceptions.
 */
package com.torrerio.services.providers.util;

import com.torrerio.data.ColorDictionary;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.GeoModel3D;
import com.torrerio.data.Geometry3D;
import com.torrerio.data.Model;
import com.torrerio.data.Plane;
import com.torrerio.data.PlaneType;
import com.torrerio.data.Point3Ds;
import com.torrerio.realspace.threeddesigner.BufferParameter;
import com.torrerio.realspace.threeddesigner.ChamferStyle;
import com.torrerio.realspace.threeddesigner.ClippingType;
import com.torrerio.realspace.threeddesigner.JoinType;
import com.torrerio.realspace.threeddesigner.ShadowVolumeSetting;
import com.torrerio.realspace.threeddesigner.SunDataTimeInfo;
import com.torrerio.realspace.threeddesigner.SunlightAnalysisSetting;
import com.torrerio.realspace.threeddesigner.TextureMapParameter;
import com.torrerio.services.components.commontypes.BorderType;
import com.torrerio.services.components.commontypes.ClipType;
import com.torrerio.services.components.commontypes.Color;
import com.torrerio.services.components.commontypes.ConstraintType;
import com.torrerio.services.components.commontypes.GeoLine3D;
import com.torrerio.services.components.commontypes.GeoRegion3D;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.Point3D;
import com.torrerio.services.components.commontypes.ShadowVolumeType;
import com.torrerio.services.components.commontypes.SunlightAnalysisPointResult;
import com.torrerio.services.components.commontypes.SunlightRatioPeriod;
import com.torrerio.services.components.commontypes.ViewShedType;
import com.torrerio.services.util.ResourceManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * 三维建模与分析相关功能， 该类提供创建模型、 线、 区域的面等内容 <br/>
 */
public final class ModelBuilder3D {

  /**
   * Shared by every static method; each IllegalArgumentException message is looked up under a key
   * of the form "ModelBuilder3D.<method>.<problem>".
   */
  private static ResourceManager resourceManager = new ResourceManager(ModelBuilder3D.class.getName());

  /**
   * 对二维模型进行线性拉伸, 挤压成三维模型<br/>
   *
   * @param geometry 二维几何模型
   * @param bLonLat  坐标系类型，选 true：即二维模型的坐标单位是经度。false：坐标系单位是米（默认为false）
   * @param height   最大高度
   * @param top      顶面大小
   * @param scaleX   沿x轴方向的拉伸缩放比例，沿着x轴方向的比例（默认为1.0）
   * @param scaleY   沿y轴方向的拉伸缩放比例，沿着y轴方向的比例（默认为1.0）
   * @param params   纹理映射参数
   * @return 拉伸后的三维模型
   */
  public static GeoModel3D linearExtrude(Geometry geometry,
                                         Boolean bLonLat,
                                         double height,
                                         double top,
                                         double scaleX,
                                         double scaleY,
                                         TextureMapParameter params) {
    // The single geometry is wrapped in a one-element array so it goes through the shared
    // converter; that call throws IllegalArgumentException if the geometry is null or fails to
    // convert, so element 0 is always a converted shape here.
    return com.torrerio.realspace.threeddesigner.ModelBuilder3D.linearExtrude(toUgoGeometries(new Geometry[]{geometry})[0],
            bLonLat,
            height,
            top,
            scaleX,
            scaleY,
            params);
  }

  /**
   * 基于放样线和放样面放样生成三维模型<BR>
   *
   * @param geometry     二维几何模型
   * @param polyLine3D   放样基准三维线
   * @param bLonLat      坐标系类型，选 true：即二维模型的坐标单位是经度。false：坐标系单位是米（默认为false）
   * @param lineColNum   线方向片面数目
   * @param cornerStyles 转角样式
   * @param parameter    纹理映射
   * @return 成功返回放样后的模型
   */
  public static GeoModel3D loft(Geometry geometry,
                                GeoLine3D polyLine3D,
                                Boolean bLonLat,
                                int lineColNum,
                                ChamferStyle cornerStyles,
                                TextureMapParameter parameter) {
    // Both inputs are converted in one call so their order is kept: index 0 is the profile and
    // index 1 the path line. If the line fails to convert, the exception message carries index
    // "1".
    com.torrerio.data.Geometry[] ugoGeometries = toUgoGeometries(new Geometry[]{geometry, polyLine3D});
    // The cast works only if converting a commontypes GeoLine3D yields a data-layer GeoLine3D; any
    // other result raises ClassCastException here.
    return com.torrerio.realspace.threeddesigner.ModelBuilder3D.loft(ugoGeometries[0],
            (com.torrerio.data.GeoLine3D) ugoGeometries[1],
            bLonLat,
            lineColNum,
            cornerStyles,
            parameter);
  }

  /**
   * 根据二维或者三维模型的包络线输出三维面模型和上下底面<BR>
   *
   * @param geoModel3D 三维模型
   * @param minZ       最小的Z坐标
   * @return 基于模型包络线生成的三维模型包络线模型
   */
  public static ArrayList<GeoModel3D> envelop(com.torrerio.services.components.commontypes.GeoModel3D geoModel3D, double minZ) {
    // The converted model is cast to the data-layer GeoModel3D, which selects the model overload
    // of the delegate's envelop.
    com.torrerio.data.Geometry[] ugoGeometries = toUgoGeometries(new Geometry[]{geoModel3D});
    return com.torrerio.realspace.threeddesigner.ModelBuilder3D.envelop((GeoModel3D) ugoGeometries[0],
            minZ);
  }

  /**
   * 根据二维或者三维模型的包络线输出三维面模型包络线模型和上下底面<BR>
   *
   * @param geoModel3D 三维模型
   * @param minZ       最小的Z坐标
   * @return 基于模型包络线生成的三维模型包络线模型
   */
  public static ArrayList<GeoModel3D> envelop(GeoRegion3D geoModel3D, double minZ) {
    // Same path as the model overload, but the cast to the data-layer GeoRegion3D selects the
    // region overload of envelop.
    com.torrerio.data.Geometry[] ugoGeometries = toUgoGeometries(new Geometry[]{geoModel3D});
    return com.torrerio.realspace.threeddesigner.ModelBuilder3D.envelop((com.torrerio.data.GeoRegion3D) ugoGeometries[0],
            minZ);
  }

  /**
   * 使用平面对模型进行剖切<BR>
   *
   * @param geoModel3D 三维模型
   * @param plane      剖切面
   * @return 剖切后的区域面
   */
  public static GeoRegion3D getSection(GeoModel3D geoModel3D, Plane plane) {
    // The model and plane are already data-layer types, so no input conversion is needed; only the
    // resulting region is converted back.
    com.torrerio.data.GeoRegion3D ugoSection = com.torrerio.realspace.threeddesigner.ModelBuilder3D.sectionProjection(geoModel3D, plane);

    // A null section is handed back as null without calling the converter.
    if (ugoSection == null) {
      return null;
    }
    return (GeoRegion3D) CommontypesConversion.getGeometry(ugoSection);
  }

  /**
   * 使用平面对模型进行剖切<BR>
   *
   * @param geoModel3D 三维模型
   * @param planeList  剖切面集合
   * @return 剖切后的剖切面
   */
  public static ArrayList<GeoRegion3D> getSection(GeoModel3D geoModel3D, ArrayList<Plane> planeList) {
    // Unlike the single-plane overload, this overload checks its arguments before delegating.
    if (geoModel3D == null) {
      throw new IllegalArgumentException(resourceManager.getMessage("ModelBuilder3D.getSection.model.null"));
    }

    if (planeList == null) {
      throw new IllegalArgumentException(resourceManager.getMessage("ModelBuilder3D.getSection.planeList.null"));
    }
    // Raw list from the delegate; each element is cast to the data-layer Geometry below, or is
    // null.
    java.util.ArrayList list = com.torrerio.realspace.threeddesigner.ModelBuilder3D.sectionProjection(geoModel3D, planeList);
    // Both a null and an empty delegate result come back as null, so callers never see an empty
    // list from this method.
    if (list == null || list.size() == 0) {
      return null;
    } else {
      ArrayList<GeoRegion3D> temp = new ArrayList<GeoRegion3D>();
      // Null entries are kept in place, so the output stays index-aligned with the delegate's
      // list: a raw result [r, null, r] becomes [region, null, region].
      for (int i = 0; i < list.size(); i++) {
        if (list.get(i) != null)
          temp.add((GeoRegion3D) CommontypesConversion.getGeometry((com.torrerio.data.Geometry) list.get(i)));
        else
          temp.add(null);
      }
      return temp;

    }
  }

  /**
   * 使用平面对模型进行剖切<BR>
   *
   * @param geoModels 三维模型
   * @param plane     剖切面
   * @return 剖切后的剖切面集合
   */
  public static ArrayList<GeoRegion3D> getSection(ArrayList<GeoModel3D> geoModels, Plane plane) {
    // Same validation and conversion pattern as the plane-list overload, here with many models and
    // one plane.
    if (geoModels == null) {
      throw new IllegalArgumentException(resourceManager.getMessage("ModelBuilder3D.getSection.modelList.null"));
    }

    if (plane == null) {
      throw new IllegalArgumentException(resourceManager.getMessage("ModelBuilder3D.getSection.plane.null"));
    }
    java.util.ArrayList list = com.torrerio.realspace.threeddesigner.ModelBuilder3D.sectionProjection(geoModels, plane);
    // As in the other list overload, null and empty results both map to null.
    if (list == null || list.size() == 0) {
      return null;
    } else {
      ArrayList<GeoRegion3D> temp = new ArrayList<GeoRegion3D>();
      // Null entries are kept so each output index matches the delegate's list.
      for (int i = 0; i < list.size(); i++) {
        if (list.get(i) != null)
          temp.add((GeoRegion3D) CommontypesConversion.getGeometry((com.torrerio.data.Geometry) list.get(i)));
        else
          temp.add(null);
      }
      return temp;

    }
  }

  /**
   * 通过三维模型生成平面的二位面模型<BR>
   *
   * @param geoModel3D 三维模型
   * @return 模型在XY平面上的投影面
   */
  public static GeoRegion3D planeProjection(GeoModel3D geoModel3D) {
    // The projection plane is always XY; a new Plane is built on every call and nothing else is
    // configurable.
    com.torrerio.data.GeoRegion3D ugoSection = com.torrerio.realspace.threeddesigner.ModelBuilder3D.planeProjection(geoModel3D, new Plane(PlaneType.PLANEXY));

    if (ugoSection == null) {
      return null;
    }
    return (GeoRegion3D) CommontypesConversion.getGeometry(ugoSection);
  }

  /**
   * 生成阴影体模型<BR>
   *
   * @param geoModel  三维模型
   * @param shadowVolumeType 阴影类型
   * @param sunDateTime 日照时间
   * @param sunTime 时区
   * @param viewPoint 视点
   * @return 三维阴影体模型
   */
  public static GeoModel3D shadowVolume(GeoModel3D geoModel, ShadowVolumeType shadowVolumeType, Calendar sunDateTime, TimeZone sunTime, Point3D viewPoint) {
    ShadowVolumeSetting shadowSetting = new ShadowVolumeSetting();
    // Only POINTLIGHT uses viewPoint, whose coordinates are read, so it must be non-null there.
    // Any other type takes the sunlight branch, which uses sunDateTime and sunTime and ignores
    // viewPoint. A null shadowVolumeType throws NullPointerException at this equals call.
    if (shadowVolumeType.equals(ShadowVolumeType.POINTLIGHT)) {
      shadowSetting.setShadowLightType(com.torrerio.realspace.threeddesigner.ShadowVolumeType.POINTLIGHT);
      shadowSetting.setViewerPosition(new com.torrerio.data.Point3D(viewPoint.x, viewPoint.y, viewPoint.z));
    } else {
      shadowSetting.setShadowLightType(com.torrerio.realspace.threeddesigner.ShadowVolumeType.SUNLIGHT);
      // The date-time and its time zone are bundled into one SunDataTimeInfo before being attached
      // to the setting.
      SunDataTimeInfo sunTimeInfo = new SunDataTimeInfo();
      sunTimeInfo.setSunDateTime(sunDateTime);
      sunTimeInfo.setBaseUtcOffset(sunTime);
      shadowSetting.setSunTime(sunTimeInfo);
    }
    return com.torrerio.realspace.threeddesigner.ModelBuilder3D.shadowVolume(geoModel, shadowSetting);
  }

  /**
   * 对几何对象进行日照分析，返回各分析点的日照率及日照时段（早于开始时间的时刻按开始时间计）<BR>
   */
  public static ArrayList<SunlightAnalysisPointResult> sunlightAnalysis(Geometry3D geometry3d, GeoModel3D surfaceModel, Calendar startDateTime, Calendar endDatetime,double[] primaryKeys, Color[] rgbaValues, int timeInterval,
                                                                        double segmentThreshold, ArrayList<DatasetVector> queryDatasets, TimeZone timeZone, boolean isLonlat, double distanceThreshold) {
    // All analysis parameters go into one SunlightAnalysisSetting, which the delegate receives
    // together with the geometry and surface model.
    SunlightAnalysisSetting setting = new SunlightAnalysisSetting();
    setting.setStartTime(startDateTime);
    setting.setEndTime(endDatetime);
    setting.setSubdivisionThreshold(segmentThreshold);
    setting.setTimeInterval(timeInterval);
    setting.setQueryDatasets(queryDatasets);
    setting.setBaseUtcOffset(timeZone);
    setting.setDistanceThreshold(distanceThreshold);
    ColorDictionary colorDictionary =new ColorDictionary();
    // primaryKeys and rgbaValues are parallel arrays: key i gets colour i, copied channel by
    // channel into a java.awt.Color. rgbaValues needs at least primaryKeys.length entries or
    // ArrayIndexOutOfBoundsException is thrown; extra colours are ignored.
    for(int i=0;i<primaryKeys.length;i++){
      colorDictionary.setColor(primaryKeys[i],new java.awt.Color(rgbaValues[i].getRed(),rgbaValues[i].getGreen(),rgbaValues[i].getBlue(),rgbaValues[i].getAlpha()));
    }
    setting.setColorDictTable(colorDictionary);
    setting.setBaseUtcOffset(timeZone);
    java.util.ArrayList<com.torrerio.realspace.threeddesigner.SunlightAnalysisPointResult> result = com.torrerio.realspace.threeddesigner.ModelBuilder3D.sunlightAnalysis(geometry3d, surfaceModel,  setting, isLonlat);
    java.util.ArrayList<SunlightAnalysisPointResult> reSult = new java.util.ArrayList<SunlightAnalysisPointResult>();
    // One formatter is used for all periods; it formats in the JVM default time zone and the
    // output string carries no zone.
    SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    // Read once and used as the lower bound for every period boundary below.
    java.util.Date startTime = startDateTime.getTime();
    java.util.Date endTime;
    java.util.Date dt1;
    java.util.Date dt2;
    // Each delegate result yields exactly one output result, in the same order.
    for (int i = 0; i < result.size(); i++) {
      SunlightAnalysisPointResult rs = new SunlightAnalysisPointResult();
      java.util.Map.Entry<Calendar, Calendar> speatime;
      int count = 0;
      java.util.Map<Calendar, Calendar> temp = result.get(i).getSunSpanTime();
      // Sized to the map so that count fills every slot exactly once.
      rs.period = new SunlightRatioPeriod[temp.size()];
      for (java.util.Iterator iter = temp.entrySet().iterator(); iter.hasNext(); ) {
        SunlightRatioPeriod sr = new SunlightRatioPeriod();
        // endTime is reused for both ends; dt1 and dt2 keep the clamped start and end of this
        // period.
        speatime = (java.util.Map.Entry<Calendar, Calendar>) iter.next();
        endTime = speatime.getKey().getTime();
        // Times before the analysis start are raised to it. With a start of 08:00, a span of
        // 07:30–09:00 becomes 08:00–09:00, and a span of 06:00–07:00 becomes 08:00–08:00.
        if(endTime.before(startTime)){
          endTime = startTime;
        }
        dt1 = endTime;
        endTime = speatime.getValue().getTime();
        // The same clamp applies to the span's end.
        if(endTime.before(startTime)){
          endTime = startTime;
        }
        dt2 = endTime;
        sr.startTime = ft.format(dt1);
        sr.endTime = ft.format(dt2);
        rs.period[count++] = sr;
      }
      // The position is copied field by field into a commontypes Point3D.
      rs.position = new Point3D(result.get(i).getPosition().x, result.get(i).getPosition().y, result.get(i).getPosition().z);
      rs.sunlightRatio = result.get(i).getSunlightRatio();
      reSult.add(rs);
    }
    return reSult;
  }

  /**
   * 对点集进行日照分析，返回各分析点的日照率及日照时段<BR>
   */
  public static ArrayList<SunlightAnalysisPointResult> sunlightAnalysis(Point3Ds point3Ds, Calendar startDateTime, Calendar endDatetime,double[] primaryKeys, Color[] rgbaValues, int timeInterval,
                                                                        double segmentThreshold, ArrayList<DatasetVector> queryDatasets, TimeZone timeZone, boolean isLonlat, double distanceThreshold) {
    // Settings are built exactly as in the geometry overload; only the delegate call differs,
    // taking points and no surface model.
    SunlightAnalysisSetting setting = new SunlightAnalysisSetting();
    setting.setStartTime(startDateTime);
    setting.setEndTime(endDatetime);
    setting.setSubdivisionThreshold(segmentThreshold);
    setting.setTimeInterval(timeInterval);
    setting.setQueryDatasets(queryDatasets);
    setting.setBaseUtcOffset(timeZone);
    setting.setDistanceThreshold(distanceThreshold);
    ColorDictionary colorDictionary =new ColorDictionary();
    // Parallel arrays as in the other overload: colour i is stored under key i, and rgbaValues
    // must be at least as long as primaryKeys.
    for(int i=0;i<primaryKeys.length;i++){
      colorDictionary.setColor(primaryKeys[i],new java.awt.Color(rgbaValues[i].getRed(),rgbaValues[i].getGreen(),rgbaValues[i].getBlue(),rgbaValues[i].getAlpha()));
    }
    setting.setColorDictTable(colorDictionary);
    setting.setBaseUtcOffset(timeZone);
    // The data-layer Point3Ds is passed through without conversion.
    java.util.ArrayList<com.torrerio.realspace.threeddesigner.SunlightAnalysisPointResult> result = com.torrerio.realspace.threeddesigner.ModelBuilder3D.sunlightAnalysis(point3Ds, setting, isLonlat);
    java.util.ArrayList<SunlightAnalysisPointResult> reSult = new java.util.ArrayList<SunlightAnalysisPointResult>();
    SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    for (int i = 0; i < result.size(); i++) {
      SunlightAnalysisPointResult rs = new SunlightAnalysisPointResult();
      java.util.Map.Entry<Calendar, Calendar> speatime;
      int count = 0;
      java.util.Map<Calendar, Calendar> temp = result.get(i).getSunSpanTime();
      rs.period = new SunlightRatioPeriod[temp.size()];
      for (java.util.Iterator iter = temp.entrySet().iterator(); iter.hasNext(); ) {
        SunlightRatioPeriod sr = new SunlightRatioPeriod();
        speatime = (java.util.Map.Entry<Calendar, Calendar>) iter.next();
        // Unlike the geometry overload, period times are formatted as returned, with no clamping
        // to the start time.
        sr.startTime = ft.format(speatime.getKey().getTime());
        sr.endTime = ft.format(speatime.getValue().getTime());
        rs.period[count++] = sr;
      }
      // The position is copied field by field into a commontypes Point3D.
      rs.position = new Point3D(result.get(i).getPosition().x, result.get(i).getPosition().y, result.get(i).getPosition().z);
      rs.sunlightRatio = result.get(i).getSunlightRatio();
      reSult.add(rs);
    }
    return reSult;
  }

  /**
   * 生成多个几何内物体的凸包模型<BR>
   *
   * @param targetModel 目标模型
   * @return 凸包模型
   */
  public static Model convexHull(Model targetModel) {
    // Data-layer model in and out, so this is a direct pass-through with no conversion or checks.
    return com.torrerio.realspace.threeddesigner.ModelBuilder3D.convexHull(targetModel);
  }

  /**
   * 由天际线创建扇体模型<BR>
   *
   * @param skyLine 天际线
   * @param viewerPoint 视点
   * @param lVisibleDistance 可见距离
   * @param bHeightType 三维扇体类型
   * @return 天际线扇体模型
   */
  public static GeoModel3D skylineSectorBody(GeoLine3D skyLine, Point3D viewerPoint, double lVisibleDistance, boolean bHeightType) {
    // Checked explicitly because its coordinates are read below; skyLine is checked by
    // toUgoGeometries instead.
    if (viewerPoint == null) {
      throw new IllegalArgumentException(resourceManager.getMessage("ModelBuilder3D.skylineSectorBody.viewerPoint.null"));
    }

    com.torrerio.data.Point3D ugoPt = new com.torrerio.data.Point3D(viewerPoint.x, viewerPoint.y, viewerPoint.z);
    com.torrerio.data.Geometry[] ugoGeometries = toUgoGeometries(new Geometry[]{skyLine});
    return com.torrerio.realspace.threeddesigner.ModelBuilder3D.skylineSectorBody((com.torrerio.data.GeoLine3D) ugoGeometries[0],
            ugoPt,
            lVisibleDistance,
            bHeightType);
  }

  /**
   * 对面进行缓冲区分析<BR>
   *
   * @param geoRegion3D GeoRegion3D 需要缓冲区分析的面对象
   * @param isLonlat 坐标系类型
   * @param bufferDistance 缓冲距离
   * @param joinType 缓冲连接类型
   * @return 缓冲区分析后的面的对象
   */
  public static com.torrerio.data.GeoRegion3D regionOffsetting(GeoRegion3D geoRegion3D, boolean isLonlat, double bufferDistance, JoinType joinType) {
    // A region needs at least three points; null or smaller regions are rejected before
    // conversion.
    if (geoRegion3D == null || geoRegion3D.points.length < 3) {
      throw new IllegalArgumentException(resourceManager.getMessage("ModelBuilder3D.regionOffsetting.region3D.illegal"));
    }

    com.torrerio.data.Geometry bufferGeometry = null;
    com.torrerio.data.Geometry[] ugoGeometries = toUgoGeometries(new Geometry[]{geoRegion3D});
    BufferParameter param = new BufferParameter();
    param.setOffset(bufferDistance);
    // Only the region overload sets a join type; lineOffsetting sets just the offset.
    param.setType(joinType);
    // The result is cast to a data-layer GeoRegion3D and returned as such, not converted back to a
    // commontypes type as getSection does.
    bufferGeometry = (com.torrerio.data.GeoRegion3D) com.torrerio.realspace.threeddesigner.ModelBuilder3D.createBuffer(ugoGeometries[0],
            isLonlat,
            param);
    return (com.torrerio.data.GeoRegion3D) bufferGeometry;
  }

  /**
   * 对线进行缓冲区分析<BR>
   *
   * @param geoLine3D 需要缓冲区分析的GeoLine3D对象
   * @param isLonlat 坐标系类型
   * @param bufferDistance 缓冲区分析的距离
   * @return 缓冲区分析后的GeoRegion3D对象
   */
  public static com.torrerio.data.GeoRegion3D lineOffsetting(GeoLine3D geoLine3D, boolean isLonlat, double bufferDistance) {
    // A line needs at least two points; null or shorter lines are rejected.
    if (geoLine3D == null || geoLine3D.points.length < 2) {
      throw new IllegalArgumentException(resourceManager.getMessage("ModelBuilder3D.lineOffsetting.line3D.illegal"));
    }

    com.torrerio.data.Geometry bufferGeometry = null;
    com.torrerio.data.Geometry[] ugoGeometries = toUgoGeometries(new Geometry[]{geoLine3D});
    BufferParameter param = new BufferParameter();
    param.setOffset(bufferDistance);
    // The cast to GeoLine3D selects the line overload of createBuffer.
    bufferGeometry = com.torrerio.realspace.threeddesigner.ModelBuilder3D.createBuffer((com.torrerio.data.GeoLine3D) ugoGeometries[0],
            isLonlat,
            param);
    return (com.torrerio.data.GeoRegion3D) bufferGeometry;
  }

  /**
   * 模型等距缓冲分析<BR>
   *
   * @param geoModel3D GeoModel3D 被缓冲的对象
   * @param isLonLat 坐标系类型
   * @param bufferDistance 缓冲距离
   * @return 缓冲分析后的模型
   */
  public static GeoModel3D modelOffsetting(GeoModel3D geoModel3D, boolean isLonLat, double bufferDistance) {
    // The model is already a data-layer type, so only null is checked and nothing is converted.
    if (geoModel3D == null) {
      throw new IllegalArgumentException(resourceManager.getMessage("ModelBuilder3D.modelOffsetting.model3D.illegal"));
    }

    BufferParameter param = new BufferParameter();
    param.setOffset(bufferDistance);
    // Only the offset is set on the buffer parameter; the result is cast back to GeoModel3D.
    return (GeoModel3D) com.torrerio.realspace.threeddesigner.ModelBuilder3D.createBuffer(geoModel3D, isLonLat, param);
  }

  /**
   * 由地形数据创建可视域体或不可视域体<BR>
   *
   * @param rasterData 地形数据
   * @param viewerPoint 视点
   * @param lVisibleDistance 可见距离
   * @param highType 是否获取可视域
   * @param isLonlat 坐标系类型
   * @return 可视域体模型
   */
  public static GeoModel3D viewShedBody(ArrayList<com.torrerio.services.components.commontypes.Point3Ds> rasterData, Point3D viewerPoint, double lVisibleDistance, ViewShedType highType, boolean isLonlat) {
    if (rasterData == null) {
      throw new IllegalArgumentException(resourceManager.getMessage("ModelBuilder3D.viewShedBody.point3DsList.null"));
    }

    if (viewerPoint == null) {
      throw new IllegalArgumentException(resourceManager.getMessage("ModelBuilder3D.viewShedBody.viewerPoint.null"));
    }
    // The distance must be strictly positive: 0 and negative values are rejected.
    if (lVisibleDistance <= 0) {
      throw new IllegalArgumentException(resourceManager.getMessage("ModelBuilder3D.viewShedBody.radius.illegalElement"));
    }
    com.torrerio.realspace.threeddesigner.ViewShedType type;
    ArrayList list = new ArrayList();
    // Every point set is converted in order; a null or empty set throws from toUgoPoint3Ds, so the
    // whole call fails.
    for (int i = 0; i < rasterData.size(); i++) {
      list.add(toUgoPoint3Ds(rasterData.get(i)));
    }
    // VISIBLEBODY maps to the visible body and any other value to the hidden body; a null highType
    // throws NullPointerException here.
    if (highType.equals(ViewShedType.VISIBLEBODY))
      type = com.torrerio.realspace.threeddesigner.ViewShedType.VISIBLEBODY;
    else
      type = com.torrerio.realspace.threeddesigner.ViewShedType.HIDDENBODY;
    return com.torrerio.realspace.threeddesigner.ModelBuilder3D.viewShedBody(list,
            new com.torrerio.data.Point3D(viewerPoint.x, viewerPoint.y, viewerPoint.z),
            lVisibleDistance,
            type,
            isLonlat);
  }

  /**
   * 提取模型边界<BR>
   *
   * @param geoModel3D  提取边界的3维模型
   * @param borderType 提取的边界类型
   * @return 模型边界
   */
  public static ArrayList<GeoRegion3D> extractBorder(GeoModel3D geoModel3D, BorderType borderType) {
    if (geoModel3D == null) {
      throw new IllegalArgumentException(resourceManager.getMessage("ModelBuilder3D.extractBorder.geoModel.null"));
    }
    if (borderType == null) {
      throw new IllegalArgumentException(resourceManager.getMessage("ModelBuilder3D.extractBorder.borderType.null"));
    }
    com.torrerio.realspace.threeddesigner.BorderType type;
    // Compared by identity: PROJECTBORDER maps across and every other value becomes TOPOBORDER.
    if (borderType == BorderType.PROJECTBORDER)
      type = com.torrerio.realspace.threeddesigner.BorderType.PROJECTBORDER;
    else
      type = com.torrerio.realspace.threeddesigner.BorderType.TOPOBORDER;
    ArrayList targetGeometry = com.torrerio.realspace.threeddesigner.ModelBuilder3D.extractBorder(geoModel3D, type);
    ArrayList ges = new ArrayList();
    // A null delegate result gives an empty list, unlike getSection, which returns null.
    if (targetGeometry != null)
      for (int i = 0; i < targetGeometry.size(); i++) {
        ges.add((GeoRegion3D) CommontypesConversion.getGeometry((com.torrerio.data.Geometry) targetGeometry.get(i)));
      }
    return ges;
  }

  /**
   * 创建简单三维地质体模型<BR>
   *
   * @param geoBlocks     地质体
   * @param ptLevels      体三维面的自身层级
   * @param bLonLat       地质体二维面的单位
   * @param geoClipRegion 地质体的裁剪区域
   * @return 是否创建成功
   */
  public static boolean buildGeoBody(ArrayList<Geometry3D> geoBlocks, ArrayList<Point3Ds> ptLevels, boolean bLonLat, Geometry geoClipRegion) {
    // The clip region is optional: null is passed to the delegate as null, but a non-null region
    // must convert or an IllegalArgumentException is thrown.
    com.torrerio.data.Geometry clipGeometry = null;
    if (geoClipRegion != null)
      clipGeometry = toUgoGeometries(new Geometry[]{geoClipRegion})[0];
    return com.torrerio.realspace.threeddesigner.ModelBuilder3D.buildGeoBody(geoBlocks, ptLevels, bLonLat, clipGeometry);
  }

  /**
   * 通过裁剪面对三维模型进行软剪裁或者硬剪裁<BR>
   *
   * @param geoModel3D 三维模型
   * @param clipRegion 裁剪区域
   * @param clipType 剪裁的范围
   * @param clipFlag   裁剪方式
   * @return 是否剪裁成功
   */
  public static boolean modelClip(GeoModel3D geoModel3D, Geometry[] clipRegion, ClipType clipType, ConstraintType clipFlag) {
    if (geoModel3D == null) {
      throw new IllegalArgumentException(resourceManager.getMessage("ModelBuilder3D.modelClip.geoModel.null"));
    }

    if (clipRegion == null) {
      throw new IllegalArgumentException(resourceManager.getMessage("ModelBuilder3D.modelClip.clipRegions.null"));
    }

    if (clipType == null) {
      throw new IllegalArgumentException(resourceManager.getMessage("ModelBuilder3D.modelClip.clipType.null"));
    }

    if (clipFlag == null) {
      throw new IllegalArgumentException(resourceManager.getMessage("ModelBuilder3D.modelClip.constraintType.null"));
    }

    // All clip geometries are converted in order, then copied into an ArrayList for the delegate.
    com.torrerio.data.Geometry[] ugo = toUgoGeometries(clipRegion);
    ArrayList list = new ArrayList(Arrays.asList(ugo));
    ClippingType targetClipType;
    com.torrerio.realspace.threeddesigner.ConstraintType targetClipFlag;
    // KEEPINSIDE maps across and any other clip type becomes KEEPOUTSIDE; likewise SOFTCONSTRAINT
    // maps across and any other flag becomes HARDCONSTRAINT.
    if (clipType == ClipType.KEEPINSIDE)
      targetClipType = ClippingType.KEEPINSIDE;
    else
      targetClipType = ClippingType.KEEPOUTSIDE;
    if (clipFlag == ConstraintType.SOFTCONSTRAINT)
      targetClipFlag = com.torrerio.realspace.threeddesigner.ConstraintType.SOFTCONSTRAINT;
    else
      targetClipFlag = com.torrerio.realspace.threeddesigner.ConstraintType.HARDCONSTRAINT;

    return com.torrerio.realspace.threeddesigner.ModelBuilder3D.clip(geoModel3D, list, targetClipType, targetClipFlag);
  }

  /**
   * Copies each commontypes point into a new data-layer Point3Ds, keeping the order. It rejects
   * null and empty sets, so viewShedBody never passes an empty set to the delegate.
   */
  private static Point3Ds toUgoPoint3Ds(com.torrerio.services.components.commontypes.Point3Ds point3Ds) {
    if (point3Ds == null) {
      throw new IllegalArgumentException(resourceManager.getMessage("ModelBuilder3D.toUgoPoint3Ds.point3Ds.null"));
    }

    if (point3Ds.getCount() == 0) {
      throw new IllegalArgumentException(resourceManager.getMessage("ModelBuilder3D.toUgoPoint3Ds.point3Ds.empty"));
    }
    // A fresh collection is built, and each point is created from the x, y and z fields of its
    // source point.
    Point3Ds result = new Point3Ds();
    for (int i = 0; i < point3Ds.getCount(); i++) {
      Point3D point3D = point3Ds.getItem(i);
      result.add(new com.torrerio.data.Point3D(point3D.x, point3D.y, point3D.z));
    }
    return result;
  }

  /**
   * Shared converter for every geometry-taking method. It converts element by element and throws
   * on the first element that converts to null, with that element's index in the message; for
   * {geometry, polyLine3D} with a bad line, the index given is "1". On success the output has the
   * same length and order as the input.
   */
  private static com.torrerio.data.Geometry[] toUgoGeometries(Geometry[] geometries) {
    if (geometries == null) {
      throw new IllegalArgumentException(resourceManager.getMessage("ModelBuilder3D.convert.geometries.null"));
    }

    if (geometries.length == 0) {
      throw new IllegalArgumentException(resourceManager.getMessage("ModelBuilder3D.convert.geometries.empty"));
    }

    List<com.torrerio.data.Geometry> result = new ArrayList<com.torrerio.data.Geometry>();
    com.torrerio.data.Geometry ugoGeo = null;
    for (int i = 0; i < geometries.length; i++) {
      ugoGeo = CommontypesConversion.getUGOGeometry(geometries[i]);
      if (ugoGeo == null) {
        throw new IllegalArgumentException(resourceManager.getMessage("ModelBuilder3D.convert.geometries.illegalElement", String.valueOf(i)));
      }
      result.add(ugoGeo);
    }

    // A presized array, so toArray fills it and returns it unchanged.
    com.torrerio.data.Geometry[] geos = new com.torrerio.data.Geometry[result.size()];
    result.toArray(geos);

    return geos;
  }
}
