/*
 * Lists the known prime meridians, each tied to a numeric code, plus a user-defined entry with
 * code -1. value() returns a constant's code, and the static valueOf(int) maps a code back to its
 * constant, so the two round-trip for every listed code.
 */
package com.torrerio.services.components.commontypes;

/**
 * 本初子午线(Prime Meridian)类型。
 */

public enum PrimeMeridianType {
	/**
	 * 雅典(希腊 Athens，位于希腊)
	 */
	PRIMEMERIDIAN_ATHENS(8912),
	/**
	 * 伯尔尼(瑞士 Bern，位于伯尔尼高原,阿勒河与萨鲁河之间)
	 */
	PRIMEMERIDIAN_BERN(8907),
	/**
	 * 波哥大 (哥伦比亚 Bogota，位于哥伦比亚)
	 */
	PRIMEMERIDIAN_BOGOTA(8904),
	/**
	 * 布鲁塞尔(比利时 Brussels，位于比利时)
	 */
	PRIMEMERIDIAN_BRUSSELS(8910),
	/**
	 * 费罗(西班牙 Canary Islands (Ferro)，位于西班牙加那利群岛)
	 */
	PRIMEMERIDIAN_FERRO(8909),
	/**
	 * 格林尼治(英国 Greenwich，位于英国伦敦泰晤士河畔)
	 */
	PRIMEMERIDIAN_GREENWICH(8901),
	/**
	 * 雅加达(印度尼西亚 Jakarta，位于苏门答腊岛)
	 */
	PRIMEMERIDIAN_JAKARTA(8908),
	/**
	 * 里斯本(葡萄牙 Lisbon，位于里斯本湾塔古斯河口南岸的七丘之上)
	 */
	PRIMEMERIDIAN_LISBON(8902),
	/**
	 * 马德里(西班牙 Madrid，位于西班牙首都)
	 */
	PRIMEMERIDIAN_MADRID(8905),

	/**
	 * 巴黎(法国 Paris，位于法国首都)
	 */
	PRIMEMERIDIAN_PARIS(8903),
	/**
	 * 罗马(意大利 Rome，位于意大利)
	 */
	PRIMEMERIDIAN_ROME(8906),
	/**
	 * 斯德哥尔摩(瑞典 Stockholm，位于瑞典)
	 */
	PRIMEMERIDIAN_STOCKHOLM(8911),
	/**
	 * 用户自定义(User Defined)
	 */
	PRIMEMERIDIAN_USER_DEFINED(-1);

	/**
	 * Every constant passes its own code, so the constructor always overwrites this -1
	 * initializer.
	 */
	private int value = -1;

	PrimeMeridianType(int value) {
		this.value = value;
	}

	public int value() {
		return this.value;
	}

	/**
	 * This overloads the compiler-generated valueOf(String). Any unlisted code, for example 0 or
	 * 9999, reaches the default and returns PRIMEMERIDIAN_USER_DEFINED. So valueOf(x).value()
	 * equals x only for the listed codes and -1.
	 */
	public static PrimeMeridianType valueOf(int value) {
		switch (value) {
			case -1:
				return PRIMEMERIDIAN_USER_DEFINED;
			case 8901:
				return PRIMEMERIDIAN_GREENWICH;
			case 8902:
				return PRIMEMERIDIAN_LISBON;
			case 8903:
				return PRIMEMERIDIAN_PARIS;
			case 8904:
				return PRIMEMERIDIAN_BOGOTA;
			case 8905:
				return PRIMEMERIDIAN_MADRID;
			case 8906:
				return PRIMEMERIDIAN_ROME;
			case 8907:
				return PRIMEMERIDIAN_BERN;
			case 8908:
				return PRIMEMERIDIAN_JAKARTA;
			case 8909:
				return PRIMEMERIDIAN_FERRO;
			case 8910:
				return PRIMEMERIDIAN_BRUSSELS;
			case 8911:
				return PRIMEMERIDIAN_STOCKHOLM;
			case 8912:
				return PRIMEMERIDIAN_ATHENS;
			default:
				return PRIMEMERIDIAN_USER_DEFINED;
		}
	}
}
