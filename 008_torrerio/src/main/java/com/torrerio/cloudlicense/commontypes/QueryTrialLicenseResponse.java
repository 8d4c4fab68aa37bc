/*
 * Trial query result: whether a trial is active and whether the user is staff.
 */
package com.torrerio.cloudlicense.commontypes;

public class QueryTrialLicenseResponse extends QueryLicensesResponse {

	/**
	 * 是否当前处于试用
	 */
	public boolean trial;
	
	/**
	 * 是否属于内部员工
	 */
	public boolean staff;
	
}
