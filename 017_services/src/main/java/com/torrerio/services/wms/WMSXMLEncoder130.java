/*
 * Writes WMS 1.3.0 capabilities and exception XML by overriding the 1.1.1 encoder's per-element
 * hooks, so the parent still drives document order. The 1.3.0 element names replace the 1.1.1
 * ones: WMS_Capabilities, EX_GeographicBoundingBox with four child elements, CRS and separate
 * scale-denominator elements. BoundingBox coordinates follow the axis order of each CRS. The
 * capabilitiesDTDOrXSD and exceptionDTDOrXSD fields, inherited from the parent, decide whether
 * namespace and schemaLocation attributes are written.
 */
package com.torrerio.services.wms;

import com.torrerio.services.Node;
import com.torrerio.services.OGCException;
import com.torrerio.services.XMLWriter;
import com.torrerio.services.components.commontypes.AxisOrder;
import com.torrerio.services.components.commontypes.BoundsWithCRS;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.WMSLayer;
import com.torrerio.services.components.spi.ogc.WMSCapabilities;
import com.torrerio.services.util.PrjCoordSysConversionTool;

import java.util.Map;

/**
 * wms1.3.0的capabilities输出编码器
 */
public class WMSXMLEncoder130 extends WMSXMLEncoder111 {
	protected static final String NODE_ATT_VERSION = "version";
	protected static final String NODE_ATT_XMLNS = "xmlns";
	protected static final String NODE_ATT_XSI = "xmlns:xsi";
	protected static final String NODE_ATT_SCHEMALOCATION = "xsi:schemaLocation";

	public WMSXMLEncoder130() {
		super();
	}

	public WMSXMLEncoder130( Map<String, String> allSupportedFormats ) {
		super( allSupportedFormats );
	}


	@Override
	public String getVersion() {
		return "1.3.0";
	}

	@Override
	protected Node writeRootNode( Node doc ) {
		Node root = null;
		// With no schema location set, only the version attribute is written. Otherwise the WMS
		// namespace, the xsi namespace and a schemaLocation are added, and the schemaLocation
		// pairs the WMS namespace with the configured value, separated by a space.
		if ( capabilitiesDTDOrXSD == null ) {
			root = XMLWriter.writeChildNode( doc, "WMS_Capabilities", new String[] { NODE_ATT_VERSION }, new String[] { getVersion() } );
		} else {
			root = XMLWriter.writeChildNode( doc, "WMS_Capabilities", new String[] { NODE_ATT_VERSION, NODE_ATT_XMLNS, NODE_ATT_XSI, NODE_ATT_SCHEMALOCATION }, new String[] { getVersion(), "http://www.opengis.net/wms", "http://www.w3.org/2001/XMLSchema-instance", "http://www.opengis.net/wms " + capabilitiesDTDOrXSD } );
		}
		return root;
	}

	@Override
	protected Node writeLatLonBounds( Node curLayer, Rectangle2D fullExtent ) {
		// The EX_GeographicBoundingBox element is always created. A null extent leaves it with no
		// children.
		Node latLonBounds = XMLWriter.writeChildNode( curLayer, "EX_GeographicBoundingBox" );
		if ( fullExtent != null ) {
			writeLatLonBoundsAttribute( latLonBounds, fullExtent );
		}
		return latLonBounds;
	}

	@Override
	protected void writeScaleDenominator( Node curLayer, WMSLayer wmsLayer ) {
		// A denominator of 0 counts as unset, so its element is left out; each bound is checked on
		// its own.
		if ( wmsLayer.MinScaleDenominator != 0 ) {
			XMLWriter.writeChildNode( curLayer, "MinScaleDenominator", wmsLayer.MinScaleDenominator + "" );
		}
		if ( wmsLayer.MaxScaleDenominator != 0 ) {
			XMLWriter.writeChildNode( curLayer, "MaxScaleDenominator", wmsLayer.MaxScaleDenominator + "" );
		}
	}

	@Override
	protected void writeLatLonBoundsAttribute( Node latLonBounds, Rectangle2D fullExtent ) {
		// leftBottom supplies the west and south values and rightTop the east and north, so x is
		// read as longitude and y as latitude whatever the CRS.
		XMLWriter.writeChildNode( latLonBounds, "westBoundLongitude", String.valueOf( fullExtent.leftBottom.x ) );
		XMLWriter.writeChildNode( latLonBounds, "eastBoundLongitude", String.valueOf( fullExtent.rightTop.x ) );
		XMLWriter.writeChildNode( latLonBounds, "southBoundLatitude", String.valueOf( fullExtent.leftBottom.y ) );
		XMLWriter.writeChildNode( latLonBounds, "northBoundLatitude", String.valueOf( fullExtent.rightTop.y ) );
	}

	@Override
	protected void writeServiceNameNode( Node rootNode ) {
		XMLWriter.writeChildNode( rootNode, "Name", "WMS" );
	}

	@Override
	protected void writeCRSNode( Node layer, WMSCapabilities capabilities ) {
		// Writes one CRS element per entry of capabilities.crss, in list order.
		for ( String crs : capabilities.crss ) {
			XMLWriter.writeChildNode( layer, "CRS", crs );
		}
	}

	@Override
	protected void writeCRSNode( Node layer, WMSLayer wmsLayer ) {
		// A null boundsWithCRSs array writes nothing.
		if (wmsLayer.boundsWithCRSs != null) {
			for ( BoundsWithCRS projection : wmsLayer.boundsWithCRSs ) {
				XMLWriter.writeChildNode( layer, "CRS", projection.crs );
			}
		}
	}

	@Override
	protected void writeSRSBounds( Node curLayer, WMSLayer wmsLayer ) {
		if ( wmsLayer.boundsWithCRSs != null ) {
			String[] attrsName = new String[] { "CRS", "minx", "miny", "maxx", "maxy" };
			for ( BoundsWithCRS boundsWithProjection : wmsLayer.boundsWithCRSs ) {
				// Entries without a full pair of corners are skipped, so the layer can end up with
				// fewer BoundingBox elements than CRS elements.
				if (boundsWithProjection == null || boundsWithProjection.leftBottom == null || boundsWithProjection.rightTop == null) {
					continue;
				}
				String[] attrsValue = new String[5];
				attrsValue[0] = boundsWithProjection.crs;
				AxisOrder axisOrder = PrjCoordSysConversionTool.getAxisOrder( boundsWithProjection.crs );
				// For north-east CRSs, the first axis is latitude, so y goes into minx/maxx and x
				// into miny/maxy. For example, leftBottom (116, 39) is written as minx=39,
				// miny=116. Every other axis order keeps x first.
				if ( AxisOrder.NORTH_EAST.equals( axisOrder ) ) {
					attrsValue[1] = String.valueOf( boundsWithProjection.leftBottom.y );
					attrsValue[2] = String.valueOf( boundsWithProjection.leftBottom.x );
					attrsValue[3] = String.valueOf( boundsWithProjection.rightTop.y );
					attrsValue[4] = String.valueOf( boundsWithProjection.rightTop.x );
				} else {
					attrsValue[1] = String.valueOf( boundsWithProjection.leftBottom.x );
					attrsValue[2] = String.valueOf( boundsWithProjection.leftBottom.y );
					attrsValue[3] = String.valueOf( boundsWithProjection.rightTop.x );
					attrsValue[4] = String.valueOf( boundsWithProjection.rightTop.y );
				}
				XMLWriter.writeChildNode( curLayer, "BoundingBox", attrsName, attrsValue );
			}
		}
	}

	@Override
	public String encode( OGCException[] exceptions ) {

		Node document = XMLWriter.createDocument( "1.0", "UTF-8" );
		Node root = null;
		// The root element gets the same two layouts as writeRootNode, but uses the OGC namespace
		// and exceptionDTDOrXSD.
		if ( exceptionDTDOrXSD == null ) {
			root = XMLWriter.writeChildNode( document, "ServiceExceptionReport",
					new String[] { "version"}, new String[] { getVersion() } );
		} else {
			root = XMLWriter.writeChildNode( document, "ServiceExceptionReport",
					new String[] { "version", "xmlns", "xmlns:xsi", "xsi:schemaLocation" },
					new String[] { getVersion(), "http://www.opengis.net/ogc", "http://www.w3.org/2001/XMLSchema-instance",
							"http://www.opengis.net/ogc " + exceptionDTDOrXSD } );

		}
		String[] attNames = new String[] { "code", "locator" };
		String[] attNames2 = new String[] { "code" };

		// An empty array produces a report with no ServiceException children.
		for ( int i = 0; i < exceptions.length; i++ ) {
			Node exception = XMLWriter.writeChildNode( root, "ServiceException", ensureNoXSS(exceptions[i].getMessage()));
			// A code with a locator writes both attributes, and a code alone writes just code. A
			// null code writes no attributes, even when a locator is present.
			if ( exceptions[i].getCode() != null && exceptions[i].getLocator() != null ) {
				XMLWriter.writeAttributes( exception, attNames, new String[] { exceptions[i].getCode(), exceptions[i].getLocator() } );
			} else if ( exceptions[i].getCode() != null && exceptions[i].getLocator() == null ) {
				XMLWriter.writeAttributes( exception, attNames2, new String[] { exceptions[i].getCode() } );
			}
		}
		return document.toString();
	}

}
