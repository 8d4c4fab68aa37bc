package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.Route;
import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

/**
 * 表示名称：路由定位参数类 </p>
 * <p>
 * 表示描述：路由定位参数类。
 * </p>
 */
public class RouteLocatorPostParameter implements Serializable {
	private static final long serialVersionUID = -2404261353673860385L;
	private static final ResourceManager resource = ResourceManager.getCommontypesResource();

	/**
	 * 表示名称：路由</p> 源路由对象。
	 */
	public Route sourceRoute;

	/**
	 * 表示名称：定位类型</p> 
	 * 表示描述：定位类型，默认为 POINT。
	 */
	public LocateType type = LocateType.POINT;

	/**
	 * 表示名称：LRS 测量值</p> <p>
	 * 表示描述：LRS 测量值按距离测量方式，定位点在路由上的测量位置。
	 */
	public double measure;

	/**
	 * 表示名称：偏移值</p> <p>
	 * 表示描述：定位点在路由上的偏移量。
	 */
	public double offset;

	/**
	 *  表示名称：是否忽略路由的缝隙</p> <p>
	 * 表示描述：是否忽略路由的缝隙。
	 */
	public boolean isIgnoreGap;

	/**
	 * 表示名称：静态分段起始测量值</p> <p>
	 * 表示描述：线要素对象定位，静态分段使用起始测量值。
	 */
	public double startMeasure;

	/**
	 * 表示名称：静态分段结束测量值</p> <p>
	 * 表示描述：线要素对象定位，静态分段使用结束测量值。
	 */
	public double endMeasure;

	/**
	 * <p>表示名称：定位标识字段</p> <p>
	 * 表示描述：线要素对象定位，用于静态分段的 ID 标识字段。
	 */
	public String routeIDField;

	/**
	 * <p>表示名称：定位 ID</p> <p>
	 * 表示描述：线要素对象定位，静态分段使用的要素 ID。
	 */
	public String routeID;

	/**
	 * A new instance keeps type POINT, zero measures and null route fields.
	 */
	public RouteLocatorPostParameter() {
	}
	
	
	/**
	 * 复制构造函数，通过传入的参数复制出一个新的RouteLocatorPostParameter
	 * 
	 * @param routeLocatorParameter
	 *            用于复制的参数
	 */
	public RouteLocatorPostParameter(RouteLocatorPostParameter routeLocatorParameter) {
		if (routeLocatorParameter == null) {
			throw new IllegalArgumentException(resource.getMessage("constructor.argument.null", RouteLocatorPostParameter.class.getName()));
		}
		// The route is rebuilt through its copy constructor so the copy does not share it with the
		// source.
		this.sourceRoute=new Route(routeLocatorParameter.sourceRoute);
		// The enum and the Strings are immutable, so assigning the same references is enough.
		this.type=routeLocatorParameter.type;
		this.measure=routeLocatorParameter.measure;
		this.offset=routeLocatorParameter.offset;
		this.isIgnoreGap=routeLocatorParameter.isIgnoreGap;
		this.startMeasure=routeLocatorParameter.startMeasure;
		this.endMeasure=routeLocatorParameter.endMeasure;
		this.routeIDField=routeLocatorParameter.routeIDField;
		this.routeID=routeLocatorParameter.routeID;
	}
}
