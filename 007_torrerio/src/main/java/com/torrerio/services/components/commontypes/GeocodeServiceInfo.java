/*
 * A serializable type with no fields beyond its version identifier.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * Geocode 服务管理信息
 */
public class GeocodeServiceInfo implements Serializable
{
    private static final long serialVersionUID = 1L;
}
