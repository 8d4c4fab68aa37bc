/*
 * Describes a request to write 3D data to memory: scale, output image size, geographic bounds,
 * output format and an optional list of bounds for irregular cuts. The copy constructor builds new
 * Rectangle2D objects for bounds and for each list entry. equals and hashCode cover all five
 * fields and compare boundsList element by element.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class Output3DDataToMemoryParam implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Shared message source, used only for the copy constructor's null-argument error.
     */
    private static final ResourceManager resource = ResourceManager.getCommontypesResource();

    /**
     * 输出的地图的分辨率
     */
    public double scale = -1;
    /**
     * 输出的地图图片的大小
     */
    public int size = 256;
    /**
     * 输出的地图的地理范围
     */
    public Rectangle2D bounds;
    /**
     * 输出格式
     */
    public OutputFormat format;
    /**
    * 不规则切开数据时，多个bounds范围
    */
    public Rectangle2D[] boundsList;

    /**
     * Leaves the field defaults in place: scale -1, size 256, and null bounds, format and
     * boundsList.
     */
    public Output3DDataToMemoryParam() {
    }

    public Output3DDataToMemoryParam(Output3DDataToMemoryParam value) {
        if (value == null) {
            throw new IllegalArgumentException(
                    resource.getMessage("constructor.argument.null", Output3DDataToMemoryParam.class.getName()));
        }

        // bounds and every entry of boundsList are rebuilt through the Rectangle2D copy
        // constructor, so the copy shares no rectangle objects with the source; a null list stays
        // null.
        if (value.bounds != null) {
            this.bounds = new Rectangle2D(value.bounds);
        }
        this.size = value.size;
        this.scale = value.scale;
        this.format = value.format;
        if (value.boundsList != null) {
            this.boundsList = new Rectangle2D[value.boundsList.length];
            for (int i = 0; i < value.boundsList.length; i++) {
                this.boundsList[i] = new Rectangle2D(value.boundsList[i]);
            }
        }
    }

    public Output3DDataToMemoryParam copy() {
        return new Output3DDataToMemoryParam(this);
    }

    /**
     * 判断两个{@link Output3DDataToMemoryParam}是否相等. <p>
     * 当且仅当rhs与此{@link Output3DDataToMemoryParam}不为空引用，且rhs的各个属性与此包装参数的相应属性相等时返回true，否则返回false。
     *
     * @param rhs 另一{@link Output3DDataToMemoryParam}对象
     * @return 判断两个{@link Output3DDataToMemoryParam}是否相等
     */
    @Override
    public boolean equals(Object rhs) {
        if (rhs == null) {
            return false;
        }
        if (rhs == this) {
            return true;
        }
        // Requires an exact class match. scale is compared through its bit pattern, so NaN equals
        // NaN.
        if (rhs.getClass() != getClass()) {
            return false;
        }
        Output3DDataToMemoryParam other = (Output3DDataToMemoryParam) rhs;
        return new EqualsBuilder().append(other.size, this.size).append(other.bounds, this.bounds)
                .append(other.scale, this.scale).append(other.format, this.format)
                .append(other.boundsList, this.boundsList)
                .isEquals();
    }

    /**
     *
     * 将该{@link Output3DDataToMemoryParam}的所有属性生成HashCode.
     *
     * @return 由该{@link Output3DDataToMemoryParam}的所有属性生成的HashCode
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder(1057, 1059).append(this.scale).append(this.size).append(this.bounds)
                .append(this.format).append(this.boundsList).toHashCode();
    }
}
