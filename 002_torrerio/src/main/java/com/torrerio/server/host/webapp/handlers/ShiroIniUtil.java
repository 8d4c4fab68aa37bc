/*
 * Upgrades an on-disk shiro.ini to the layout of the default shiro.ini bundled on the classpath.
 * convertIfNotCurrentVersion compares the file's [properties] version with the bundled one, which
 * getCurrentVersion caches. On a mismatch it backs up the old file and rewrites it from the
 * bundled template, merging in selected keys and whole sections from the old file.
 * removeShiroUrlsIfExists deletes a [urls] section only when it equals the urls section of one of
 * the bundled default files. I/O and format errors surface as IllegalStateException.
 */
package com.torrerio.server.host.webapp.handlers;

import com.torrerio.services.rest.resources.SecurityManageResource;
import com.torrerio.services.security.InstanceResourceType;
import com.torrerio.services.security.SecurityResourceUtils;
import com.torrerio.services.security.ShiroUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.ini4j.Ini;
import org.ini4j.InvalidFileFormatException;
import org.ini4j.Profile;
import org.slf4j.cal10n.LocLogger;

/**
 * 用于升级shiro.ini的工具类
 */
public final class ShiroIniUtil {

	private static ResourceManager resourceManager = new ResourceManager(SecurityManageResource.class);
	/**
	 * Messages are logged under the SecurityResourceUtils category, not this class.
	 */
	private static LocLogger logger = LogUtil.getLocLogger(SecurityResourceUtils.class, resourceManager);

	/**
	 * 将原来的shiro.ini文件升级到当前版本格式。
	 */
	public static File convertIfNotCurrentVersion(File targetShiroFile) {
		InputStream defaultShiroIni = null;
		try {
			// An up-to-date file is returned as is, with no backup made.
			if (isCurrentVersion(targetShiroFile)) {
				return targetShiroFile;
			}

			defaultShiroIni = Thread.currentThread().getContextClassLoader()
					.getResourceAsStream("resource/security/shiro.ini");
			// The backup sits beside the target as "deprecated_version_" plus the original file
			// name, and FileUtils.copyFile overwrites any earlier backup with that name.
			File deprecated = new File(targetShiroFile.getParentFile(), "deprecated_version_"
					+ targetShiroFile.getName());
			FileUtils.copyFile(targetShiroFile, deprecated);
			// The target file is rewritten in place; the method then returns the backup copy, not
			// the upgraded file.
			upgradeShiroIni(defaultShiroIni, targetShiroFile);
			return deprecated;
		} catch (InvalidFileFormatException e) {
			throw new IllegalStateException(e);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		} finally {
			if (defaultShiroIni != null) {
				IOUtils.closeQuietly(defaultShiroIni);
			}
		}
	}

	/**
	 * 判断给定的shiro.ini文件是否是当前版本的文件
	 */
	public static boolean isCurrentVersion(File shiroFile) {
		Ini ini = null;
		try {
			// A file that cannot be read or parsed counts as not current, which sends it down the
			// upgrade path.
			ini = new Ini(shiroFile);
		} catch (InvalidFileFormatException e) {
			logger.debug(e.getMessage(), e);
			return false;
		} catch (IOException e) {
			logger.debug(e.getMessage(), e);
			return false;
		}
		Profile.Section section = ini.get("properties");
		if (section == null) {
			return false;
		}
		// StringUtils.equals is null-safe, so a missing version key yields false whenever the
		// bundled template has a version.
		return StringUtils.equals(getCurrentVersion(), section.get("version"));
	}

	/**
	 * Lazily filled copy of the bundled template's [properties] version; once set, it is never
	 * recomputed.
	 */
	private static String currentVersion = null;
	private static Object versionLock = new Object();

	public static String getCurrentVersion() {
		if (currentVersion != null) {
			return currentVersion;
		}
		synchronized (versionLock) {
			// Checked again under the lock so that threads racing past the first check load the
			// template only once.
			if (currentVersion != null) {
				return currentVersion;
			}
			InputStream defaultShiroIni = null;
			try {
				defaultShiroIni = Thread.currentThread().getContextClassLoader()
						.getResourceAsStream("resource/security/shiro.ini");
				Ini currentIni = new Ini(defaultShiroIni);
				Profile.Section properties = currentIni.get("properties");
				currentVersion = properties.get("version");
			} catch (InvalidFileFormatException e) {
				throw new IllegalStateException(e);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			} finally {
				IOUtils.closeQuietly(defaultShiroIni);
			}
			return currentVersion;
		}
	}

	/**
	 * In [main], only these keys are carried over from the old file; every other [main] key keeps
	 * the template's value.
	 */
	private static final String[] mainKeys = new String[] { "casRealm.attributeRuleMapping", "casRealm.enabled",
			"casRealm.reserveSystemAccount", "casRealm.casServerUrlPrefix", "casRealm.casService", "keycloakConfig.enable", 
			"keycloakConfig.baseUri", "keycloakConfig.realm", "keycloakConfig.clientId", "keycloakConfig.secret"};

	private static void upgradeShiroIni(InputStream defaultIni, File oldIniFile) throws InvalidFileFormatException,
			IOException {
		Ini old = new Ini(oldIniFile);
		Ini target = new Ini(defaultIni);

		copySection(target, old, "main", mainKeys);
		// Must run after the [main] copy; it adds the renamed key on top of the template section.
		copyIspecoEnabled(target, old, "main");

		copySection(target, old, "descs", null);
		copySection(target, old, "descs", null);

		copySection(target, old, "users", null);

		// Role rights are rewritten in the old file before copying. A trailing ';' is dropped, the
		// value is split on ',', and quotes are removed. A right with exactly three ':'-separated
		// parts whose first part, upper-cased, names an InstanceResourceType constant gets its
		// third part prefixed with the lower-cased type name and '^'. For a constant T,
		// "t:read:abc" becomes "t:read:t^abc", while "t:read:*" stays as it is.
		Profile.Section rolesSection = old.get("roles");
		Set<Map.Entry<String, String>> entries = rolesSection == null ? new HashSet<Map.Entry<String, String>>()
				: new HashSet<Map.Entry<String, String>>(rolesSection.entrySet());
		for (Map.Entry<String, String> entry : entries) {
			String value = entry.getValue();
			if (value.endsWith(";")) {
				value = value.substring(0, value.length() - 1);
			}
			String[] rights = StringUtils.split(value, ',');
			// StringUtils.split returns null only for null input; an empty array keeps the loop
			// and join below safe.
			if (rights == null) {
				rights = ArrayUtils.EMPTY_STRING_ARRAY;
			}
			for (int i = 0; i < rights.length; i++) {
				rights[i] = StringUtils.remove(rights[i], '"');
				String[] values = StringUtils.split(rights[i], ':');
				// Rights not made of exactly three parts are kept, with quotes already stripped.
				if (values.length != 3) {
					continue;
				}
				try {
					InstanceResourceType resourceType = InstanceResourceType.valueOf(values[0].toUpperCase());
					if (!"*".equals(values[2])) {
						values[2] = resourceType.name().toLowerCase() + '^' + values[2];
					}
					rights[i] = StringUtils.join(values, ':');
				} catch (RuntimeException e) {
					logger.debug(e.getMessage(), e);
				}
			}
			entry.setValue(StringUtils.join(rights, ','));
		}
		copySection(target, old, "roles", null);

		copySection(target, old, "instances", null);

		// The merged template replaces the old file's contents at the same path.
		target.store(oldIniFile);
	}

	/**
	 * Moves the old [main] key "config.enabled" to the template's "ispecoConfig.enabled". A
	 * missing section or an empty value leaves the template untouched.
	 */
	private static void copyIspecoEnabled(Ini target, Ini old, String sectionName) {
		Profile.Section sourceSection = old.get(sectionName);
		if (sourceSection == null) {
			return;
		}
		Profile.Section targetSection = target.get(sectionName);
		if (targetSection == null) {
			targetSection = target.add(sectionName);
		}
		String value = sourceSection.get("config.enabled");
		if (StringUtils.isNotEmpty(value)) {
			targetSection.put("ispecoConfig.enabled", value);
		}
	}

	/**
	 * Merges a section from the old file into the target, creating the target section if needed.
	 * With null keys every old entry is copied; otherwise only the listed keys with non-empty
	 * values are copied.
	 */
	private static void copySection(Ini target, Ini old, String sectionName, String[] keys) {
		Profile.Section sourceSection = old.get(sectionName);
		if (sourceSection == null) {
			return;
		}
		Profile.Section targetSection = target.get(sectionName);
		if (targetSection == null) {
			targetSection = target.add(sectionName);
		}
		if (keys == null) {
			for (Map.Entry<String, String> entry : sourceSection.entrySet()) {
				// Removing before putting leaves exactly one value per key, the old file's value
				// replacing the template's.
				targetSection.remove(entry.getKey());
				targetSection.put(entry.getKey(), entry.getValue());
			}
		} else {
			for (int i = 0; i < keys.length; i++) {
				String value = sourceSection.get(keys[i]);
				// Listed keys that are absent or empty in the old file keep the template's
				// default.
				if (StringUtils.isNotEmpty(value)) {
					targetSection.remove(keys[i]);
					targetSection.put(keys[i], value);
				}
			}
		}
	}

	/**
	 * 如果校验出shiro.ini中存在URLS段，并且确认是由低版本的默认配置文件升级而来，则删除该段。
	 * 
	 * @return 删除URLS段之后的shiro.ini配置文件，或者不包含URLS段的shiro.ini配置文件。
	 */
	public static File removeShiroUrlsIfExists(File targetShiroFile) {
		String sectionName = "urls";
		try {
			Ini targetIni = new Ini(targetShiroFile);
			// 如果配置段不存在，则说明urls section已删除
			if (targetIni.get(sectionName) == null) {
				return targetShiroFile;
			}

			Profile.Section section = targetIni.get(sectionName);
			// 以版本的顺序对内置的shiro urls对照
			List<String> defaultConfigs = new ArrayList<String>();
			defaultConfigs.add("resource/security/shiro.ini");
			defaultConfigs.add("resource/security/" + iniName911);
			defaultConfigs.add("resource/security/" + iniName910);
			defaultConfigs.add("resource/security/" + iniName901);
			defaultConfigs.add("resource/security/" + iniName900);
			defaultConfigs.add("resource/security/" + iniName811);
			defaultConfigs.add("resource/security/" + iniName810);
			defaultConfigs.add("resource/security/" + iniName802);
            defaultConfigs.add("resource/security/" + iniName801);
            defaultConfigs.add("resource/security/" + iniName800);
			defaultConfigs.add("resource/security/" + iniName712);
			defaultConfigs.add("resource/security/" + iniName710);
			defaultConfigs.add("resource/security/" + iniName701);
			defaultConfigs.add("resource/security/" + iniName700);
			Ini currentIni = null;
			for (String config : defaultConfigs) {
				InputStream inputStream = null;
				Reader reader = null;
				try {
					inputStream = Thread.currentThread().getContextClassLoader().getResourceAsStream(config);
					reader = new InputStreamReader(inputStream, "UTF-8");
					currentIni = new Ini(reader);
					if (sectionsMatch(section, currentIni.get(sectionName))) {
						// Before the section is removed, a backup named "deprecated_" plus the
						// file name is written beside the target.
						File renamed = new File(targetShiroFile.getParentFile(), "deprecated_" + targetShiroFile.getName());
						FileUtils.copyFile(targetShiroFile, renamed);
						targetIni.remove(sectionName);
						// store() with no argument writes back to the file the Ini was loaded
						// from.
						targetIni.store();
						return ShiroUtil.getShiroIniFile(null);
					}
				} finally {
					if (reader != null) {
						IOUtils.closeQuietly(reader);
					}
					if (inputStream != null) {
						IOUtils.closeQuietly(inputStream);
					}
				}
			}

            // A [urls] section that matches no bundled default is treated as user-customized; the
            // file is left unchanged, and a warning is logged before the exception is thrown.
            logger.warn(resourceManager.getMessage(SecurityManageResource.SHIRO_URLS_CONFLICT, "shiro.ini"));
			throw new IllegalStateException(resourceManager.getMessage(SecurityManageResource.SHIRO_URLS_CONFLICT,
			        "shiro.ini"));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Sections match only when both exist, have the same size, and every key of the bundled
	 * section has an equal non-null value in the other. For example, {"/a":"authc"} against
	 * {"/a":"anon"} gives false.
	 */
	private static boolean sectionsMatch(Profile.Section section1, Profile.Section currentSection) {
		if (section1 == null || currentSection == null || section1.size() != currentSection.size()) {
			return false;
		}
		boolean match = true;
		for (Map.Entry<String, String> entry : currentSection.entrySet()) {
			if (entry.getValue() == null || !entry.getValue().equals(section1.get(entry.getKey()))) {
				match = false;
				break;
			}
		}
		return match;
	}

	// 以下变量系统升级存放shiro.ini文件使用。
	private static String iniName910 = "910shiro.ini";
	/**
	 * File names, under resource/security/, of older bundled shiro.ini files that
	 * removeShiroUrlsIfExists compares a [urls] section against.
	 */
	private static String iniName901 = "901shiro.ini";
	private static String iniName900 = "900shiro.ini";
	private static String iniName811 = "811shiro.ini";
	private static String iniName810 = "810shiro.ini";
	private static String iniName802 = "802shiro.ini";
    private static String iniName801 = "801shiro.ini";
    private static String iniName800 = "800shiro.ini";
	private static String iniName712 = "712shiro.ini";
	private static String iniName710 = "710shiro.ini";
	private static String iniName911 = "911shiro.ini";
	private static String iniName701 = "701shiro.ini";
	private static String iniName700 = "700shiro.ini";
}
