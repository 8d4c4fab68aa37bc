package com.torrerio.services.rest.commontypes;

import java.io.Serializable;

/**
  * <p>表示名称：地形曲率分析参数。
  * <p>
  * <p>表示描述：地形曲率分析参数。
  * <p>列出其中可使用的参数：
  * <p> averageCurvatureName:结果数据集中平均曲率数据集的名称。<p>planCurvatureName: 结果数据集中平面曲率数据集的名称。<p>
  * profileCurvatureName: 结果数据集中剖面曲率数据集的名称。<p> deleteExistResultDataset ：设置是否删除已存在的同名数据集。若无同名数据集则该参数无效。<p> zFactor：Z值的缩放系数。<p>
  */
public class TerrainCurvaturePostParameter implements Serializable{
	/**
	 * Fixed so serialized parameters stay readable while the fields do not change. Unset names
	 * stay null, deleteExistResultDataset defaults to false and zFactor to 0.
	 */
	private static final long serialVersionUID = 8154179223849790520L;
	/** <p>表示名称：结果数据集中平均曲率数据集的名称。</p>  <p>表示说明：结果数据集中平均曲率数据集的名称。</p> */
	public String averageCurvatureName;
	/** <p>表示名称：结果数据集中平面曲率数据集的名称。</p>  <p>表示说明：结果数据集中平面曲率数据集的名称。</p> */
	public String planCurvatureName;
	/** <p>表示名称：结果数据集中剖面曲率数据集的名称。</p>  <p>表示说明：结果数据集中剖面曲率数据集的名称。</p> */
	public String profileCurvatureName;
	/** <p>表示名称：设置是否删除已存在的同名数据集。若无同名数据集则该参数无效。</p>  <p>表示说明：设置是否删除已存在的同名数据集。若无同名数据集则该参数无效。</p> */
    public boolean deleteExistResultDataset;
    /** <p>表示名称：Z值的缩放系数。</p>  <p>表示说明：Z值的缩放系数。</p> */
    public double zFactor;
}
