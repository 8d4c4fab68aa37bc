/*
 * Access rule for a resource: an authorize type plus arrays of permitted and denied role names.
 * The constructors replace null arrays with empty ones and copy the given arrays, and the
 * three-argument form turns a null type into PUBLIC. equals and hashCode sort the role arrays in
 * place with a null-first comparator, so role order does not matter: {"b","a"} equals {"a","b"}.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * 类 鉴权设置。<br/>
 *  权限设置通过{@link AuthorizeType}来设定，可取值如下：<br/>
 *  {@link AuthorizeType#PUBLIC}：公共访问资源，不鉴权。<br/>
 *  {@link AuthorizeType#DENY}：拒绝访问资源，<br/>
 *  {@link AuthorizeType#IN_ROLE}：授权访问资源，需要指定授权角色列表或拒绝角色列表。<br/>
 */
public class AuthorizeSetting implements Serializable {
  private static final long serialVersionUID = 85824313837419799L;

  /**
   * Shared, stateless comparator used by equals and hashCode to order role names, nulls first.
   */
  private static final NullSupportComparator STRING_COMPARATOR = new NullSupportComparator();
  /**
   * 鉴权方式
   */
  public AuthorizeType type;
  /**
   * 允许访问该资源的角色列表
   */
  public String[] permittedRoles;
  /**
   * 拒绝访问该资源的角色列表
   */
  public String[] deniedRoles;

  public AuthorizeSetting() {
    type = AuthorizeType.PUBLIC;
    permittedRoles = new String[0];
    deniedRoles = new String[0];
  }

  /**
   * A null setting throws NullPointerException on the first field read; a null type is copied as
   * is, unlike in the three-argument constructor.
   */
  public AuthorizeSetting(AuthorizeSetting setting) {
    this.type = setting.type;
    this.permittedRoles = (setting.permittedRoles == null) ? new String[0] : Arrays.copyOf(setting.permittedRoles, setting.permittedRoles.length);
    this.deniedRoles = (setting.deniedRoles == null) ? new String[0] : Arrays.copyOf(setting.deniedRoles, setting.deniedRoles.length);
  }

  public AuthorizeSetting(AuthorizeType type, String[] permittedRoles, String[] deniedRoles) {
    this.type = (type == null) ? AuthorizeType.PUBLIC : type;
    this.permittedRoles = (permittedRoles == null) ? new String[0] : Arrays.copyOf(permittedRoles, permittedRoles.length);
    this.deniedRoles = (deniedRoles == null) ? new String[0] : Arrays.copyOf(deniedRoles, deniedRoles.length);
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof AuthorizeSetting)) {
      return false;
    }

    AuthorizeSetting setting = (AuthorizeSetting) obj;
    // Sorting happens only when both sides are non-null, and it reorders the arrays of both
    // objects, so callers see their role arrays change order after a comparison.
    if(permittedRoles != null && setting.permittedRoles != null) {
      Arrays.sort(this.permittedRoles, STRING_COMPARATOR);
      Arrays.sort(setting.permittedRoles, STRING_COMPARATOR);
    }

    if(deniedRoles != null && setting.deniedRoles != null) {
      Arrays.sort(this.deniedRoles, STRING_COMPARATOR);
      Arrays.sort(setting.deniedRoles, STRING_COMPARATOR);
    }

    return new EqualsBuilder()
            .append(this.type, setting.type)
            .append(this.permittedRoles, setting.permittedRoles)
            .append(this.deniedRoles, setting.deniedRoles)
            .isEquals();
  }

  @Override
  public int hashCode() {
    // Sorting first makes the hash independent of role order, keeping it consistent with equals
    // for arrays holding the same names in any order.
    if(permittedRoles != null) {
      Arrays.sort(this.permittedRoles, STRING_COMPARATOR);
    }
    if(deniedRoles != null) {
      Arrays.sort(this.deniedRoles, STRING_COMPARATOR);
    }
    final int multiplierNonZeroOddNumberOne = 1303220935;
    final int multiplierNonZeroOddNumberTwo = 1303220937;
    return new HashCodeBuilder(multiplierNonZeroOddNumberOne, multiplierNonZeroOddNumberTwo)
        .append(this.type)
        .append(this.permittedRoles)
        .append(this.deniedRoles)
        .toHashCode();
  }

  private static class NullSupportComparator implements Comparator<String> {

    @Override
    public int compare(String o1, String o2) {
      // Nulls sort before any string and two nulls are equal: compare(null, "a") is -1,
      // compare("a", null) is 1.
      return (o1 != null) ? ((o2 != null) ? o1.compareTo(o2) : 1) : ((o2 != null) ? -1 : 0);
    }
  }

  @Override
  public String toString() {
    return new ReflectionToStringBuilder(this, ToStringStyle.SIMPLE_STYLE).toString();
  }
}
