package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.Geometry;

import java.io.Serializable;

/**
 * Surface Service Profile analysis parameter
 */
public class ProfilePostParameter implements Serializable {
	/**
	 * serialVersionUID.
	 */
	private static final long serialVersionUID = 1L;
	/** Input the line type dataset name for the profile */
	public String lineDataset;
	/** Input the line geometry object for the profile */
	public Geometry line;
	/** Minimum sampling interval (in map unit). If need sampling, the value must >0 */
	public double resampleTolerance;
}
