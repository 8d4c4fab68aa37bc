/*
 * Pairs a limit-count type with a list of per-id count entries.
 */
package com.torrerio.iportal.web.commontypes;

import java.util.List;

/**
 * infos stays null until it is assigned.
 */
public class LimitCountEntity{
	public LimitCountType type;
	public List<LimitCountInfo> infos;
}
