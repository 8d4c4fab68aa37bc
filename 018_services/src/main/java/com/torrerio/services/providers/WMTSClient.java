/*
 * Turns WMTS Layer nodes into WMTSMapLayer objects, reading child text through XMLTool. texts
 * collects the values of repeated children, toBounds reads a box's corners, and toPoint splits a
 * corner into x and y. It keeps no state, so one instance can parse any number of documents.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.BoundsWithCRS;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.util.XMLTool;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Node;

/**
 * WMTS 能力文档的解析：把 Contents 下的 Layer 节点读成 WMTSMapLayer。
 */
public class WMTSClient {

    /**
     * 读出每个图层的标识、格式、样式、所链接的 TileMatrixSet，以及 WGS84 与各坐标系下的范围。
     * 第一个 TileMatrixSetLink 作为图层默认的 TileMatrixSet。
     */
    public List<WMTSMapLayer> parseWMTSLayers(Node[] layerNodes) {
        List<WMTSMapLayer> layers = new ArrayList<WMTSMapLayer>();
        // Null input gives an empty list rather than null.
        if (layerNodes == null) {
            return layers;
        }
        for (Node layerNode : layerNodes) {
            WMTSMapLayer layer = new WMTSMapLayer();
            layer.identifier = XMLTool.getNodeText(XMLTool.getChildNode(layerNode, "Identifier"));
            layer.formats = texts(XMLTool.getChildNodes(layerNode, "Format"), null);
            // The first listed format becomes the default; no formats gives null.
            layer.format = layer.formats.length > 0 ? layer.formats[0] : null;
            // Style and TileMatrixSetLink carry their value in a named child, while Format carries
            // its own text, so only these calls pass a child name.
            layer.styles = texts(XMLTool.getChildNodes(layerNode, "Style"), "Identifier");
            layer.tileMatrixSets = texts(XMLTool.getChildNodes(layerNode, "TileMatrixSetLink"), "TileMatrixSet");
            layer.tileMatrixSet = layer.tileMatrixSets.length > 0 ? layer.tileMatrixSets[0] : null;
            Node wgs84 = XMLTool.getChildNode(layerNode, "WGS84BoundingBox");
            if (wgs84 != null) {
                // A WGS84 box has no crs attribute, so the CRS84 URN is supplied here.
                layer.wgs84BoundingBox = toBounds(wgs84, "urn:ogc:def:crs:OGC:1.3:CRS84");
            }
            Node[] boxes = XMLTool.getChildNodes(layerNode, "BoundingBox");
            List<BoundsWithCRS> boundingBoxes = new ArrayList<BoundsWithCRS>();
            if (boxes != null) {
                for (Node box : boxes) {
                    // Each BoundingBox takes its CRS from its own crs attribute.
                    boundingBoxes.add(toBounds(box, XMLTool.getAttribute(box, "crs")));
                }
            }
            layer.boundingBoxes = boundingBoxes.toArray(new BoundsWithCRS[boundingBoxes.size()]);
            layers.add(layer);
        }
        return layers;
    }

    private static String[] texts(Node[] nodes, String childName) {
        // Blank or missing values are dropped rather than kept as null, so the result can be
        // shorter than nodes. Example: formats " image/png " and "" give ["image/png"].
        List<String> values = new ArrayList<String>();
        if (nodes != null) {
            for (Node node : nodes) {
                Node textNode = childName == null ? node : XMLTool.getChildNode(node, childName);
                String text = textNode == null ? null : XMLTool.getNodeText(textNode);
                if (StringUtils.isNotBlank(text)) {
                    values.add(text.trim());
                }
            }
        }
        return values.toArray(new String[values.size()]);
    }

    private static BoundsWithCRS toBounds(Node boxNode, String crs) {
        BoundsWithCRS bounds = new BoundsWithCRS();
        bounds.crs = crs;
        bounds.leftBottom = toPoint(XMLTool.getNodeText(XMLTool.getChildNode(boxNode, "LowerCorner")));
        bounds.rightTop = toPoint(XMLTool.getNodeText(XMLTool.getChildNode(boxNode, "UpperCorner")));
        return bounds;
    }

    private static Point2D toPoint(String corner) {
        if (StringUtils.isBlank(corner)) {
            // A blank or missing corner gives a null point.
            return null;
        }
        // Splits on runs of whitespace after trimming, so "116.3  39.9" gives x 116.3 and y 39.9;
        // only the first two values are read.
        String[] xy = corner.trim().split("\\s+");
        return new Point2D(Double.parseDouble(xy[0]), Double.parseDouble(xy[1]));
    }
}
