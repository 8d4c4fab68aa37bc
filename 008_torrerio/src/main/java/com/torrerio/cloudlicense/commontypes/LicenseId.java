/*
 * Typed wrapper that hands a license identifier string to its superclass constructor.
 */
package com.torrerio.cloudlicense.commontypes;

public class LicenseId extends Id {

  public LicenseId(String value) {
    super(value);
  }
}
