/*
 * Serializes an object with the supplied XStream, parses the XML text into a DOM Document, and
 * then replaces each element that has a non-empty reference attribute with a deep copy of the
 * element that its relative path points to. toFormatedObject runs the steps in order.
 * serializeToDocument and parseDocument build the tree, and resolveReferences walks it, using
 * findReferencedNode and findNodeByPath to climb and descend along the path. Path segments match
 * child names ignoring case, and a trailing [n] picks the n-th child of that name, counting from
 * 1.
 */
package com.torrerio.services.rest.util;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.util.XMLTool;
import com.thoughtworks.xstream.XStream;

import java.io.ByteArrayInputStream;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 主要用于将模型对象转换为相关 Document 对象，以方便获取
 */
public class XmlConverter {
    private static IMessageConveyor messageConveyor;

    private static LocLoggerFactory locLoggerFactory;

    private static LocLogger logger;

    static {
        // The logger is created once for the class and resolves its messages through a conveyor
        // for the JVM default locale.
        messageConveyor = new MessageConveyor(Locale.getDefault());
        locLoggerFactory = new LocLoggerFactory(messageConveyor);
        logger = locLoggerFactory.getLocLogger(XmlConverter.class);
    }

    private XStream xstream;

    public XmlConverter(XStream vmXstream) {
        this.xstream = vmXstream;
    }

    /**
     * Returns null when resourceObj is null or parsing fails, because resolveReferences returns at
     * once for a null node.
     */
    public Document toFormatedObject(Object resourceObj) {
        Document xmlDoc = serializeToDocument(resourceObj);
        resolveReferences(xmlDoc);
        return xmlDoc;
    }

    private Document serializeToDocument (Object object) {
        Document document = null;
        if (object != null) {
            String xmlStr = this.xstream.toXML(object);
            document = parseDocument(xmlStr);
        }
        return document;
    }

    private Document parseDocument(String xmlString) {
        Document document = null;
        if (xmlString != null) {
            try {
                ByteArrayInputStream input = new ByteArrayInputStream(xmlString.getBytes("UTF-8"));
                document = XMLTool.parse(input);
            } catch (Exception e) {
                // Any exception from encoding or parsing is logged at warn level, and null is
                // returned instead of throwing.
                logger.warn(e.getMessage(), e.getCause());
            }
        }
        return document;
    }

    /**
     * Depth-first walk. A Document hands off to its root element, element children are visited,
     * and other node kinds are ignored. A referencing element is swapped for a deep clone of its
     * target, and the clone's child elements are then walked, so references copied inside it are
     * resolved from the clone's new position. If the target is not found, the element stays and
     * its children are not visited.
     */
    private void resolveReferences(Node node) {
        if (node == null) {
            return;
        }

        if (node.getNodeType() == Node.DOCUMENT_NODE) {
            Document document = (Document) node;
            this.resolveReferences(document.getDocumentElement());
        } else if (node.getNodeType() == Node.ELEMENT_NODE) {
            Element elt = (Element) node;
            String reference = elt.getAttribute("reference");
            // A DOM getAttribute call returns an empty string for an absent attribute, so the
            // empty check separates plain elements from references.
            if (reference != null && !reference.equals("")) {
                Node refNode = this.findReferencedNode(reference, elt);
                if (refNode == null) {
                    return;
                }

                Node refNodeClone = refNode.cloneNode(true);
                // replaceChild keeps the parent's child count and positions, so the caller's index
                // loop over the live child list stays aligned after the swap.
                elt.getParentNode().replaceChild(refNodeClone, elt);

                NodeList childNodeList = refNodeClone.getChildNodes();
                if (childNodeList != null && childNodeList.getLength() > 0) {
                    for (int i = 0; i < childNodeList.getLength(); ++i) {
                        Node childNode = childNodeList.item(i);
                        if (childNode != null && childNode.getNodeType() == Node.ELEMENT_NODE) {
                            this.resolveReferences(childNode);
                        }
                    }
                }
            } else {
                NodeList childNodeList = elt.getChildNodes();
                if (childNodeList != null && childNodeList.getLength() > 0) {
                    for (int i = 0; i < childNodeList.getLength(); ++i) {
                        Node childNode = childNodeList.item(i);
                        if (childNode != null && childNode.getNodeType() == Node.ELEMENT_NODE) {
                            this.resolveReferences(childNode);
                        }
                    }
                }
            }

        }
    }

    /**
     * Each "../" moves one parent up from currentNode. For example, "../../list/item[2]" from
     * element E reaches E's grandparent, then its child list, then the second item under that
     * list. A path without a leading "../" is looked up under currentNode's parent.
     */
    private Node findReferencedNode(String reference, Node currentNode) {
        Object refNode = null;
        if (reference == null) {
            return null;
        }

        reference = reference.trim();
        if (reference.startsWith("../")) {
            Node node = currentNode;

            int dotDotSlashIndex;
            // Every "../" in the string counts, not just the leading ones. The update step drops
            // the text up to and including the match found in the body.
            for (; reference.indexOf("../") != -1; reference = reference.substring(dotDotSlashIndex + 3)) {
                dotDotSlashIndex = reference.indexOf("../");
                node = node.getParentNode();
            }

            refNode = this.findNodeByPath(reference, node);
        } else {
            Node backNode = currentNode.getParentNode();
            refNode = this.findNodeByPath(reference, backNode);
        }

        return (Node) refNode;
    }

    private Node findNodeByPath(String reference, Node currentNode) {
        // A single segment "name[n]" picks the n-th child with that name, and a plain name picks
        // the first one. In a multi-segment path, each segment, the last included, may carry an
        // index.
        int backslashIndex = reference.indexOf('/');
        // openingSquareBacketIndex holds the parsed [n] value in the single-segment branch and the
        // position of the next '/' in the loop below.
        int openingSquareBacketIndex;
        int index;
        if (backslashIndex == -1) {
            openingSquareBacketIndex = this.parseIndex(reference);
            if (openingSquareBacketIndex != -1) {
                index = reference.lastIndexOf('[');
                return this.getNthChildNamed(currentNode, openingSquareBacketIndex, reference.substring(0, index));
            }

            return this.findChildByName(currentNode, reference);
        }

        openingSquareBacketIndex = -1;

        String path;
        // Each pass consumes one leading segment and steps into that child. For example,
        // "a/b[2]/c" goes to a, then to the second b, and leaves "c" for the final step.
        for (path = reference; path.indexOf('/') != -1; path = path.substring(openingSquareBacketIndex + 1)) {
            openingSquareBacketIndex = path.indexOf('/');
            String groupName = path.substring(0, openingSquareBacketIndex);
            int groupIndex = this.parseIndex(groupName);
            if (groupIndex == -1) {
                currentNode = XMLTool.getChildNode(currentNode, groupName);
            } else {
                int openingSquareBacketIndex1 = groupName.lastIndexOf('[');
                currentNode = this.getNthChildNamed(currentNode, groupIndex, groupName.substring(0, openingSquareBacketIndex1));
            }
        }

        int lastIndex = this.parseIndex(path);
        if (lastIndex == -1) {
            currentNode = XMLTool.getChildNode(currentNode, path);
        } else {
            currentNode = this.getNthChildNamed(currentNode, lastIndex, path.substring(0, path.lastIndexOf('[')));
        }
        return currentNode;
    }

    /**
     * Counts only children whose node name equals name ignoring case. For example, with children
     * a, b, a, name "a" and index 2, the third child is returned. A null node, an index of 0 or
     * less, or too few matches gives null.
     */
    private Node getNthChildNamed(Node node, int index, String name) {
        Node nth = null;
        if (node != null && node.hasChildNodes()) {
            NodeList nodeList = node.getChildNodes();
            int len = nodeList.getLength();
            int count = 0;

            for (int idx = 0; idx < len; ++idx) {
                Node n = nodeList.item(idx);
                if (n.getNodeName().equalsIgnoreCase(name)) {
                    ++count;
                    if (count == index) {
                        nth = n;
                        break;
                    }
                }
            }
        }

        return nth;
    }

    /**
     * "item[3]" gives 3 and "item" gives -1. Empty brackets or digits too large for int make
     * parseInt fail, which is logged, and -1 is returned.
     */
    private int parseIndex(String name) {
        int index = -1;
        Pattern pattern = Pattern.compile("^.*\\[(\\d*+)\\]$");
        Matcher matcher = pattern.matcher(name);
        if (!matcher.matches()) {
            return -1;
        }

        String indexStr = matcher.group(1);

        try {
            index = Integer.parseInt(indexStr);
        } catch (NumberFormatException e) {
            XmlConverter.logger.warn(e.getMessage(), e.getCause());
        }

        return index;
    }

    private Node findChildByName(Node node, String childName) {
        Node child = null;
        if (node != null && node.hasChildNodes()) {
            NodeList childNodeList = node.getChildNodes();
            int length = childNodeList.getLength();

            for (int i = 0; i < length; ++i) {
                Node nd = childNodeList.item(i);
                if (matchesName(nd, childName)) {
                    child = nd;
                    break;
                }
            }
        }

        return child;
    }

    /**
     * When the node has a local name, a match on either the local name or the full node name
     * counts. A node without a local name is compared by node name only.
     */
    private static boolean matchesName(Node node, String targetName) {
        String localName = node.getLocalName();
        String name = node.getNodeName();
        boolean namesMatch;
        if (localName == null) {
            namesMatch = name.equalsIgnoreCase(targetName);
        } else {
            namesMatch = localName.equalsIgnoreCase(targetName) || name.equalsIgnoreCase(targetName);
        }

        return namesMatch;
    }

}
