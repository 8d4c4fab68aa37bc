/*
 * Gathers the portal's configuration into one object whose public fields each hold the settings of
 * one area. The copy constructor builds the copy by calling each nested type's own copy
 * constructor, so a caller can change most of the copy without touching the source. The
 * sensitiveGPATools list is the one exception. equals and hashCode compare every field by value
 * through the Commons Lang builders, so two instances built separately from the same values
 * compare equal and hash alike.
 */
package com.torrerio.server.config;

import com.torrerio.server.commontypes.IportalResourceQuota;
import com.torrerio.server.commontypes.IportalSecuritySetting;
import com.torrerio.services.components.commontypes.DataSourceConnectionPoolInfo;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.SerializationUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class IportalSetting {
	/**
	 * A fixed name that hashCode also appends. It is the same for every instance, so it adds the
	 * same part to every hash and plays no role in equals.
	 */
	public static final String ROOTALIASNAME = "IportalConfig";
	public DataSourceConnectionPoolInfo dataSourceConnectionPoolInfo;
	public IportalUploadSetting uploadSetting;
	/**
	 * Deprecated fields are still copied, compared and hashed like the others, so removing one
	 * means editing the copy constructor, equals and hashCode together.
	 */
	@Deprecated
	public IportalDefaultLocalBuildinMapSetting defaultLocalBuildinMapSetting;
	public ServiceCheckSetting serviceCheckSetting;
	public ServiceAuditSetting serviceAuditSetting;
	public RegisterSetting registerSetting;
	public MapViewerSetting mapViewerSetting;
	public IportalShareSetting shareSetting;
	public IportalThumbnailSetting thumbnailSetting;
	public IportalMapsSetting mapsSetting;
	public IportalServiceProxy serviceProxy;
	public PortalCustomSetting portalCustomSetting = null;
	@Deprecated
	public IportalHttpHeaderSetting httpHeaderSetting;
	public CustomDirectorySetting customDirectorySetting;
	public IportalDefaultInternetBuildinMapSetting defaultInternetBuildinMapSetting;
	public IportalDepartmentSetting departmentSetting;
	@Deprecated
	public IportalMapAppsSetting mapApps;
	public IportalServiceSetting serviceSetting;
	public IportalGroupSetting groupSetting;
	public IportalEmailNotifierSetting emailNotifierSetting;
	public IportalProxyCacheConfig cookieStorage;
	public ProxyUriRuleConfig proxyUriRuleConfig;
	public AppsConfig appsConfig;
	public AppCenterConfig appCenterConfig;
	public ModulesConfig modulesConfig;
	public HttpsConfig httpsConfig;
	public ThirdPartyServiceCatalogConfig thirdPartyServiceCatalogConfig;
	public IportalKeyConfig keyConfig;
	public IportalWebPrintingConfig webPrintingConfig;
	public IportalClientSideKeycloakConfig clientSideKeycloakConfig;
	public IportalLoginSetting loginSetting;
	public IportalInnerRequestConfig innerRequestConfig;
	public ResourceAuthorizationSetting resourceAuthorizationSetting;
	public IportalSecuritySetting securitySetting;
	public IportalResourceQuota resourceQuota;
	public ResourceAccessRecordCleanupSetting accessRecordCleanupSetting;
	/**
	 * Unlike the other fields, the copy constructor shares this list with the source rather than
	 * copying it.
	 */
	public List<String> sensitiveGPATools;
	public List<ResourceAuditSetting> resourceAuditSettings;
	public IportalSensitiveInfoSetting iportalSensitiveInfoSetting;
	
	/**
	 * Leaves every field null, so code that reads a freshly built instance must check each setting
	 * for null.
	 */
	public IportalSetting() {
	}
	
	/**
	 * A null source leaves every field null. Otherwise each nested setting is rebuilt through its
	 * own copy constructor, which gets the source field even when that field is null. For the copy
	 * constructors shown here (upload, map viewer, web printing), a null argument gives a default
	 * object, so a null field in the source becomes a non-null one in the copy.
	 */
	public IportalSetting(IportalSetting iportalSetting) {
		if (iportalSetting != null) {
			this.dataSourceConnectionPoolInfo = new DataSourceConnectionPoolInfo(iportalSetting.dataSourceConnectionPoolInfo);
			this.defaultLocalBuildinMapSetting = new IportalDefaultLocalBuildinMapSetting(iportalSetting.defaultLocalBuildinMapSetting);
			this.uploadSetting = new IportalUploadSetting(iportalSetting.uploadSetting);
			this.serviceCheckSetting = new ServiceCheckSetting(iportalSetting.serviceCheckSetting);
			this.serviceAuditSetting = new ServiceAuditSetting(iportalSetting.serviceAuditSetting);
			this.registerSetting = new RegisterSetting(iportalSetting.registerSetting);
			this.shareSetting = new IportalShareSetting(iportalSetting.shareSetting);
			this.thumbnailSetting = new IportalThumbnailSetting(iportalSetting.thumbnailSetting);
			this.mapViewerSetting = new MapViewerSetting(iportalSetting.mapViewerSetting);
			this.mapsSetting = new IportalMapsSetting(iportalSetting.mapsSetting);
			this.serviceProxy = new IportalServiceProxy(iportalSetting.serviceProxy);
			this.customDirectorySetting = new CustomDirectorySetting(iportalSetting.customDirectorySetting);
			this.defaultInternetBuildinMapSetting = new IportalDefaultInternetBuildinMapSetting(iportalSetting.defaultInternetBuildinMapSetting);
			this.httpHeaderSetting = new IportalHttpHeaderSetting(iportalSetting.httpHeaderSetting);
			this.portalCustomSetting = new PortalCustomSetting(iportalSetting.portalCustomSetting);
			this.departmentSetting = new IportalDepartmentSetting(iportalSetting.departmentSetting);
			this.mapApps = new IportalMapAppsSetting(iportalSetting.mapApps);
			this.serviceSetting = new IportalServiceSetting(iportalSetting.serviceSetting);
			this.groupSetting = new IportalGroupSetting(iportalSetting.groupSetting);
			this.emailNotifierSetting = new IportalEmailNotifierSetting(iportalSetting.emailNotifierSetting);
			this.cookieStorage = new IportalProxyCacheConfig(iportalSetting.cookieStorage);
			this.proxyUriRuleConfig = new ProxyUriRuleConfig(iportalSetting.proxyUriRuleConfig);
			this.appsConfig = new AppsConfig(iportalSetting.appsConfig);
			this.appCenterConfig = new AppCenterConfig(iportalSetting.appCenterConfig);
			this.modulesConfig = new ModulesConfig(iportalSetting.modulesConfig);
			this.httpsConfig = new HttpsConfig(iportalSetting.httpsConfig);
			this.thirdPartyServiceCatalogConfig = new ThirdPartyServiceCatalogConfig(iportalSetting.thirdPartyServiceCatalogConfig);
			this.keyConfig = new IportalKeyConfig(iportalSetting.keyConfig);
			this.webPrintingConfig = new IportalWebPrintingConfig(iportalSetting.webPrintingConfig);
			this.clientSideKeycloakConfig = new IportalClientSideKeycloakConfig(iportalSetting.clientSideKeycloakConfig);
			this.loginSetting = new IportalLoginSetting(iportalSetting.loginSetting);
			this.innerRequestConfig = new IportalInnerRequestConfig(iportalSetting.innerRequestConfig);
			this.resourceAuthorizationSetting=new ResourceAuthorizationSetting(iportalSetting.resourceAuthorizationSetting);
			this.securitySetting = new IportalSecuritySetting(iportalSetting.securitySetting);
			this.resourceQuota = new IportalResourceQuota(iportalSetting.resourceQuota);
			this.accessRecordCleanupSetting = new ResourceAccessRecordCleanupSetting(iportalSetting.accessRecordCleanupSetting);
			// Copies only the reference, so both objects see the same list and a change made
			// through one shows in the other.
			this.sensitiveGPATools=iportalSetting.sensitiveGPATools;
			// Deep copy by Java serialization, so every ResourceAuditSetting must be Serializable.
			// A null source list is copied as null.
			// Arrays.asList gives a fixed-size list, so add or remove on the copy throws
			// UnsupportedOperationException.
			this.resourceAuditSettings=iportalSetting.resourceAuditSettings == null ? null : Arrays.asList(SerializationUtils.clone(iportalSetting.resourceAuditSettings.toArray(new ResourceAuditSetting[0])));
			this.iportalSensitiveInfoSetting = new IportalSensitiveInfoSetting(iportalSetting.iportalSensitiveInfoSetting);
		}
	}

	/**
	 * Checks the runtime class before identity, so an instance of a subclass never equals an
	 * IportalSetting. EqualsBuilder treats two nulls as a match, calls equals otherwise, and skips
	 * the remaining pairs once one pair differs. All 39 instance fields take part, so a new field
	 * must be added here and in hashCode to keep equal objects hashing alike.
	 */
	@Override
	public boolean equals(Object objToEqual) {
		if (objToEqual == null || objToEqual.getClass() != this.getClass()) {
			return false;
		}
		if (objToEqual == this) {
			return true;
		}
		IportalSetting iportalSetting = (IportalSetting) objToEqual;
		EqualsBuilder builder = new EqualsBuilder();
		// Lists are compared with List.equals, so element order matters, and the Arrays.asList
		// copy of resourceAuditSettings can still equal an ArrayList source if the elements
		// compare equal.
		builder.append(dataSourceConnectionPoolInfo, iportalSetting.dataSourceConnectionPoolInfo).append(uploadSetting, iportalSetting.uploadSetting)
				.append(defaultLocalBuildinMapSetting, iportalSetting.defaultLocalBuildinMapSetting)
				.append(serviceCheckSetting, iportalSetting.serviceCheckSetting)
				.append(serviceAuditSetting, iportalSetting.serviceAuditSetting).append(registerSetting, iportalSetting.registerSetting)
				.append(shareSetting, iportalSetting.shareSetting).append(thumbnailSetting, iportalSetting.thumbnailSetting)
				.append(mapViewerSetting, iportalSetting.mapViewerSetting).append(mapsSetting, iportalSetting.mapsSetting)
				.append(serviceProxy, iportalSetting.serviceProxy).append(customDirectorySetting, iportalSetting.customDirectorySetting)
				.append(defaultInternetBuildinMapSetting, iportalSetting.defaultInternetBuildinMapSetting)
				.append(httpHeaderSetting, iportalSetting.httpHeaderSetting).append(portalCustomSetting, iportalSetting.portalCustomSetting)
				.append(departmentSetting, iportalSetting.departmentSetting)
				.append(mapApps, iportalSetting.mapApps).append(serviceSetting, iportalSetting.serviceSetting)
				.append(groupSetting, iportalSetting.groupSetting)
				.append(emailNotifierSetting, iportalSetting.emailNotifierSetting).append(proxyUriRuleConfig, iportalSetting.proxyUriRuleConfig)
				.append(cookieStorage, iportalSetting.cookieStorage)
				.append(appsConfig,iportalSetting.appsConfig)
				.append(appCenterConfig,iportalSetting.appCenterConfig)
				.append(modulesConfig, iportalSetting.modulesConfig)
				.append(httpsConfig, iportalSetting.httpsConfig)
				.append(thirdPartyServiceCatalogConfig, iportalSetting.thirdPartyServiceCatalogConfig)
				.append(keyConfig, iportalSetting.keyConfig)
				.append(webPrintingConfig, iportalSetting.webPrintingConfig)
				.append(clientSideKeycloakConfig, iportalSetting.clientSideKeycloakConfig)
				.append(loginSetting, iportalSetting.loginSetting)
				.append(innerRequestConfig, iportalSetting.innerRequestConfig)
				.append(resourceAuthorizationSetting, iportalSetting.resourceAuthorizationSetting)
				.append(securitySetting, iportalSetting.securitySetting)
				.append(resourceQuota, iportalSetting.resourceQuota)
				.append(accessRecordCleanupSetting, iportalSetting.accessRecordCleanupSetting)
				.append(sensitiveGPATools, iportalSetting.sensitiveGPATools)
				.append(resourceAuditSettings,iportalSetting.resourceAuditSettings)
				.append(iportalSensitiveInfoSetting,iportalSetting.iportalSensitiveInfoSetting)

		;
		return builder.isEquals();
	}

	@Override
	public int hashCode() {
		// HashCodeBuilder requires an odd initial value and an odd multiplier and throws
		// IllegalArgumentException for even ones. Each append multiplies the running total by the
		// second number and adds the field's hash, and a null adds nothing. The field order
		// differs slightly from equals, which is harmless because only the set of fields has to
		// match.
		HashCodeBuilder builder = new HashCodeBuilder(1400000001, 1400000003);
		builder.append(ROOTALIASNAME).append(dataSourceConnectionPoolInfo).append(uploadSetting)
				.append(defaultLocalBuildinMapSetting).append(serviceCheckSetting).append(serviceAuditSetting).append(registerSetting)
				.append(shareSetting).append(thumbnailSetting).append(mapViewerSetting).append(mapsSetting).append(serviceProxy)
				.append(customDirectorySetting).append(defaultInternetBuildinMapSetting).append(httpHeaderSetting).append(portalCustomSetting)
				.append(departmentSetting).append(mapApps).append(serviceSetting)
				.append(groupSetting).append(emailNotifierSetting).append(cookieStorage).append(proxyUriRuleConfig)
				.append(appsConfig).append(appCenterConfig).append(modulesConfig).append(httpsConfig)
				.append(thirdPartyServiceCatalogConfig).append(keyConfig).append(webPrintingConfig)
				.append(clientSideKeycloakConfig).append(loginSetting).append(innerRequestConfig)
				.append(resourceAuthorizationSetting)
				.append(securitySetting).append(resourceQuota).append(accessRecordCleanupSetting)
				.append(sensitiveGPATools).append(resourceAuditSettings).append(iportalSensitiveInfoSetting)
		;
		return builder.toHashCode();
	}
}
