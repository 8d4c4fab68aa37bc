package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 格网集合
 */
public class GridValues implements Serializable {
    private static final long serialVersionUID = -2972124694898721832L;
    /**
     * 格网二维数组的行数
     */
    public int rowCount;
    /**
     * 格网二维数组的列数
     */
    public int columnCount;
    /** 格网值的个数 */
    public int valuesCount;
    /** 格网值的数组 */
    public GridValue[][] values;

    public GridValues() {
    }

    /**
     * 复制构造函数。
     *
     * @param gridValues 待复制的格网值集合。
     */
    public GridValues(GridValues gridValues) {
        // The copy shares the values array with the source, so changing a cell through either
        // object shows in both. Only the three counts are independent.
        this.rowCount = gridValues.rowCount;
        this.columnCount = gridValues.columnCount;
        this.valuesCount = gridValues.valuesCount;
        this.values = gridValues.values;
    }

    /**
     * 格网二维数组的行数
     *
     * @return the rowCount
     */
    public int getRowCount() {
        return rowCount;
    }

    /**
     * 格网二维数组的行数
     *
     * @param rowCount the rowCount to set
     */
    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    /**
     * 格网二维数组的列数
     *
     * @return the columnCount
     */
    public int getColumnCount() {
        return columnCount;
    }

    /**
     * 格网二维数组的列数
     *
     * @param columnCount the columnCount to set
     */
    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    /**
     * 格网值的个数
     *
     * @return the valuesCount
     */
    public int getValuesCount() {
        return valuesCount;
    }

    /**
     * 格网值的个数
     *
     * @param valuesCount the valuesCount to set
     */
    public void setValuesCount(int valuesCount) {
        this.valuesCount = valuesCount;
    }

    /**
     * 格网值的数组
     *
     * @return the values 格网值的数组
     */
    public GridValue[][] getValues() {
        return values;
    }

    /**
     * 格网值的数组
     *
     * @param values the values to set
     */
    public void setValues(GridValue[][] values) {
        this.values = values;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (obj.getClass() != getClass()) {
            return false;
        }
        GridValues rhs = (GridValues) obj;
        // Arrays are compared cell by cell through both dimensions, using each GridValue's equals.
        // The getClass check above means a subclass instance never equals a GridValues.
        return new EqualsBuilder().
                append(values, rhs.values).append(rowCount, rhs.rowCount).
                append(columnCount, rhs.columnCount).append(valuesCount, rhs.valuesCount).
                isEquals();
    }

    @Override
    public int hashCode() {
        // HashCodeBuilder needs both seeds odd and nonzero. The same four fields as equals are
        // hashed, so keep the two lists in step.
        return new HashCodeBuilder(1291, 1293).append(values).append(rowCount).
                append(columnCount).append(valuesCount).toHashCode();
    }

    /**
     * 获取当前对象的一个副本。
     *
     * @return 当前对象的副本。
     */
    public GridValues copy() {
        // This is a shallow copy through the copy constructor; see the note there on the shared
        // array.
        return new GridValues(this);
    }
}
