package com.torrerio.services.components.commontypes;

/**
 * <p> EnumName: ViewShedType </p>
 * <p> Description: 3D 视域分析类型。
  */
public enum ViewShedType {
	/**
	 * Selects which part of the 3D viewshed the analysis yields.
	 */
	VISIBLEBODY, // 显示区域
	HIDDENBODY,// 隐藏区域
}
