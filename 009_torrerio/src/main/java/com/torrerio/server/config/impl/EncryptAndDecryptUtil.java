/*
 * Encrypts or decrypts, in place, the credential values held in provider configurations using a
 * symmetric AES key. It works either on a settings object, whose fields it reaches by reflection,
 * or on a JSON object, whose keys it reads directly. Two static tables, filled once when the class
 * loads, map a class name to the extra field or key names to process, and NAME_KEYS adds common
 * credential names on top of them. Workspace path and connection string values go to the
 * connection-string routine, which transforms only the password and username entries of a
 * semicolon-separated list. Each salt overload builds a key and delegates to the key-based
 * overload with the same shape.
 */
package com.torrerio.server.config.impl;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Joiner;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.services.components.commontypes.S3ConnectionInfo;
import com.torrerio.services.providers.FilteredDatasourceInfo;
import com.torrerio.services.util.AESCipher;
import com.torrerio.services.util.StringEncryptionUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class EncryptAndDecryptUtil {

	/**
	 * Credential names processed for every provider whatever its class; the JSON path matches them
	 * exactly, while the settings path ignores case.
	 */
	protected static final String[] NAME_KEYS = new String[] { "password", "passwd", "user", "username", "token", "key", "apiKey" };
	/**
	 * Keyed by Class.toString() of the settings config class, which starts with "class ", so a
	 * lookup must use that same form.
	 */
	protected static HashMap<String,String[]> SP_SETTING_ENCRYPT_VALUES = new HashMap<>();
	/**
	 * Keyed by the bare provider class name that the JSON path receives as spClassName.
	 */
	protected static HashMap<String,String[]> SP_ENCRYPT_VALUES = new HashMap<>();
	
	static {
		// Runs once at class load, so both tables are filled before any encryptOrDecrypt call
		// reads them.
		initSettingEncryptValues();
		initEncryptValues();
	}
	
	@Deprecated
	@VisibleForTesting
	protected static ProviderSetting encryptOrDecrypt(ProviderSetting updatedValue, String salt, Boolean isDecrypt) {
		// Delegates with username encryption inside workspace connection strings switched on.
		return encryptOrDecrypt(updatedValue, salt, isDecrypt ,true);
	}
	
	public static ProviderSetting encryptOrDecrypt(ProviderSetting updatedValue, SecretKeySpec derivedKey, Boolean isDecrypt){
		return encryptOrDecrypt(updatedValue, derivedKey, isDecrypt, true);
	}
	@Deprecated
	@VisibleForTesting
	protected static void encryptOrDecrypt(JSONObject superMapProvider, String salt, Boolean isDecrypt, String spClassName){
		// The salt is turned into 16 key bytes for an AES key spec, and the key-based JSON
		// overload does the work.
		encryptOrDecrypt(superMapProvider,new SecretKeySpec(AESCipher.getAESKeyBytes(salt, 16), "AES"),isDecrypt,spClassName);
	}
	@Deprecated
	public static void encryptOrDecrypt(JSONObject superMapProvider, SecretKeySpec derivedKey, Boolean isDecrypt,
			String spClassName) {
		// An unlisted class name yields an empty array, leaving only NAME_KEYS to check.
		final String[] encryptValues = SP_ENCRYPT_VALUES.get(spClassName) != null ? SP_ENCRYPT_VALUES.get(spClassName) : new String[]{};
		boolean hasNameKey = Arrays.stream(NAME_KEYS).anyMatch(i -> superMapProvider.has(i));
		// Returns without touching the object when there are no class-specific names and no
		// credential key is present.
		if (ArrayUtils.isEmpty(encryptValues) && !hasNameKey) {
			return;
		}
		// Class-specific names come first, then NAME_KEYS, so a name listed in both would be
		// transformed twice.
		Stream.concat(Arrays.stream(encryptValues), Arrays.stream(NAME_KEYS)).forEach(key -> {
			// Absent keys are skipped, so only keys the object already has are rewritten.
			String value = superMapProvider.has(key) ? superMapProvider.getString(key) : null;
			if (value == null) {
				return;
			}
			// Workspace values are treated as connection strings, with username encryption forced
			// on for this path.
			if (StringUtils.equalsAny(key, "workspacePath", "workspaceConnectString")) {
				superMapProvider.put(key, encryptOrDecrypt(value, derivedKey, isDecrypt, true));
			} else {
				// Any other matched key has its whole value encrypted or decrypted and written
				// back under the same key.
				superMapProvider.put(key, isDecrypt ? StringEncryptionUtil.decrypt(value, derivedKey) : StringEncryptionUtil.encrypt(value, derivedKey));
			}
		
		});
	}

	@Deprecated
	@VisibleForTesting
	protected static ProviderSetting encryptOrDecrypt(ProviderSetting updatedValue, String salt, Boolean isDecrypt,
			Boolean encryptUsernameInWorkspaceConnectString) {
		// Builds a 16-byte AES key from the salt and delegates to the key-based settings overload.
		return encryptOrDecrypt(updatedValue,new SecretKeySpec(AESCipher.getAESKeyBytes(salt, 16), "AES"),isDecrypt,encryptUsernameInWorkspaceConnectString);
	}
	public static ProviderSetting encryptOrDecrypt(ProviderSetting updatedValue, SecretKeySpec derivedKey,
			Boolean isDecrypt, Boolean encryptUsernameInWorkspaceConnectString) {
		// A setting without a config is returned unchanged.
		if (updatedValue.config == null) {
			return updatedValue;
		}
		// Class.toString() gives the "class " prefixed form that the keys of
		// SP_SETTING_ENCRYPT_VALUES use.
		String spConfigClassName = updatedValue.config.getClass().toString();
		// Null for an unlisted class; StringUtils.equalsAny then matches nothing, so only
		// NAME_KEYS apply to ordinary fields.
		String[] encryptValues = SP_SETTING_ENCRYPT_VALUES.get(spConfigClassName);
		// Walks the declared fields of the config class and all its superclasses; setAccessible
		// lets private fields be read and written.
		for (Field field : getAllFields(updatedValue.config.getClass())) {
			field.setAccessible(true);
			try {
				// The field name alone picks this branch, whatever SP_SETTING_ENCRYPT_VALUES lists
				// for the class.
				if (field.getName().equals("workspacePath") || field.getName().equals("workspaceConnectString")) {
					String encryptResult = encryptOrDecrypt((String)field.get(updatedValue.config), derivedKey, isDecrypt, encryptUsernameInWorkspaceConnectString);
					field.set(updatedValue.config,encryptResult);
				} else if(field.getName().equals("s3ConnectionInfo")) {
					// Only the S3 secretKey is transformed, and a null connection info is skipped.
					S3ConnectionInfo info =(S3ConnectionInfo)field.get(updatedValue.config);
					if(info==null) {
						continue;
					}
					info.secretKey = isDecrypt ? StringEncryptionUtil.decrypt(info.secretKey, derivedKey) : StringEncryptionUtil.encrypt(info.secretKey, derivedKey);
					field.set(updatedValue.config,info);
				}else if (field.getName().equals("datasourceInfos")) {
					// Datasource entries are rewritten in place through their connection info.
					cryptDatasourceInfos(field.get(updatedValue.config),isDecrypt,derivedKey);
				} else if (StringUtils.equalsAny(field.getName(), encryptValues)
						|| StringUtils.equalsAnyIgnoreCase(field.getName(), NAME_KEYS)) {
					// Reached when the field name matches the class-specific list exactly or a
					// NAME_KEYS entry in any case.
					String value = (String)field.get(updatedValue.config);
					String encryptResult = isDecrypt ? StringEncryptionUtil.decrypt(value, derivedKey) : StringEncryptionUtil.encrypt(value, derivedKey);
					field.set(updatedValue.config,encryptResult);
				}
			} catch (IllegalArgumentException e) {
				// On a reflection failure the loop stops, and fields processed before it keep
				// their new values.
				return updatedValue;
			} catch (IllegalAccessException e) {
				return updatedValue;
			}
		}
		return updatedValue;
	}

	/**
	 * Accepts an array or a List of FilteredDatasourceInfo; any other value, including null, is
	 * ignored, and List elements of other types are dropped.
	 */
	private static void cryptDatasourceInfos(Object firstArg, boolean isDecrypt, SecretKeySpec derivedKey) {
		List<FilteredDatasourceInfo> filtereInfos = null;
		if (firstArg instanceof FilteredDatasourceInfo[]) {
			filtereInfos = Arrays.asList((FilteredDatasourceInfo[]) firstArg);
		} else if (firstArg instanceof List<?>) {
			filtereInfos = ((List<?>) firstArg).stream()
					.filter(item -> item instanceof FilteredDatasourceInfo).map(item -> (FilteredDatasourceInfo) item)
					.collect(Collectors.toList());
		}

		if (filtereInfos == null) {
			return;
		}
		for (FilteredDatasourceInfo info : filtereInfos) {
			if (info.connInfo == null) {
				continue;
			}
			// User and password are always both transformed here, unlike connection strings, where
			// username encryption is optional.
			String user = isDecrypt ? StringEncryptionUtil.decrypt(info.connInfo.user, derivedKey)
					: StringEncryptionUtil.encrypt(info.connInfo.user, derivedKey);
			String password = isDecrypt ? StringEncryptionUtil.decrypt(info.connInfo.password, derivedKey)
					: StringEncryptionUtil.encrypt(info.connInfo.password, derivedKey);
			info.connInfo.user = user;
			info.connInfo.password = password;
		}
	}

	/**
	 * Subclass fields come before superclass fields, and a shadowed field name appears once for
	 * each class that declares it.
	 */
	private static List<Field> getAllFields(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			Collections.addAll(fields, c.getDeclaredFields());
		}
		return fields;
	}
	@Deprecated
	@VisibleForTesting
	protected static void encryptOrDecrypt(String workspaceConnectString, String salt, Boolean isDecrypt,
			Boolean encryptUsername) {
		encryptOrDecrypt( workspaceConnectString, new SecretKeySpec(AESCipher.getAESKeyBytes(salt, 16), "AES"), isDecrypt,
				 encryptUsername);
	}
	/**
	 * Transforms only "password" and "username" entries of a semicolon-separated list and keeps
	 * every other entry and the segment order; for example, "server=db;username=u;password=p" with
	 * encryptUsername false becomes "server=db;username=u;password=" followed by the encrypted
	 * "p".
	 */
	public static String encryptOrDecrypt(String workspaceConnectString, SecretKeySpec derivedKey, Boolean isDecrypt,
			Boolean encryptUsername) {
		// Null is passed back as is.
		if(workspaceConnectString==null){
			return workspaceConnectString;
		}
		// This whole-value shortcut applies only when decrypting; when encrypting, a string
		// without ';' goes through the loop as a single segment.
		if(workspaceConnectString.indexOf(';')==-1 && isDecrypt) {
			//说明不是连接串，而是一个路径了
			return StringEncryptionUtil.decrypt(workspaceConnectString, derivedKey);
		}
		// String.split drops trailing empty strings, so "a=b;" comes back as "a=b".
		String[] splits = workspaceConnectString.split(";");
		for (int i = 0; i < splits.length; i++) {
			// An '=' at index 2 or later is required, which both "password" and "username" keys
			// satisfy; the limit of 2 keeps any '=' inside the value.
			if (splits[i].indexOf("=") > 1) {
				String[] parts = splits[i].split("=", 2);
				if (parts[0].equals("password")) {
					String password = isDecrypt ? StringEncryptionUtil.decrypt(parts[1], derivedKey)
							: StringEncryptionUtil.encrypt(parts[1], derivedKey);
					splits[i] = "password=" + password;
				}
				if (parts[0].equals("username")) {
					String username = isDecrypt ? StringEncryptionUtil.decrypt(parts[1], derivedKey)
							: (encryptUsername ? StringEncryptionUtil.encrypt(parts[1], derivedKey) : parts[1]);
					splits[i] = "username=" + username;
				}
			}
		}
		// Segments are rejoined with ';' in their original order.
		workspaceConnectString = Joiner.on(";").join(splits);
		return workspaceConnectString;
	}
	
	/**
	 * Keys carry the "class " prefix so they match Class.toString() of the config object.
	 */
	private static void initSettingEncryptValues() {
		SP_SETTING_ENCRYPT_VALUES.put("class com.torrerio.services.providers.UGCMapProviderSetting",
				new String[] { "workspacePath" });
		SP_SETTING_ENCRYPT_VALUES.put("class com.torrerio.services.providers.UGCDataProviderSetting",
				new String[] { "workspacePath" });
		SP_SETTING_ENCRYPT_VALUES.put("class com.torrerio.services.providers.OssRealspaceProviderSetting",
				new String[] { "cacheKey" });
		SP_SETTING_ENCRYPT_VALUES.put("class com.torrerio.services.providers.UGCRealspaceProviderSetting",
				new String[] { "workspacePath" });
		SP_SETTING_ENCRYPT_VALUES.put("class com.torrerio.services.providers.TransportationAnalystSetting",
				new String[] { "workspaceConnectString" });
		SP_SETTING_ENCRYPT_VALUES.put("class com.torrerio.services.providers.TrafficTransferAnalystSetting",
				new String[] { "workspaceConnectString" });
		SP_SETTING_ENCRYPT_VALUES.put("class com.torrerio.services.providers.UGCNetworkAnalyst3DSetting",
				new String[] { "workspaceConnectString" });
		SP_SETTING_ENCRYPT_VALUES.put("class com.torrerio.services.providers.UGCSpatialAnalystProviderSetting",
				new String[] { "workspacePath" });
		SP_SETTING_ENCRYPT_VALUES.put("class com.torrerio.services.providers.GoogleMapsMapProviderSetting",
				new String[] { "googleMapCryptoKey", "googleMapApiKey", "googleMapClientID" });
		SP_SETTING_ENCRYPT_VALUES.put("class com.torrerio.services.providers.UGCAddressMatchProviderSetting",
				new String[] { "workspacePath" });
		// The s3ConnectionInfo field is also caught by its own name-based branch, which runs
		// before this list is consulted.
		SP_SETTING_ENCRYPT_VALUES.put("class com.torrerio.services.providers.UGCV5TileProviderSetting",
				new String[]{"s3ConnectionInfo"});
	}
	/**
	 * Bare class names here are looked up by the JSON path through its spClassName argument.
	 */
	private static void initEncryptValues() {
		SP_ENCRYPT_VALUES.put("com.torrerio.services.providers.UGCMapProvider", new String[] { "workspacePath" });
		SP_ENCRYPT_VALUES.put("com.torrerio.services.providers.UGCDataProvider", new String[] { "workspacePath" });
		SP_ENCRYPT_VALUES.put("com.torrerio.services.providers.OssRealspaceProvider", new String[] { "cacheKey" });
		SP_ENCRYPT_VALUES.put("com.torrerio.services.providers.UGCRealspaceProvider",
				new String[] { "workspacePath" });
		SP_ENCRYPT_VALUES.put("com.torrerio.services.providers.UGCTrafficTransferAnalystProvider",
				new String[] { "workspaceConnectString" });
		SP_ENCRYPT_VALUES.put("com.torrerio.services.providers.UGCNetworkAnalyst3DProvider",
				new String[] { "workspaceConnectString" });
		SP_ENCRYPT_VALUES.put("com.torrerio.services.providers.GoogleMapsMapProvider",
				new String[] { "googleMapCryptoKey", "googleMapApiKey", "googleMapClientID" });
		SP_ENCRYPT_VALUES.put("com.torrerio.services.providers.UGCAddressMatchProvider",
				new String[] { "workspacePath" });

	}
}
