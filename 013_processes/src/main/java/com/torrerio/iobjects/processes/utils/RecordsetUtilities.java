/*
 * Reads field values out of recordsets, applies geometry edits and new records while logging them
 * to an edit history, and copies a single record into a freshly created vector dataset. Field
 * filtering relies on two checks: the FieldInfo system flag, and a case-insensitive match against
 * the fixed list of system field names filled in the static block. When batch editing is on,
 * adding takes two steps: recorsetAddGeometry only stages the record and returns its ID, and
 * updateRecordset later commits the batch and logs the collected IDs to the history.
 */
package com.torrerio.iobjects.processes.utils;

import cn.hutool.core.util.StrUtil;

import com.torrerio.data.CursorType;
import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.DatasetVectorInfo;
import com.torrerio.data.Datasets;
import com.torrerio.data.Datasource;
import com.torrerio.data.EditHistory;
import com.torrerio.data.EditType;
import com.torrerio.data.FieldInfo;
import com.torrerio.data.FieldInfos;
import com.torrerio.data.Geometry;
import com.torrerio.data.Recordset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Recordset工具类
 */
public class RecordsetUtilities {
  private RecordsetUtilities() {}

  /**
   * 系统字段名列表
   */
  private static final List<String> systemFieldNames = new ArrayList<>();

  /**
   * 获取记录集字段值，忽略大小写<br/>
   * 字段名转小写
   *
   * @param recordset 记录集
   * @return 字段值Map
   */
  public static Map<String, Object> getFieldValuesIgnoreCase(Recordset recordset) {
    // Passing false leaves out every system-flagged field, including the special node and edge
    // fields.
    return getFieldValuesIgnoreCase(recordset, false);
  }

  /**
   * 获取记录集字段值，忽略大小写<br/>
   * 字段名转小写
   *
   * @param recordset          记录集
   * @param isContainSpecialField   是否包含包含需要特殊处理的字段
   * @return 字段值Map
   */
  public static Map<String, Object> getFieldValuesIgnoreCase(Recordset recordset, boolean isContainSpecialField) {
    Map<String, Object> values = new HashMap<>();
    FieldInfos fieldInfos = recordset.getFieldInfos();
    for (int i = 0; i < fieldInfos.getCount(); i++) {
      FieldInfo info = fieldInfos.get(i);
      // A field is kept when it is not a system field, or, with the flag set, when it is a system
      // field whose lowercased name is in specialSaveFields; e.g. a system field "SmFNode" is kept
      // as key "smfnode" only when isContainSpecialField is true.
      if (!info.isSystemField() || (isContainSpecialField && isSpecialSaveField(info))) {
        // Keys are lowercased, so two fields differing only in case collapse to one entry and the
        // later field's value wins; the value itself is still read with the original name.
        values.put(info.getName().toLowerCase(), recordset.getFieldValue(info.getName()));
      }
    }
    return values;
  }

  /**
   * 是否是需要特殊处理的字段
   *
   * @param fieldInfo 字段信息
   * @return true:需要特殊处理
   */
  public static boolean isSpecialSaveField(FieldInfo fieldInfo) {
    // Matching is exact against the lowercase entries of specialSaveFields, so "SmEdgeID" and
    // "smedgeid" both match while a name with surrounding spaces does not.
    String name = fieldInfo.getName().toLowerCase();
    boolean result = false;
    for (String field : specialSaveFields) {
      if (name.equals(field)) {
        result = true;
        break;
      }
    }
    return result;
  }

  /**
   * 获取字段的值
   * @param recordset 记录集
   * @return 字段值Map
   */
  public static Map<String, Object> getFieldValues(Recordset recordset) {
    Map<String, Object> values = new HashMap<>();
    FieldInfos fieldInfos = recordset.getFieldInfos();
    for (int i = 0; i < fieldInfos.getCount(); i++) {
      FieldInfo info = fieldInfos.get(i);
      if (!info.isSystemField()) {
        // Unlike getFieldValuesIgnoreCase, keys keep the field's original spelling and no system
        // field is ever included.
        values.put(info.getName(), recordset.getFieldValue(info.getName()));
      }
    }
    return values;
  }

  /**
   * 需要特殊处理的字段名
   */
  private static final String[] specialSaveFields = new String[]{"smfnode", "smtnode", "smedgeid"};

  /**
   * 初始化系统字段名静态数据
   */
  static {
    // These names back containsSysField, which catches fields spelled like system fields even when
    // their isSystemField flag is false.
    systemFieldNames.add("SmID");
    systemFieldNames.add("SmUserID");
    systemFieldNames.add("SmGeometry");
    systemFieldNames.add("SmLength");
    systemFieldNames.add("SmTopoError");
    systemFieldNames.add("SmArea");
    systemFieldNames.add("SmPerimeter");
    systemFieldNames.add("SmIndexKey");
    systemFieldNames.add("SmGeoParam");
  }

  /**
   * 释放记录集
   *
   * @param recordset 记录集
   * @return null
   */
  public static Recordset releaseRecordset(Recordset recordset) {
    if (recordset != null) {
      recordset.dispose();
      recordset = null;
    }

    // Always returns null, so callers can write rs = releaseRecordset(rs) to drop their reference
    // in one step.
    return recordset;
  }

  /**
   * 修改记录集当前记录的空间属性
   *
   * @param recorset                待修改的记录集
   * @param geometry                空间属性
   * @param editHistory             编辑历史
   * @param isCurrentOnly           是否只加入到当前编辑历史
   * @return 修改成功的记录ID，失败返回-1
   */
  public static int recorsetSetGeometry(Recordset recorset, Geometry geometry, EditHistory editHistory, Boolean isCurrentOnly) {
    int id = -1;

    try {
      if (null == editHistory || null == recorset) {
        return id;
      }

      // The MODIFY entry is recorded before edit() and setGeometry, so the history captures the
      // record as it was before the change.
      editHistory.add(EditType.MODIFY, recorset, isCurrentOnly);
      recorset.edit();
      // The current record's ID is returned only when setGeometry reports success; a false result
      // or any exception, which is swallowed, yields -1.
      if (recorset.setGeometry(geometry)) {
        id = recorset.getID();
        return id;
      }
    } catch (Exception ignored) {
    }

    return id;
  }

  /**
   * 向记录集添加空间对象及字段值
   *
   * @param recorset                待添加的记录集
   * @param geometry                空间属性
   * @param values                  字段值
   * @param editHistory             编辑历史
   * @param batchEditorEnable       Batch编辑状态
   * @param isCurrentHistory        是否只加入到当前编辑历史
   * @return 新增记录的ID，失败返回-1
   */
  public static int recorsetAddGeometry(Recordset recorset, Geometry geometry, Map<String, Object> values, EditHistory editHistory, Boolean batchEditorEnable, Boolean isCurrentHistory) {
    int id = -1;
    Boolean result = false;

    try {
      if (null == editHistory || null == recorset) {
        return id;
      }

      // With a null map only the geometry is written and the attribute fields are left unset by
      // this call.
      if (null != values) {
        result = recorset.addNew(geometry, values);
      } else {
        result = recorset.addNew(geometry);
      }

      if (result) {
        // In batch mode update() is not called and no history entry is made here; the returned IDs
        // are what updateRecordset takes to commit the batch and log the additions.
        if (!batchEditorEnable && recorset.update()) {
          // The history entry is added only after update() succeeds, so a failed commit still
          // returns the ID but leaves no ADDNEW entry.
          editHistory.add(EditType.ADDNEW, recorset, true);
        }

        // The ID is read whether or not the record was committed, so in batch mode it is the ID of
        // the staged record.
        id = recorset.getID();
      }
    } catch (Exception ignored) {
    }

    return id;
  }

  /**
   * 更新记录集
   *
   * @param recorset          记录集
   * @param subIndexAddID     新增的记录ID
   * @param editHistory       编辑历史
   * @param batchEditorEnable Batch编辑状态
   */
  public static void updateRecordset(Recordset recorset, int[] subIndexAddID, EditHistory editHistory, Boolean batchEditorEnable) {
    try {
      // Does nothing unless batch mode is on and every argument is present with at least one ID;
      // e.g. an empty ID array skips the batch commit entirely.
      if (batchEditorEnable && null != editHistory && null != recorset && null != subIndexAddID && subIndexAddID.length > 0) {
        recorset.getBatch().update();
        Recordset addRecorset = null;
        // The new records are re-queried by ID so the history receives a recordset holding exactly
        // the added rows; it is released right after being logged.
        addRecorset = recorset.getDataset().query(subIndexAddID, CursorType.DYNAMIC);
        editHistory.add(EditType.ADDNEW, addRecorset, false);
        releaseRecordset(addRecorset);
      }
    } catch (Exception e) {
      // Unlike the add and modify helpers, failures here are rethrown wrapped rather than
      // swallowed.
      throw new IllegalStateException("Failed to update recordset batch", e);
    }

  }

  /**
   * 判断是否是几何数据集类型
   *
   * @param dataseType datasetType
   * @return boolean
   */
  private static boolean isGeometryDatasetType(DatasetType dataseType) {
    // True for the nine point, line, region, network and CAD types listed; any other type gives
    // false, and a null argument throws on the equals call.
    return dataseType.equals(DatasetType.POINT) || dataseType.equals(DatasetType.LINE) || dataseType.equals(DatasetType.REGION) || dataseType.equals(DatasetType.POINT3D) || dataseType.equals(DatasetType.LINE3D) || dataseType.equals(DatasetType.REGION3D) || dataseType.equals(DatasetType.NETWORK) || dataseType.equals(DatasetType.NETWORK3D) || dataseType.equals(DatasetType.CAD);
  }

  /**
   * 判断是否是系统字段
   *
   * @param fieldName 字段名
   * @return 如果字段名是系统字段返回true，否则返回false
   */
  public static boolean containsSysField(String fieldName) {
    // Case-insensitive, so "smid" and "SMID" both count as system fields.
    return systemFieldNames.stream().anyMatch(n -> StrUtil.equalsIgnoreCase(n, fieldName));
  }

  /**
   * 把记录集转换为数据集
   *
   * @param recordset   待转换记录集
   * @param datasource  存储数据集的数据源
   * @param datasetType 数据集类型
   * @param datasetName 数据集名称
   * @return null或转出来的数据集
   */
  public static DatasetVector recordToDatasetVector(Recordset recordset, Datasource datasource, DatasetType datasetType, String datasetName) {
    if (recordset == null) {
      return null;
    }
    // 创建数据集
    DatasetVector dataset = createEmptyDatasetVector(datasetType, datasource, datasetName);
    // A null dataset results from a null type or datasource or an empty name passed through.
    if (dataset == null) {
      return null;
    }
    // The source field layout is copied first so the values map built below is written against
    // matching fields.
    FieldInfos sourceFieldInfos = recordset.getFieldInfos();
    // 添加字段信息
    appendFieldInfos(dataset, sourceFieldInfos);
    // 记录集添加数据
    Recordset resultRecordset = dataset.getRecordset(false, CursorType.DYNAMIC);
    Map<String, Object> values = new HashMap<>();
    // Uses the same two skips as appendFieldInfos, so every name placed in values exists in the
    // new dataset.
    for (int i = 0; i < sourceFieldInfos.getCount(); i++) {
      FieldInfo info = sourceFieldInfos.get(i);
      if (info.isSystemField()) {
        continue;
      }
      if (containsSysField(info.getName())) {
        continue;
      }
      String name = info.getName();
      Object value = recordset.getFieldValue(name);
      values.put(name, value);
    }

    // Only the source recordset's current record is copied, so the new dataset holds one record
    // whatever the source's size.
    resultRecordset.addNew(recordset.getGeometry(), values);
    resultRecordset.update();
    releaseRecordset(resultRecordset);
    return dataset;
  }

  /**
   * 新建空矢量数据集。
   *
   * @param datasetType 数据集类型
   * @param datasource  存储数据集的数据源
   * @param datasetName 数据集名称
   * @return 新建的矢量数据集。
   */
  public static DatasetVector createEmptyDatasetVector(DatasetType datasetType, Datasource datasource, String datasetName) {
    if (datasetType == null) {
      return null;
    }

    if (datasource == null) {
      return null;
    }

    if (StrUtil.isEmpty(datasetName)) {
      return null;
    }

    DatasetVectorInfo dvInfo = new DatasetVectorInfo();
    dvInfo.setType(datasetType);

    Datasets datasets = datasource.getDatasets();
    // The name actually used comes from getAvailableDatasetName, so the created dataset may not
    // carry datasetName exactly; callers should read the name from the returned dataset.
    String availableDatasetName = datasets.getAvailableDatasetName(datasetName);
    dvInfo.setName(availableDatasetName);
    return datasets.create(dvInfo);
  }

  /**
   * 添加FiledInfos到矢量数据集
   *
   * @param datasetVector 矢量数据集。
   * @param fieldInfos    字段信息
   */
  public static void appendFieldInfos(DatasetVector datasetVector, FieldInfos fieldInfos) {
    if (datasetVector == null || fieldInfos == null) {
      return;
    }
    FieldInfos sourceFieldInfos = datasetVector.getFieldInfos();
    for (int i = 0; i < fieldInfos.getCount(); i++) {
      FieldInfo info = fieldInfos.get(i);
      // Both checks are needed: the flag covers fields marked as system fields, and the name list
      // covers fields spelled like system fields without that flag.
      if (info.isSystemField()) {
        continue;
      }
      if (containsSysField(info.getName())) {
        continue;
      }
      sourceFieldInfos.add(info);
    }
  }
}
