/*
 * Holds the buffer-analysis parameters for input read from a named dataset in a named datasource,
 * with an optional filter query, on top of the fields of AbstractProximityAnalystParameter. The
 * copy constructor lets the parent copy its own part first, then copies the two names and a fresh
 * filter. Both equals and hashCode fold in the parent's result before the three fields declared
 * here.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 缓冲区分析服务中输入数据为数据集的参数类。
 * 
 */
public class ProximityAnalystParameterForDatasetInput extends AbstractProximityAnalystParameter
{
	private static final long serialVersionUID = 1L;

	/**
	 * 输入数据集名称。即用于生成缓冲区要素所在的数据集的名称。
	 */
	public String inputDatasetName;

	/**
	 * 输入数据源名称。即用于生成缓冲区要素所在的数据源的名称。
	 */
	public String inputDatasourceName;

	/**
	 * 用于生成缓冲区的前置过滤条件。
	 */
	public QueryParameter filterQueryParameter;

	/**
	 * ProximityAnalystParameterForDatasetInput 缺省构造函数。构造一个空的数据参数。
	 */
	public ProximityAnalystParameterForDatasetInput()
	{
	}

	/**
	 * ProximityAnalystParameterForDatasetInput 复制构造函数。
	 * 
	 * @param proximityAnalystParameterForDatasetInput 源 ProximityAnalystParameterForDatasetInput
	 *        数据对象。
	 */
	public ProximityAnalystParameterForDatasetInput(
			ProximityAnalystParameterForDatasetInput proximityAnalystParameterForDatasetInput)
	{
		super(proximityAnalystParameterForDatasetInput);
		this.inputDatasourceName = proximityAnalystParameterForDatasetInput.inputDatasourceName;
		this.inputDatasetName = proximityAnalystParameterForDatasetInput.inputDatasetName;
		// The strings are shared because they are immutable. The filter is duplicated through the
		// QueryParameter copy constructor only when it is present, so a null filter stays null
		// instead of failing.
		if (proximityAnalystParameterForDatasetInput.filterQueryParameter != null)
		{
			this.filterQueryParameter = new QueryParameter(proximityAnalystParameterForDatasetInput.filterQueryParameter);
		}
	}


	@Override
	public boolean equals(Object obj)
	{
		return obj == this || preEqual(obj) && equalTo(obj);
	}

	private boolean preEqual(Object obj)
	{
		// The superclass is AbstractProximityAnalystParameter, not Object, so the first test is
		// false and the outcome rests on super.equals.
		return ProximityAnalystParameterForDatasetInput.class.getSuperclass().equals(Object.class) || super.equals(obj);
	}

	private boolean equalTo(Object objToEqual)
	{
		// The instanceof test also rejects null, and it lets a subclass instance pass.
		if (!(objToEqual instanceof ProximityAnalystParameterForDatasetInput))
		{
			return false;
		}
		ProximityAnalystParameterForDatasetInput other = null;
		other = (ProximityAnalystParameterForDatasetInput) objToEqual;
		EqualsBuilder builder = new EqualsBuilder();
		builder.append(this.inputDatasourceName, other.inputDatasourceName);
		builder.append(this.inputDatasetName, other.inputDatasetName);
		builder.append(this.filterQueryParameter, other.filterQueryParameter);
		return builder.isEquals();
	}

	@Override
	public int hashCode()
	{
		// HashCodeBuilder needs both seeds to be odd and throws IllegalArgumentException
		// otherwise. super.hashCode() goes in first, so the parent's part, which equals checks
		// through super.equals, also shapes the hash.
		HashCodeBuilder builder = new HashCodeBuilder(1217, 1219);
		builder.append(super.hashCode());
		builder.append(this.inputDatasourceName);
		builder.append(this.inputDatasetName);
		builder.append(this.filterQueryParameter);
		return builder.toHashCode();
	}

}
