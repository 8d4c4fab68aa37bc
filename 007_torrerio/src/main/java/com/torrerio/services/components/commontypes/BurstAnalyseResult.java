package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * 爆管分析结果类
 *
 */
public class BurstAnalyseResult implements Serializable {
	/**
	 * Plain result holder. Every ID array and feature array is an independent field and stays null
	 * until assigned.
	 */
	private static final long serialVersionUID = 3964710412971294188L;
	/**
     * 爆管管线 ID 数组
     */
	public int[] edges;
	/**
	 * 爆管普通结点 ID 数组
	 */
	public int[] normalNodes;
	/**
     * 爆管关键结点 ID 数组
     */
	public int[] criticalNodes;
	/**
	 * 爆管管线地物对象
	 */
	public Feature[] edgesFeatures;
	/**
	 * 爆管普通结点地物对象
	 */
	public Feature[] normalNodesFeatures;
	/**
	 * 爆管关键结点地物对象
	 */
	public Feature[] criticalNodesFeatures;
}
