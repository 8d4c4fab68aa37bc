/*
 * Static helpers for platform-level license types. One walks a fixed list of enterprise and ultra
 * types through a caller's predicate and returns the first that passes. Another builds a wider
 * list that LicenseChecker checks for any formal license.
 */
package com.torrerio.services.providers;

import java.util.function.Predicate;

/**
 * iServer 平台级 License 的辅助方法
 *
 */
class IServerLicenseUtil {

	/**
	 * 遍历平台级 license，获取此组license中第一个已授权的license 默认数组中是没有标准版的
	 * 
	 * @param filter 检查条件，有符合的则返回此License,否则返回NULL
	 * @return 如果找到已经授权已经生效的 License 则返回第一个，否则返回空
	 */
	public static LicenseType getValidIServerLicense(Predicate<LicenseType> filter) {
		// The order is ENTERPRISE, its 16- and 32-core types, then the two ULTRA types, so when
		// several pass, the earliest in this list is returned.
		for (LicenseType licenseType : new LicenseType[] { LicenseType.ENTERPRISE, LicenseType.ENTERPRISE_16CORES,
				LicenseType.ENTERPRISE_32CORES, LicenseType.ULTRA_16CORES, LicenseType.ULTRA_32CORES }) {
			if (filter.test(licenseType)) {
				return licenseType;
			}
		}
		return null;
	}

	/**
	 * 是否有正式的平台级产品的授权
	 */
	public static boolean hasIServerPlatformFormalLicenseOrNot() {
		return LicenseChecker.isAnyFormalLicenseAllowed(iServerPlatformLicensesExcludeStandard());
	}

	/**
	 * 得到平台级 license 数组,不包含标准版
	 */
	public static LicenseType[] iServerPlatformLicensesExcludeStandard() {
		// A new array is built on each call: the five types above plus STANDARD_16CORES and
		// STANDARD_32CORES, seven in all, with plain STANDARD absent.
		return new LicenseType[] {

				LicenseType.ENTERPRISE,

				LicenseType.ENTERPRISE_16CORES,

				LicenseType.ENTERPRISE_32CORES,

				LicenseType.ULTRA_16CORES,

				LicenseType.ULTRA_32CORES,

				LicenseType.STANDARD_16CORES,

				LicenseType.STANDARD_32CORES
		};
	}

}
