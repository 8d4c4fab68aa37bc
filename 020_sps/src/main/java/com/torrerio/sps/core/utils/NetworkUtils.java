/*
 * Answers questions about the local host's network. It checks whether a host is reachable through
 * PingChecker, gets the local IP address or addresses through IpAddressUtil, and formats MAC
 * addresses from each network interface's hardware address. Failures become empty results, an
 * empty string or an empty list, instead of exceptions. getMacAddress takes the first entry of
 * getAllMac, so its result follows the order in which NetworkInterface enumerates adapters.
 */
package com.torrerio.sps.core.utils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetworkUtils {
	/**
	 * <li>日志对象
	 */
	private static Logger logger = LoggerFactory.getLogger(NetworkUtils.class);

	private NetworkUtils() {
	}

	/**
	 * 	@param hostName String
	 * 	@return boolean
	 */
	public static boolean ping(String hostName) {
		// The checker is always built with the fixed arguments 2 and 300; callers cannot pass
		// other values.
		PingChecker ping = new PingChecker(hostName, 2, 300);
		return ping.ping();
	}

	/**
	 * 获取本机IP
	 * 	@return String
	 */
	public static String getIpAddress() {
		InetAddress addr = null;
		// Any failure is caught and reported as an empty string, including a null address that
		// makes getHostAddress throw.
		try {
			addr = IpAddressUtil.getLocalInetAddress();
			return addr.getHostAddress();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 	@return List
	 */
	public static List getAllIPAddress() {
		List<InetAddress> addrList = null;
		try {
			addrList = IpAddressUtil.getLocalInetAddresses();
		} catch (Exception e) {
			// On failure an empty list is returned instead of the exception.
			addrList = new ArrayList<InetAddress>();
		}
		return addrList;
	}

	/**
	 * <p>
	 * 获取mac地址
	 */
	public static String getMacAddress() {
		String macAddress = "";
		try {
			// With no qualifying adapter, get(0) throws IndexOutOfBoundsException and the catch
			// yields an empty string.
			macAddress = getAllMac().get(0).toUpperCase();
		} catch (Exception e) {
			macAddress = "";
		}
		return macAddress;
	}

	/**
	 * <li>获取本地所有网卡的mac地址
	 * 	@return ArrayList<String>
	 */
	public static ArrayList<String> getAllMac() {
		ArrayList<String> macList = new ArrayList<String>();
		ArrayList<Long> temp = new ArrayList<Long>();
		NetworkInterface netInterface = null;
		String splitFlag = ":";

		String name = System.getProperty("os.name");
		// Windows gets hyphens and other systems get colons, for example 00-1A-2B-3C-4D-5E versus
		// 00:1A:2B:3C:4D:5E.
		if (name.toLowerCase().indexOf("windows") != -1) {
			splitFlag = "-";
		}
		try {
			for (Enumeration<NetworkInterface> enumeration = NetworkInterface.getNetworkInterfaces(); enumeration
					.hasMoreElements();) {// 遍历所有的网络接口
				netInterface = enumeration.nextElement();
				if (netInterface != null) {

					// 匹配所有的网络适配器,获取mac地址
					byte[] bs = netInterface.getHardwareAddress();
					// Interfaces without a hardware address and point-to-point links are skipped.
					// Of the rest, only addresses of at least six bytes are kept, and only their
					// first six bytes are formatted.
					if (bs != null && !netInterface.isPointToPoint()){
						StringBuffer stringbuffer = new StringBuffer();
						if (bs != null && bs.length > 5) {// 不足6字节的网卡不能算在内
							stringbuffer.append(toHexByte(bs[0])).append(splitFlag);
						    stringbuffer.append(toHexByte(bs[1])).append(splitFlag);
						    stringbuffer.append(toHexByte(bs[2])).append(splitFlag);
						    stringbuffer.append(toHexByte(bs[3])).append(splitFlag);
						    stringbuffer.append(toHexByte(bs[4])).append(splitFlag);
						    stringbuffer.append(toHexByte(bs[5]));
							macList.add(stringbuffer.toString().toUpperCase());// 把该网络接口的mac地址，添加进List
							
							Long i0 = Math.round((bs[0] & 0xFF) * Math.pow(2, 40));
							Long i1 = Math.round((bs[1] & 0xFF) * Math.pow(2, 32));
							Long i2 = Math.round((bs[2] & 0xFF) * Math.pow(2, 24));
							Long i3 = Math.round((bs[3] & 0xFF) * Math.pow(2, 16));
							Long i4 = Math.round((bs[4] & 0xFF) * Math.pow(2, 8));
							Long i5 = Long.valueOf(bs[5] & 0xFF);
							Long i = i0 + i1 + i2 + i3 + i4 + i5;
							temp.add(i + 281401388481450L);
						}
					}
				}
			}
		} catch (SocketException socketexception) {
			// An error partway through the enumeration is logged, and the MACs collected so far
			// are still returned.
			logger.error(socketexception.getMessage(), socketexception);
		}
		return macList;
	}

	// 字节转为两位十六进制字符串
	private static String toHexByte(byte b) {
		// The padding guarantees at least two characters, and the last two are kept. Byte 5 gives
		// "0000005" and then "05"; byte -128, whose sign-extended hex is "ffffff80", gives "80".
		String s = "000000" + Integer.toHexString(b);
		return s.substring(s.length() - 2);
	}
}
