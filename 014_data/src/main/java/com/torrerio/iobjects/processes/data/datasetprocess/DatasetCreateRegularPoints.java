/*
 * Turns line or region datasets into new point datasets of regularly spaced points. For lines,
 * lineCreateRegularPoints checks its arguments and creates a point dataset with the source's
 * charset, projection and non-system fields. It then calls a count-based or a distance-based
 * generator, which walks each source line and writes points carrying that line's attribute values
 * through a batch editor. For regions, regionCreateRegularPoints sizes a grid from the union
 * bounds of the regions or from a given rectangle and fills it with cell-center points via
 * createGridPoints. When outside points are not kept, it clips that grid by the source regions
 * into the target datasource, and progress goes out through the event sender built at each entry
 * point.
 */
package com.torrerio.iobjects.processes.data.datasetprocess;

import com.torrerio.analyst.spatialanalyst.OverlayAnalyst;
import com.torrerio.analyst.spatialanalyst.OverlayAnalystParameter;
import com.torrerio.data.CursorType;
import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.DatasetVectorInfo;
import com.torrerio.data.Datasource;
import com.torrerio.data.DatasourceConnectionInfo;
import com.torrerio.data.EngineType;
import com.torrerio.data.FieldInfo;
import com.torrerio.data.FieldInfos;
import com.torrerio.data.FieldType;
import com.torrerio.data.GeoLine;
import com.torrerio.data.GeoPoint;
import com.torrerio.data.Geometry;
import com.torrerio.data.GeometryType;
import com.torrerio.data.Point2D;
import com.torrerio.data.Point2Ds;
import com.torrerio.data.Recordset;
import com.torrerio.data.Rectangle2D;
import com.torrerio.data.SteppedListener;
import com.torrerio.iobjects.processes.stepprovider.DefaultEventSender;
import com.torrerio.iobjects.processes.stepprovider.ObjectsEventSender;
import com.torrerio.iobjects.processes.utils.InternalResource;
import com.torrerio.iobjects.processes.utils.StringUtils;
import com.torrerio.sps.impl.annotated.AnnotatedEventSender;
import com.torrerio.sps.impl.annotated.AnnotatedStaticMethodProcessContext;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** 该类用于生成规则点的操作类。*/
public class DatasetCreateRegularPoints {

    //region LineCreateRegularPoints
    /** 根据采集到的进度信息，向用户报告执行进度
     *
     * @param recordset 采集进度的结果集对象
     * @param recordsetCount 该结果集包含的记录总数
     * @param sender 事件的派发器
     */
    private static void reportProgress(Recordset recordset, int recordsetCount, AnnotatedEventSender sender) {
        
        // getCurrentIndex is zero-based, so adding one gives the count of records reached so far;
        // on the third of 10 records the sender gets 10, 3 and a message formatted from 3 and 10.
        int addedCount = recordset.getCurrentIndex() + 1;
        sender.fire(recordsetCount, addedCount, MessageFormat.format(InternalResource.loadString("String_LineCreateRegularPointsMessage", "processes_resources"), addedCount, recordsetCount));
    }

    /**
     * 按等分数目生成点
     * 
     * @param count 生成的规则点数目，或存储数目的字段名
     * @param sourceDataset 生成规则点的源线数据集
     * @param addStartPointAndEndPoint 是否首末节点处添加点
     * @param targetDataset 生成规则点的目标数据集
     * @param sender 事件的派发器
     */
    private static void createPointsByCount(String count, DatasetVector sourceDataset, boolean addStartPointAndEndPoint, DatasetVector targetDataset, AnnotatedEventSender sender) {
        // count is either a literal number of points or the name of an integer field holding a
        // per-record number; isField records which, so the record loop reads the value from the
        // field instead of parsing the string.
        boolean isField = false;
        if (StringUtils.isNumber(count)){
            // The parse and the sign check share one try, so a value parseInt rejects and a value
            // of zero or less both leave as IllegalArgumentException carrying the original
            // message.
            try{
                int res = Integer.parseInt(count);
                if(res <= 0) {
                        throw new IllegalArgumentException(InternalResource.loadString("count",
                                "String_ShouldGreaterThanZero", "processes_resources"));
                    }
            } catch (Exception e) {
                throw new IllegalArgumentException(e.getMessage());
            }
        }else if (StringUtils.isNullOrEmpty(count)){
                throw new IllegalArgumentException(InternalResource.loadString("count",
                        "String_ArgumentInvalid", "processes_resources"));
        }
        else {
            // Otherwise the string is treated as a field name on the source dataset; a missing
            // field list or an unknown field name raises NullPointerException rather than
            // IllegalArgumentException.
            if (sourceDataset.getFieldInfos() == null){
                throw new NullPointerException(InternalResource.loadString("fieldInfos",
                        "String_ArgumentNull","processes_resources"));
            }
            FieldInfo fieldInfo = sourceDataset.getFieldInfos().get(count);
            if(fieldInfo == null){
                throw new NullPointerException(InternalResource.loadString("fieldInfo",
                        "String_ArgumentNull","processes_resources"));
            }
            FieldType fieldType = fieldInfo.getType();
            // isField is set only for integer field types. Any other field type is rejected.
            if(fieldType == FieldType.INT16 || fieldType == FieldType.INT32 || fieldType == FieldType.INT64){
                isField = true;
            } else {
                throw new IllegalArgumentException(InternalResource.loadString("count",
                        "String_ArgumentInvalid", "processes_resources"));
            }
        }
        // The source is read with a static cursor while points are appended through a dynamic
        // cursor on the target; the batch editor groups the additions, and its update in the outer
        // finally commits whatever was added, also when the loop ends by cancellation or an
        // exception.
        Recordset sourceRecordset = sourceDataset.getRecordset(false, CursorType.STATIC);
        Recordset targetRecordset = targetDataset.getRecordset(false, CursorType.DYNAMIC);
        Recordset.BatchEditor editor = targetRecordset.getBatch();
        editor.setMaxRecordCount(2000);
        editor.begin();
        try {

            int recordsetCount = sourceRecordset.getRecordCount();
            if(!sourceRecordset.isEmpty()){
                // values is reused for every record: it is cleared and refilled with that record's
                // non-system field values, so each generated point copies the attributes of its
                // line into the matching fields lineCreateRegularPoints added to the target.
                Map<String, Object> values = new HashMap<>();
                sourceRecordset.moveFirst();
                while (!sourceRecordset.isEOF()){
                    // Cancellation returns from inside the outer try, so the finally still
                    // disposes both recordsets and commits the points already added for earlier
                    // lines.
                    if (sender.isCancel()){
                        return;
                    }
                    reportProgress(sourceRecordset,recordsetCount,sender);
                    Geometry geometry = sourceRecordset.getGeometry();
                    values.clear();
                    FieldInfos fieldInfos = sourceRecordset.getFieldInfos();
                    for (int i = 0; i < fieldInfos.getCount(); i++) {
                        if (fieldInfos.get(i).isSystemField()) {
                            continue;
                        }
                        String fieldName = fieldInfos.get(i).getName();
                        Object value = sourceRecordset.getFieldValue(fieldName);
                        values.put(fieldName, value);
                    }
                    // The inner finally disposes the geometry and advances the cursor on every
                    // path, including the continue statements, so skipped records do not stall the
                    // while loop.
                    try {
                        if(geometry.getType() != GeometryType.GEOLINE){
                            continue;
                        }
                        GeoLine line = (GeoLine)geometry;
                        long countPoint;
                        if(isField){
                            // In field mode the count is read per record as a 64-bit integer; a
                            // zero or negative value skips just that line.
                            countPoint = sourceRecordset.getInt64(count);
                        }else{
                            countPoint = Integer.parseInt(count);
                        }
                        if(countPoint <= 0 || line.getLength() <= 0){
                            continue;
                        }
                        // Dividing by count + 1 spaces the interior points evenly and keeps them
                        // off both ends: a line of length 100 with count 4 gives a spacing of 20
                        // and points at 20, 40, 60 and 80.
                        double averageDistance = line.getLength() / (countPoint + 1);

                        double degreeCount = averageDistance;
                        if(addStartPointAndEndPoint) {
                            // The start point is the first vertex of part 0 and the end point the
                            // last vertex of the last part, so with the flag the example above
                            // yields six points, at 0, 20, 40, 60, 80 and 100.
                            GeoPoint geoStartPoint = new GeoPoint(line.getPart(0).getItem(0));
                            targetRecordset.addNew(geoStartPoint, values);
                        }
                        // Both bounds matter: i stops the loop after count points, and the
                        // distance test keeps accumulated floating-point error from asking for a
                        // point at or past the line's end.
                        for (int i = 1; (degreeCount < line.getLength()) && (i <= countPoint); i++, degreeCount += averageDistance) {
                            Point2D point = line.findPointOnLineByDistance(degreeCount);
                            GeoPoint g = new GeoPoint(point);
                            targetRecordset.addNew(g, values);
                        }
                        if(addStartPointAndEndPoint){
                            Point2Ds points = line.getPart(line.getPartCount() - 1);

                            GeoPoint geoEndPoint =  new GeoPoint(points.getItem(points.getCount() - 1));
                            targetRecordset.addNew(geoEndPoint, values);
                        }
                    } finally {
                         geometry.dispose();
                         sourceRecordset.moveNext();
                    }
                }
            }
        } finally {
            sourceRecordset.dispose();
            editor.update();
            targetRecordset.dispose();
        }
    }

    /**
     * 按间隔距离生成点
     *
     * @param distance 生成点的相邻距离，或存储距离的字段名
     * @param sourceDataset 生成规则点的源线数据集
     * @param addStartPointAndEndPoint 是否首末节点处添加点
     * @param direction 生成点的方向
     * @param targetDataset 生成规则点的目标数据集
     * @param sender 事件的派发器
     */ 
     private  static void createPointsByDistance(String distance, DatasetVector sourceDataset, boolean addStartPointAndEndPoint, boolean direction, DatasetVector targetDataset, AnnotatedEventSender sender) {

        // distance is either a literal positive step or the name of a numeric field (double,
        // single or any integer width) holding each line's step; isField selects which one the
        // record loop uses.
        boolean isField = false;
        if (StringUtils.isNumber(distance)){
            // As in createPointsByCount, the sign check sits inside the try, so both a parse
            // failure and a non-positive value leave as IllegalArgumentException with the original
            // message.
            try {
                double res = Double.parseDouble(distance);
                if(res <= 0) {
                    throw new IllegalArgumentException(InternalResource.loadString("distance",
                            "String_ShouldGreaterThanZero", "processes_resources"));
                }
            } catch (Exception e) {
                throw new IllegalArgumentException(e.getMessage());
            }
        } else {
            if (sourceDataset.getFieldInfos() == null){
                throw new NullPointerException(InternalResource.loadString("fieldInfos",
                        "String_ArgumentNull","processes_resources"));
            }
            FieldInfo fieldInfo = sourceDataset.getFieldInfos().get(distance);
            // A missing field and a non-numeric field are both rejected with the same
            // invalid-argument message.
            if (fieldInfo == null||!((fieldInfo.getType() == FieldType.DOUBLE) || (fieldInfo.getType() == FieldType.SINGLE) ||
                    (fieldInfo.getType() == FieldType.INT16)|| (fieldInfo.getType() == FieldType.INT32) || (fieldInfo.getType() == FieldType.INT64))){
                throw new IllegalArgumentException(InternalResource.loadString("distance",
                        "String_ArgumentInvalid","processes_resources"));
            }
            isField = true;
        }

        // Target points are buffered by the batch editor and committed by the update call that
        // follows the record loop.
        Recordset sourceRecordset = sourceDataset.getRecordset(false, CursorType.STATIC);
        Recordset targetRecordset = targetDataset.getRecordset(false, CursorType.DYNAMIC);
        Recordset.BatchEditor editor = targetRecordset.getBatch();
        editor.setMaxRecordCount(2000);
        editor.begin();

        if(!sourceRecordset.isEmpty()){
            Map<String, Object> values = new HashMap<>();
            sourceRecordset.moveFirst();
            int recordsetCount = sourceRecordset.getRecordCount();
            while (!sourceRecordset.isEOF()){
                reportProgress(sourceRecordset,recordsetCount,sender);
                Geometry geometry = sourceRecordset.getGeometry();
                values.clear();
                FieldInfos fieldInfos = sourceRecordset.getFieldInfos();
                for (int i = 0; i < fieldInfos.getCount(); i++) {
                    if (fieldInfos.get(i).isSystemField()) {
                        continue;
                    }
                    String fieldName = fieldInfos.get(i).getName();
                    Object value = sourceRecordset.getFieldValue(fieldName);
                    values.put(fieldName, value);
                }
                        // The finally below disposes the geometry and moves to the next record on
                        // every path, including each continue.
                        try {
                            if (geometry.getType() != GeometryType.GEOLINE) {
                                continue;
                            }
                            GeoLine line = (GeoLine) geometry;
                            double stepDistance;
                            if (isField) {
                                // In field mode the step is read per record as a double, so
                                // integer fields work too; a step of zero or less, or a line of
                                // zero length, skips the record.
                                stepDistance = sourceRecordset.getDouble(distance);
                            } else {
                                stepDistance = Double.parseDouble(distance);
                            }
                            double lineLength = line.getLength();
                            if (stepDistance <= 0 || lineLength <= 0) {
                                continue;
                            }
                            double degreeCount = stepDistance;

                            // 添加点要素时的点信息
                            Point2Ds points = new Point2Ds();
                            // Start is the first vertex of the first part and end the last vertex
                            // of the last part; the points are collected first so these ends can
                            // be inserted, or a coinciding last point dropped, before anything is
                            // written.
                            Point2D startPoint = line.getPart(0).getItem(0);
                            Point2Ds partPoint2Ds = line.getPart(line.getPartCount() - 1);
                            Point2D endPoint = partPoint2Ds.getItem(partPoint2Ds.getCount() - 1);

                            // 开始添加点要素
                            if (direction) {
                                // 从起始点到终点方向
                                while (degreeCount < lineLength) {
                                    // Forward walk from the start: length 100 and step 30 give
                                    // points at 30, 60 and 90; a step of 25 gives 25, 50 and 75,
                                    // because the loop needs the distance to be strictly less than
                                    // the length.
                                    Point2D point = line.findPointOnLineByDistance(degreeCount);
                                    degreeCount += stepDistance;
                                    points.add(point);
                                }
                                // Ends are handled only when at least one interior point was
                                // produced, so a step equal to or longer than the line writes
                                // nothing for that line, even with the flag set.
                                if (points.getCount() > 0) {

                                    // With the flag the 30-step example becomes 0, 30, 60, 90,
                                    // 100, and the equality check avoids writing the end vertex
                                    // twice when the last generated point already matches it;
                                    // without the flag a last point equal to the end vertex is
                                    // dropped.
                                    if (addStartPointAndEndPoint) {
                                        // 增加起始点
                                        points.insert(0, startPoint);
                                        // 增加终点
                                        if (!endPoint.equals(points.getItem(points.getCount() - 1))) {
                                            points.add(endPoint);
                                        }
                                    } else {
                                        // 移除与终点重合的点
                                        if (endPoint.equals(points.getItem(points.getCount() - 1))) {
                                            points.remove(points.getCount() - 1);
                                        }
                                    }

                                    // Each point is written with the same attribute map, so every
                                    // point of a line carries that line's field values.
                                    Arrays.stream(points.toArray()).forEach(p -> {
                                        GeoPoint g = new GeoPoint(p);
                                        targetRecordset.addNew(g, values);
                                    });
                                }
                            } else {
                                // 从终点到起始点方向
                                degreeCount = lineLength - stepDistance;
                                // Backward walk: distances still measure from the start, but begin
                                // one step short of the end and decrease, so length 100 and step
                                // 30 give points at 70, 40 and 10, and the loop stops before
                                // reaching zero.
                                while (degreeCount > 0) {
                                    Point2D point = line.findPointOnLineByDistance(degreeCount);
                                    degreeCount -= stepDistance;
                                    points.add(point);
                                }
                                if (points.getCount() > 0) {

                                    // With the flag, the start vertex is appended at the tail
                                    // unless the last point already equals it and the end vertex
                                    // goes to the head, giving 100, 70, 40, 10, 0 for the example;
                                    // without it a tail point equal to the start vertex is
                                    // removed.
                                    if (addStartPointAndEndPoint) {
                                        // 增加终点
                                        if (!startPoint.equals(points.getItem(points.getCount() - 1))) {
                                            points.add(startPoint);
                                        }
                                        // 增加起始点
                                        points.insert(0, endPoint);
                                    } else {
                                        // 移除与起始点重合的点
                                        if (startPoint.equals(points.getItem(points.getCount() - 1))) {
                                            points.remove(points.getCount() - 1);
                                        }
                                    }
                                    Arrays.stream(points.toArray()).forEach(p -> {
                                        GeoPoint g = new GeoPoint(p);
                                        targetRecordset.addNew(g, values);
                                    });
                                }
                            }
                        } finally {
                            geometry.dispose();
                            sourceRecordset.moveNext();
                        }
                    }
                }
        // These run once the record loop finishes: they release the source cursor, commit the
        // batched points and release the target cursor.
        sourceRecordset.dispose();
        editor.update();
        targetRecordset.dispose();
    }

    /**
     * 线要素转规则点
     *  @param sourceDataset  生成规则点的源线数据集
     * @param targetDatasource 生成规则点的目标数据集所在数据源
     * @param targetDatasetName 生成规则点的目标数据集名字
     * @param count 生成的规则点数目
     * @param distance 生成点的相邻距离
     * @param addStartPointAndEndPoint 是否首末节点处添加点
     * @param direction 生成点的方向
     * @param context 处理过程的上下文环境
     * @return 生成的规则点数据集，创建失败时返回 null
     */ 
    public static DatasetVector lineCreateRegularPoints(DatasetVector sourceDataset, Datasource targetDatasource,
            String targetDatasetName, String count, String distance, boolean addStartPointAndEndPoint,
            boolean direction, AnnotatedStaticMethodProcessContext context) {
        // The sender wraps the process context and is passed to whichever generator runs, which
        // reports per-line progress through it.
        DefaultEventSender sender = new DefaultEventSender(context);
        if (sourceDataset == null) {
            throw new NullPointerException(InternalResource.loadString("sourceDataset",
                    "String_ArgumentNull", "processes_resources"));
        }

        // Only line datasets are accepted here; each generator also skips any record whose
        // geometry is not a GeoLine.
        if (sourceDataset.getType() != DatasetType.LINE) {
            throw new IllegalArgumentException(InternalResource.loadString("sourceDataset",
                    "String_RecordsetDatasetTypeIsNotSupported", "processes_resources"));
        }

        if (targetDatasource == null) {
            throw new NullPointerException(InternalResource.loadString("targetDatasource",
                    "String_ArgumentNull", "processes_resources"));
        }

        // The name must be usable in the target datasource as given; it is not swapped for an
        // available alternative, so a clash fails here before anything is created.
        if (!targetDatasource.getDatasets().isAvailableDatasetName(targetDatasetName)) {
            throw new IllegalArgumentException(InternalResource.loadString("targetDatasetName",
                    "String_DatasetNameInvalid", "processes_resources"));
        }

        // At least one of count and distance must be non-empty; when both are non-empty, neither
        // branch below matches and the new dataset is returned with its fields but no points.
        if(StringUtils.isNullOrEmpty(count) && StringUtils.isNullOrEmpty(distance)){
            throw new NullPointerException(InternalResource.loadString("count or distance",
                    "String_ArgumentNull", "processes_resources"));
        }
        DatasetVectorInfo datasetVectorInfo =  new DatasetVectorInfo();
        datasetVectorInfo.setName(targetDatasetName);
        datasetVectorInfo.setType(DatasetType.POINT);
        // A null result from create means the dataset could not be made; that path reports
        // completion with a failure message and returns null.
        DatasetVector targetDataset = targetDatasource.getDatasets().create(datasetVectorInfo);
        if(targetDataset != null){
            targetDataset.setCharset(sourceDataset.getCharset());
            targetDataset.setPrjCoordSys(sourceDataset.getPrjCoordSys());
            FieldInfos fieldInfos = targetDataset.getFieldInfos();
            // Non-system source fields are added to the target unless a field of that name already
            // exists, so the attribute maps built per record find matching columns.
            for (int i = 0; i < sourceDataset.getFieldInfos().getCount(); i++) {
                FieldInfo fieldInfo = sourceDataset.getFieldInfos().get(i);
                if (fieldInfo.isSystemField()) {
                    continue;
                }
                if (fieldInfos.get(fieldInfo.getName()) == null) {
                    fieldInfos.add(fieldInfo);
                }
            }

            // count alone selects the count-based generator and distance alone the distance-based
            // one; direction only affects the latter.
            if((!StringUtils.isNullOrEmpty(count)) && StringUtils.isNullOrEmpty(distance)){
                createPointsByCount(count, sourceDataset, addStartPointAndEndPoint, targetDataset, sender);
            }else if(StringUtils.isNullOrEmpty(count)  && (!StringUtils.isNullOrEmpty(distance))){
                createPointsByDistance(distance, sourceDataset, addStartPointAndEndPoint, direction, targetDataset, sender);
            }
        } else{
            sender.fire(100, InternalResource.loadString("String_DatasetCreateFailed", "processes_resources"));
            return null;
        }
        return targetDataset;
    }
    //endregion

    //region RegionCreateRegularPoints

    /**
     * 面要素转规则点
     *  @param sourceDataset  生成规则点的源面数据集
     * @param targetDatasource 生成规则点的目标数据源
     * @param targetDatasetName 生成规则点的目标数据集名称
     * @param row 计算规则点中的行数
     * @param column 计算规则点中的列数
     * @param width 计算规则点中的格网宽度
     * @param height 计算规则点中的格网高度
     * @param saveGeoRegionOutsidePoints 输出结果中是否保留落在面对象外部的点
     * @param rectBounds 生成规则点的边界
     * @param context 处理过程的上下文环境
     * @return 生成的规则点数据集，创建失败时返回 null
     */ 
    public static DatasetVector regionCreateRegularPoints(DatasetVector sourceDataset, Datasource targetDatasource,
            String targetDatasetName, int row, int column, double width, double height, boolean saveGeoRegionOutsidePoints,
            Rectangle2D rectBounds, AnnotatedStaticMethodProcessContext context) {

        ObjectsEventSender sender= new ObjectsEventSender(context);
        // A source dataset is optional when rectBounds is given; if present it must be a region
        // dataset.
        if (sourceDataset == null && rectBounds == null) {
            throw new NullPointerException(InternalResource.loadString("sourceDataset", "String_ArgumentNull", "processes_resources"));
        }
        if (sourceDataset != null && (sourceDataset.getType() != DatasetType.REGION)) {
            throw new IllegalArgumentException(InternalResource.loadString("sourceDataset", "String_RecordsetDatasetTypeIsNotSupported", "processes_resources"));
        }
        if (targetDatasource == null) {
            throw new NullPointerException(InternalResource.loadString("targetDatasource", "String_ArgumentNull", "processes_resources"));
        }
        if (!targetDatasource.getDatasets().isAvailableDatasetName(targetDatasetName)) {
            throw new IllegalArgumentException(InternalResource.loadString("targetDatasetName", "String_DatasetNameInvalid", "processes_resources"));
        }
        // One sizing mode is expected, rows and columns or cell width and height; all four
        // non-positive or all four positive is rejected, while other mixes such as only row set
        // pass both checks, match neither branch below and leave the target empty.
        if ((row <= 0 && column <= 0 && width <= 0 && height <= 0)) {
            throw new IllegalArgumentException(InternalResource.loadString("String_ShouldGreaterThanZero", "processes_resources"));
        }
        if ((row > 0 && column > 0 && width > 0 && height > 0)) {
            throw new IllegalArgumentException(InternalResource.loadString("String_ArgumentInvalid", "processes_resources"));
        }
        DatasetVector targetDataset = null;
        Datasource resultDatasource = null;
        DatasetVectorInfo datasetVectorInfo = new DatasetVectorInfo();
        datasetVectorInfo.setType(DatasetType.POINT);
        if(sourceDataset == null){
            // Without regions there is nothing to clip by, so outside points are kept and the grid
            // goes straight to the target.
            saveGeoRegionOutsidePoints = true;
        }

        // When this flag is false, the grid is first built in a temporary in-memory datasource and
        // then clipped by the source regions into the target datasource. When it is true, the
        // grid is written straight to the target.
        if (!saveGeoRegionOutsidePoints) {
            // The memory datasource holds the unclipped grid; it is freshly created, so the
            // requested name is used there directly, while names in the real target go through
            // getAvailableDatasetName.
            DatasourceConnectionInfo connectionInfo = new DatasourceConnectionInfo();
            connectionInfo.setEngineType(EngineType.MEMORY);
            resultDatasource = new Datasource(EngineType.MEMORY);
            resultDatasource.create(connectionInfo);
            datasetVectorInfo.setName(targetDatasetName);
            targetDataset = resultDatasource.getDatasets().create(datasetVectorInfo);
        } else {
            datasetVectorInfo.setName(targetDatasource.getDatasets().getAvailableDatasetName(targetDatasetName));
            targetDataset = targetDatasource.getDatasets().create(datasetVectorInfo);
        }
        if (targetDataset != null) {
            // With no source dataset the charset stays as created and the projection comes from
            // the target datasource.
            targetDataset.setCharset(sourceDataset != null? sourceDataset.getCharset():targetDataset.getCharset());
            targetDataset.setPrjCoordSys(sourceDataset != null? sourceDataset.getPrjCoordSys():targetDatasource.getPrjCoordSys());
            // setBaseRange brackets the bounds and grid stage at 0 to 60 and, further down, the
            // clip stage at 60 to 100.
            sender.setBaseRange(0, 60);

            // Row and column mode divides the bounds evenly: bounds 100 wide and 50 high with 5
            // rows and 10 columns give cells 10 by 10 and 50 points.
            if ((row > 0 && column > 0) && (width <= 0 && height <= 0)) {
                // With a source dataset the bounds are the union of its region bounds, intersected
                // with rectBounds when that is given; without one, rectBounds is used as is.
                Rectangle2D bounds = sourceDataset != null?  getRegionUnionBounds(sourceDataset, saveGeoRegionOutsidePoints, rectBounds, sender):rectBounds;
                if (bounds != null && !bounds.isEmpty()) {
                    createGridPoints(bounds, bounds.getWidth() / column, bounds.getHeight() / row, row, column, saveGeoRegionOutsidePoints, targetDataset, null, sender);
                }
            } else if ((row <= 0 && column <= 0) && (width > 0 && height > 0)) {
                Rectangle2D bounds = sourceDataset != null?  getRegionUnionBounds(sourceDataset, saveGeoRegionOutsidePoints, rectBounds, sender):rectBounds;
                if (bounds != null && !bounds.isEmpty()) {
                    // Width and height mode derives the counts from the bounds, rounding columns
                    // but truncating rows: bounds 100 by 50 with cells 30 by 20 give round(3.33) =
                    // 3 columns and (int) 2.5 = 2 rows.
                    int tempColumn = (int) Math.round(bounds.getWidth() / width);
                    createGridPoints(bounds, width, height, (int) (bounds.getHeight() / height), tempColumn, saveGeoRegionOutsidePoints, targetDataset, null, sender);
                }
            }
            sender.setBaseRange(60, 100);
            // 创建完格网点后，用源面数据集做一次裁剪分析
            if (!saveGeoRegionOutsidePoints) {
                // The clipped result is created in the real target under an available name and
                // takes the grid's type and projection.
                DatasetVectorInfo resultInfo = new DatasetVectorInfo();
                resultInfo.setType(targetDataset.getType());
                resultInfo.setName(targetDatasource.getDatasets().getAvailableDatasetName(targetDatasetName));
                DatasetVector resultDataset = targetDatasource.getDatasets().create(resultInfo);
                try {
                    if (resultDataset != null) {
                        resultDataset.setPrjCoordSys(targetDataset.getPrjCoordSys());
                        OverlayAnalystParameter parameter = new OverlayAnalystParameter();
                        // The clip uses the grid dataset's node snap tolerance.
                        parameter.setTolerance(targetDataset.getTolerance().getNodeSnap());
                        // The grid is clipped by the source regions into resultDataset, and the
                        // sender is passed as a stepped listener so the clip reports its own
                        // progress.
                        OverlayAnalyst.clip(targetDataset, sourceDataset, resultDataset, parameter, new SteppedListener[]{sender});
                        
                        sender.fireDirectly(100, InternalResource.loadString("String_DatasetCreateSuccess", "processes_resources"));
                        return resultDataset;
                    } else {
                        sender.fireDirectly(100, InternalResource.loadString("String_DatasetCreateFailed", "processes_resources"));
                        return null;
                    }
                } finally {
                    // This finally runs after the return value is fixed, deleting the in-memory
                    // grid and closing the memory datasource on success, on failure and on
                    // exception.
                    resultDatasource.getDatasets().delete(targetDataset.getName());
                    resultDatasource.close();
                }
            } else {
                return targetDataset;
            }
        } else {
            return null;
        }
    }

    /**
     * 获取数据集中面对象的并集范围内的矩形
     * @param sourceDataset 生成规则点的源面数据集
     * @param saveGeoRegionOutsidePoints 输出结果中是否保留落在面对象外部的点
     * @param clip 规定裁剪边界
     * @param sender 事件的派发器
     * @return 面对象的并集范围，没有面对象时返回 null
     */
    private static Rectangle2D getRegionUnionBounds(DatasetVector sourceDataset, boolean saveGeoRegionOutsidePoints, Rectangle2D clip, AnnotatedEventSender sender) {
        Recordset recordset = sourceDataset.getRecordset(false, CursorType.STATIC);

        Rectangle2D unionBounds = null;
        if (!recordset.isEmpty()) {
            int sourceSurfaceCount = recordset.getRecordCount();
            recordset.moveFirst();
            // The union stage takes the first 30 percent when outside points are kept and 50
            // otherwise, matching the base createGridPoints adds to its own progress.
            double maxProgressRatio = saveGeoRegionOutsidePoints ? 0.3 : 0.5;
            // A cancel stops the scan early, and the bounds gathered so far are still intersected
            // with the clip and returned.
            while (!recordset.isEOF() && !sender.isCancel()) {
                int currentProgress = recordset.getCurrentIndex() + 1;
                // Progress is currentProgress times the ratio over the record count, as a percent:
                // with 5 records and ratio 0.5, the third record reports (int)(3 * 0.5 / 5 * 100)
                // = 30.
                sender.fire((int) ((currentProgress * maxProgressRatio) / sourceSurfaceCount * 100),MessageFormat.format(InternalResource.loadString("String_CalculateGeoRegionUnionMessage", "processes_resources"),
                        currentProgress, sourceSurfaceCount));
                Geometry geometry = recordset.getGeometry();
                // Only region geometries contribute; the first one's bounds start the union and
                // later ones widen it in place.
                if (geometry.getType() == GeometryType.GEOREGION) {
                    if (unionBounds == null) {
                        unionBounds = geometry.getBounds();
                    } else {
                        unionBounds.union(geometry.getBounds());
                    }
                }
                geometry.dispose();
                recordset.moveNext();
            }
        }
        // A clip rectangle narrows the union to their overlap; when no region was found, null is
        // returned and the caller creates no points.
        if (unionBounds != null && clip != null) {
            unionBounds.intersect(clip);
        }
        recordset.dispose();
        return unionBounds;
    }

    /**
     * 生成规则网格点
     *
     * @param rect 被切分的规则矩形
     * @param width 格网单元的宽度
     * @param height 格网单元的高度
     * @param row 计算规则网格点中的行数
     * @param column 计算规则网格点中的列数
     * @param saveGeoRegionOutsidePoints 输出结果中是否保留落在面对象外部的点
     * @param targetDataset  生成规则点的目标数据集
     * @param startPoint 未使用
     * @param sender 事件的派发器
     */ 
    private static void createGridPoints(Rectangle2D rect, double width, double height, int row, int column, boolean saveGeoRegionOutsidePoints, DatasetVector targetDataset, Point2D startPoint, AnnotatedEventSender sender) {
        int totalCount;
        int addedCount;
        Recordset targetRecordset = targetDataset.getRecordset(false, CursorType.DYNAMIC);//目标数据集结果集
        Recordset.BatchEditor editor = targetRecordset.getBatch();
        editor.setMaxRecordCount(2000);
        editor.begin();
        // totalCount is the expected number of points and the denominator for progress; points are
        // added column by column, bottom row first.
        totalCount = row * column;
        Point2D currentPoint;
        double maxProgressRatio = saveGeoRegionOutsidePoints ? 0.3 : 0.5;
        // Grid progress starts at baseProgress and rises by maxProgressRatio of 100: 30 to 60 when
        // outside points are kept, 50 to 100 otherwise.
        int baseProgress = saveGeoRegionOutsidePoints ? 30 : 50;

        Point2D tempPoint;
        for (int c = 0; c < column; c++) {
            // Each column's corner x is left plus c cell widths; the inner loop moves its y up by
            // r cell heights from the bottom.
            tempPoint = new Point2D();
            tempPoint.setX(rect.getLeft() + (width * c));
            // Cancellation is checked before each point; after a cancel every remaining column's
            // inner loop exits at once, so no more points are added and the editor still commits
            // those already written.
            for (int r = 0; r < row && (!sender.isCancel()); r++) {
                tempPoint.setY(rect.getBottom() + (height * r));
                // Each point is the center of the cell rectangle built from the current corner and
                // the cell size, not the corner itself.
                currentPoint = new Rectangle2D(tempPoint, width, height).getCenter();

                GeoPoint g = new GeoPoint(currentPoint);
                // Grid points are added without attribute values.
                targetRecordset.addNew(g);
                //对进度信息进行处理
                addedCount = c * row + r + 1;
                sender.fire((int) ((addedCount * maxProgressRatio) / totalCount * 100) + baseProgress, MessageFormat.format(InternalResource.loadString("String_RegionCreateRegularPointsMessage", "processes_resources"),
                        addedCount, totalCount));
            }
        }
        // update commits the batched points once the loops end, whether they finished or were
        // cancelled.
        editor.update();
        targetRecordset.dispose();
    }
    //endregion
}
