/*
 * Collects the host name and the first usable MAC address; getSystemInfo is the only way to build
 * an instance.
 */
package com.torrerio.edu.util;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 本机信息：主机名与网卡 MAC 地址
 */
public class SystemInfo {

	private static final Logger LOGGER = LoggerFactory.getLogger(SystemInfo.class);

	private String name;

	private String mac;

	private SystemInfo(String name, String mac) {
		this.name = name;
		this.mac = mac;
	}

	/**
	 * 获取本机信息
	 * @return 本机信息，取不到主机名或 MAC 地址时返回 null
	 */
	public static SystemInfo getSystemInfo() {
		try {
			// The host name is resolved first, so an exception here skips the MAC lookup and the
			// method returns null.
			String name = InetAddress.getLocalHost().getHostName();
			// 第一块有 MAC 地址的非回环网卡
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				byte[] address = ni.getHardwareAddress();
				if (!ni.isLoopback() && address != null && address.length > 0) {
					StringBuilder mac = new StringBuilder();
					for (int i = 0; i < address.length; i++) {
						// Bytes become uppercase hex pairs joined by dashes, e.g. {0x0A, 0xFF}
						// gives "0A-FF"; a negative byte is formatted as unsigned.
						mac.append(i == 0 ? "" : "-").append(String.format("%02X", address[i]));
					}
					return new SystemInfo(name, mac.toString());
				}
			}
		} catch (Exception e) {
			LOGGER.error(e.getMessage());
		}
		// Reached after any exception, or when no interface qualifies.
		return null;
	}

	public String getName() {
		return name;
	}

	public String getMac() {
		return mac;
	}
}
