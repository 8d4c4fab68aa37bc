/*
 * Edits a KML style file kept parsed in memory: customized Style elements sit directly under the
 * root, and relation elements, each holding dataset names and an id, sit under a relations
 * element. Each change is followed by a rewrite of the whole file, and write failures surface as
 * UncheckedIOException. Replacing a style or relation removes the old one by id before adding,
 * which keeps one entry per id. Styles not marked customized are skipped by addStyle and update,
 * though remove still drops their relation.
 */
package com.torrerio.server.config.impl;

import com.torrerio.services.ogc.kml.IconStyle;
import com.torrerio.services.ogc.kml.LineStyle;
import com.torrerio.services.ogc.kml.PolyStyle;
import com.torrerio.services.ogc.kml.Style;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.XMLTool;
import com.torrerio.services.util.XMLTransformUtils;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.slf4j.cal10n.LocLogger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class KMLStyleWriter {

    private static ResourceManager resourceManager = new ResourceManager(
            "com.torrerio.server.impl.ServiceBeanBuilder");
    private static LocLogger logger = LogUtil.getLocLogger(KMLStyleWriter.class, resourceManager);

    private String filePath = null;
    private Document document = null;

    public KMLStyleWriter(String filePath) {
        if (filePath == null) {
            throw new IllegalArgumentException("argument path null");
        }
        this.filePath = filePath;
        // Parsed once here; later edits work on this in-memory copy, so outside edits to the file
        // are overwritten by the next save.
        document = XMLTool.parseFile(filePath);
        if (document == null) {
            throw new IllegalArgumentException("kml style config does not valid");
        }
    }

    public void addStyle(Style style) {
        if (style == null || style.getId() == null) {
            return;
        }
        if (style.isCustomize() == false) {
            return;
        }
        // Removing first keeps a single Style per id; this also deletes the relation with the same
        // id and may save before the final save below.
        remove(style);
        Node node = XMLTransformUtils.toNode(style, new String[]{"Style", "LineStyle", "PolyStyle", "IconStyle"}, new Class<?>[]{Style.class, LineStyle.class, PolyStyle.class, IconStyle.class});
        XMLTransformUtils.toString(node);
        // The node is built outside this document, so it must be adopted before appendChild, which
        // otherwise rejects a node from another document.
        node = document.adoptNode(node);
        document.getDocumentElement().appendChild(node);
        save();
    }

    /**
     * No check for an existing relation with this id, so repeated calls add duplicates; save runs
     * even when the arguments are rejected and nothing changed.
     */
    public void addRelation(String id, List<String> dataset) {
        if (id != null && id.length() > 0 && dataset != null && dataset.size() > 0) {
            Node root = document.getDocumentElement();
            Node relationsNode = XMLTool.getChildNode(root, "relations");
            if (relationsNode == null) {
                relationsNode = document.createElement("relations");
                root.appendChild(relationsNode);
            }
            Node relationNode = document.createElement("relation");
            for (String name : dataset) {
                Node datasetNode = document.createElement("dataset");
                datasetNode.setTextContent(name);
                relationNode.appendChild(datasetNode);
            }
            Node node = document.createElement("id");
            node.setTextContent(id);
            relationNode.appendChild(node);
            relationsNode.appendChild(relationNode);
        }
        save();
    }

    /**
     * If the new dataset list is empty or null, the old relation is still removed and nothing
     * replaces it.
     */
    public void updateRelation(String id, List<String> dataset) {
        removeRelation(id);
        addRelation(id, dataset);
    }

    public void removeRelation(String id) {
        if (id != null && id.length() > 0) {
            Node root = document.getDocumentElement();
            Node relationsNode = XMLTool.getChildNode(root, "relations");
            Node[] nodes = XMLTool.getChildNodes(relationsNode, "relation");
            // Stops at the first relation whose id matches, so only one duplicate is removed per
            // call.
            for (Node node : nodes) {
                Node child = XMLTool.getChildNode(node, "id");
                String cid = child.getTextContent();
                if (cid.equals(id)) {
                    relationsNode.removeChild(node);
                    break;
                }
            }
        }
        save();
    }

    public void remove(Style style) {
        if (style == null || style.getId() == null) {
            return;
        }
        if (style.isCustomize()) {
            NodeList nodes = null;
            Node element = document.getDocumentElement();
            nodes = element.getChildNodes();
            boolean isRemoved = false;
            // Breaking right after removeChild avoids reading further from the live NodeList,
            // whose indexes shift after a removal.
            for (int i = 0; i < nodes.getLength(); i++) {
                Node node = nodes.item(i);
                if (node.getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }
                String nodeName = node.getNodeName();
                if (nodeName.equals("Style")) {
                    Node idNode = XMLTool.getChildNode(node, "id");
                    String value = idNode.getTextContent();
                    if (style.getId().equals(value)) {
                        element.removeChild(node);
                        isRemoved = true;
                        break;
                    }
                }
            }
            if (isRemoved) {
                save();
            }
        }
        // Runs even for non-customized styles, so their relation is removed and the file saved.
        removeRelation(style.getId());
    }


    public void update(Style style) {
        if (style.isCustomize()) {
            remove(style);
            addStyle(style);
        }
    }

    /**
     * Write errors are logged and rethrown unchecked; the in-memory document may then differ from the file.
     */
    private void save() {
        try {
            FileUtils.write(new File(filePath), normalizeNewlines(XMLTransformUtils.toString(document)), "utf-8");
        } catch (IOException e) {
            logger.warn(e.getMessage(), e);
            throw new UncheckedIOException(e);
        }
    }

    // Collapses runs of blank lines into a single CRLF line break
    private String normalizeNewlines(String str) {
        // For example, the text a, newline, newline, two spaces, newline, b becomes a, CRLF, b; a
        // single newline with no blank line after it is not matched and stays LF.
        return str.replaceAll("(\r?\n(\\s*\r?\n)+)", "\r\n");
    }
}
