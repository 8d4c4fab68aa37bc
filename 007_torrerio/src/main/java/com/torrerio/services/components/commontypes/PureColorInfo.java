/*
 * Holds a packed RGB colour value with a width, height, format and alpha flag, and reads single
 * colour channels back out of the packed value. Both non-default constructors route through doSet,
 * which overwrites all five fields and can be called again later to reset them.
 */
package com.torrerio.services.components.commontypes;

import java.awt.Color;
import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 颜色对象类型。
 * 
 */
public class PureColorInfo implements Serializable
{

	private static final long serialVersionUID = -131147712629967578L;

	/**
	 * 颜色的 RGB 值。
	 */
	public int rgb = -1;

	/**
	 * 获取或设置颜色的宽度。
	 */
	public int width;

	/**
	 * 获取或设置颜色的高度。
	 */
	public int height;

	/**
	 * 此属性未使用。
	 */
	public String format;

	/**
	 * 此属性未使用。
	 */
	public boolean hasAlpha = false;

	/**
	 * PureColorInfo 缺省构造函数。
	 */
	public PureColorInfo()
	{
	}

	/**
	 * Pure Color Info 复制构造函数
	 * 
	 * @param pureColorInfo 源颜色信息数据对象
	 */
	public PureColorInfo(PureColorInfo pureColorInfo)
	{
		if (pureColorInfo == null)
		{
			throw new IllegalArgumentException("pureColorInfo null");
		}
		doSet(pureColorInfo.rgb, pureColorInfo.width, pureColorInfo.height, pureColorInfo.format,
				pureColorInfo.hasAlpha);
	}

	public PureColorInfo(int rgb, int width, int height, String format, boolean hasAlpha)
	{
		doSet(rgb, width, height, format, hasAlpha);
	}

	public void doSet(int rgb, int width, int height, String format, boolean hasAlpha)
	{

		this.rgb = rgb;
		this.width = width;
		this.height = height;
		this.format = format;
		this.hasAlpha = hasAlpha;

	}

	public int getRed()
	{

		// java.awt.Color reads red from bits 16 to 23, green from bits 8 to 15 and blue from bits
		// 0 to 7, ignoring the top byte. For rgb 0x123456 this gives 18, 52 and 86, and the
		// default -1 gives 255 for each channel.
		Color color1 = new Color(this.rgb);
		return color1.getRed();
	}

	public int getGreen()
	{

		Color color1 = new Color(this.rgb);
		return color1.getGreen();
	}

	public int getBlue()
	{
		Color color1 = new Color(this.rgb);
		return color1.getBlue();
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}
		// Comparing getClass instead of using instanceof means a subclass instance is never equal
		// to a PureColorInfo.
		if (o == null || getClass() != o.getClass())
		{
			return false;
		}

		PureColorInfo that = (PureColorInfo) o;

		return new EqualsBuilder()
				.append(this.rgb, that.rgb)
				.append(this.width, that.width)
				.append(this.height, that.height)
				.append(this.hasAlpha, that.hasAlpha)
				.append(this.format, that.format)
				.isEquals();
	}

	@Override
	public int hashCode()
	{
		return new HashCodeBuilder(17, 37).append(this.rgb).append(this.width)
				.append(this.height).append(this.format)
				.append(this.hasAlpha).toHashCode();
	}
}
