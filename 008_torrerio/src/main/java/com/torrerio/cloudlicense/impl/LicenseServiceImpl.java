/*
 * Maps each LicenseService operation to a POST of the request as JSON to its own path under the
 * server base URL, over one client whose cookies hold the login session. The private post method
 * serializes with JsonConfigs.SERIALIZE_CONFIG, reads the body, accepts only status 200, and
 * parses the body into a ServiceResponse whose data type each operation supplies. close shuts that
 * shared client.
 */
package com.torrerio.cloudlicense.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.torrerio.cloudlicense.api.LicenseService;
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
import com.torrerio.cloudlicense.fastjson.JsonConfigs;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

import org.apache.http.HttpStatus;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Talks JSON with the license server over a logged-in client: each call posts its request and
 * reads a ServiceResponse back.
 */
class LicenseServiceImpl implements LicenseService {

	/**
	 * The client built by LicenseServiceFactory.doCreate; its cookie store carries the session
	 * into each post.
	 */
	private final CloseableHttpClient client;
	/**
	 * The base URL; each operation appends a path that starts with a slash.
	 */
	private final String licenseUrl;

	LicenseServiceImpl(CloseableHttpClient client, String licenseUrl) {
		this.client = client;
		this.licenseUrl = licenseUrl;
	}

	@Override
	public ServiceResponse<QueryTrialLicenseResponse> query(QueryTrialLicenseRequest param) throws IOException {
		return post("/licenses/trial/query", param, QueryTrialLicenseResponse.class);
	}

	@Override
	public ServiceResponse<QueryFormalLicenseResponse> query(QueryFormalLicenseRequest param) throws IOException {
		return post("/licenses/formal/query", param, QueryFormalLicenseResponse.class);
	}

	@Override
	public ServiceResponse<ApplyFormalLicenseResponse> apply(ApplyFormalLicenseRequest param) throws IOException {
		return post("/licenses/formal/apply", param, ApplyFormalLicenseResponse.class);
	}

	@Override
	public ServiceResponse<ApplyTrialLicenseResponse> apply(ApplyTrialLicenseRequest param) throws IOException {
		return post("/licenses/trial/apply", param, ApplyTrialLicenseResponse.class);
	}

	@Override
	public ServiceResponse<Integer> returns(ReturnLicenseRequest param) throws IOException {
		// The data here is a bare integer inside the response envelope.
		return post("/licenses/return", param, Integer.class);
	}

	@Override
	public ServiceResponse<Void> deleteTrialLicense(ReturnId returnId) throws IOException {
		// The ReturnId itself is the body, and SERIALIZE_CONFIG writes it as a plain JSON string,
		// not an object.
		return post("/licenses/trial/delete", returnId, Void.class);
	}

	@Override
	public void close() throws IOException {
		// Releases the client that carries the login cookies every operation depends on.
		client.close();
	}

	/**
	 * dataType fills T in ServiceResponse<T>. Passing QueryTrialLicenseResponse.class, for
	 * example, makes data parse into that class instead of a generic JSON object.
	 */
	private <T> ServiceResponse<T> post(String path, Object request, Type dataType) throws IOException {
		HttpPost post = new HttpPost(licenseUrl + path);
		post.setEntity(new StringEntity(JSON.toJSONString(request, JsonConfigs.SERIALIZE_CONFIG), ContentType.APPLICATION_JSON));
		try (CloseableHttpResponse response = client.execute(post)) {
			int status = response.getStatusLine().getStatusCode();
			// The body is read before the status check, so the entity is consumed on every path. A
			// missing entity leaves body null.
			String body = response.getEntity() == null ? null : EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
			// Any status other than 200, including 201 or 204, becomes an IOException naming the
			// status and path.
			if (status != HttpStatus.SC_OK) {
				throw new IOException("license server answered " + status + " for " + path);
			}
			// The TypeReference constructor with actual type arguments puts dataType in place of
			// T, rebuilding ServiceResponse<dataType> at runtime despite erasure. PARSER_CONFIG
			// applies the custom deserializers.
			return JSON.parseObject(body, new TypeReference<ServiceResponse<T>>(dataType) {
			}.getType(), JsonConfigs.PARSER_CONFIG);
		}
	}

}
