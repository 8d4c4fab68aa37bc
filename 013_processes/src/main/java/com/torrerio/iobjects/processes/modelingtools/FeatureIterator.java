/*
 * Splits a vector dataset into a list of new datasets in a memory datasource: one per distinct
 * combination of group field values, or, with only attribute filters, one per matching record.
 * iteratorFeatures drives the work. It maps each field name to its type and turns the
 * AttributeFilter list into a condition with buildAttributeCondition. Then, for each group row, it
 * builds a where clause with buildGroupCondition and a result name with buildGroupName.
 * formatFieldValue, shared by both condition builders, turns each value into a literal that suits
 * the field type and the source engine.
 */
package com.torrerio.iobjects.processes.modelingtools;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.date.DatePattern;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.NumberUtil;
import cn.hutool.core.util.StrUtil;

import com.torrerio.data.CursorType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.Datasource;
import com.torrerio.data.EngineType;
import com.torrerio.data.FieldInfo;
import com.torrerio.data.FieldInfos;
import com.torrerio.data.FieldType;
import com.torrerio.data.PrjCoordSys;
import com.torrerio.data.QueryParameter;
import com.torrerio.data.Recordset;
import com.torrerio.iobjects.processes.utils.DatasourceUtils;
import com.torrerio.iobjects.processes.utils.RecordsetUtilities;
import com.torrerio.sps.impl.annotated.AnnotatedStaticMethodProcessContext;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 要素遍历
 */
public class FeatureIterator {

    /**
     * Joins condition clauses, and buildAttributeCondition also strips it as a suffix; its
     * surrounding spaces keep clauses apart, e.g. NAME = 'A' and CODE is null.
     */
    public static final String AND_OPERATOR_KEY = " and ";
    /**
     * Separator in result dataset names: the source name, then the group values or the record ID,
     * e.g. Roads_12.
     */
    public static final String DATASET_NAME_JOIN_KEY = "_";
    /**
     * Prefix of the date function that formatFieldValue wraps UDB date literals in; a value that
     * already starts with it is not wrapped again.
     */
    public static final String FORMAT_DATE_FIELD_VALUE_FUNCTION = "to_date";
    /**
     * Slash date separator that formatFieldValue rewrites to a hyphen for the engines listed in
     * its second and third branches.
     */
    public static final String DEFAULT_DATE_CONNECTOR = "/";
    public static final String UDBX_DATE_CONNECTOR = "-";
    /**
     * Date-only and date-time patterns passed as the second to_date argument for the DB2 and
     * ORACLE engine types, written in to_date pattern syntax where mm is month, mi is minutes and
     * hh24 is a 24-hour hour.
     */
    public static final String DATE_FORMAT = "yyyy-mm-dd";
    public static final String DATE_FULL_TIME_FORMAT = "yyyy-mm-dd hh24:mi:ss";
    /**
     * formatFieldValue uses DATE_FULL_TIME_FORMAT when a value splits into more than this many
     * hyphen-separated parts or contains a colon; a plain YYYY-MM-DD splits into exactly 3 parts
     * and gets DATE_FORMAT.
     */
    public static final int DATE_FORMAT_THRESHOLD = 3;

    /**
     * 遍历要素
     *
     * @param datasetVector    待遍历的面数据集
     * @param fieldGroups      面数据集要素遍历时的条件字段名称集合
     * @param attributeFilters 要素进行遍历时的属性查询过滤
     */
    public List<DatasetVector> iteratorFeatures(
    		DatasetVector datasetVector,
          List<String> fieldGroups,
          List<AttributeFilter> attributeFilters,AnnotatedStaticMethodProcessContext context
    ) {
		// A null dataset yields an empty list before any datasource is touched.
		if(datasetVector==null){
			return new ArrayList<DatasetVector>();
		}
		// This name-to-type map is built once from the source field infos and lets
		// formatFieldValue format each filter or group value by its column type; a name missing
		// from it gives a null type, which leads to plain quoting.
		Map<String,FieldType> fieldTypeMap=new HashMap<String,FieldType>();
		FieldInfos fis=datasetVector.getFieldInfos();
		for (int i = 0; i < fis.getCount(); i++) {
			FieldInfo fi=fis.get(i);
			fieldTypeMap.put(fi.getName(),fi.getType());
		}
        // 组装属性过滤条件
        String attributeCondition = buildAttributeCondition(attributeFilters,datasetVector.getDatasource().getEngineType(),fieldTypeMap);
        // Results go to a memory datasource obtained from DatasourceUtils, not to the source
        // datasource; if none is available, the method returns an empty list.
        Datasource datasource = DatasourceUtils.createAndCacheUDBXMemoryDatasourceV2();
        if (datasource == null) {
            return new ArrayList<DatasetVector>();
        }
        List<DatasetVector> resultDatasets = new ArrayList<>();
        
        // With neither groups nor filters, the whole dataset is handed, together with the context,
        // to IteratorFunctions.recordsToDatasets; the context is used nowhere else.
        if (CollUtil.isEmpty(fieldGroups) && StrUtil.isEmpty(attributeCondition)) {
        	resultDatasets = new ArrayList<>(IteratorFunctions.recordsToDatasets(datasetVector, datasource,context));
        }else{
        	
        	QueryParameter queryParameter = new QueryParameter();
        	if (CollUtil.isNotEmpty(fieldGroups)) {
	        	// Group branch: a static cursor query, grouped by the group fields and returning
	        	// only those fields, gives the rows that the loop walks; each row supplies one set
	        	// of group values.
	        	queryParameter.setCursorType(CursorType.STATIC);
	        	String[] groupBy = ArrayUtil.toArray(fieldGroups, String.class);
	            queryParameter.setGroupBy(groupBy); // 分组
	            queryParameter.setResultFields(groupBy); // 分组字段
	            Recordset sr=datasetVector.query(queryParameter);
	            while(!sr.isEOF()){
	            	QueryParameter qp=new QueryParameter();
	            	// Each group is fetched again from the full dataset, with an equality or is
	            	// null test on every group field plus the attribute condition. The filter is
	            	// applied only here, so a group whose records all fail it returns no rows.
	            	qp.setAttributeFilter(buildGroupCondition(fieldGroups, sr, attributeCondition,datasetVector.getDatasource().getEngineType(),fieldTypeMap));
	            	Recordset subsr=datasetVector.query(qp);
	            	// Empty or null per-group results are skipped, so the list can hold fewer
	            	// datasets than there are groups.
	            	if (subsr!=null&&subsr.getRecordCount() != 0) {
	            		String resultName = buildGroupName(fieldGroups, subsr, datasetVector.getName());	            
	            		// The target is created empty, with the source's dataset type and a name
	            		// such as Roads_A_B. Field infos are copied before append so that it has
	            		// the same attribute fields as the records, and the projection is copied
	            		// last.
	            		DatasetVector newDv = RecordsetUtilities.createEmptyDatasetVector(datasetVector.getType(), datasource, resultName);
	                    if (newDv != null) {
	                        RecordsetUtilities.appendFieldInfos(newDv, subsr.getFieldInfos());
	                        newDv.append(subsr);
	                        newDv.setPrjCoordSys(datasetVector.getPrjCoordSys());
	                        resultDatasets.add(newDv);
	                    }
	            	}
	            	// The per-group recordset is released on each pass, whether or not a dataset
	            	// was made from it; sr is released after the loop.
	            	RecordsetUtilities.releaseRecordset(subsr);
	            	sr.moveNext();
	            	
	            }
	            
	            RecordsetUtilities.releaseRecordset(sr);
            }else{
            	//属性过滤
            	queryParameter.setAttributeFilter(attributeCondition);
            	// Filter-only branch: each record that matches the condition becomes its own
            	// dataset through RecordsetUtilities.recordToDatasetVector; a null return is
            	// skipped.
            	Recordset sr=datasetVector.query(queryParameter);
            	while(!sr.isEOF()){
            		// Names use the record ID, so record 12 of Roads gives Roads_12.
            		String resultName = datasetVector.getName() + DATASET_NAME_JOIN_KEY + sr.getID();
            		DatasetVector newDv=RecordsetUtilities.recordToDatasetVector(sr, datasource, datasetVector.getType(), resultName);
            		if (newDv != null) {
            			newDv.setPrjCoordSys(datasetVector.getPrjCoordSys());
            			resultDatasets.add(newDv);
            		}
	            	sr.moveNext();
            	}	
            	RecordsetUtilities.releaseRecordset(sr);
            }
        }
        return resultDatasets;
    }

    /**
     * 在数据集所在数据源中按分组字段和属性条件拆分数据集
     */
    private List<DatasetVector> splitByGroups(DatasetVector datasetVector, List<String> fieldGroups, String attributeCondition, Map<String,FieldType> fieldTypes) {
        List<DatasetVector> resultDatasets = new ArrayList<>();
        Datasource datasource = datasetVector.getDatasource();
        String tableName = "\"" + datasetVector.getTableName() + "\"";

        if (CollUtil.isEmpty(fieldGroups) && StrUtil.isEmpty(attributeCondition)) {
            CollUtil.addAll(resultDatasets, splitByRecords(datasetVector, datasource));
        } else if (CollUtil.isNotEmpty(fieldGroups)) {
            String groupSql = CollUtil.join(fieldGroups, ",");
            DatasetVector groupDatasetVector = (DatasetVector) datasource.queryDataset("select * from " + tableName + " group by " + groupSql);
            if (groupDatasetVector != null) {
                Recordset recordset = groupDatasetVector.getRecordset(false, CursorType.STATIC);
                while (!recordset.isEOF()) {
                    String groupCondition = buildGroupCondition(fieldGroups, recordset, attributeCondition, datasource.getEngineType(), fieldTypes);

                    DatasetVector dv = (DatasetVector) datasource.queryDataset("select * from " + tableName + " where " + groupCondition);
                    String resultName = buildGroupName(fieldGroups, recordset, datasetVector.getName());
                    addNonEmptyVector(dv, datasetVector.getPrjCoordSys(), resultDatasets, resultName);

                    recordset.moveNext();
                }

                RecordsetUtilities.releaseRecordset(recordset);
            }
        } else {
            CollUtil.addAll(resultDatasets, splitByRecords((DatasetVector) datasource.queryDataset("select * from " + tableName + " where " + attributeCondition), datasource));
        }
        return resultDatasets;
    }

    /**
     * 按记录批量处理记录集，将每条记录转为一个单独的面数据集
     */
    private List<DatasetVector> splitByRecords(DatasetVector datasetVector, Datasource datasource) {
        List<DatasetVector> resultDatasets = new ArrayList<>();
        String ufidFieldName = "SmID";
        Recordset recordset = datasetVector.getRecordset(false, CursorType.STATIC);

        boolean isSqlQuery = datasetVector.isSQLQuery();

        recordset.moveFirst();
        while (!recordset.isEOF()) {
            int ufid = recordset.getID();

            String whereClause;
            if (isSqlQuery) {
                whereClause = datasetVector.getTableName() + AND_OPERATOR_KEY + ufidFieldName + " = '" + ufid + "'";
            } else {
                whereClause = "select * from \"" + datasetVector.getTableName() + "\" where " + ufidFieldName + " = '" + ufid + "'";
            }
            DatasetVector vector = (DatasetVector) datasource.queryDataset(whereClause);
            String resultName = datasetVector.getName() + DATASET_NAME_JOIN_KEY + ufid;

            addNonEmptyVector(vector, datasetVector.getPrjCoordSys(), resultDatasets, resultName);
            recordset.moveNext();
        }
        RecordsetUtilities.releaseRecordset(recordset);

        return resultDatasets;
    }

    private void addNonEmptyVector(DatasetVector dv, PrjCoordSys prjCoordSys, List<DatasetVector> resultDatasets, String resultName) {
        if (dv != null && dv.getRecordCount() != 0) {
            dv.setPrjCoordSys(prjCoordSys);
            resultDatasets.add(dv);
        }
    }

    /**
     * 构建属性过滤条件
     *
     * @param attributeFilters 属性过滤集合
     */
    private String buildAttributeCondition(List<AttributeFilter> attributeFilters,EngineType engineType,Map<String,FieldType> fieldTypes) {
        // A null or empty filter list gives an empty string, which iteratorFeatures treats as no
        // filter.
        if(CollUtil.isEmpty(attributeFilters)){
            return "";
        }

        int size = attributeFilters.size();
        StringBuilder conditionBuilder = new StringBuilder();
        for (int i = 0; i < size; i++) {
            AttributeFilter attributeFilter = attributeFilters.get(i);
            // Null entries in the list are skipped.
            if(attributeFilter==null){
                continue;
            }
            AttributeOperator operator = attributeFilter.getOperator();
            String fieldName= attributeFilter.getFieldName();
            // Filters without an operator or field name are skipped too. Each kept filter adds the
            // field, the operator text from getValue and, when present, a formatted value, e.g.
            // NAME = 'A'.
            if(operator==null || StrUtil.isEmpty(fieldName)){
                continue;
            }
            conditionBuilder.append(fieldName);
            String op=operator.getValue();
            conditionBuilder.append(" ").append(op);
            // IS_NULL and IS_NOT_NULL take no operand, so their value is ignored; for other
            // operators, an empty value adds nothing after the operator.
            if(!(operator==AttributeOperator.IS_NULL || operator==AttributeOperator.IS_NOT_NULL)){
                String value = attributeFilter.getValue();
                if(StrUtil.isNotEmpty(value)){
                    // Formatting depends on the field type from the map: a value of 5 becomes '5'
                    // unless the field is BOOLEAN, where it stays 5.
                    value=formatFieldValue(value,engineType,fieldTypes.get(fieldName));
                    conditionBuilder.append(" ").append(value);
                }
            }

            if (i != (size - 1)) {
                conditionBuilder.append(AND_OPERATOR_KEY);
            }
        }
        // Strips a trailing joiner left when the last entries of the list were skipped, so NAME =
        // 'A' and becomes NAME = 'A'.
        return StrUtil.removeSuffix(conditionBuilder, AND_OPERATOR_KEY);
    }

    /**
     * 构建分组过滤条件
     *
     * @param fieldGroups      分组字段名称集合
     * @param recordset        分组结果集
     * @param attributeCondition 待分组要素集数据过滤条件
     * @param engineType 数据源引擎类型
     * @return 分组查询条件
     */
    private String buildGroupCondition(List<String> fieldGroups, Recordset recordset, String attributeCondition,EngineType engineType,Map<String,FieldType> fieldTypes) {
        // Builds one clause per group field from the current row of recordset, in list order,
        // joined by the and joiner; for example, groups TYPE and CODE with values A and null give
        // TYPE='A' and CODE is null.
        StringBuilder conditionBuilder = new StringBuilder();
        for (int i = 0; i < fieldGroups.size(); i++) {
            Object fieldValue = recordset.getFieldValue(fieldGroups.get(i));
            // A null value becomes an is null test, because an equality with null matches no row
            // in SQL; other values go through formatFieldValue.
            String value = fieldValue == null ? null : formatFieldValue(fieldValue,engineType,fieldTypes.get(fieldGroups.get(i)));

            if (value == null) {
                conditionBuilder.append(fieldGroups.get(i)).append(" is null");
            } else {
                conditionBuilder.append(fieldGroups.get(i)).append("=").append(value);
            }
            if (i != (fieldGroups.size() - 1)) {
                conditionBuilder.append(AND_OPERATOR_KEY);
            }
        }
        // The attribute condition is appended after the group clauses, so each group query also
        // applies the filters.
        if (StrUtil.isNotEmpty(attributeCondition)) {
            conditionBuilder.append(AND_OPERATOR_KEY).append(attributeCondition);
        }

        return conditionBuilder.toString();
    }

    /**
     * 格式化字段值。需要对时间加上to_date()函数
     */
    private String formatFieldValue(Object fieldValue,EngineType engineType,FieldType fieldType) {
        // The value is first turned into text; for a BOOLEAN field, the text true or false in any
        // case, or numeric text, is returned bare, e.g. 1 or TRUE.
        String value = StrUtil.toString(fieldValue);
        if (fieldType == FieldType.BOOLEAN && isBooleanLiteral(value)) {
            return value;
        }else if(fieldType == FieldType.DATETIME) {
            // For DATETIME fields, a Date object is rendered with hutool's NORM_DATETIME_PATTERN,
            // yyyy-MM-dd HH:mm:ss, while string values keep their own text.
            if(fieldValue instanceof Date){
            	value = DateUtil.date((Date)fieldValue).toString(DatePattern.NORM_DATETIME_PATTERN);
            }
	        //udbx 日期类型按照字符串格式匹配则需要转成2021-01-01的格式
	        if (engineType == EngineType.UDB && !StrUtil.startWith(value, FORMAT_DATE_FIELD_VALUE_FUNCTION)) {
	        	// UDB engine: the text goes inside to_date in double quotes, with any inner double
	        	// quote doubled, e.g. to_date("YYYY-MM-DD HH:MM:SS").
	        	return FORMAT_DATE_FIELD_VALUE_FUNCTION + "(" + "\"" + StrUtil.replace(value, "\"", "\"\"") + "\"" + ")";
	        	
	        }else if (engineType ==  EngineType.UDBX || engineType == EngineType.PGGIS
	        		|| engineType == EngineType.POSTGRESQL || engineType == EngineType.HWPOSTGRESQL
	        		|| engineType == EngineType.MYSQL) {
	        	// For these engine types, slashes become hyphens and the result is a single-quoted
	        	// string, so YYYY/MM/DD gives 'YYYY-MM-DD'.
	        	value =StrUtil.replace(value, DEFAULT_DATE_CONNECTOR, UDBX_DATE_CONNECTOR); 
	        	return "'"+escapeQuotes(value)+"'";
	        }else if (engineType == EngineType.DB2 || engineType ==  EngineType.ORACLESPATIAL
	        		|| engineType ==  EngineType.ORACLEPLUS) {
	        	value =StrUtil.replace(value,DEFAULT_DATE_CONNECTOR, UDBX_DATE_CONNECTOR); 
	        	List<String> items = StrUtil.split(value, UDBX_DATE_CONNECTOR);
	        	// DB2 and ORACLE engine types: after the hyphens are normalised, the value is
	        	// split on them. A date-time text still splits into 3 parts, so the colon test is
	        	// what selects the full pattern; a plain date gives
	        	// to_date('YYYY-MM-DD','yyyy-mm-dd').
	        	if (items.size() > DATE_FORMAT_THRESHOLD || StrUtil.contains(value, ':')) {	
                    return "to_date('"+escapeQuotes(value)+"','"+DATE_FULL_TIME_FORMAT+"')";
	        	}else {	        	
	        		return "to_date('"+escapeQuotes(value)+"','"+DATE_FORMAT+"')";
	        	}
	        	
	        }
     
        }
        // Fallback for every other field type and engine, including DATETIME values on engines not
        // listed above: a single-quoted literal, so O'Neil gives 'O''Neil'.
        return "'"+escapeQuotes(value)+"'";
    }

    /**
     * Doubles each single quote, the SQL way to embed one inside a quoted literal.
     */
    private static String escapeQuotes(String value) {
        return StrUtil.replace(value, "'", "''");
    }

    /**
     * Numeric text counts too, so 0 or 1 in a BOOLEAN field is left unquoted; null returns false.
     */
    private static boolean isBooleanLiteral(String value) {
        return value != null && ("true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value) || NumberUtil.isNumber(value));
    }

    /**
     * 构建分组后的数据集名称
     */
    private String buildGroupName(List<String> fieldGroups, Recordset recordset, String datasetVectorName) {
        // The name is the dataset name followed by each group value in order, joined by
        // underscores; a null value prints as null, so Roads with values A and null gives
        // Roads_A_null.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(datasetVectorName).append(DATASET_NAME_JOIN_KEY);
        for (int i = 0; i < fieldGroups.size(); i++) {
            stringBuilder.append(recordset.getFieldValue(fieldGroups.get(i)));
            if (i != (fieldGroups.size() - 1)) {
                stringBuilder.append(DATASET_NAME_JOIN_KEY);
            }
        }
        return stringBuilder.toString();
    }

    private boolean isUdbxCompatible(Datasource datasource) {
        return datasource.getEngineType() == EngineType.UDBX || datasource.getEngineType() == EngineType.PGGIS || datasource.getEngineType() == EngineType.YUKON;
    }

}
