/*
 * Describes an opened datasource: its name, projection, coordinate and distance units,
 * description, engine type and two capability flags. The copy constructor rebuilds the projection
 * with the PrjCoordSys copy constructor and shares every other reference. equals, hashCode and
 * toString read the same eight fields. toString prints only the projection's type, not the whole
 * projection.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * 数据源信息
 *
 */
public class DatasourceInfo implements Serializable {

    /**
     * Used only to build the message when the copy constructor receives null.
     */
    private static final ResourceManager RESOURCE  = ResourceManager.getCommontypesResource();
    private static final long serialVersionUID = 1L;

    /**
     * 数据源名称
     */
    public String    name;

    /**
     * 投影参数
     */
    public PrjCoordSys           prjCoordSys;

    /**
     * 坐标单位。数据源单位
     */
    public Unit      coordUnit;

    /**
     * 距离单位。
     */
    public Unit      distanceUnit;

    /**
     * 数据源描述
     */
    public String    description;

    /**
     * 引擎类型。数据源引擎类型
     */
    public EngineType engineType;

    /**
     * 是否包含数据集目录
     */
    public boolean containDatasetGroup;

    /**
     * 标识数据源是否支持事务。
     */
    public boolean supportTransaction;

    /**
     * 默认构造函数<br>
     */
    public DatasourceInfo() {
        // 默认实现，内容为空
    }

    /**
     * 拷贝构造函数
     * @param dataSourceInfo 目标实例
     */
    public DatasourceInfo(DatasourceInfo dataSourceInfo) {
        // A null source is turned into an IllegalArgumentException that names this class, before
        // any field is read.
        if(dataSourceInfo == null) {
            throw new IllegalArgumentException(RESOURCE.getMessage("constructor.argument.null", DatasourceInfo.class.getName()));
        }
       this.name = dataSourceInfo.name;
       this.coordUnit = dataSourceInfo.coordUnit;
       this.description = dataSourceInfo.description;
       this.distanceUnit = dataSourceInfo.distanceUnit;
       this.engineType = dataSourceInfo.engineType;
       this.containDatasetGroup = dataSourceInfo.containDatasetGroup;
       // Only the projection gets its own object, built by the PrjCoordSys copy constructor; a
       // null projection stays null, so that constructor is never called with null.
       if (dataSourceInfo.prjCoordSys != null) {
           this.prjCoordSys = new PrjCoordSys(dataSourceInfo.prjCoordSys);
       }
       this.supportTransaction = dataSourceInfo.supportTransaction;
    }

    @Override
    public int hashCode() {
        // A null field appends the literal text "null", so a missing value still adds a fixed term
        // in its position. Example: a null coordUnit and a null description give different hash
        // inputs in their two positions.
        String nullStr = "null";
        HashCodeBuilder builder = new HashCodeBuilder(7, 15).append(this.name);
        if (this.coordUnit != null) {
            // Hashed by name() so the value does not depend on the enum's identity hash.
            builder.append(this.coordUnit.name());
        } else {
            builder.append(nullStr);
        }
        builder.append(this.description);
        if (this.distanceUnit != null) {
            // Appended as the enum object itself rather than its name, so this term uses the
            // enum's own hashCode.
            builder.append(this.distanceUnit);
        } else {
            builder.append(nullStr);
        }
        if (this.engineType != null) {
            builder.append(this.engineType.name());
        } else {
            builder.append(nullStr);
        }
        if (this.prjCoordSys != null) {
            // Delegates to PrjCoordSys.hashCode, which matches equals below, where projections are
            // compared with PrjCoordSys.equals.
            builder.append(this.prjCoordSys.hashCode());
        } else {
            builder.append(nullStr);
        }
        builder.append(this.containDatasetGroup);
        builder.append(this.supportTransaction);
        return builder.toHashCode();
    }

    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }
        if (object == this) {
            return true;
        }
        if (!(object instanceof DatasourceInfo)) {
            return false;
        }
        DatasourceInfo info = (DatasourceInfo) object;
        return new EqualsBuilder()
                .append(this.name, info.name)
                .append(this.coordUnit, info.coordUnit)
                .append(this.description, info.description)
                .append(this.distanceUnit, info.distanceUnit)
                .append(this.engineType, info.engineType)
                .append(this.prjCoordSys, info.prjCoordSys)
                .append(this.containDatasetGroup, info.containDatasetGroup)
                .append(this.supportTransaction, info.supportTransaction)
                .isEquals();
    }

    @Override
    public String toString() {
        // Prints the projection as its type only, or null when there is no projection, which keeps
        // the output short.
        return new ToStringBuilder(this)
                .append("name", this.name)
                .append("coordUnit", this.coordUnit)
                .append("description", this.description)
                .append("distanceUnit", this.distanceUnit)
                .append("engineType", this.engineType)
                .append("containDatasetGroup", this.containDatasetGroup)
                .append("prjCoordSys.type", this.prjCoordSys == null ? null : this.prjCoordSys.type)
                .append("supportTransaction", this.supportTransaction)
                .toString();
    }

}
