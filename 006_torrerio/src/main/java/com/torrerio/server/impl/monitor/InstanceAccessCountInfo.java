package com.torrerio.server.impl.monitor;

/**
 * The access counts of one service instance per past interval, oldest first.
 */
public class InstanceAccessCountInfo {
    public int[] historicalAccessCounts;
}
