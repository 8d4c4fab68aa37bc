/*
 * Carries the result of a surface analysis as an array of geometries and a dataset description.
 * The copy constructor builds new Geometry objects through Geometry's copy constructor and takes
 * the dataset description from copy(). equals and hashCode look at both fields, treating the array
 * element by element.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 地形分析结果类。
 */
public class SurfaceAnalystResult implements Serializable {

	/**
	 * 序列化版本号。
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 资源管理中心。
	 */
	private static final ResourceManager resource = ResourceManager.getCommontypesResource();
	/**
	 * 结果几何对象。
	 */
	public Geometry[] geometries;
	/**
	 * 数据集信息。
	 */
	public DatasetInfo datasetInfo;

	/**
	 * 构造函数，创建一个空的 SurfaceAnalystResult 对象。
	 */
	public SurfaceAnalystResult() {

	}

	/**
	 * 复制构造函数。
	 * <p>
	 * 根据指定的 SurfaceAnalystResult 对象，创建一个新的 SurfaceAnalystResult 对象。
	 * </p>
	 * 
	 * @param surfaceAnalystResult
	 *            SurfaceAnalystResult 对象，其属性值被复制给目标 SurfaceAnalystResult 对象 。
	 */
	public SurfaceAnalystResult(SurfaceAnalystResult surfaceAnalystResult) {
		// A null source throws IllegalArgumentException with a message from the shared resource
		// manager.
		if (surfaceAnalystResult == null) {
			throw new IllegalArgumentException(resource.getMessage("constructor.argument.null",
					SurfaceAnalystResult.class.getName()));
		}
		// A null array stays null. Otherwise the new array has the same length and null slots stay
		// null, so positions line up with the source: {g0, null, g2} becomes {copy of g0, null,
		// copy of g2}.
		if (null != surfaceAnalystResult.geometries) {
			this.geometries = new Geometry[surfaceAnalystResult.geometries.length];
			for (int i = 0; i < geometries.length; i++) {
				if (null != surfaceAnalystResult.geometries[i]) {
					this.geometries[i] = new Geometry(surfaceAnalystResult.geometries[i]);
				}
			}
		}
		if (null != surfaceAnalystResult.datasetInfo) {
			// A null dataset description stays null; otherwise copy() supplies the new one.
			this.datasetInfo = surfaceAnalystResult.datasetInfo.copy();
		}
	}

	/**
	 * 判断当前对象与给定对象是否相等。
	 * 
	 * @return 如果相等，返回 true；如果不相等，返回 false。
	 */
	@Override
	public boolean equals(Object obj) {
		return obj == this || (preEqual(obj) && equalTo(obj));
	}

	/**
	 * Object is the superclass, so this is true and only equalTo decides.
	 */
	private boolean preEqual(Object obj) {
		return SurfaceAnalystResult.class.getSuperclass().equals(Object.class) || super.equals(obj);
	}

	private boolean equalTo(Object objToEqual) {
		SurfaceAnalystResult equalsObj = null;
		if (!(objToEqual instanceof SurfaceAnalystResult)) {
			return false;
		} else {
			equalsObj = (SurfaceAnalystResult) objToEqual;
		}

		EqualsBuilder equalsBuilder = new EqualsBuilder();
		// The geometries arrays are compared element by element with each Geometry's equals, and
		// two null arrays match.
		equalsBuilder.append(this.geometries, equalsObj.geometries);
		equalsBuilder.append(this.datasetInfo, equalsObj.datasetInfo);
		return equalsBuilder.isEquals();
	}

	/**
	 * 获取当前 SurfaceAnalystResult 对象的 hash 值。
	 * 
	 * @return 当前 SurfaceAnalystResult 对象的 hash 值。
	 */
	@Override
	public int hashCode() {
		// Both seeds are odd, as HashCodeBuilder requires; the array is hashed by content, in step
		// with equalTo.
		int prime1 = 1233;
		int prime2 = 1235;
		HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(prime1, prime2);
		hashCodeBuilder.append(this.geometries);
		hashCodeBuilder.append(this.datasetInfo);
		return hashCodeBuilder.toHashCode();
	}

}
