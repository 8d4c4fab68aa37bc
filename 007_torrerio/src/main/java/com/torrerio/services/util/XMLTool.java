/*
 * Static helpers for parsing, querying, building and saving W3C DOM XML documents. Parsing goes
 * through four cached DocumentBuilderSupplier values. createBuilderSupplier builds each one once
 * from its own configured factory, with external entities switched off. The secure pair also
 * rejects DOCTYPE declarations, the docType pair accepts them, and each pair has a namespace-aware
 * variant. Most public parse methods pass through parseStream or parseString into parseWith, which
 * turns parse failures into null, while parse(InputStream, boolean) and the resolver-based
 * newDocument variants let exceptions propagate. Navigation helpers match direct children by name
 * ignoring case, and getNode and createNodes chain those lookups along a path; saving serializes
 * through XMLTransformUtils.toString, and saveWithPrettyPrint adds a .bak copy that is restored on
 * failure.
 */
package com.torrerio.services.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.XmlStreamWriter;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class XMLTool {

    /**
     * Message source used only to build the IllegalArgumentException text when parse(File) cannot
     * open an existing file.
     */
    private static ResourceManager resources = new ResourceManager("com.torrerio.services.commons");
    /**
     * Charset used when writing files in save and saveWithPrettyPrint.
     */
    private static final String encoding = "UTF-8";
    /**
     * Turning on disallow-doctype-decl makes the parser fail on any document containing a DOCTYPE
     * declaration; only the two secure suppliers include it.
     */
    private static final DocumentBuilderFactoryConsumer disallowDoctypeConsumer =
            factory -> factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    /**
     * Namespace awareness decides whether parsed nodes get a local name, which matchesNodeName
     * relies on to match prefixed tags by their local part.
     */
    private static final DocumentBuilderFactoryConsumer nonNamespaceConsumer = factory -> factory.setNamespaceAware(
            false);
    private static final DocumentBuilderFactoryConsumer namespaceConsumer = factory -> factory.setNamespaceAware(true);
    /**
     * The consumers above must stay declared before these suppliers, since the suppliers are built
     * during class initialization. The two docType suppliers accept DOCTYPE declarations but still
     * have external general and parameter entities disabled; parseForDocType and
     * newDocumentForDocType use them.
     */
    private static final DocumentBuilderSupplier docTypeBuilderSupplier = createBuilderSupplier(nonNamespaceConsumer);
    private static final DocumentBuilderSupplier docTypeNsBuilderSupplier = createBuilderSupplier(namespaceConsumer);
    /**
     * The secure suppliers back every other parse path; the namespace-aware one is chosen when
     * callers pass namespace = true.
     */
    private static final DocumentBuilderSupplier secureBuilderSupplier = createBuilderSupplier(disallowDoctypeConsumer,
            nonNamespaceConsumer);
    private static final DocumentBuilderSupplier secureNsBuilderSupplier = createBuilderSupplier(disallowDoctypeConsumer,
            namespaceConsumer);

    /**
     * 构造函数
     */
    private XMLTool() {

    }

    /**
     * 解析 XML 文件
     *
     * @param filePath 指定 xml 的文件路径
     * @return xml 文档
     * @deprecated use {@link #parse(File)}
     */
    @Deprecated
    public static Document parse(String filePath) {
        // Delegates to parse(File), exactly as parseFile does.
        return parse(new File(filePath));
    }

    /**
     * Applies a base step that disables external general and parameter entities, then each extra
     * consumer in argument order, all to one new factory. The returned supplier calls
     * newDocumentBuilder on that same configured factory, so each get() yields a fresh builder
     * with identical settings.
     */
    private static DocumentBuilderSupplier createBuilderSupplier(DocumentBuilderFactoryConsumer... consumers) {
        DocumentBuilderFactoryConsumer consumer = (factory) -> {
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        };
        List<DocumentBuilderFactoryConsumer> list = new ArrayList<>();
        list.add(consumer);
        list.addAll(Arrays.asList(consumers));
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Runs while the static fields initialize, so a feature the parser does not support
        // surfaces as an IllegalStateException thrown from class initialization rather than at
        // parse time.
        list.forEach(item -> {
            try {
                item.accept(factory);
            } catch (ParserConfigurationException e) {
                throw new IllegalStateException("never go here");
            }
        });
        return factory::newDocumentBuilder;
    }

    /**
     * 解析 XML 文件
     *
     * @param filePath 指定 xml 的文件路径
     * @return xml 文档
     */
    public static Document parseFile(String filePath) {
        return parse(new File(filePath));
    }

    /**
     * 解析 XML 文件
     *
     * @param xmlFile xml 文件
     * @return xml 文档
     */
    public static Document parse(File xmlFile) {
        // Returns null without parsing when the file is null, missing or has length 0, so callers
        // must null-check the result.
        Document document = null;
        if (null != xmlFile && xmlFile.exists() && xmlFile.length() != 0) {
            FileInputStream in = null;
            try {
                in = new FileInputStream(xmlFile);
                // parse(InputStream) already closes the stream; closeQuietly in finally repeats
                // that without raising, and is a no-op when the constructor failed and in is still
                // null.
                document = parse(in);
            } catch (FileNotFoundException e) {
                // Only open failures become exceptions; malformed XML inside the file still yields
                // null through parseWith.
                throw new IllegalArgumentException(
                        resources.getMessage("XMLTool.parse.FileNotFoundException", xmlFile.getAbsolutePath()), e);
            } finally {
                IOUtils.closeQuietly(in);
            }
        }
        return document;
    }

    /**
     * Shared tail of the string and stream paths: gets a new builder from the supplier and runs
     * the invocation, returning null on SAXException, IOException or ParserConfigurationException,
     * so malformed and unreadable input look the same to the caller.
     */
    private static <T> Document parseWith(DocumentBuilderSupplier supplier,
                                          ParseInvocation<T> invocation,
                                          T t) {
        try {
            return invocation.invoke(supplier.get(), t);
        } catch (SAXException | IOException | ParserConfigurationException e) {
        }
        return null;
    }

    /**
     * 解析xml的输入流
     *
     * @param in xml输入流
     * @return xml文档
     */
    public static Document parse(InputStream in) {
        // Uses the secure non-namespace builder, so a document with a DOCTYPE returns null rather
        // than throwing.
        return parseStream(secureBuilderSupplier, in);
    }

    private static Document parseStream(DocumentBuilderSupplier supplier, InputStream in) {
        // A null stream short-circuits to null. The try-with-resources closes the stream after
        // parsing; if closing throws IOException the parsed document is discarded and null is
        // returned.
        return Optional.ofNullable(in).map(item -> {
            try (InputStream closeable = item) {
                return parseWith(supplier, XMLTool::parseBuilderStream, closeable);
            } catch (IOException e) {
            }
            return null;
        }).orElse(null);
    }

    private static Document parseBuilderStream(DocumentBuilder builder, InputStream stream)
            throws SAXException, IOException {
        return builder.parse(stream);
    }

    /***
     * 解析xml的输入流
     *
     * @param in        in xml输入流
     * @param namespace xml是否有命名空间
     * @return xml文档
     */
    public static Document parse(InputStream in, boolean namespace) throws SAXException, IOException,
            ParserConfigurationException {
        // Unlike parse(InputStream), this variant lets parser and I/O exceptions propagate, while
        // the try-with-resources still closes the stream whether parsing succeeds or throws.
        if (null == in) {
            return null;
        }
        DocumentBuilderSupplier builderSupplier = namespace ? secureNsBuilderSupplier : secureBuilderSupplier;
        try (InputStream closeable = in) {
            return parseBuilderStream(builderSupplier.get(), in);
        }
    }

    private static Document parseString(DocumentBuilderSupplier supplier, String content) {
        ParseInvocation<InputSource> invocation = XMLTool::parseBuilderSource;
        // stripToNull turns null, empty or whitespace-only content into null, which skips parsing;
        // trimming also removes leading whitespace that would otherwise precede an XML declaration
        // and make it a parse error. Example: a string of only spaces returns null, while "  <a/>
        // " parses as <a/>.
        return Optional.ofNullable(StringUtils.stripToNull(content))
                .map(item -> parseWith(supplier, invocation, new InputSource(new StringReader(item)))).orElse(null);
    }

    /**
     * 解析xml内容
     *
     * @param content   xml 内容行
     * @param namespace xml是否有命名空间
     * @return xml文档
     */
    public static Document parse(String content, boolean namespace) {
        // namespace = true selects the namespace-aware secure builder; any parse failure returns
        // null.
        return parseString(namespace ? secureNsBuilderSupplier : secureBuilderSupplier, content);
    }

    private static Document parseBuilderSource(DocumentBuilder builder, InputSource source)
            throws SAXException, IOException {
        return builder.parse(source);
    }

    /***
     * 创建使用 DOCTYPE 的解析器
     *
     * @param xmlStr    xml 内容,以DOCTYPE 格式开头
     * @param namespace xml是否有命名空间
     * @return xml文档
     */
    public static Document parseForDocType(String xmlStr, boolean namespace) {
        // Accepts a leading DOCTYPE, unlike parse(String, boolean); external entities stay
        // disabled and failures still return null.
        return parseString(namespace ? docTypeNsBuilderSupplier : docTypeBuilderSupplier, xmlStr);
    }

    /**
     * 生成xml文档
     * <p>
     * <p>
     * 此处认为默认无命名空间属性
     * </p>
     *
     * @param xmlStr xml字符串
     * @return xml文档
     */
    public static Document newDocument(String xmlStr) {
        // Non-namespace secure parse, giving null for blank or malformed input.
        return parse(xmlStr, false);
    }

    /***
     * 创建空的xml文档
     *
     * @return xml文档
     * @throws ParserConfigurationException 解析异常
     */
    public static Document newDocument() throws ParserConfigurationException {
        // Returns an empty document from the secure non-namespace factory; it has no root element
        // until one is appended, for example through createNodes.
        return secureBuilderSupplier.get().newDocument();
    }

    /***
     * 生成xml，以EntityResolver解析DTD
     *
     * @param entityResolver 实体解析器
     * @param is             xml输入流
     * @return Document
     * @throws ParserConfigurationException 返回异常
     * @throws SAXException                 返回异常
     * @throws IOException                  i/o 异常
     */
    public static Document newDocument(EntityResolver entityResolver, InputStream is)
            throws ParserConfigurationException, SAXException, IOException {
        // The resolver is installed on a builder that rejects DOCTYPE declarations;
        // newDocumentForDocType is the counterpart whose builder accepts them. The stream is not
        // closed here, so the caller owns it and receives any exception.
        DocumentBuilder builder = secureBuilderSupplier.get();
        builder.setEntityResolver(entityResolver);
        return builder.parse(is);
    }

    /**
     * 返回newDocument
     *
     * @param entityResolver 实体解析器
     * @param is             xml输入流
     * @return Document
     * @throws ParserConfigurationException 返回异常
     * @throws SAXException                 返回异常
     * @throws IOException                  i/o 异常
     */
    public static Document newDocumentForDocType(EntityResolver entityResolver, InputStream is)
            throws ParserConfigurationException, SAXException, IOException {
        // Same as newDocument(EntityResolver, InputStream) but with the DOCTYPE-accepting
        // non-namespace builder, so documents with a DOCTYPE parse; the caller still closes the
        // stream.
        DocumentBuilder builder = docTypeBuilderSupplier.get();
        builder.setEntityResolver(entityResolver);
        return builder.parse(is);
    }

    /**
     * 得到指定节点下的第一个子节点
     *
     * @param node     指定節點
     * @return 子節點
     */
    public static Node getChildNode(Node node, String childName) {
        // Returns the first direct child accepted by matchesNodeName, or null when node is null,
        // childless or has no match; deeper descendants are not searched.
        Node result = null;
        if (null == node || !node.hasChildNodes()) {
            return result;
        }
        NodeList nodeList = node.getChildNodes();
        int nodeLen = nodeList.getLength();
        for (int i = 0; i < nodeLen; i++) {
            Node tmpNode = nodeList.item(i);
            if (matchesNodeName(tmpNode, childName)) {
                result = tmpNode;
                break;
            }
        }
        return result;
    }

    /**
     * 得到指定节点下符合指定标记条件的子节点
     *
     * @param node     指定節點
     * @param childTag 标记名称
     * @param attrName 指定條件的屬性名
     * @param attrVal  指定節點內容
     * @return 子節點
     */
    public static Node getChildNode(Node node, String childTag, String attrName, String attrVal) {
        Node result = null;
        if (null == node || !node.hasChildNodes()) {
            return result;
        }

        NodeList nodeList = node.getChildNodes();
        int nodeLen = nodeList.getLength();
        for (int i = 0; i < nodeLen; i++) {
            Node tmpNode = nodeList.item(i);
            // The tag is compared against the qualified node name only, ignoring case, unlike
            // matchesNodeName, which also tries the local name.
            if (!tmpNode.getNodeName().equalsIgnoreCase(childTag)) {
                continue;
            }
            Node attrItem = tmpNode.getAttributes().getNamedItem(attrName);
            // A missing attribute gives v = null, which never equals attrVal; attrVal itself must
            // be non-null because equals is called on it.
            String v = attrItem == null ? null : attrItem.getNodeValue();
            if (attrVal.equals(v)) {
                result = tmpNode;
                break;
            }
        }
        return result;
    }

    /**
     * 获取子节点集合
     *
     * @param node     节点
     * @param childTag 节点标记
     * @return 子节点集合
     */
    public static Node[] getChildNodes(Node node, String childTag) {
        // Returns an empty array rather than null, so callers can iterate without checks; matches
        // keep document order.
        ArrayList<Node> returnNodeList = new ArrayList<Node>();
        // 未找到
        if (null == node || !node.hasChildNodes()) {
            return new Node[0];
        }
        NodeList nodeList = node.getChildNodes();
        int nodeLen = nodeList.getLength();
        for (int i = 0; i < nodeLen; i++) {
            Node tmpNode = nodeList.item(i);
            if (matchesNodeName(tmpNode, childTag)) {
                returnNodeList.add(tmpNode);
            }
        }
        return returnNodeList.toArray(new Node[returnNodeList.size()]);
    }

    /**
     * Case-insensitive match on the local name when the node has one, otherwise on the qualified
     * name. Example: after a namespace-aware parse, <ns:Item> matches both "item" and "ns:item";
     * after a non-namespace parse its local name is null, so only "ns:item" matches.
     */
    private static boolean matchesNodeName(Node node, String name) {
        String localName = node.getLocalName();
        String nodeName = node.getNodeName();
        if (localName == null) {
            return nodeName.equalsIgnoreCase(name);
        }
        return localName.equalsIgnoreCase(name) || nodeName.equalsIgnoreCase(name);
    }

    /**
     * 获取节点attrName属性的属性值，attrName属性不存在则返回""
     *
     * @param node     节点
     * @param attrName 属性名
     * @return 属性值
     */
    public static String getAttribute(Node node, String attrName) {
        return getAttribute(node, attrName, "");
    }

    /**
     * 获取节点attrName属性的属性值，attrName属性不存在则返回defaultStr
     *
     * @param node       节点
     * @param attrName   属性名
     * @param defaultStr 默认属性值
     * @return 属性值
     */
    public static String getAttribute(Node node, String attrName, String defaultStr) {
        // A null node is rejected with IllegalArgumentException instead of returning the default.
        if (node == null) {
            throw new IllegalArgumentException(ResourceManager.getCommontypesResource()
                    .getMessage("CommonUtil.checkArgument.null", "node"));
        }
        NamedNodeMap attrs = node.getAttributes();
        // Non-element nodes such as text have no attribute map and fall back to the default.
        if (null == attrs) {
            return defaultStr;
        }
        Node resule = attrs.getNamedItem(attrName);
        String value = null;
        if (resule != null) {
            value = resule.getNodeValue();
        }
        // An attribute present with an empty value is treated like a missing one: for id="" the
        // result is defaultStr, which the two-argument overload passes as "".
        if (null == value || 0 == value.length()) {
            value = defaultStr;
        }
        return value;
    }

    /**
     * 获取指定节点文本内容
     *
     * @param node 节点
     * @return 文本内容
     */
    public static String getNodeText(Node node) {
        String result = null;
        if (node == null) {
            throw new IllegalArgumentException(ResourceManager.getCommontypesResource()
                    .getMessage("CommonUtil.checkArgument.null", "node"));
        }

        // Only the first text or CDATA child is returned, not their concatenation. Example: for
        // <a> followed by a newline and <b/>x</a> the result is that newline and indentation, for
        // <a><b/>x</a> it is "x", and an element with neither child type gives null.
        if (!node.hasChildNodes()) {
            return result;
        }
        NodeList nodeList = node.getChildNodes();
        int nodeLen = nodeList.getLength();
        for (int i = 0; i < nodeLen; i++) {
            Node tmpNode = nodeList.item(i);
            short type = tmpNode.getNodeType();
            if (type == Node.TEXT_NODE || type == Node.CDATA_SECTION_NODE) {
                result = tmpNode.getNodeValue();
                break;
            }
        }
        return result;
    }

    /**
     * 创建节点
     *
     * @param node 节点
     * @param nodeNames 逐级的节点名称
     * @return 生成的节点
     */
    public static Node createNodes(Node node, String... nodeNames) {
        /** 目结的节点 */
        Node targetElement = null;
        /** 父节点 */
        Node parentElement = null;

        // A Document has no owner document, so it is used directly; this lets a path start at the
        // document itself and create its root element.
        Document doc = node instanceof Document ? (Document) node : node.getOwnerDocument();
        parentElement = node;
        for (int i = 0; i < nodeNames.length; i++) {
            // Lookup uses the case-insensitive getChildNode, so an existing <A> is reused for the
            // name "a" instead of adding a sibling. Example: createNodes(root, "a", "b") with only
            // <a> present appends <b> under that <a> and returns it; an empty name list returns
            // node.
            targetElement = getChildNode(parentElement, nodeNames[i]);
            if (null == targetElement) {
                // 如果不存在此结点则生成之
                targetElement = doc.createElement(nodeNames[i]);
                parentElement.appendChild(targetElement);
            }
            parentElement = targetElement;
        }

        return parentElement;
    }

    /**
     * 移除指定的子节点
     *
     * @param node 节点
     * @param nodeName 子节点名称
     */
    public static void removeChildNodes(org.w3c.dom.Element node, String nodeName) {
        // getChildNodes copies the matches into an array first; removing children while iterating
        // the live NodeList would shift indexes and skip nodes.
        Node[] modelNodes = getChildNodes(node, nodeName);
        if (ArrayUtils.isEmpty(modelNodes)) {
            return;
        }

        for (Node modelNode : modelNodes) {
            node.removeChild(modelNode);
        }
    }

    /**
     * 获取节点
     *
     * @param node 节点
     * @param nodeNames 逐级的节点名称
     * @return 子节点
     */
    public static Node getNode(Node node, String... nodeNames) {
        /** 目结的节点 */
        Node targetElement = null;
        /** 父节点 */
        Node parentElement = null;

        parentElement = node;
        // Read-only twin of createNodes: the same per-level case-insensitive lookup, but the first
        // missing level returns null; with no names the input node is returned.
        for (int i = 0; i < nodeNames.length; i++) {
            targetElement = getChildNode(parentElement, nodeNames[i]);
            if (null == targetElement) {
                // 如果不存在此结点则返回 null
                return null;
            }
            parentElement = targetElement;
        }

        return parentElement;
    }

    /**
     * 获取指定节点内容
     *
     * @param xmlStr   xml 字符串
     * @param nodeName 节点名
     * @return 文本内容
     */
    public static String getNodeText(String xmlStr, String nodeName) {
        String content = null;

        if (null != xmlStr) {
            DocumentBuilder docBuilder;
            try {
                // Parses with the secure builder, so DOCTYPE content or malformed XML yields null,
                // as does a missing child.
                docBuilder = secureBuilderSupplier.get();

                StringReader strReader = new StringReader(xmlStr);
                Document doc = docBuilder.parse(new InputSource(strReader));
                org.w3c.dom.Element root = doc.getDocumentElement();

                // Only direct children of the root element are searched, and the result is the
                // first text or CDATA child as defined by getNodeText(Node).
                Node nameNode = getChildNode(root, nodeName);
                if (null != nameNode) {
                    content = getNodeText(nameNode);
                }
            } catch (SAXException | ParserConfigurationException | IOException ex) {
            }

        }

        return content;
    }

    /**
     * 将dom节点转化为xml文本串
     *
     * @param node dom节点
     * @return xml文本
     */
    public static String toXML(Node node) {
        String xmlText = "";
        // Hand-written serializer: element, text and document nodes are emitted, while other node
        // types such as comments or CDATA sections contribute an empty string. Elements are always
        // written with an explicit start and end tag, for example <a x="1"></a>.
        if (node.getNodeType() == Node.ELEMENT_NODE) {
            StringBuilder sb = new StringBuilder();
            org.w3c.dom.Element root = (org.w3c.dom.Element) node;
            String rootName = root.getTagName();
            sb.append("<" + rootName);
            NamedNodeMap attrNodeMap = root.getAttributes();
            if (attrNodeMap != null && attrNodeMap.getLength() > 0) {
                for (int i = 0; i < attrNodeMap.getLength(); i++) {
                    Attr attrNode = (Attr) attrNodeMap.item(i);
                    String name = attrNode.getName();
                    // Attribute values and text are escaped with XML 1.0 rules, so the value a<b
                    // is written as a&lt;b.
                    String value = StringEscapeUtils.escapeXml10(attrNode.getValue());
                    sb.append(" ");
                    sb.append(name + "=\"");
                    sb.append(value + "\"");
                }
            }
            sb.append(">");

            if (root.hasChildNodes()) {
                NodeList nList = root.getChildNodes();
                for (int i = 0; i < nList.getLength(); i++) {
                    Node child = nList.item(i);
                    sb.append(toXML(child));
                }
            }
            sb.append("</");
            sb.append(rootName);
            sb.append(">");
            xmlText = sb.toString();
        } else if (node.getNodeType() == Node.TEXT_NODE) {
            xmlText += StringEscapeUtils.escapeXml10(node.getTextContent());
        } else if (node.getNodeType() == Node.DOCUMENT_NODE && node instanceof Document) {
            // A document is written as its root element only, with no XML declaration.
            xmlText = toXML(((Document) node).getDocumentElement());
        }
        return xmlText;

    }

    /**
     * 将Document对象保存为文件
     *
     * @param doc  内存中的XML文档
     * @param file 保存的 XML 的文件路径
     * @return boolean 是否保存成功
     */
    public static boolean save(Document doc, File file) {
        // The text comes from XMLTransformUtils.toString and is written as UTF-8; any I/O failure,
        // including a path that cannot be opened, returns false instead of throwing.
        String temp = XMLTransformUtils.toString(doc);
        try (FileOutputStream os = new FileOutputStream(file)) {
            IOUtils.write(temp, os, encoding);
            return true;
        } catch (FileNotFoundException e) {
            return false;
        } catch (IOException e) {
            return false;
        }
    }

    /***
     * 将Document对象保存为文件,换行保存。
     * @param doc Document对象
     * @param file 目标文件
     * @return object of boolean
     * @throws IOException i/o 异常
     * @throws org.dom4j.DocumentException 解析报文异常
     */
    public static boolean saveWithPrettyPrint(Document doc, File file) throws IOException, DocumentException {
        XMLWriter xmlWriter = null;
        XmlStreamWriter xmlStream = null;
        // file.length() is 0 for a file that does not exist yet, and the restore check below
        // compares the backup length against this value.
        long fileOldLength = -1;
        File fileBak = null;
        try {
            String temp = XMLTransformUtils.toString(doc);
            fileOldLength = file.length();
            /**备份文件，可以解决写入文件为空的问题*/
            fileBak = new File(file.getAbsolutePath() + ".bak");
            if (file.exists()) {
                boolean zipIsOk = backupFile(file, fileBak);
                if (!zipIsOk) {
                    throw new IOException("failed to back up file:" + file.getCanonicalPath());
                }
            }
            OutputFormat format = OutputFormat.createPrettyPrint();
            format.setEncoding(encoding);
            xmlStream = new XmlStreamWriter(file, encoding);
            xmlWriter = new XMLWriter(xmlStream, format);
            // The serialized text is parsed again by dom4j so XMLWriter can rewrite it with
            // pretty-print formatting in UTF-8.
            xmlWriter.write(DocumentHelper.parseText(temp));
        } catch (Exception e) {
            if (xmlWriter != null) {
                xmlWriter.close();
            }
            if (xmlStream != null) {
                xmlStream.close();
            }
            // The backup is copied back only when its length matches the size recorded before
            // writing. Example: a 120-byte file is backed up as 120 bytes; if the write then
            // fails, the backup is restored and the exception rethrown.
            if (fileBak != null && fileBak.exists() && fileBak.length() == fileOldLength) {
                FileUtils.copyFile(fileBak, file);
            }
            throw e;
        } finally {
            if (xmlWriter != null) {
                xmlWriter.close();
            }
            if (xmlStream != null) {
                xmlStream.close();
            }
            /**新写入的文件不为空的情况下，删除备份*/
            if (file.exists() && file.length() > 0) {
                // Reached only when the target exists and is non-empty; otherwise the .bak copy
                // stays on disk beside it.
                FileUtils.deleteQuietly(fileBak);
            }
        }
        return true;
    }

    /**
     * 备份文件. </p>
     *
     * @param originFile 原来文件
     * @param dstFile 备份文件
     * @throws IOException io异常
     */
    public static boolean backupFile(File originFile, File dstFile) throws IOException {
        // Up to three attempts; after each copy the finally block accepts the backup only if it
        // exists with the original's length, and deletes a partial or mismatched copy before the
        // next attempt. Returns false when all three attempts fail.
        for (int i = 0; i < 3; i++) {
            try {
                FileUtils.copyFile(originFile, dstFile);
            } catch (Exception ex) {
                if (dstFile.exists() && dstFile.length() == originFile.length()) {
                    return true;
                }
                /**备份文件大小不对，应该删除安全点*/
                if (dstFile.exists()) {
                    FileUtils.deleteQuietly(dstFile);
                }
                continue;
            } finally {
                // Because this finally block can return, its length check decides each attempt's
                // outcome even when the copy threw.
                if (dstFile.exists() && dstFile.length() == originFile.length()) {
                    return true;
                }
                /**备份文件大小不对，应该删除安全点*/
                if (dstFile.exists()) {
                    FileUtils.deleteQuietly(dstFile);
                }
            }

        }
        return false;
    }

    /**
     * 创建安全配置的DocumentBuilderFactory实例
     *
     * @param namespaceAware namespace Aware
     * @return DocumentBuilderFactory
     */
    public static DocumentBuilderFactory newDocumentBuilderFactory(boolean namespaceAware) {
        // Each call builds a new factory from the JDK-internal Xerces implementation class,
        // independent of the cached suppliers.
        DocumentBuilderFactory dbFactory =
                DocumentBuilderFactory.newInstance("com.sun.org.apache.xerces.internal.jaxp" + ".DocumentBuilderFactoryImpl",
                        null);
        // Disable external entity loading to prevent attacks.
        dbFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
        // The empty string permits no protocol for external DTD and schema access.
        dbFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");

        try {
            // An implementation that does not support secure processing turns the checked
            // exception into an IllegalStateException.
            dbFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException("never go to here");
        }
        // Namespace awareness is set last and is the only setting the caller chooses.
        dbFactory.setNamespaceAware(namespaceAware);
        return dbFactory;
    }

    /**
     * Lets configuration lambdas throw ParserConfigurationException, which
     * java.util.function.Consumer does not allow.
     */
    @FunctionalInterface
    private interface DocumentBuilderFactoryConsumer {
        void accept(DocumentBuilderFactory factory) throws ParserConfigurationException;
    }

    /**
     * Supplier whose get may throw ParserConfigurationException, matching
     * DocumentBuilderFactory.newDocumentBuilder.
     */
    @FunctionalInterface
    private interface DocumentBuilderSupplier {
        DocumentBuilder get() throws ParserConfigurationException;
    }

    /**
     * Abstracts the parse call so that parseWith serves both the InputStream and the InputSource
     * paths.
     */
    @FunctionalInterface
    private interface ParseInvocation<T> {
        Document invoke(DocumentBuilder builder, T item) throws SAXException, IOException;
    }
}
