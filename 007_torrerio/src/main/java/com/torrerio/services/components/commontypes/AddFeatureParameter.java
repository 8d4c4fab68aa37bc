/*
 * Parameters for adding features: on top of the shared feature-operation settings, a batch flag
 * and the list of features to add.
 */
package com.torrerio.services.components.commontypes;

import java.util.List;

/**
 * @Title AddFeatureParameter
 * @Description AddFeatureParameter 类用于描述新增要素参数。
 */
public class AddFeatureParameter extends FeatureOpsParameter {

	private static final long serialVersionUID = 1L;
	/**
	 * 是否使用批量操作，当将要添加大量矢量要素时，使用批量操作可以提高性能。
	 */
	public boolean isUseBatch;
	/**
	 * 待添加的目标要素集合。
	 */
	public List<Feature> targetFeatures;
	
}
