/*
 * Holds the buffer-analysis parameters when the input is an array of points, extending
 * AbstractProximityAnalystParameter with just that array. Copying, equality and hashing each defer
 * to the parent first and then handle the array.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 缓冲区分析服务输入数据为点集类型的参数类。
 * 
 */
public class ProximityAnalystParameterForPointsInput extends AbstractProximityAnalystParameter
{

	private static final long serialVersionUID = 1L;

	/**
	 * 用于生成缓冲区的点要素数组。
	 */
	public Point2D[] points;

	/**
	 * ProximityAnalystParameterForPointsInput 缺省构造函数。构造一个空的数据参数。
	 */
	public ProximityAnalystParameterForPointsInput()
	{
	}

	/**
	 * ProximityAnalystParameterForPointsInput 复制构造函数。
	 * 
	 * @param proximityAnalystParameterForPointsInput 源
	 *        ProximityAnalystParameterForPointsInput 对象。
	 */
	public ProximityAnalystParameterForPointsInput(
			ProximityAnalystParameterForPointsInput proximityAnalystParameterForPointsInput)
	{
		super(proximityAnalystParameterForPointsInput);
		if (proximityAnalystParameterForPointsInput.points != null)
		{
			// Each point is copied through the Point2D copy constructor, so the new array holds
			// its own Point2D objects. A null source array leaves points null.
			this.points = new Point2D[proximityAnalystParameterForPointsInput.points.length];
			for (int i = 0; i < this.points.length; i++)
			{
				this.points[i] = new Point2D(proximityAnalystParameterForPointsInput.points[i]);
			}
		}
	}


	@Override
	public boolean equals(Object obj)
	{
		return obj == this || preEqual(obj) && equalTo(obj);
	}

	private boolean preEqual(Object obj)
	{
		return ProximityAnalystParameterForPointsInput.class.getSuperclass().equals(Object.class) || super.equals(obj);
	}

	private boolean equalTo(Object objToEqual)
	{
		if (!(objToEqual instanceof ProximityAnalystParameterForPointsInput))
		{
			return false;
		}
		ProximityAnalystParameterForPointsInput other = null;
		other = (ProximityAnalystParameterForPointsInput) objToEqual;
		EqualsBuilder builder = new EqualsBuilder();
		// EqualsBuilder compares arrays element by element with equals, so two distinct arrays
		// with equal points in the same order match. A null array only matches null.
		builder.append(this.points, other.points);
		return builder.isEquals();
	}

	@Override
	public int hashCode()
	{
		HashCodeBuilder builder = new HashCodeBuilder(1221, 1223);
		builder.append(super.hashCode());
		// HashCodeBuilder likewise hashes the array by its elements, which keeps the hash in step
		// with equals.
		builder.append(this.points);
		return builder.toHashCode();
	}

}
