/*
 * Empty common base type for the trial and formal query results.
 */
package com.torrerio.cloudlicense.commontypes;

public abstract class QueryLicensesResponse {

}
