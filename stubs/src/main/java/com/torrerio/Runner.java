package com.torrerio;

/**
 * Stand-in for the native GIS engine's licence library (Java API not in the repo): a licence tool runner (HaspRunner is the dongle one).
 */
public interface Runner {
}
