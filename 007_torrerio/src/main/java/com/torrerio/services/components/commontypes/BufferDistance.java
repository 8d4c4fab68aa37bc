/*
 * Holds one buffer radius, either as a fixed number in value or as a field expression in exp. When
 * exp is non-null it takes precedence in getDistance. The string constructor trims and checks the
 * expression and sets value to -1. The double constructor clears exp, and the two static factories
 * only delegate to these constructors. equals and hashCode compare both value and exp.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;
import com.torrerio.validation.constraints.NumberInRange;
import com.torrerio.validation.constraints.TextLengthInRange;
import com.torrerio.validation.constraints.TextNoCRLF;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * <p>
 * 缓冲区分析的半径信息类。
 * </p>
 * <p>
 * 该类用于指定缓冲区分析的 leftDistance 和 rightDistance 信息，
 * 用户可以在该类中，设置具体数值信息和需要执行的表达式。
 * </p>
 */
public class BufferDistance implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final ResourceManager RESOURCE = ResourceManager.getCommontypesResource();

    /**
     * 分析半径值
     */
    @NumberInRange
    public double value;

    /**
     * 缓冲区分析半径的表达式，可以用字段的运算表达式，例如 2*[field1]。
     */
    @TextLengthInRange
    @TextNoCRLF
    public String exp;

    /**
     * 构造函数。
     */
    public BufferDistance() {

    }

    /**
     * 拷贝构造函数
     *
     * @param bufferDistance 缓冲区分析对象
     */
    public BufferDistance(BufferDistance bufferDistance) {
        // A null source is rejected with a localized IllegalArgumentException that names this
        // class.
        if (bufferDistance == null) {
            throw new IllegalArgumentException(
                    RESOURCE.getMessage("constructor.argument.null", BufferDistance.class.getName()));
        }

        // Copies both the number and the expression, so the copy returns the same result from
        // getDistance.
        this.value = bufferDistance.value;
        this.exp = bufferDistance.exp;
    }

    @Override
    public boolean equals(Object obj) {
        // Identity returns true at once; otherwise preEqual and equalTo must both hold.
        return obj == this
                || preEqual(obj) && equalTo(obj);
    }

    /**
     * The superclass is Object, so this always returns true and Object.equals is never called.
     */
    private boolean preEqual(Object obj) {
        return BufferDistance.class.getSuperclass().equals(Object.class)
                || super.equals(obj);
    }

    /**
     * Returns false for null or for a foreign type. It then compares value by its double bit
     * pattern and exp null-safely, so two expression radii are equal only if both also hold -1.
     */
    private boolean equalTo(Object objToEqual) {
        BufferDistance other = null;
        if (!(objToEqual instanceof BufferDistance)) {
            return false;
        }
        other = (BufferDistance) objToEqual;
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(this.value, other.value);
        builder.append(this.exp, other.exp);
        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equalTo with the odd seed pair 1405/1407, as HashCodeBuilder
        // requires.
        HashCodeBuilder builder = new HashCodeBuilder(1405, 1407);
        builder.append(this.value);
        builder.append(this.exp);
        return builder.toHashCode();
    }

    /**
     * 通过缓冲区分析的半径值来构造。
     *
     * @param distance 缓冲区分析的半径值。
     */
    public BufferDistance(double distance) {
        // Setting exp to null makes getDistance return this number.
        this.value = distance;
        this.exp = null;
    }

    /**
     * 通过表达式来构造。
     *
     * @param exp 表达式，一般为一个属性字段，需符合一定的规则。
     * <br>
     * 字段需位于两个中括号中，例如 [field1], [field2]；表达式可以适应对字段的运算，例如：
     * 2<i>×</i>[field1], [field2]<i>/</i>3, 3<i>×</i>([field1]<i>+</i>[field2])<i>-</i>5，
     * 其中2, 3, 5 也可以是一个字段，例如：[field1]<i>/</i>[field2], ([field3]<i>-</i>[field4])<i>/</i>[field5]。
     */
    public BufferDistance(String exp) {
        // Null, empty or whitespace-only input is rejected. For example, "  " trims to length 0
        // and throws, while " 2*[field1] " is stored as "2*[field1]".
        if (exp == null || exp.trim().length() == 0) {
            throw new IllegalArgumentException(
                    RESOURCE.getMessage("BufferDistance.constructorByString.argument.exp.illegal"));
        }
        // 去除表达式前后的空白字符。
        this.exp = exp.trim();
        // value is set to -1. getDistance ignores it here because exp is now non-null.
        this.value = -1;
    }

    /**
     * 通过分析半径值构造。
     *
     * @param dist 分析半径值。
     * @return 缓冲区分析半径对象。
     */
    public static BufferDistance fromDouble(double dist) {
        // Same result as new BufferDistance(dist): exp stays null and getDistance returns dist.
        return new BufferDistance(dist);
    }

    /**
     * 获得缓冲区分析的半径值或表达式。
     *
     * @return 类型为 Double 或者 String。
     */
    public Object getDistance() {
        // Returns the expression when one is set, otherwise value boxed as a Double. For example,
        // fromDouble(5.0) gives 5.0 and fromExpression("[f]") gives "[f]".
        return (exp == null) ? value : exp;
    }

    /**
     * 通过表达式构造。
     *
     * @param exp 表达式，一般为一个属性字段，需符合一定的规则。
     * <br>
     * 字段需位于两个中括号中，例如 [field1], [field2]；表达式可以适应对字段的运算，例如：
     * 2<i>×</i>[field1], [field2]<i>/</i>3, 3<i>×</i>([field1]<i>+</i>[field2])<i>-</i>5，
     * 其中2, 3, 5 也可以是一个字段，例如：[field1]<i>/</i>[field2], ([field3]<i>-</i>[field4])<i>/</i>[field5]。
     * @return 缓冲区分析半径对象。
     */
    public static BufferDistance fromExpression(String exp) {
        // Delegates to the string constructor, so blank or null input throws the same
        // IllegalArgumentException.
        return new BufferDistance(exp);
    }
}
