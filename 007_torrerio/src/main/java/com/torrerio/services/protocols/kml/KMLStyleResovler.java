/*
 * Parses an XML stream into Style objects. The root may be a single Style element, or a Styles
 * element whose direct Style children each become one entry. Each element is mapped with the same
 * tag-to-class table for Style, LineStyle, PolyStyle and IconStyle. Any other root, or a null
 * parse result, yields an empty list rather than an error.
 */
package com.torrerio.services.protocols.kml;

import com.torrerio.services.components.spi.Resolver;
import com.torrerio.services.ogc.kml.IconStyle;
import com.torrerio.services.ogc.kml.LineStyle;
import com.torrerio.services.ogc.kml.PolyStyle;
import com.torrerio.services.ogc.kml.Style;
import com.torrerio.services.util.XMLTool;
import com.torrerio.services.util.XMLTransformUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class KMLStyleResovler implements Resolver<List<Style>> {
    private static final String styleTag = "Style";

    @Override
    public List<Style> resolve(InputStream inputStream ) {
        List<Style> styles = new ArrayList<Style>();
        Document doc = XMLTool.parse( inputStream );
        if ( doc != null )
        {
            Node node = doc.getDocumentElement( );
            if ( node != null )
            {
                String nodeName = node.getNodeName( );
                if ( styleTag.equals( nodeName ) )
                {
                    // Tags and classes pair up by position, so both arrays must keep the same
                    // order and length.
                    Style style = (Style) XMLTransformUtils.fromNode( node, new String[] {
                            styleTag, "LineStyle", "PolyStyle",
                            "IconStyle"
                    }, new Class[] { Style.class, LineStyle.class, PolyStyle.class, IconStyle.class } );
                    styles.add( style );
                }
                else if ( "Styles".equals( nodeName ) )
                {
                    NodeList nodeList = node.getChildNodes( );
                    // Only direct element children named Style count. Whitespace text nodes and
                    // other tags are skipped, and nested Styles elements are not searched.
                    for ( int i = 0; i < nodeList.getLength( ); i++ )
                    {
                        Node child = nodeList.item( i );
                        if ( Node.ELEMENT_NODE == child.getNodeType( ) && styleTag.equals( child.getNodeName( )) )
                        {
                            Style style = (Style) XMLTransformUtils.fromNode( child, new String[] {
                            styleTag, "LineStyle", "PolyStyle",
                            "IconStyle"
                    }, new Class[] { Style.class, LineStyle.class, PolyStyle.class, IconStyle.class } );
                            styles.add( style );
                        }
                    }
                }
            }
        }
        // The list comes back empty rather than null when nothing matches.
        return styles;
    }

}
