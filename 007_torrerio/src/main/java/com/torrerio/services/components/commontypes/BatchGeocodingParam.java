/*
 * Serializable batch geocoding request: address strings, linkFields values and a target
 * PrjCoordSys.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

public class BatchGeocodingParam implements Serializable {
  private static final long serialVersionUID = -7084300777796653721L;
  public String[] addresses;
  public String[] linkFields;
  public PrjCoordSys targetPrj;
}
