/*
 * Describes a 3D image-file layer with a transparency switch, a transparent color and a tolerance
 * around that color. New instances set the 3D layer kind to ImageFileLayer, while copies take
 * whatever kind the source carries through Layer3D's copy constructor. The color is copied into a
 * new Color object. Equality adds the three fields here to Layer3D's checks.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 三维图层影像配置信息类
 */
public class Layer3DImageFile extends Layer3D {

	private static final long serialVersionUID = 1L;

	/**
	 * 透明颜色设置，当<code>transparent</code>为<code>true</code>时，该颜色
	 * <code>transparentColorTolerance</code>范围内的颜色会被设置为透明。
	 * 
	 */
	public Color transparentColor;

	/**
	 * 透明颜色范围容限。渲染时，如果设置为透明，范围在此容限内的颜色会被设置为透明。默认值为 0。
	 */
	public int transparentColorTolerance;

	/**
	 * 是否透明显示图层。 表示该图层与上层显示的图层混合显示时， 该图层是否作为背景图层显示。
	 * 如果为<code>true</code>：图层以透明的底色显示，否则图层以不透明的底色显示。
	 * 渲染时，图像中透明颜色区域对透明显示有效，如果需要将非透明颜色变更为透明颜色，请根据需要设置 透明颜色
	 * 及透明颜色容限。默认值为 <code>false</code>
	 */
	public boolean transparent;

	public Layer3DImageFile() {
		super();
		// Runs after Layer3D(), so it replaces the default null kind for new image-file layers.
		this.layer3DType = Layer3DType.ImageFileLayer;
	}

	/**
	 * 拷贝构造函数，创建一个指定的 Layer3DImageFile 的副本。它引用的对象是深拷贝。
	 * 
	 * @param layer3D
	 *            指定要拷贝的 Layer3DImageFile 对象。
	 */
	public Layer3DImageFile(Layer3DImageFile layer3D) {
		// A null source throws IllegalArgumentException in Layer3D's constructor before layer3D is
		// read here.
		super(layer3D);
		this.transparent = layer3D.transparent;
		this.transparentColorTolerance = layer3D.transparentColorTolerance;
		if (layer3D.transparentColor != null) {
			this.transparentColor = new Color(layer3D.transparentColor);
		}

	}

	@Override
	public Layer3DImageFile copy() {
		return new Layer3DImageFile(this);
	}

	@Override
	public boolean equals(Object object) {
		if (object == null) {
			return false;
		}

		if (object == this) {
			return true;
		}

		if (object.getClass() != getClass()) {
			return false;
		}

		Layer3DImageFile rhs = (Layer3DImageFile) object;

		// Layer3D's equality must hold first; then the switch, the tolerance and the color must
		// all match.
		return new EqualsBuilder().appendSuper(super.equals(rhs))
				.append(this.transparent, rhs.transparent)
				.append(this.transparentColorTolerance,
						rhs.transparentColorTolerance)
				.append(this.transparentColor, rhs.transparentColor).isEquals();
	}

	@Override
	public int hashCode() {
		// Hashes only these three fields. Equal objects also match on them, so the hash agrees
		// with equals.
		return new HashCodeBuilder(1051, 1053).append(this.transparent)
				.append(this.transparentColorTolerance)
				.append(this.transparentColor).toHashCode();
	}
}
