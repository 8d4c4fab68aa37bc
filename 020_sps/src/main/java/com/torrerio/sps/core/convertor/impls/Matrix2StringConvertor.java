/*
 * Turns a Matrix2 into a JSON string holding its row count, column count, element type and values,
 * and rebuilds a Matrix2 from such a string. Parsing returns null for empty text, a null parse
 * result, or any exception, which is logged as a warning. The sub-source type given to
 * setSubSourceType decides whether numeric element types come back as a NumberMatrix2.
 */
package com.torrerio.sps.core.convertor.impls;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.iobjects.common.convertor.TargetStringConvertor;
import com.torrerio.iobjects.common.utils.LoggerUtils;
import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.parameters.beans.Matrix2;
import com.torrerio.sps.core.parameters.beans.NumberMatrix2;

import java.util.HashMap;
import java.util.Map;

/**
 * 将矩阵类型转换为字符串
 */
public class Matrix2StringConvertor extends TargetStringConvertor<Matrix2> {

	private static final String KEY_ROW = "row";
	private static final String KEY_COL = "col";
	private static final String KEY_TYPE = "type";
	private static final String KEY_VALUES = "values";
	/**
	 * Stays null until setSubSourceType is called; while null, parsing never builds a
	 * NumberMatrix2.
	 */
	private Class<? extends Matrix2> subSourceType;

	@Override
	protected String internalValueTo(Matrix2 matrix2) {
		Map<String, Object> map = new HashMap<>();
		map.put(KEY_ROW, matrix2.getRow());
		map.put(KEY_COL, matrix2.getCol());
		map.put(KEY_TYPE, matrix2.getType());
		map.put(KEY_VALUES, matrix2.valuesToJson());
		return JSON.toJSONString(map);
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	@Override
	protected Matrix2 internalValueOf(String str) {
		if (StringUtils.isNullOrEmpty(str)) {
			return null;
		}
		JSONObject jsonObject = JSON.parseObject(str);
		if (jsonObject == null) {
			return null;
		}
		try {
			// A missing type entry leaves this null, so the isAssignableFrom check below throws
			// and the catch returns null.
			Class type = jsonObject.getObject(KEY_TYPE, Class.class);
			String values = jsonObject.getString(KEY_VALUES);
			Integer row = jsonObject.getInteger(KEY_ROW);
			Integer col = jsonObject.getInteger(KEY_COL);
			Matrix2 matrix2;
			// Example: type Integer with subSourceType NumberMatrix2 gives a NumberMatrix2; type
			// String, or any type while subSourceType is unset, gives a plain Matrix2.
			if (Number.class.isAssignableFrom(type) && subSourceType == NumberMatrix2.class) {
				matrix2 = new NumberMatrix2(type);
			} else {
				matrix2 = new Matrix2(type);
			}
			// Dimensions are set before fromJson fills in the values.
			matrix2.reset(row, col);
			matrix2.fromJson(values);
			return matrix2;
		} catch (Exception e) {
			LoggerUtils.warn(getClass(), e.getMessage());
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.torrerio.iobjects.common.convertor.TargetStringConvertor#getSourceType()
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	@Override
	public Class<Matrix2> getSourceType() {
		Class clazz = Matrix2.class;
		return clazz;
	}

	public boolean isSourceSubClassSupported() {
		return true;
	}

	public void setSubSourceType(Class<? extends Matrix2> subType) {
		this.subSourceType = subType;
	}

	public Class<? extends Matrix2> getSubSourceType() {
		return subSourceType;
	}
}
