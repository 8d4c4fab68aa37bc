package com.torrerio.iportal.search.index;

import com.torrerio.iportal.common.resource.IportalCommonResource;
import com.torrerio.iportal.search.commontypes.ESSetting;
import com.torrerio.iportal.search.index.components.ESSecurityComponent;
import com.torrerio.iportal.search.index.components.impl.ESSecurityComponentImpl;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.TypedResourceManager;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.elasticsearch.Version;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestClient;
import org.elasticsearch.client.RestClientBuilder;
import org.elasticsearch.client.RestHighLevelClient;
import org.slf4j.cal10n.LocLogger;

/**
 * Connects to the search index cluster named by an ESSetting and reads the cluster's version.
 * The user name and password, when set, come from the ESSecurityComponent.
 */
public class ESBase {

	private static TypedResourceManager<IportalCommonResource> resourceManager = new TypedResourceManager<>(
			IportalCommonResource.class);
	private static final LocLogger logger = LogUtil.getLocLogger(ESBase.class, resourceManager);

	private static ESSecurityComponent securityComponent = new ESSecurityComponentImpl();

	public static RestHighLevelClient getClient(ESSetting settings) {
		RestClientBuilder builder = RestClient.builder(new HttpHost(settings.address, settings.port, "http"));
		String userName = securityComponent.getESUserName();
		if (StringUtils.isNotEmpty(userName)) {
			BasicCredentialsProvider credentialsProvider = new BasicCredentialsProvider();
			credentialsProvider.setCredentials(AuthScope.ANY,
					new UsernamePasswordCredentials(userName, securityComponent.getESUserPassword()));
			builder.setHttpClientConfigCallback(
					httpClientBuilder -> httpClientBuilder.setDefaultCredentialsProvider(credentialsProvider));
		}
		return new RestHighLevelClient(builder);
	}

	/**
	 * The version number the cluster reports, or null when it can't be reached.
	 */
	public static String getESVersion(ESSetting settings) {
		try (RestHighLevelClient client = getClient(settings)) {
			return client.info(RequestOptions.DEFAULT).getVersion().getNumber();
		} catch (IOException | RuntimeException e) {
			logger.warn(e.getMessage());
			logger.debug(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * The leading number of a version such as "7.17.24"; without a version, that of the client
	 * library.
	 */
	public static int getESMajorVersion(String esVersion) {
		if (StringUtils.isBlank(esVersion)) {
			return Version.CURRENT.major;
		}
		return NumberUtils.toInt(StringUtils.substringBefore(esVersion.trim(), "."), Version.CURRENT.major);
	}
}
