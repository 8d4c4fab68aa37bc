/*
 * Samples host hardware through OSHI. Physical cores, max CPU frequency in MHz and total memory
 * are read once when the class loads, while memory and CPU usage are computed on each call.
 */
package com.torrerio.server.common;

import com.torrerio.server.commontypes.SystemBaseInfo;

import oshi.SystemInfo;
import oshi.hardware.CentralProcessor;
import oshi.hardware.GlobalMemory;
import oshi.hardware.HardwareAbstractionLayer;

/**
 * 提供当前系统的基本信息以及系统的内存、cpu等等资源消耗情况。
 */

public class SystemInfoHelper {
	private static SystemInfo systemInfo = new SystemInfo();
	private static HardwareAbstractionLayer hardware = systemInfo.getHardware();
	private static SystemBaseInfo systemBaseInfo = new SystemBaseInfo();
	private static long[] lastCpuTicks = hardware.getProcessor().getSystemCpuLoadTicks();
	static {
		CentralProcessor processor = hardware.getProcessor();
		systemBaseInfo.cpuTotalCores = processor.getPhysicalProcessorCount();
		// getMaxFreq is in Hz, so 3,600,000,000 becomes 3600.
		systemBaseInfo.cpuFrequency = processor.getMaxFreq() / (1000 * 1000);
		long totalMem = hardware.getMemory().getTotal();
		systemBaseInfo.memorySize = totalMem;
	}

	public static double getCurrentMemoryRatio() {
		GlobalMemory memory = hardware.getMemory();
		// Percent in use, e.g. 16 GB total with 4 GB available gives 75.0.
		return (memory.getTotal() - memory.getAvailable()) * 100d / memory.getTotal();
	}

	public static double getCurrentCpuRatio() {
		CentralProcessor processor = hardware.getProcessor();
		long[] prevTicks = lastCpuTicks;
		// Measures load since the previous call's ticks, or since class load for the first call,
		// then resets the baseline, so all callers share one sampling window.
		double cpuRatio = processor.getSystemCpuLoadBetweenTicks(prevTicks) * 100d;
		lastCpuTicks = processor.getSystemCpuLoadTicks();
		return cpuRatio;
	}

	public static SystemBaseInfo getSystemBaseInfo() {
		return systemBaseInfo;
	}
}
