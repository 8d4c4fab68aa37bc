package com.torrerio.data;

/**
 * Stand-in for the native GIS engine's Java API (not in the repo): the worker main that a
 * MultiProcessManager runs in each child process for one mosaic dataset task.
 */
public class MosaicRebuildClipMain {
}
