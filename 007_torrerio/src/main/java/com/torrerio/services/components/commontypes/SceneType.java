package com.torrerio.services.components.commontypes;

/**
 * 场景类型
 */
public enum SceneType {
	/**
	 * 一般的三维场景，以任意平面为平面
	 */
	NONEARTHFLAT,
	/**
	 * 球面场景，以地球球面为显示平面
	 */
	GLOBE
}
