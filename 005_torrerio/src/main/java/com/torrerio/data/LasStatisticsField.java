/*
 * Column names used for statistics results, gathered in a fixed order by getAllStatisticFields.
 */
package com.torrerio.data;

public class LasStatisticsField {
	public static final String FILE_PATH	 = "File_Path";
	public static final String ITEM_NAME = "Item";
	public static final String CATEGORY = "Category";
	public static final String POINT_COUNT = "Pt_Cnt";
	public static final String PERCENT = "Percent";
	public static final String Z_MIN = "Z_Min";		//点子项处于分类项之间的最小Z值
	public static final String Z_MAX = "Z_Max";		//点子项处于分类项之间的最大Z值
	public static final String INTENSITY_MIN = "Intensity_Min";		//点子项处于分类项之间的最小强度值
	public static final String INTENSITY_MAX = "Intensity_Max";		//点子项处于分类项之间的最大强度值
	public static final String RANGE_MIN = "Range_Min";		//点子项处于分类项之间的点的最小距离
	public static final String RANGE_MAX = "Range_Max";		//点子项处于分类项之间的点的最大距离

	/**
	 * Builds a new array on each call and returns a copy of it, so a caller that edits the result
	 * cannot change what the next caller gets; the order is path, item, category, count and
	 * percent, then the Z, intensity and range min/max pairs.
	 */
	public static String[] getAllStatisticFields() {
		String[] fields = { FILE_PATH, ITEM_NAME, CATEGORY, POINT_COUNT, PERCENT, Z_MIN, Z_MAX, INTENSITY_MIN, INTENSITY_MAX, RANGE_MIN, RANGE_MAX};
		return fields.clone();
	}
}
