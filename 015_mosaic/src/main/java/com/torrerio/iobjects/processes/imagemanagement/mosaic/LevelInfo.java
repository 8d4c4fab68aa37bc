/*
 * Serializable holder that pairs one pyramid level index with that level's resolution and scale,
 * as filled in by LevelUtils.
 */
package com.torrerio.iobjects.processes.imagemanagement.mosaic;

import java.io.Serializable;

/**
 * 金字塔分层信息。
 */
public class LevelInfo implements Serializable {

	private static final long serialVersionUID = -1898092951733766127L;

	/**
	 * 图层级别索引
	 */
	public int level;

	/**
	 * 该级别的分辨率
	 */
	public double resolution;

	/**
	 * 层级对应的比例尺。
	 */
	public double scale;
}
