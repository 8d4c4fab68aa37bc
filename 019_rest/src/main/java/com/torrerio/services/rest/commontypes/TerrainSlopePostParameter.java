package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.SlopeType;
import com.torrerio.services.components.commontypes.TerrainAnalystSetting;

import java.io.Serializable;

/**
  * <p>表示名称：坡度分析参数。
  * <p>
  * <p>表示描述：坡度分析参数。
  * <p>列出其中可使用的参数：
  * <p>slopeType: 结果栅格数据集中单元格的值。
  * <p>terrainAnalystSetting: 坡度/坡向计算参数。<p>
  * resultDatasetName: 结果数据集名称。<p> deleteExistResultDataset ：设置是否删除已存在的同名数据集。若无同名数据集则该参数无效。<p>
  * zFactor：Z值的缩放系数。<p>
  */
public class TerrainSlopePostParameter implements Serializable{
	/**
	 * Fixed so serialized parameters stay readable while the fields do not change. Unset fields
	 * stay null, deleteExistResultDataset defaults to false, and zFactor defaults to 0 unless the
	 * caller sets it.
	 */
	private static final long serialVersionUID = -3408397654290979304L;
	/** <p><b>表示名称</b>：坡度/坡向计算参数。</p>  <p><b>表示描述</b>：坡度/坡向计算参数。</p> 
	   @see TerrainAnalystSetting*/
    public TerrainAnalystSetting terrainAnalystSetting;
    /** <p><b>表示名称</b>：结果数据集名称。</p>  <p><b>表示说明</b>：结果数据集名称。</p> */
    public String resultDatasetName;
    /** <p><b>表示名称</b>：设置是否删除已存在的同名数据集。若无同名数据集则该参数无效。</p>  <p><b>表示说明</b>：设置是否删除已存在的同名数据集。若无同名数据集则该参数无效。</p> */
    public boolean deleteExistResultDataset;
	/** <p><b>表示名称</b>：结果栅格数据集中单元格的值。</p>  <p><b>表示说明</b>：结果栅格数据集中单元格的值。</p> 
	    @see SlopeType*/
    public SlopeType slopeType;
    /** <p><b>表示名称</b>：Z值的缩放系数。</p>  <p><b>表示说明</b>：Z值的缩放系数。</p> */
    public double zFactor;

}
