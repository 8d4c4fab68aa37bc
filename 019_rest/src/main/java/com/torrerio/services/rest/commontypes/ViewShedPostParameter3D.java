package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.Point3D;

import java.io.Serializable;

/**
  * <p>表示名称：可视域3D分析参数。
  * <p>
  * <p>表示描述：和分析点视线相交的地形所生成的一个新的面，该面以外的区域为不可视的区域。可视域分析是GIS的三维分析功能之一。
  	<p>列出其中可使用的参数：
  * <p>viewPoint:观察点 <p> targetPoint：可视域内的目标点<p>headingAngle：观察点的航向角 <p> pitchAngle：目标点的俯仰角<p> resultDataset：结果数据集名称<p>buildPyramid: 是否建立金字塔<p>deleteExistResultDataset：设置是否删除已存在的同名数据集。若无同名数据集则该参数无效。<p>
  */
public class ViewShedPostParameter3D implements Serializable{
	
	/**
	 * Fixed so serialized parameters stay readable while the fields do not change. Unset points
	 * stay null, angles 0, and deleteExistResultDataset and buildPyramid false.
	 */
	private static final long serialVersionUID = 3312985650291720761L;

	/** <p><b>表示名称</b>：观察点。</p>  <p><b>表示说明</b>：观察点。</p> 
	   @see Point3D*/
	public Point3D viewPoint;
	/** <p><b>表示名称</b>：可视域内的目标点。</p>  <p><b>表示说明</b>：可视域内的目标点。</p> 
	    @see Point3D*/
	public Point3D targetPoint;
	/** <p><b>表示名称</b>：观察点的航向角。</p>  <p><b>表示说明</b>：观察点的航向角。</p> */
	public double headingAngle;
	/** <p><b>表示名称</b>：目标点的俯仰角。</p>  <p><b>表示说明</b>：目标点的俯仰角。</p> */
	public double pitchAngle;
	/** <p><b>表示名称</b>：结果数据集名称。</p>  <p><b>表示说明</b>：结果数据集名称。</p> */
	public String resultDataset;
	/** <p><b>表示名称</b>：设置是否删除已存在的同名数据集。若无同名数据集则该参数无效。</p>  <p><b>表示说明</b>：设置是否删除已存在的同名数据集。若无同名数据集则该参数无效。</p> */
	public boolean deleteExistResultDataset;
    /** <p><b>表示名称</b>：是否建立金字塔。</p>  <p><b>表示说明</b>：是否建立金字塔。</p> */
	public boolean buildPyramid;

}
