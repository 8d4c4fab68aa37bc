/*
 * Holds a client's choices for what a geometry spatial analysis returns: whether to return the
 * result geometry, whether to return an image, and the image parameter and output option objects
 * for that image. The empty constructor leaves returnGeometry true, returnImage false and both
 * image objects null. The copy constructor duplicates an existing setting. equals and hashCode
 * read the same four fields.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * <p>
 * Title: GeometrySpatialAnalystResultSetting
 * </p>
 * <p>
 * Description: 客户端进行几何空间分析时的返回设置类。
 * 用于设置是否返回几何空间分析结果的几何对象和图片，以及图片相关的参数。
 * </p>
 */

public class GeometrySpatialAnalystResultSetting implements Serializable {
	/**
	 * 序列化版本标识符
	 */
	private static final long serialVersionUID = 1L;

	// 国际化后的消息提取对象
	private static final ResourceManager resource = ResourceManager
			.getCommontypesResource();

	/**
	 * 是否返回几何空间分析结果数据。
	 */
	public boolean returnGeometry = true;

	/**
	 * 保留设置，是否返回几何空间分析结果图片。
	 */
	public boolean returnImage = false;

	/**
	 * 保留设置，与图片的生成和返回相关的图片属性参数。
	 */
	public ImageParameter imageParameter;

	/**
	 * 保留设置，与图片的输出相关的图片输出选项参数。
	 */
	public ImageOutputOption imageOutputOption;

	/**
	 * 空构造器。
	 */
	public GeometrySpatialAnalystResultSetting() {
		// 实现为空的空构造器
	}

	/**
	 * 拷贝构造器
	 * 
	 * @param geometrySpatialAnalystResultSetting
	 *            待拷贝对象
	 */
	public GeometrySpatialAnalystResultSetting(
			GeometrySpatialAnalystResultSetting geometrySpatialAnalystResultSetting) {
		// A null source is rejected with IllegalArgumentException. Its message comes from the
		// commontypes resource key constructor.argument.null, filled in with this class name.
		if (geometrySpatialAnalystResultSetting == null) {
			throw new IllegalArgumentException(
					resource.getMessage("constructor.argument.null",
							GeometrySpatialAnalystResultSetting.class.getName()));
		}
		this.returnGeometry = geometrySpatialAnalystResultSetting.returnGeometry;
		this.returnImage = geometrySpatialAnalystResultSetting.returnImage;
		// Nested objects are rebuilt through their own copy constructors, so the new setting gets
		// its own instances instead of the source's references. A null field in the source leaves
		// the copy's field null.
		if (geometrySpatialAnalystResultSetting.imageParameter != null) {
			this.imageParameter = new ImageParameter(
					geometrySpatialAnalystResultSetting.imageParameter);
		}
		if (geometrySpatialAnalystResultSetting.imageOutputOption != null) {
			this.imageOutputOption = new ImageOutputOption(
					geometrySpatialAnalystResultSetting.imageOutputOption);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object obj) {
		// Identity short-circuits to true. Otherwise preEqual must pass before equalTo compares
		// fields. A null argument reaches equalTo and fails its instanceof test, which gives
		// false.
		return (obj == this) || (preEqual(obj) && equalTo(obj));
	}

	/**
	 * 对象是否相等的前期判断。<br>
	 * 如果
	 * <ul>
	 * <li>直接父类为Object。</li>
	 * <li>显式实现了{@link #equals(Object)}的父对象的equals()方法返回true。</li>
	 * </ul>
	 * ，那么执行进一步的判断；否则直接返回false。<br>
	 * 
	 * @param obj
	 *            需要判断相等的对象
	 * @return 如果以上条件有一个满足，返回true；否则返回false。
	 */
	private boolean preEqual(Object obj) {
		// The direct superclass here is Object, so this test is true and super.equals is never
		// evaluated. It only matters if the class is made to extend another type.
		return GeometrySpatialAnalystResultSetting.class.getSuperclass()
				.equals(Object.class) || super.equals(obj);
	}

	/**
	 * 比较此对象与指定对象的相等性。<br>
	 * 如果
	 * <ul>
	 * <li>目标对象是非空的GeometrySpatialAnalystResultSetting实例。</li>
	 * <li>目标对象对象的returnGeometry与此对象的returnGeometry相等。</li>
	 * <li>目标对象对象的returnImage与此对象的returnImage相等。</li>
	 * <li>目标对象对象的imageParameter与此对象的imageParameter相等。</li>
	 * <li>目标对象对象的imageOutputOption与此对象的imageOutputOption相等。</li>
	 * </ul>
	 * ，那么两个对象相等，否则不等。
	 * 
	 * @param objToEqual
	 *            指定对象。
	 * @return 两个对象是否相等。
	 */
	private boolean equalTo(Object objToEqual) {
		if (!(objToEqual instanceof GeometrySpatialAnalystResultSetting)) {
			return false;
		}
		GeometrySpatialAnalystResultSetting resultSetting = (GeometrySpatialAnalystResultSetting) objToEqual;
		EqualsBuilder eb = new EqualsBuilder();
		eb.append(this.returnGeometry, resultSetting.returnGeometry);
		eb.append(this.returnImage, resultSetting.returnImage);
		// EqualsBuilder treats two nulls as equal and otherwise defers to the nested object's own
		// equals.
		eb.append(this.imageParameter, resultSetting.imageParameter);
		eb.append(this.imageOutputOption, resultSetting.imageOutputOption);
		return eb.isEquals();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		// Both seeds are odd, as HashCodeBuilder requires. Each append multiplies the running
		// total by 1405 and adds the field's hash, so the order of the appends fixes the result.
		HashCodeBuilder hb = new HashCodeBuilder(1403, 1405);
		hb.append(this.returnGeometry);
		hb.append(this.returnImage);
		hb.append(this.imageParameter);
		hb.append(this.imageOutputOption);
		return hb.toHashCode();
	}

}
