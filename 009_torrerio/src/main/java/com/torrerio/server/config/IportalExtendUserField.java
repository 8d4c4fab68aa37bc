/*
 * Describes one extra user attribute by its name and whether it is required. It has a copy
 * constructor and equality on both fields.
 */
package com.torrerio.server.config;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class IportalExtendUserField {

  /**
   * 用户扩展属性
   */
  public String name;

  /**
   * true 是必填 false是非必填
   */
  public boolean required;

  public IportalExtendUserField() {

  }

  public IportalExtendUserField(IportalExtendUserField extendUserField) {
    // A null source leaves name null and required false, just as the no-argument constructor does.
    if (extendUserField != null) {
      this.name = extendUserField.name;
      this.required = extendUserField.required;
    }
  }

  @Override
  public boolean equals(Object objToEqual) {
    if (objToEqual == null) {
      return false;
    } else if (!(objToEqual instanceof IportalExtendUserField)) {
      return false;
    } else {
      IportalExtendUserField iportalExtendUserField = (IportalExtendUserField) objToEqual;
      EqualsBuilder equalsBuilder = new EqualsBuilder();
      // The name is compared with equals, so two null names match when the required flags also
      // agree.
      equalsBuilder.append(this.name, iportalExtendUserField.name)
              .append(this.required, iportalExtendUserField.required);
      return equalsBuilder.isEquals();
    }
  }

  @Override
  public int hashCode() {
    HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(1400000009, 1400000011);
    // After the total is multiplied by 1400000011, required adds 0 when true and 1 when false.
    hashCodeBuilder.append(this.name)
            .append(this.required);
    return hashCodeBuilder.toHashCode();
  }
}
