/*
 * Single-method interface through which an implementer exposes its GeocodeServiceInfo.
 */
package com.torrerio.services.components.spi;

import com.torrerio.services.components.commontypes.GeocodeServiceInfo;

public interface GeocodeServiceInfoAvailable {
	public abstract GeocodeServiceInfo getGeocodeServiceInfo();
}
