package com.torrerio;

/**
 * Stand-in for the native GIS engine's licence library (Java API not in the repo): reads the disk serial number for licence mode 9, found through
 * ServiceLoader. None is registered here.
 */
public interface InterfaceHardware {

    String getHWDiskSerialNumber();
}
