/*
 * Abstract serializable base for aggregation results, with no members of its own.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

public abstract class AggregationResult implements Serializable{

	private static final long serialVersionUID = 1L;
	
}
