package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.Charset;
import com.torrerio.services.components.commontypes.PrjCoordSys;

/**
 * <p>
 * 表示名称：矢量数据集更新信息 HTTP 数据类型 
 * </p> <p>
 * 表示描述：矢量数据集更新信息 HTTP 数据类型
 * </p>
 */
public class VectorDatasetUpdateInfo extends DatasetUpdateInfo{

	/**
	 * Fixed so serialized update info stays readable while the fields do not change.
	 */
	private static final long serialVersionUID = -6054946055016347554L;
	
	/**
	 * <p>
	 * 表示名称：是否使用本地临时文件加速来更新数据集
	 * <p>
	 * <p>
	 * 表示描述：是否使用本地临时文件加速来更新数据集，默认为 false 。
	 */
	public boolean isFileCache;
	
	/**
	 * <p>
	 * 表示名称：矢量数据集字符集
	 * <p>
	 * <p>
	 * 表示描述：矢量数据集字符集，默认为 UTF8
	 * @see Charset
	 */
	public Charset charset = Charset.UTF8;

	/**
	 * 默认无参构造函数
	 */
	public VectorDatasetUpdateInfo (){
		
	}

	/**
	 * 
	 * @param updateDescription 数据集描述信息
     * @param prjCoordSys 数据集的投影坐标系统信息
     * @param isFileCache 是否用本地缓存进行数据集更新
     * @param charset 矢量数据集的编码类型
	 */
	public VectorDatasetUpdateInfo (String updateDescription,PrjCoordSys prjCoordSys,boolean isFileCache,Charset charset){
		super(updateDescription,prjCoordSys);
		this.isFileCache = isFileCache;
		// A null charset passed here replaces the UTF8 default.
		this.charset = charset;
	}
}
