/*
 * Trial apply result that adds user name and company, plus a private certificate authority that
 * only the setter fills. The staff check is true only when license is non-blank and the authority
 * exactly equals a fixed name, so a null authority gives false.
 */
package com.torrerio.cloudlicense.commontypes;

import org.apache.commons.lang3.StringUtils;

public class ApplyTrialLicenseResponse extends ApplyLicenseResponse {

  public String userName;

  public String company;
  
  private String certificateAuthority;
  private static final String SUPERMAP_STAFF_AUTHORITY_NAME = "SuperMap";
  
  /**
   * 是否是内部员工的 license
   */
  public boolean isSuperMapStaffLicense() {
    return StringUtils.isNotBlank(license)
        && StringUtils.equals(certificateAuthority, SUPERMAP_STAFF_AUTHORITY_NAME);
  }

  public void setCertificateAuthority(String certificateAuthority) {
    this.certificateAuthority = certificateAuthority;
  }
}
