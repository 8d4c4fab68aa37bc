/*
 * Holds the settings needed to open a datasource connection as public fields, and its text fields
 * carry annotations that reject line breaks and out-of-range lengths. Copies can come from the
 * copy constructor, from copy(), which delegates to that constructor, or from clone(), which
 * assigns the same fields by hand. All three copy references, so a copy shares its String and
 * EngineType instances with the source. equals and hashCode cover the same eleven fields, so two
 * instances with equal settings behave as the same key in hash-based collections.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;
import com.torrerio.services.components.spi.SensitiveField;
import com.torrerio.validation.constraints.TextLengthInRange;
import com.torrerio.validation.constraints.TextNoCRLF;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 数据库连接信息
 */
public class DatasourceConnectionInfo implements Serializable, Cloneable {

    private static final long           serialVersionUID = 2303360883219770388L;

    /**
     * Message lookup used in this class only to build the null-argument error text in the copy
     * constructor.
     */
    private static final ResourceManager RESOURCE = ResourceManager.getCommontypesResource();
    /**
     * 连接别名
     */
    @TextNoCRLF
    @TextLengthInRange
    public String                       alias;
    /**
    * 是否连接数据源
    */
    public boolean                      connect;

    /**
    * 数据库名称
    */
    @TextNoCRLF
    @TextLengthInRange
    public String                       dataBase;

    /**
     * 驱动名称
     */
    @TextNoCRLF
    @TextLengthInRange
    public String                       driver;

    /**
     * 引擎类型
     */
    public EngineType                   engineType;

    /**
    * 是否以独占方式打开数据源
    */
    public boolean                      exclusive;

    /**
    * 是否打开链表数据集
    */
    public boolean                      openLinkTable;
    /**
     * Marked sensitive in addition to the text checks, yet it still takes part in equals and
     * hashCode, so two infos that differ only by password are unequal.
     */
    @TextNoCRLF
    @TextLengthInRange
    @SensitiveField
    public String                       password;
    /**
     * 是否以只读方式打开数据源
     */
    public boolean                      readOnly;

    @TextNoCRLF
    @TextLengthInRange
    public String                       server;
    @TextNoCRLF
    @TextLengthInRange
    public String                       user;

    /**
     * 构造函数
     */
    public DatasourceConnectionInfo() {
    }

    /**
     * 拷贝构造函数
     *
     * @param info 源对象
     */
    public DatasourceConnectionInfo(DatasourceConnectionInfo info) {
        // Rejects a null source with an IllegalArgumentException whose message names this class,
        // so the field reads below never throw a NullPointerException.
        if(info == null) {
            throw new IllegalArgumentException(RESOURCE.getMessage("constructor.argument.null", DatasourceConnectionInfo.class.getName()));
        }
        this.alias = info.alias;
        this.connect = info.connect;
        this.dataBase = info.dataBase;
        this.driver = info.driver;
        // When the source engine type is null this field keeps its default null, so the copy
        // matches the source in both cases.
        if(info.engineType != null) {
            this.engineType = info.engineType;
        }
        this.exclusive = info.exclusive;
        this.openLinkTable = info.openLinkTable;
        this.password = info.password;
        this.readOnly = info.readOnly;
        this.server = info.server;
        this.user = info.user;
    }

    @Override
    public int hashCode() {
        // 7 and 9 are the odd seed and multiplier that HashCodeBuilder requires; changing them
        // changes every hash value but not which objects are equal.
        HashCodeBuilder builder = new HashCodeBuilder(7, 9);
        builder.append(this.alias).append(this.dataBase)
                .append(this.driver).append(this.password)
                .append(this.server).append(this.user)
                .append(this.connect).append(this.exclusive)
                .append(this.openLinkTable).append(this.readOnly);
        // The engine type is hashed by name() so the value stays the same across JVM runs, which
        // an enum's identity-based hashCode would not; a null engine type adds nothing.
        if(engineType != null) {
            builder.append(engineType.name());
        }
        return builder.toHashCode();
    }

    @Override
    public boolean equals(Object object) {
        if(object == null) {
            return false;
        }
        if(object == this) {
            return true;
        }
        if(!(object instanceof DatasourceConnectionInfo)) {
            return false;
        }
        DatasourceConnectionInfo info = (DatasourceConnectionInfo) object;
        // Strings compare by value and enums by identity; a field that is null on both sides
        // counts as equal.
        return new EqualsBuilder().append(this.alias, info.alias)
        .append(this.dataBase, info.dataBase)
        .append(this.driver, info.driver)
        .append(this.engineType, info.engineType)
        .append(this.password, info.password)
        .append(this.server, info.server)
        .append(this.user, info.user)
        .append(this.connect, info.connect)
        .append(this.exclusive, info.exclusive)
        .append(this.openLinkTable, info.openLinkTable)
        .append(this.readOnly, info.readOnly)
        .isEquals();
    }

    /**
     * 拷贝当前实例
     * @return 拷贝当前实例后的结果
     */
    public DatasourceConnectionInfo copy() {
        return new DatasourceConnectionInfo(this);
    }

    @Override
    public DatasourceConnectionInfo clone() {
        // Builds the copy through the no-argument constructor rather than super.clone(), so no
        // CloneNotSupportedException can arise and the covariant return type needs no cast.
        DatasourceConnectionInfo clone = new DatasourceConnectionInfo();
        clone.alias = this.alias;
        clone.dataBase = this.dataBase;
        clone.driver = this.driver;
        clone.engineType = this.engineType;
        clone.password = this.password;
        clone.server = this.server;
        clone.user = this.user;
        clone.connect = this.connect;
        clone.exclusive = this.exclusive;
        clone.openLinkTable = this.openLinkTable;
        clone.readOnly = this.readOnly;
        return clone;
    }
}
