package com.torrerio.sps.core.parameters.beans;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.util.ArrayUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.torrerio.iobjects.common.convertor.Convertors;
import com.torrerio.iobjects.common.convertor.IConvertor;
import com.torrerio.iobjects.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * 矩阵
 *
 */
public class Matrix2<T> {
    /**
     * Once reset, fill or setValues has run, every row has cols entries. rows and cols hold that
     * shape and bound setValue.
     */
    private List<List<T>> data;
    private Class<? extends T> type;
    private int rows;
    private int cols;
    /**
     * 默认值
     */
    private T defaultValue = null;

    public Matrix2(Class<? extends T> type) {
        this.type = type;
        this.data = new ArrayList<>();
        this.rows = 0;
        this.cols = 0;
    }

    /**
     * 返回该表格的默认值。
     *
     * @return 该表格的默认值。
     */
    public T getDefaultValue() {
        return defaultValue;
    }

    /**
     * 设置该表格的默认值。
     *
     * @param defaultValue 该表格的默认值。
     */
    public void setDefaultValue(T defaultValue) {
        this.defaultValue = defaultValue;
    }

    /**
     * 按指定的行数和列数重置表格，保留重叠区域的原有数据，其余区域为默认值。
     *
     * @param row 行数
     * @param col 列数
     */
    public void reset(int row, int col) {
        // The grid is built full of defaultValue first, then the overlap is copied from the old
        // data. Going from 2x3 to 3x2 keeps cells [0..1][0..1], and the new third row is all
        // default.
        List<List<T>> new_data = new ArrayList<>();
        for (int i = 0; i < row; i++) {
            List<T> dataRow = new ArrayList<>();
            for (int j = 0; j < col; j++) {
                dataRow.add(defaultValue);
            }
            new_data.add(dataRow);
        }
        for (int j = 0; j < Math.min(row, data.size()); j++) {
            List<T> dataRow = data.get(j);
            for (int k = 0; k < Math.min(col, dataRow.size()); k++) {
                new_data.get(j).set(k, dataRow.get(k));
            }
        }
        this.rows = row;
        this.cols = col;
        this.data = new_data;
    }

    /**
     * 设置指定行列处的值。
     *
     * @param value 要设置的值
     * @param row   指定行
     * @param col   指定列
     */
    public boolean setValue(T value, int row, int col) {
        // An index at or past the current rows or cols returns false and changes nothing.
        if (row >= rows || col >= cols) {
            return false;
        }
        data.get(row).set(col, value);
        return true;
    }

    /**
     * 获取指定行列处的值。
     *
     * @param row 指定行
     * @param col 指定列
     */
    public T getValue(int row, int col) {
        List<T> dataRow = data.get(row);
        if (dataRow == null) {
            return null;
        }
        return dataRow.get(col);
    }

    /**
     * 用指定的值填充矩阵表格。
     *
     * @param value 指定的值
     */
    public void fill(T value) {
        // Every row is rebuilt as a new list from the current rows and cols, so whatever data held
        // before is discarded.
        data.clear();
        for (int i = 0; i < rows; i++) {
            List<T> row = new ArrayList<>();
            for (int j = 0; j < cols; j++) {
                row.add(value);
            }
            data.add(row);
        }
    }

    /**
     * 获取矩阵的所有值。
     *
     * @return 矩阵的所有值。
     */
    public List<List<T>> getValues() {
        // Each row is copied into a new list, so changing the returned lists does not change the
        // matrix. The cell objects themselves are shared.
        return data.stream().map(ArrayList::new).collect(Collectors.toList());
    }

    /**
     * 填充表格顺序填充二维数据，未填充的区域为默认值。
     *
     * @param values 二维数据。
     */
    public void setValues(List<List<T>> values) {
        // Null or empty input leaves the current shape and contents untouched.
        if (CollectionUtil.isEmpty(values)) {
            return;
        }
        int rows = values.size();
        // 填充的列数是给定二维数据中最长一维数组的长度。
        int maxCol = values.stream().map(List::size).max(Integer::compareTo).orElse(0);
        // 当二维数据内所有的一维数据都是空集合时，直接返回。
        if (maxCol == 0) {
            return;
        }
        this.rows = rows;
        this.cols = maxCol;
        // fill runs right after reset, so nothing from the previous contents survives and only
        // cells present in values differ from defaultValue. For example, [[1, 2], [3]] gives a 2x2
        // matrix whose cell [1][1] is defaultValue.
        reset(this.rows, this.cols);
        fill(defaultValue);
        for (int i = 0; i < values.size(); i++) {
            List<T> row = values.get(i);
            for (int j = 0; j < row.size(); j++) {
                setValue(row.get(j), i, j);
            }
        }
    }

    /**
     * 填充表格顺序填充二维数据，未填充的区域为默认值。
     *
     * @param values 二维数据。
     */
    public void setValues(T[][] values) {
        if (ArrayUtil.isEmpty(values)) {
            return;
        }
        int rows = values.length;
        // 填充的列数是给定二维数据中最长一维数组的长度。
        int maxCol = Arrays.stream(values).map(os -> os.length).max(Integer::compareTo).orElse(0);
        // 当二维数据内所有的一维数据都是空集合时，直接返回。
        if (maxCol == 0) {
            return;
        }
        this.rows = rows;
        this.cols = maxCol;
        // This follows the same shape rule as the list overload: rows is the array length and cols
        // is the longest row.
        reset(this.rows, this.cols);
        fill(defaultValue);
        for (int i = 0; i < values.length; i++) {
            T[] row = values[i];
            for (int j = 0; j < row.length; j++) {
                setValue(row[j], i, j);
            }
        }
    }


    /**
     * 返回元素类型。
     *
     * @return 元素类型
     */
    public Class<? extends T> getType() {
        return type;
    }

    /**
     * 获取表格行数。
     *
     * @return 返回表格行数
     */
    public int getRow() {
        return this.rows;
    }

    /**
     * 返回表格的列数。
     *
     * @return 返回表格的列数。
     */
    public int getCol() {
        return this.cols;
    }

    /**
     * The result is a JSON array of arrays of strings, each cell turned into a String by the
     * convertor found for type and String, or by its own toString when none is found (as for a
     * String type). It is an empty string when type is null.
     */
    public String valuesToJson() {
        if (type != null) {
            IConvertor convertor = Convertors.instance().find(type, String.class);
            // 使用 convertor.valueTo 转换
            List<List<String>> serializableData = new ArrayList<>();
            for (List<T> row : data) {
                List<String> serializableRow = new ArrayList<>();
                for (T item : row) {
                    serializableRow.add(convertor == null ? Objects.toString(item, null) : (String) convertor.valueTo(item));
                }
                serializableData.add(serializableRow);
            }
            return JSON.toJSONString(serializableData);
        }
        return "";
    }

    /**
     * This reads the format valuesToJson writes. It returns without changing anything when json is
     * empty, type is null, no convertor is found for a type other than String, the text is not an
     * array, or any row is not an array. All parsing happens before setValues, so a bad row never
     * leaves a half-filled matrix.
     */
    public void fromJson(String json) {
        if (StringUtils.isNullOrEmpty(json) || type == null) {
            return;
        }
        IConvertor convertor = Convertors.instance().find(type, String.class);
        if (convertor == null && type != String.class) {
            return;
        }
        Object parsed = JSON.parse(json);
        if (!(parsed instanceof JSONArray)) {
            return;
        }
        JSONArray array = (JSONArray) parsed;
        List<List<String>> valuesStr = new ArrayList<>();
        for (int i = 0; i < array.size(); i++) {
            Object rowObj = array.get(i);
            if (!(rowObj instanceof JSONArray)) {
                return;
            }
            JSONArray rowArray = (JSONArray) rowObj;
            valuesStr.add(rowArray.toJavaList(String.class));
        }
        List<List<T>> values = new ArrayList<>();
        for (List<String> rowStr : valuesStr) {
            List<T> row = new ArrayList<>();
            for (String cellStr : rowStr) {
                T cell = (T) (convertor == null ? cellStr : convertor.valueOf(cellStr));
                row.add(cell);
            }
            values.add(row);
        }
        // setValues ignores an empty result, so "[]" or rows that are all empty keep the previous
        // contents.
        this.setValues(values);
    }
}
