/*
 * Carries the outcome of a buffer analysis: the datasource and dataset that hold the result, the
 * result geometries, and the succeed, message and status fields inherited from
 * SpatialAnalystResult. The copy constructor rejects a null source, duplicates the geometries and
 * copies the inherited fields by hand. equals checks super.equals and then all six fields, while
 * hashCode hashes the six fields alone.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 缓冲区分析返回结果类。
 * 
 */
public class ProximityAnalystResult extends SpatialAnalystResult
{
	private static final ResourceManager resource = ResourceManager.getCommontypesResource();

	private static final long serialVersionUID = 1L;

	/**
	 * 缓冲区分析结果所在的数据源名称。
	 */
	public String datasourceName;

	/**
	 * 缓冲区分析结果所在的数据集名称。
	 */
	public String datasetName;

	/**
	 * 缓冲区分析结果要素数组。
	 */
	public Geometry[] regions;

	/**
	 * ProximityAnalystResult 缺省构造函数。构造一个缓冲区分析结果对象。
	 */
	public ProximityAnalystResult()
	{
	}

	/**
	 * ProximityAnalystResult 复制构造函数。
	 * 
	 * @param proximityAnalystResult proximityAnalystResult 源缓冲区分析返回结果对象。
	 */
	public ProximityAnalystResult(ProximityAnalystResult proximityAnalystResult)
	{
		// The argument is checked before any field is read. The message comes from the commontypes
		// resource key constructor.argument.null, with this class name filled in.
		if (proximityAnalystResult == null)
		{
			throw new IllegalArgumentException(resource.getMessage("constructor.argument.null",
					ProximityAnalystResult.class.getName()));
		}

		this.datasourceName = proximityAnalystResult.datasourceName;
		this.datasetName = proximityAnalystResult.datasetName;

		if (proximityAnalystResult.regions != null)
		{
			this.regions = new Geometry[proximityAnalystResult.regions.length];
			for (int i = 0; i < this.regions.length; i++)
			{
				// Each region is rebuilt through the Geometry copy constructor, so the two arrays
				// hold separate Geometry objects.
				this.regions[i] = new Geometry(proximityAnalystResult.regions[i]);
			}
		}

		// No super(...) call is made, so the parent's no-argument constructor runs first and its
		// result fields are filled in here.
		this.succeed = proximityAnalystResult.succeed;
		this.message = proximityAnalystResult.message;
		this.status = proximityAnalystResult.status;
	}


	@Override
	public boolean equals(Object obj)
	{
		return obj == this || preEqual(obj) && equalTo(obj);
	}

	private boolean preEqual(Object obj)
	{
		return ProximityAnalystResult.class.getSuperclass().equals(Object.class) || super.equals(obj);
	}

	private boolean equalTo(Object objToEqual)
	{
		if (!(objToEqual instanceof ProximityAnalystResult))
		{
			return false;
		}
		ProximityAnalystResult other = null;
		other = (ProximityAnalystResult) objToEqual;
		EqualsBuilder builder = new EqualsBuilder();
		builder.append(this.datasourceName, other.datasourceName);
		builder.append(this.datasetName, other.datasetName);
		builder.append(this.regions, other.regions);
		builder.append(this.succeed, other.succeed);
		builder.append(this.message, other.message);
		builder.append(this.status, other.status);
		return builder.isEquals();
	}

	@Override
	public int hashCode()
	{
		// The seeds are odd, as HashCodeBuilder requires. super.hashCode() is not mixed in, so
		// objects that are equal under equals still share a hash.
		HashCodeBuilder builder = new HashCodeBuilder(1225, 1227);
		builder.append(this.datasourceName);
		builder.append(this.datasetName);
		builder.append(this.regions);
		builder.append(this.succeed);
		builder.append(this.message);
		builder.append(this.status);
		return builder.toHashCode();
	}
}
