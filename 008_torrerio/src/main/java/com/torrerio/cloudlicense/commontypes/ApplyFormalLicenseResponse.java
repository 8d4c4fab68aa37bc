/*
 * Formal apply result that adds nothing to the inherited license and return id.
 */
package com.torrerio.cloudlicense.commontypes;

public class ApplyFormalLicenseResponse extends ApplyLicenseResponse {

}
