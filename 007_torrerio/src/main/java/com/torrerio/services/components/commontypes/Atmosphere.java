/*
 * Serializable single-flag atmosphere setting with a copy constructor, copy() and value-based
 * equals and hashCode over the visible flag.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.components.commontypes.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/** 类 大气设置。 */
public class Atmosphere implements Serializable {

  /**
   * Shared message bundle used only to build the text of the null-argument error.
   */
  private static final ResourceManager RESOURCE =
      ResourceManager.getCommontypesResource();

  public boolean visible;

  public Atmosphere() {

  }

  /** 构造函数
   *
   * @param atmosphere 克隆对象
   */
  public Atmosphere(Atmosphere atmosphere) {
    // A null source throws IllegalArgumentException whose message comes from the
    // constructor.argument.null key with this class's name as argument.
    if (atmosphere == null) {
      throw new IllegalArgumentException(RESOURCE.getMessage(
          "constructor.argument.null", Atmosphere.class.getName()));
    }

    visible = atmosphere.visible;
  }

  public final Atmosphere copy() {
    return new Atmosphere(this);
  }

  /** 重写equals。 */
  @Override
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }

    if (obj == this) {
      return true;
    }

    // Exact class match, unlike instanceof, so a subclass instance never equals a plain Atmosphere
    // even with the same visible flag.
    if (obj.getClass() != this.getClass()) {
      return false;
    }

    Atmosphere atmosphere = (Atmosphere) obj;
    return new EqualsBuilder().append(this.visible, atmosphere.visible).isEquals();
  }

  /** 重写hashCode。 */
  @SuppressWarnings("checkstyle:magicnumber")
  @Override
  public int hashCode() {
    final int multiplierNonZeroOddNumberOne = 1001;
    final int multiplierNonZeroOddNumberTwo = 1003;
    return new HashCodeBuilder(multiplierNonZeroOddNumberOne, multiplierNonZeroOddNumberTwo).append(this.visible).toHashCode();
  }
}
