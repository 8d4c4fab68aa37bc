/*
 * Defines a license client: query trial or formal license state, apply for either, return a
 * license and delete a trial license. Overloads pick the call by request type, and each result
 * comes wrapped in a ServiceResponse whose code is 0 on success. The ReturnId from an apply
 * response is what returns and deleteTrialLicense work with. It extends Closeable, and
 * ReAuthenticateHandler retries these methods after a NOT_LOGGED_IN reply.
 */
package com.torrerio.cloudlicense.api;

import com.torrerio.cloudlicense.commontypes.ApplyFormalLicenseRequest;
import com.torrerio.cloudlicense.commontypes.ApplyFormalLicenseResponse;
import com.torrerio.cloudlicense.commontypes.ApplyTrialLicenseRequest;
import com.torrerio.cloudlicense.commontypes.ApplyTrialLicenseResponse;
import com.torrerio.cloudlicense.commontypes.QueryFormalLicenseRequest;
import com.torrerio.cloudlicense.commontypes.QueryFormalLicenseResponse;
import com.torrerio.cloudlicense.commontypes.QueryTrialLicenseRequest;
import com.torrerio.cloudlicense.commontypes.QueryTrialLicenseResponse;
import com.torrerio.cloudlicense.commontypes.ReturnId;
import com.torrerio.cloudlicense.commontypes.ReturnLicenseRequest;
import com.torrerio.cloudlicense.commontypes.ServiceResponse;

import java.io.Closeable;
import java.io.IOException;

public interface LicenseService extends Closeable{
	
	ServiceResponse<QueryTrialLicenseResponse> query(QueryTrialLicenseRequest param) throws IOException;
	
	ServiceResponse<QueryFormalLicenseResponse> query(QueryFormalLicenseRequest param) throws IOException;
	
	ServiceResponse<ApplyFormalLicenseResponse> apply(ApplyFormalLicenseRequest param) throws IOException;
	
	ServiceResponse<ApplyTrialLicenseResponse> apply(ApplyTrialLicenseRequest param) throws IOException;
	
	ServiceResponse<Integer> returns(ReturnLicenseRequest param) throws IOException;

	ServiceResponse<Void> deleteTrialLicense(ReturnId returnId) throws IOException;
}
