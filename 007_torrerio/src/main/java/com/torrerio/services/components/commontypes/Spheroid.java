/*
 * Describes an ellipsoid by its semi-major axis, flattening, name and type, with a copy
 * constructor that rejects null and with value equality. Equality matches axis, name and type
 * exactly, but compares flattening by its reciprocal within 1e-10.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import java.io.Serializable;
import java.util.function.DoublePredicate;
import java.util.function.DoubleUnaryOperator;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 描述地球扁率模型中椭球体的类
 */
public class Spheroid implements Serializable {

    private static final long serialVersionUID = 288614775519046303L;

    /**
     * Message bundle that supplies the exception text thrown by the copy constructor.
     */
    private static final ResourceManager resource = ResourceManager.getCommontypesResource();
    /**
     * 椭球体长半轴。
     */
    public double axis;

    /**
     * 椭球体扁率。
     */
    public double flatten;

    /**
     * 椭球体名称。
     */
    public String name;

    /**
     * 椭球体类型。
     */
    public SpheroidType type;

    /**
     * 创建一个 Spheroid 实例，所有属性值都没有赋值。
     */
    public Spheroid() {
    }

    /**
     * 根据给出的地球椭球类型创建一个 Spheroid 实例。
     *
     * @param type 地球椭球类型。
     */
    public Spheroid(SpheroidType type) {
        this.type = type;
    }

    /**
     * 通过另一个地球椭球实例创建 Spheroid 实例。
     *
     * @param spheroid 地球椭球实例。
     * @throws IllegalArgumentException spheroid 为 null。
     */
    public Spheroid(Spheroid spheroid) {
        // Rejects null with an IllegalArgumentException whose text is looked up under
        // constructor.argument.null with this class name.
        if (spheroid == null) {
            throw new IllegalArgumentException(resource.getMessage("constructor.argument.null", Spheroid.class.getName()));
        }
        this.axis = spheroid.axis;
        this.flatten = spheroid.flatten;
        this.name = spheroid.name;
        this.type = spheroid.type;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof Spheroid)) {
            return false;
        }

        Spheroid spheroid = (Spheroid) obj;
        // Values within 1e-10 of zero count as zero, so a flattening of 0 and one of 5e-11 both
        // map to a reciprocal of 0 and compare equal.
        DoublePredicate isZero = num -> Math.abs(num) < 1.0E-10;
        // 扁率按倒数比较，扁率为 0 时倒数记为 0
        DoubleUnaryOperator flattenReciprocal = num -> isZero.test(num) ? 0.0 : 1.0 / num;
        // With a flattening of 1/298.257 the reciprocal is about 298.257; two spheroids match only
        // if their reciprocals differ by less than 1e-10.
        return new EqualsBuilder()
                .append(this.axis, spheroid.axis)
                .append(this.name, spheroid.name)
                .append(this.type, spheroid.type)
                .isEquals()
                && isZero.test(flattenReciprocal.applyAsDouble(this.flatten) - flattenReciprocal.applyAsDouble(spheroid.flatten));
    }

    @Override
    public int hashCode() {
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(287, 289)
                .append(this.axis)
                .append(this.flatten)
                .append(this.name);
        if (this.type != null) {
            // The type is hashed by its name string, which stays the same between runs, and is
            // skipped when null.
            hashCodeBuilder.append(this.type.name());
        }
        return hashCodeBuilder.toHashCode();
    }
}
