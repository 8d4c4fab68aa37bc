package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.ResourceParameter;

import java.io.Serializable;

/**
 * <p>
 * 表示名称：可视化风格
 * </p>
 * <p>
 * 表示描述：可视化风格参数，包括符号资源参数以及渲染后的符号资源图片URL。
 * </p>
 */
public class SymbolContent implements Serializable {
	/**
	 * Fixed so serialized content stays readable while the two fields keep their types.
	 */
	private static final long serialVersionUID = -7399404542480144770L;
	/**<p>表示名称：被渲染符号资源
	* <p>表示描述：被渲染符号资源参数
	 * @see ResourceParameter
	*/
	public ResourceParameter resourceParameter;
	
	/** <p>表示名称：渲染后的符号资源URL
	* <p>表示描述：渲染后的符号资源URL
	*/
	public String resourceImageUrl;
}
