package com.torrerio.services.components.commontypes;

import java.io.Serializable;
import java.util.List;

/**
 * 要素查询的结果类。
 * 
 */
public class GetFeatureResult implements Serializable {
	/**
	 * 序列化版本标识符。
	 */
	private static final long serialVersionUID = 6413544976655871253L;

	/**
	 * 要素查询的结果集总数。
	 */
	public int totalCount;

	/**
	 * 查询得到的要素集合。
	 */
	public List<Feature> features;
	
	/**
	 *  聚合查询结果。
	 */
	public List<Feature> aggregations;

	public GetFeatureResult() {
	}
	public GetFeatureResult(int count){
		this.totalCount = count;
	}
	public GetFeatureResult(List<Feature> featureList){
		this.features = featureList;
		// A null list leaves totalCount at 0.
		if(features!=null){
			this.totalCount = features.size();
		}
	}
	
	/**
	 *  链式编程
	 * @param count 结果集总数
	 * @return 当前对象
	 */
	public GetFeatureResult totalCount(int count){
		// The chained setters are independent: features() does not update totalCount, so set both
		// when both change.
		this.totalCount = count;
		return this;
	}
	/**
	 * 链式编程
	 * @param featureList 要素集合
	 * @return 当前对象
	 */
	public GetFeatureResult features(List<Feature> featureList){
		this.features = featureList;
		return this;
	}
	/**
	 * 链式编程
	 * @param aggregations 聚合查询结果
	 * @return 当前对象
	 */

	public GetFeatureResult aggregations(List<Feature> aggregations){
		this.aggregations = aggregations;
		return this;
	}
}
