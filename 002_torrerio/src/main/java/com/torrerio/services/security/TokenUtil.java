/*
 * Builds and reads AES-encrypted tokens whose plaintext holds four fields joined by a fixed
 * separator: user name, absolute expiry in milliseconds, client type, and IP or referer. A single
 * shared instance holds the key; setTokenKey must run before generateToken or getTokenInfo can
 * succeed. generateToken formats the fields and encrypts them; getTokenInfo decrypts, trying CBC
 * padding if the first attempt fails, and parses the text back into a TokenInfo or null.
 */
package com.torrerio.services.security;

import com.torrerio.services.rest.resources.SecurityManageResource;
import com.torrerio.services.util.AESCipher;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.UnsupportedEncodingException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * <p>
 * token工具类,对用户名、referer等信息加密得到的到用于用户身份合法性验证
 * 合法的Token再交由中间件验证是否合法
 * 格式userName#;_&_&;#expireMillisecond#;_&_&;#clientIdentifyType#;_&_&;#ip或者refer地址
 * <p>
 */
public final class TokenUtil {
	/**
	 * Also used as the split pattern when parsing; it holds no regex metacharacters, so it matches
	 * literally.
	 */
	final static String separator = "#;_&_&;#";

	/**
	 * Stays null until setTokenKey is called. Until then generateToken throws and getTokenInfo
	 * returns null.
	 */
	private String tokenKey = null;

	private static ResourceManager resourceManager = new ResourceManager("resource.securityManageResources");

	private static LocLogger logger = LogUtil.getLocLogger(TokenUtil.class, resourceManager);

	/**
	 * Created eagerly when the class loads; every caller shares this instance and its key.
	 */
	private static TokenUtil instance = new TokenUtil();


	private TokenUtil() {
		super();
	}

	/**
	 * 单例模式
	 * @return TokenUtil 
	 */
	public static TokenUtil getInstance() {
		return instance;
	}

	/**
	 * 获取用于Token编解码的Key
	 * @return String
	 */
	public String getTokenKey() {
		return tokenKey;
	}

	/**
	 * <p>
	 * 设置用于Token编解码的Key
	 * </p>
	 * 
	 * @param key
	 *            可以为任意字符串
	 */
	public void setTokenKey(String key) {
		// Null and empty keys are rejected, so a key, once set, is never cleared.
		if (!StringUtils.isEmpty(key)) {
			this.tokenKey = key;
		} else {
			throw new IllegalArgumentException(
					resourceManager.getMessage(SecurityManageResource.TOKENUTIL_TOKENKEY_NULL_OR_ZERO_LENGTH));
		}

	}

	/**
	 * <p>
	 * 根据所设置的信息生成新的Token.
	 * </p>
	 * 
	 * @param parameterChecked
	 *            token参数封装信息实体类
	 * @return 返回token
	 *         <ul>
	 *         <li>若tokenKey为null将报错.</li>
	 *         <li>若接口参数为null将报错.</li>
	 *         </ul>
	 * @see GenerateTokenPostParameter
	 * @throws IllegalStateException
	 *             若tokenKey为null将报错.
	 * @throws IllegalStateException
	 *             若加密错误
	 * @throws IllegalArgumentException
	 *             若接口参数为null将报错.
	 */
	public String generateToken(GenerateTokenPostParameter parameterChecked) throws IllegalArgumentException {
		if (null == parameterChecked) {
			throw new IllegalArgumentException(
					resourceManager.getMessage(SecurityManageResource.TOKENUTIL_GENERATETOKEN_PARAMETER_NULL));
		}
		String key = this.getTokenKey();
		if (null == key) {
			throw new IllegalStateException(
					resourceManager.getMessage(SecurityManageResource.TOKENUTIL_HAVENOT_SET_TOKENKEY));
		}
		// Plaintext is built before the cipher is created, so a bad client type fails before any
		// encryption work.
		String token = buildTokenString(parameterChecked);
		AESCipher aesLogic = new AESCipher(key);
		try {
			return aesLogic.encrypt(token);
		} catch (SecurityException e) {
			throw new IllegalStateException(e.getMessage(), e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/**
	 * 解析token，只有使用该类协调创建出的token才能被解析，其他返回null
	 * @param token
	 * @return TokenInfo
	 */
	public TokenInfo getTokenInfo(String token) {
		String key = this.getTokenKey();
		if (null == key) {
			logger.info(resourceManager.getMessage(SecurityManageResource.TOKENUTIL_HAVENOT_SET_TOKENKEY));
			return null;
		}
		String tokenText = null;
		AESCipher aesCipher = new AESCipher(key);
		try {
			tokenText = aesCipher.decrypt(token);
		} catch (Exception e) {
			logger.debug(e.getMessage(), e);
			// Second attempt with an explicit CBC/PKCS5 algorithm; if that also fails the token is
			// treated as unreadable.
			aesCipher.setAlgorithm("AES/CBC/PKCS5Padding");
			try {
				tokenText = aesCipher.decrypt(token);
			} catch (Exception e1) {
				logger.debug(e1.getMessage(), e1);
				return null;
			}
		}
		return parseTokenInfo(tokenText);
	}

	private String buildTokenString(GenerateTokenPostParameter parameterChecked) {
		StringBuilder sb = new StringBuilder();
		sb.append(parameterChecked.userName);
		sb.append(separator);
		sb.append(String.valueOf(System.currentTimeMillis() + parameterChecked.expiration * 60L * 1000L));
		sb.append(separator);
		// RequestIP is written as IP, so a parsed token never carries RequestIP. A null clientType
		// throws NullPointerException in the switch.
		switch (parameterChecked.clientType) {
		case RequestIP:
			sb.append(ClientIdentifyType.IP.toString());
			sb.append(separator);
			sb.append(parameterChecked.ip);
			break;
		case Referer:
			sb.append(ClientIdentifyType.Referer.toString());
			sb.append(separator);
			sb.append(parameterChecked.referer);
			break;
		case NONE:
			sb.append(ClientIdentifyType.NONE.name());
			sb.append(separator);
			// NONE repeats itself in the fourth field so that parsing still finds four parts.
			sb.append(ClientIdentifyType.NONE.name());
			break;
		case IP:
			sb.append(ClientIdentifyType.IP.toString());
			sb.append(separator);
			sb.append(parameterChecked.ip);
			break;
		default:
			throw new IllegalStateException("something is wrong.unknown " + parameterChecked.clientType);
		}

		return sb.toString();
	}

	private TokenInfo parseTokenInfo(String tokensString) {
		TokenInfo tokenInfo = null;

		if (StringUtils.isEmpty(tokensString)) {
			logger.info(resourceManager.getMessage(SecurityManageResource.TOKENUTIL_RESERVETOKENINFO_TOKEN_NULL_OR_ZERO_LENGTH));
			return tokenInfo;
		}
		// String.split drops trailing empty strings, so an empty IP or referer leaves three parts
		// and the token is rejected.
		String[] tokens = tokensString.split(separator);
		int tokenLength = 4;
		if (tokens.length != tokenLength) {
			logger.info(resourceManager.getMessage(SecurityManageResource.TOKENUTIL_RESERVETOKENINFO_TOKEN_INVALID_LENGTH));
			return tokenInfo;
		}
		tokenInfo = new TokenInfo();
		tokenInfo.userName = tokens[0];
		try {
			tokenInfo.expirationTimeMillis = Long.valueOf(tokens[1]);
		} catch (NumberFormatException e1) {
			logger.info(resourceManager.getMessage(SecurityManageResource.TOKENUTIL_RESERVETOKENINFO_TOKEN_INVALID_EXPIRATIONDATE));
			return tokenInfo = null;
		}
		ClientIdentifyType clientIdentifyType = null;

		try {
			// The third field must exactly match an enum constant name; otherwise the token is
			// rejected.
			clientIdentifyType = ClientIdentifyType.valueOf(ClientIdentifyType.class, tokens[2]);
		} catch (IllegalArgumentException e1) {
			logger.info(resourceManager.getMessage(SecurityManageResource.TOKENUTIL_RESERVETOKENINFO_TOKEN_INVALID_CLIENTTYPE));
			logger.debug(e1.getMessage(), e1);
			return tokenInfo = null;
		}
		tokenInfo.clientType = clientIdentifyType;

		// For NONE, both refererURL and ip stay null, so no client binding is checked at login.
		if (ClientIdentifyType.Referer.equals(clientIdentifyType)) {
			tokenInfo.refererURL = tokens[3];
		} else if (ClientIdentifyType.IP.equals(clientIdentifyType)) {
			tokenInfo.ip = tokens[3];
		}
		return tokenInfo;
	}
}
