/*
 * Describes one dataset: its name from Named, type, coordinate system, bounds, owning datasource
 * and connection details, table and schema, encoding, and flags. The copy constructor rebuilds
 * bounds, projection and connection info through their own copy constructors and assigns the rest.
 * copy() routes through the copy constructor, so subclasses can override copy() to keep their own
 * fields. equals compares twelve fields, and hashCode derives a value from them, hashing enums by
 * name.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 数据集信息描述类。
 *
 */
public class DatasetInfo extends Named {
    //CHECKSTYLE:OFF
    private static final ResourceManager RESOURCE = ResourceManager.getCommontypesResource();
    /**
     * 序列 ID。
     */
    private static final long serialVersionUID = 1L;
    /**
     * 数据集的类型。
     */
    public DatasetType type;
    /**
     * 数据投影坐标的描述类，可依据该类对象得到数据的投影坐标类型，如：投影坐标等。
     */
    public PrjCoordSys prjCoordSys;
    /**
     * 数据集描述信息。
     */
    public String description;
    /**
     * 数据集所属的数据源名称。
     */
    public String dataSourceName;
    /**
     * 数据集的坐标边界范围。
     */
    public Rectangle2D bounds;
    /**
     * 数据集是否为只读数据集。
     */
    public boolean isReadOnly;
    /**
     * 数据集对应的表名称。
     */
    public String tableName;
    /**
     * 数据集的格式编码模式。
     */
    public EncodeType encodeType;
    // CHECKSTYLE:ON
    /**
     * 数据库数据源实例信息。
     */
    public DatasourceConnectionInfo datasourceConnectionInfo;
    /**
     * 数据集在数据源中的模式名。
     */
    public String schema;

    /**
     * 数据源是否支持事务。
     */
    public boolean supportTransaction;

    /**
     * 构造函数，初始化 DatasetInfo 的默认属性。
     */
    public DatasetInfo() {
        // A fresh instance starts as UNDEFINED rather than null; subclasses such as
        // DatasetVideoInfo replace it.
        this.type = DatasetType.UNDEFINED;
    }

    /**
     * 复制构造函数。
     *
     * @param other 要复制的数据集对象。
     */
    public DatasetInfo(DatasetInfo other) {
        // A null argument throws before any field is read. Subclass copy constructors reach this
        // check first through super(other).
        if (other == null) {
            throw new IllegalArgumentException(
                    RESOURCE.getMessage("constructor.argument.null", DatasetInfo.class.getName()));//$NON-NLS-1$
        }
        this.name = other.name;
        this.type = other.type;
        this.dataSourceName = other.dataSourceName;
        // Bounds, projection and connection info are rebuilt as new instances when present and
        // left null when absent, so the copy holds its own top-level objects for them. The other
        // fields are strings, enums or primitives assigned directly.
        if (other.bounds != null) {
            this.bounds = new Rectangle2D(other.bounds);
        }
        this.datasourceConnectionInfo =
                other.datasourceConnectionInfo != null ? new DatasourceConnectionInfo(other.datasourceConnectionInfo) :
                        null;
        this.description = other.description;
        this.encodeType = other.encodeType;
        this.isReadOnly = other.isReadOnly;
        if (other.prjCoordSys != null) {
            this.prjCoordSys = new PrjCoordSys(other.prjCoordSys);
        }
        this.tableName = other.tableName;
        this.schema = other.schema;
        this.supportTransaction = other.supportTransaction;
    }

    @Override
    /**
     * 重写 equals() 方法。
     */
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        // instanceof also lets subclass instances through. Only the fields listed below take part;
        // the Named superclass is not consulted.
        if (!(obj instanceof DatasetInfo)) {
            return false;
        }
        DatasetInfo other = (DatasetInfo) obj;
        EqualsBuilder equalsBuilder = new EqualsBuilder();
        equalsBuilder.append(this.name, other.name).append(this.type, other.type)
                .append(this.dataSourceName, other.dataSourceName).append(this.bounds, other.bounds)
                .append(this.description, other.description).append(this.encodeType, other.encodeType)
                .append(this.isReadOnly, other.isReadOnly).append(this.prjCoordSys, other.prjCoordSys)
                .append(this.tableName, other.tableName)
                .append(this.datasourceConnectionInfo, other.datasourceConnectionInfo)
                .append(this.schema, other.schema).append(this.supportTransaction, other.supportTransaction);
        return equalsBuilder.isEquals();
    }

    @Override
    /**
     * 重写 hashCode() 方法。
     *
     */
    public int hashCode() {
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(3, 5).append(this.name).append(this.dataSourceName)
                .append(this.bounds);
        if (type != null) {
            // Enum constants are hashed by name() and absent values by the string "null". The hash
            // therefore rests on constant names, which stay the same between JVM runs, unlike an
            // enum's identity-based hashCode.
            hashCodeBuilder.append(this.type.name());
        } else {
            hashCodeBuilder.append("null");
        }
        hashCodeBuilder.append(this.description);
        if (this.encodeType != null) {
            hashCodeBuilder.append(this.encodeType.name());
        } else {
            hashCodeBuilder.append("null");
        }
        hashCodeBuilder.append(this.isReadOnly);
        if (this.prjCoordSys != null) {
            hashCodeBuilder.append(this.prjCoordSys.hashCode());
        } else {
            hashCodeBuilder.append("null");
        }
        hashCodeBuilder.append(this.description);
        hashCodeBuilder.append(this.datasourceConnectionInfo);
        hashCodeBuilder.append(this.tableName);
        hashCodeBuilder.append(this.schema);
        hashCodeBuilder.append(this.supportTransaction);
        return hashCodeBuilder.toHashCode();
    }

    /**
     * 拷贝数据集信息。
     *
     * @return 拷贝的数据集信息。
     */
    public DatasetInfo copy() {
        // Subclasses override this to call their own copy constructor, so copying through a
        // DatasetInfo reference keeps the runtime type.
        return new DatasetInfo(this);
    }
}
