/*
 * Trial-license application carrying only the inherited machine, software and days fields.
 */
package com.torrerio.cloudlicense.commontypes;

public class ApplyTrialLicenseRequest extends ApplyLicenseRequest {

}
