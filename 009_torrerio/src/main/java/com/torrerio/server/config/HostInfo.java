/*
 * Describes a host by its type, URI prefix and list of interface types. It has field-based
 * equality and hashing, and a toString that shows all three fields.
 */
package com.torrerio.server.config;

import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

public class HostInfo {

  /**
   * 地址前缀，SuperMap.Services和SuperMap中必须提供，作用是生成URL时加在Path之前，对Local和Other类型无效
   */
  public String uriBase;
  /**
   * 接口类型,对组件接口所有符合此接口类型的提供访问能力
   */
  public List<String> interfaceTypes;

  /**
   * 站点类型
   */
  public HostType hostType;


  @Override
  public boolean equals(Object obj) {
    // The identity check short-circuits; otherwise both the superclass test and the field
    // comparison must pass.
    return obj == this || equalsSuper(obj) && equalsFields(obj);
  }

  private boolean equalsSuper(Object obj) {
    // HostInfo extends Object directly, so this test is true and equality rests on the three
    // fields alone.
    return HostInfo.class.getSuperclass().equals(Object.class) || super.equals(obj);
  }

  private boolean equalsFields(Object obj) {
    if (!(obj instanceof HostInfo)) {
      return false;
    }
    HostInfo other = (HostInfo) obj;
    EqualsBuilder equalsBuilder = new EqualsBuilder();
    {
      equalsBuilder.append(this.hostType, other.hostType);
    }
    {
      equalsBuilder.append(this.uriBase, other.uriBase);
    }


    {
      // Lists are compared with List.equals, so the same interface types in a different order do
      // not match.
      equalsBuilder.append(this.interfaceTypes, other.interfaceTypes);
    }
    return equalsBuilder.isEquals();
  }

  @Override
  public int hashCode() {
    HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(1306151157, 1306151159);
    {
      hashCodeBuilder.append(this.hostType);
    }
    {
      hashCodeBuilder.append(this.uriBase);
    }

    {
      hashCodeBuilder.append(this.interfaceTypes);
    }
    return hashCodeBuilder.toHashCode();
  }

  @Override
  public String toString() {
    // 使用 ToStringBuilder 显示所有数据成员
    ToStringBuilder builder = new ToStringBuilder(this);

    // ToStringBuilder prints each field as a name=value pair, and a null field appears as <null>.
    builder.append("hostType", this.hostType);
    builder.append("uriBase", this.uriBase);
    builder.append("interfaceTypes", this.interfaceTypes);
    return builder.toString();
  }
}
