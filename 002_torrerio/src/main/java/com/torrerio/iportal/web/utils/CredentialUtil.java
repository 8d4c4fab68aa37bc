/*
 * Helpers for Credential objects. decodeCredential turns a JSON string into a Credential whose
 * config has the concrete class chosen by its type. datamask rewrites the sensitive config fields
 * of an existing Credential so that it can be shown.
 */
package com.torrerio.iportal.web.utils;

import com.alibaba.fastjson.JSON;
import com.torrerio.iportal.web.commontypes.ArcGISGenerateTokenConfig;
import com.torrerio.iportal.web.commontypes.ArcGISRefreshTokenConfig;
import com.torrerio.iportal.web.commontypes.Credential;
import com.torrerio.iportal.web.commontypes.CredentialConfigBase;
import com.torrerio.iportal.web.commontypes.HttpAuthBasicConfig;
import com.torrerio.iportal.web.commontypes.HttpAuthBearerConfig;
import com.torrerio.iportal.web.commontypes.TokenAsQueryParamConfig;

import org.apache.commons.lang3.StringUtils;

public class CredentialUtil {
	/**
	 * Fixed placeholder for passwords, so masked output carries nothing of the password's length.
	 */
	private static final String MASK_VALUE = "******";

	private CredentialUtil() {
	};

	/**
	 * 凭据信息脱敏 ：
	 * <p>
	 * 明文密码全部打码，其他信息只显示首尾字符
	 * <p>
	 * 
	 * @see Credential#config
	 * @param crendetial
	 */
	public static void datamask(Credential crendetial) {
		// Masks the passed object itself and returns nothing, so every holder of the same
		// Credential sees only masked values afterwards; a null credential or config is left
		// alone.
		if (crendetial != null && crendetial.config != null) {
			CredentialConfigBase config = crendetial.config;
			// Usernames and token values keep their first and last characters through
			// DataMaskingUtil, while passwords are replaced whole.
			if (config instanceof ArcGISGenerateTokenConfig) {
				((ArcGISGenerateTokenConfig) config).username = DataMaskingUtil
						.keepBeginAndEndChar(((ArcGISGenerateTokenConfig) config).username);
				((ArcGISGenerateTokenConfig) config).password = maskPassword();
			}

			if (config instanceof HttpAuthBasicConfig) {
				((HttpAuthBasicConfig) config).username = DataMaskingUtil
						.keepBeginAndEndChar(((HttpAuthBasicConfig) config).username);
				((HttpAuthBasicConfig) config).password = maskPassword();
			}

			if (config instanceof HttpAuthBearerConfig) {
				((HttpAuthBearerConfig) config).tokenValue = DataMaskingUtil
						.keepBeginAndEndChar(((HttpAuthBearerConfig) config).tokenValue);
			}

			if (config instanceof TokenAsQueryParamConfig) {
				((TokenAsQueryParamConfig) config).tokenValue = DataMaskingUtil
						.keepBeginAndEndChar(((TokenAsQueryParamConfig) config).tokenValue);
			}
		}

	}

	public static Credential decodeCredential(String credentialJsonStr) {
		Credential crendetial = null;

		// Input that JsonUtil does not accept as JSON returns null without any parsing.
		if (JsonUtil.isJsonString(credentialJsonStr)) {
			crendetial = JSON.parseObject(credentialJsonStr, Credential.class);
			if (crendetial != null && crendetial.type != null) {
				// The raw config JSON is pulled out here and parsed again below into the concrete
				// class chosen by type.
				String configStr = JSON.parseObject(credentialJsonStr).getString("config");

				if (StringUtils.isNotBlank(configStr)) {
					// A type with no case here, or a blank config, leaves config as the first
					// parse set it.
					switch (crendetial.type) {
					case ARCGIS_GENERATE_TOKEN:
						crendetial.config = JSON.parseObject(configStr, ArcGISGenerateTokenConfig.class);
						break;
					case ARCGIS_REFRESH_TOKEN:
						crendetial.config = JSON.parseObject(configStr, ArcGISRefreshTokenConfig.class);
						break;
					case HTTP_AUTHORIZATION_BASIC:
						crendetial.config = JSON.parseObject(configStr, HttpAuthBasicConfig.class);
						break;
					case HTTP_AUTHORIZATION_BEARER:
						crendetial.config = JSON.parseObject(configStr, HttpAuthBearerConfig.class);
						break;
					case TOKEN_AS_QUERY_PARAM:
						crendetial.config = JSON.parseObject(configStr, TokenAsQueryParamConfig.class);
						break;
					}
				}
			}

		}
		return crendetial;
	}

	private static String maskPassword() {
		return MASK_VALUE;
	}

}
