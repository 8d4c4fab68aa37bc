/*
 * Describes an image cell of a label matrix: the record-set field that holds the image path, plus
 * the width, height, rotation and size-fixed flag used to display it. The no-argument constructor
 * tags the cell with the IMAGE cell type. The copy constructor chains to it, so a copy carries the
 * same tag. Equality and hashing both use only the five fields declared here, so two cells that
 * differ only in inherited state compare equal.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 标签图片单元
 */
public class LabelImageCell extends LabelMatrixCell {
    private static final long  serialVersionUID = 3967649053286275787L;
    private static final ResourceManager resource =
        ResourceManager.getCommontypesResource();

    /**
     * 标签图片单元高,单位为像素。
     */
    public double height;

    /**
     * 图片文件路径字段,存储在记录集中的图片路径字段。
     */
    public String pathField;

    /**
     * 标签图片单元的旋转角度，单位为度。
     */
    public double rotation;

    /**
     * 标签图片单元宽度，单位为像素。
     */
    public double width;

    /**
     * 是否固定图片的大小，如果固定大小，则显示的图片的宽度和高度为<code>width</code>和<code>height</code>指定的宽度和高度进行拉伸显示，
     * 如果为 <code>false</code>，
     * 则保持原有图片纵横比进行显示。
     */
    public boolean sizeFixed;

    public LabelImageCell() {
        super();
        // Writes the image tag into the inherited type field; the copy constructor gets its tag
        // from this call through this().
        type = LabelMatrixCellType.IMAGE;
    }

    /**
     * 拷贝构造函数，生成一个指定的 LabelImageCell 对象的副本。
     *
     * @param labelImageCell 指定要拷贝的LabelImageCell 对象。
     */
    public LabelImageCell(LabelImageCell labelImageCell) {
        // 拷贝属性。
        this();
        // The check comes after this() because a constructor call must be the first statement. A
        // null source throws with the localized constructor.argument.null message, which names
        // this class.
        if (labelImageCell == null) {
            throw new IllegalArgumentException(resource.getMessage(
                                "constructor.argument.null", LabelImageCell.class.getName()));
        }
        // Only the five fields declared in this class are copied here; pathField is a string and
        // is shared as is.
        this.height = labelImageCell.height;
        this.pathField = labelImageCell.pathField;
        this.rotation = labelImageCell.rotation;
        this.sizeFixed = labelImageCell.sizeFixed;
        this.width = labelImageCell.width;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {

        // Hashes the same five fields that equals compares, so equal cells always hash alike. The
        // seeds 171 and 173 only fix the builder's starting value and multiplier.
        return new HashCodeBuilder(171, 173)
                   .append(this.height)
                   .append(this.pathField)
                   .append(this.rotation)
                   .append(this.width)
                   .append(this.sizeFixed)
                   .toHashCode();
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }

        if (object == this) {
            return true;
        }

        // instanceof rather than an exact class match, so an instance of a subclass can equal a
        // plain LabelImageCell when the five fields match.
        if (!(object instanceof LabelImageCell)) {
            return false;
        }

        LabelImageCell rhs = (LabelImageCell) object;

        return new EqualsBuilder()
                   .append(this.height, rhs.height)
                   .append(this.pathField, rhs.pathField)
                   .append(this.rotation, rhs.rotation)
                   .append(this.width, rhs.width)
                   .append(this.sizeFixed, rhs.sizeFixed)
                   .isEquals();
    }
}
