package com.torrerio.iportal.web.commontypes;

/**
 * WMTS settings of a layer; stored as JSON in the layer's wmtsOption column.
 */
public class WMTSOption {
}
