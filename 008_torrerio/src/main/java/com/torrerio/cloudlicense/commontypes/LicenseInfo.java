/*
 * Holds one formal license as public fields filled by JSON parsing. JsonConfigs registers custom
 * deserializers for its id, module array, product id and status.
 */
package com.torrerio.cloudlicense.commontypes;

import com.torrerio.license.commontypes.Module;
import com.torrerio.license.commontypes.ProductId;
import com.torrerio.license.commontypes.ProductType;

/**
 * 云端的一个正式许可
 */
public class LicenseInfo {

	public LicenseId id;

	public ProductType productType;

	public ProductId productId;

	/**
	 * 许可包含的模块
	 */
	public Module[] moduleCode;

	/**
	 * 锁定该许可的机器 MAC 地址，为空表示未被锁定
	 */
	public String lockMacAddr;

	/**
	 * 是否永久许可
	 */
	public boolean permanent;

	public int remainDays;

	public Status status;

	/**
	 * 许可状态，服务器以数字传送
	 */
	public enum Status {
		/**
		 * 未分配
		 */
		NON_ALLOCATED(0),
		/**
		 * 已分配
		 */
		ALLOCATED(1);

		/**
		 * The wire number of each status, compared by valueOf(int).
		 */
		private final int value;

		Status(int value) {
			this.value = value;
		}

		/**
		 * Overloads the generated valueOf(String). It searches the constants in turn, and any
		 * number other than 0 or 1 throws IllegalArgumentException instead of returning null.
		 */
		public static Status valueOf(int value) {
			for (Status status : values()) {
				if (status.value == value) {
					return status;
				}
			}
			throw new IllegalArgumentException("unknown license status: " + value);
		}
	}

}
