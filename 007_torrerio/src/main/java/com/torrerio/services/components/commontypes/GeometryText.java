/*
 * A text geometry that adds a text style, an array of strings and a parallel array of rotation
 * angles to the inherited Geometry state. Both constructors mark the object with the TEXT type.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * <p>
 * Title: GeometryText
 * </p>
 * <p>
 * Description: 文本对象类
 * </p>
 */
public class GeometryText extends Geometry {
	/**
	 * 序列化版本标识符。
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 文本风格。
	 */
	public TextStyle textStyle;

	/**
	 * 保存的字符串。文本对象存放的文档中的字符数组。
	 */
	public String[] texts;

	/**
	 * 文本旋转角度。其中每一个角度的大小与texts中对应的文本一一对应。
	 */
	public double[] rotations;

	/**
	 * 构造器。
	 */
	public GeometryText() {
		type = GeometryType.TEXT;
	}

	/**
	 * 拷贝构造器
	 * 
	 * @param geometryText
	 *            待拷贝的对象。
	 */
	public GeometryText(GeometryText geometryText) {
		super(geometryText);
		// The text style and the strings array are shared with the source by reference. Only
		// rotations gets a fresh array, through clone.
		this.textStyle = geometryText.textStyle;
		this.texts = geometryText.texts;

		this.type = GeometryType.TEXT;

		if (geometryText.rotations != null) {
			this.rotations = geometryText.rotations.clone();
		}
	}

	@Override
	public boolean equals(Object obj) {

		// Geometry's equals must hold first. Then the style, strings and rotations are compared,
		// with arrays compared element by element.
		if (!super.equals(obj)) {
			return false;
		}
		if (!(obj instanceof GeometryText)) {
			return false;
		}
		GeometryText compared = (GeometryText) obj;
		EqualsBuilder equalsBuilder = new EqualsBuilder()
				.append(textStyle, compared.textStyle)
				.append(texts, compared.texts)
				.append(rotations, compared.rotations);
		return equalsBuilder.isEquals();
	}

	@Override
	public int hashCode() {
		HashCodeBuilder hashCode = new HashCodeBuilder(19, 21).append(id)
				.append(points).append(parts).append(style).append(prjCoordSys).append(
						textStyle).append(texts).append(rotations);
		// The type contributes its enum name and is skipped when null.
		if (type != null) {
			hashCode.append(type.name());
		}
		return hashCode.toHashCode();
	}

}
