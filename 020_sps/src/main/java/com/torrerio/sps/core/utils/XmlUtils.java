/*
 * W3C DOM helpers for reading, navigating, editing and writing XML files and strings. Reading a
 * file goes from getDocument(path) to parseDocumentWithRetry, which retries with growing random
 * sleeps and then falls back to the JDom2 parser in XmlJDom2Utils. getRootNode, readFile and
 * editOrAddElementByNodePath are built on this reading path. Writing uses writeXml with a
 * Transformer from createTransformer, or the XMLSerializer in saveXmlPrettily. The helpers that
 * take a child name as a String match it case-insensitively. resolveProperties and appendPropertyE
 * read and write the same layout: one element per key, with repeated "value" children for list
 * values. Many methods report failure by returning null, "" or false and logging it instead of
 * throwing.
 */
package com.torrerio.sps.core.utils;

import cn.hutool.core.util.NumberUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.core.util.XmlUtil;

import com.sun.org.apache.xml.internal.serialize.OutputFormat;
import com.sun.org.apache.xml.internal.serialize.XMLSerializer;
import com.torrerio.iobjects.common.utils.LoggerUtils;
import com.torrerio.iobjects.common.utils.StringUtils;
import com.torrerio.sps.core.Optional;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.lang3.BooleanUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * XML 相关工具类
 */
public class XmlUtils {

    private static Logger logger = LoggerFactory.getLogger(XmlUtils.class);

    private XmlUtils() {
    }


    /**
     * 节点值转 boolean 值
     *
     * @param node 目标节点
     * @return boolean value
     */
    public static boolean contentToBoolean(Element node) {
        // A null node gives false; otherwise the text goes through commons-lang
        // BooleanUtils.toBoolean, so text such as "true" or "yes" in any case gives true and other
        // text gives false.
        return node != null && BooleanUtils.toBoolean(node.getTextContent());
    }


    /**
     * 获取节点值
     *
     * @param node 目标节点
     * @return Content
     */
    public static String getContent(Element node) {
        // A null element gives "", so chained lookups on missing children never return null text.
        return node == null ? "" : node.getTextContent();
    }

    /**
     * 获取 节点下的的子节点值
     *
     * @param node          节点
     * @param childNodeName 子节点名称
     * @return Content
     */
    public static String getContent(Element node, String childNodeName) {
        // When no child has this name, the lookup returns null and getContent turns it into "".
        return getContent(getChildElementNodeByName(node, childNodeName));
    }

    /**
     * 获取子节点值，转换为int
     *
     * @param node          节点
     * @param childNodeName 子节点名称
     * @return int
     */
    public static int getIntContent(Element node, String childNodeName) {
        // A missing child or text that NumberUtil does not treat as a number gives 0, so callers
        // cannot tell 0 from missing.
        String value = getContent(node, childNodeName);
        if (NumberUtil.isNumber(value)) {
            return NumberUtil.parseInt(value);
        }
        return 0;
    }

    /**
     * 设置子节点及其文本内容
     *
     * @param node        节点
     * @param childNode   子节点名称
     * @param textContent 文本内容
     */
    public static void appendChild(Element node, String childNode, String textContent) {
        // The new element is created through the parent's owner document, because DOM only lets a
        // node be appended inside the document that created it.
        org.w3c.dom.Document document = node.getOwnerDocument();
        Element valueElement = document.createElement(childNode);
        valueElement.setTextContent(textContent);
        node.appendChild(valueElement);
    }

    /**
     * 获取xml的Document对象
     *
     * @param xmlFile xml 文件
     * @return xml Document
     */
    public static org.w3c.dom.Document getDocument(String xmlFile) {
        // 配置文件不存在，返回空
        if (!FileUtils.exists(xmlFile)) {
            // A missing file is logged at info level and null is returned without any parse
            // attempt.
            LoggerUtils.info(XmlUtils.class, StrUtil.format("file not exist: {}", xmlFile));
            return null;
        }
        return parseDocumentWithRetry(xmlFile, 0);
    }

    public static org.w3c.dom.Document getDocument(File file) {
        // Resolves to an absolute path and then follows the same path-based reading and retry
        // logic.
        return getDocument(file.getAbsolutePath());
    }

    /**
     * 读取 xml 文件，并将 xml 文件内容以字符串形式输出。
     *
     * @param xmlFile xml 文件
     * @return xml 文件读取后的字符串
     */
    public static String readFile(String xmlFile) {

        // A missing or unreadable file gives "" instead of null.
        return Optional.ofNullable(getDocument(xmlFile))
                .map(XmlUtils::nodeToString)
                .orElse("");
    }

    /**
     * countLock is both the attempt counter and the upper bound of the random sleep in
     * milliseconds. It goes 0, 1, 2, 4 and so on up to 2048, then 4096 stops the recursion, so
     * there are at most 13 parse attempts.
     */
    private static org.w3c.dom.Document parseDocumentWithRetry(String xmlFile, int countLock) {
        org.w3c.dom.Document document = null;
        if (countLock < 3000) {
            try {
                // 这里睡眠一段时间，同时随着次数增加而增加睡眠时间
                Thread.sleep((long) (new SecureRandom().nextDouble() * countLock));

                // A null or empty path throws nothing, so document stays null and the method goes
                // straight to the JDom fallback below.
                if (xmlFile != null && !xmlFile.isEmpty()) {
                    DocumentBuilder documentBuilder = documentBuilderFactory().newDocumentBuilder();
                    // Fatal parse errors are rethrown, so a malformed or half-written file raises
                    // an exception and triggers another attempt.
                    documentBuilder.setErrorHandler(new DefaultHandler() {
                        @Override
                        public void fatalError(SAXParseException exception) throws SAXException {
                            throw exception;
                        }
                    });
                    document = documentBuilder.parse(new File(xmlFile));
                }
            } catch (Exception e) {
                // The first retry moves the bound from 0 to 1, because doubling 0 would stay at 0
                // and retry forever.
                if (countLock == 0) {
                    countLock++;
                } else {
                    countLock += countLock;
                }
                // 重复获取
                document = parseDocumentWithRetry(xmlFile, countLock);
            }
        }
        // When the DOM parse gives nothing, the file is parsed again with JDom2 and converted to a
        // W3C document.
        if (document == null) {
            document = XmlJDom2Utils.convertJDomToW3cDom(XmlJDom2Utils.getDocument(xmlFile));
        }
        return document;
    }

    /***
     * 获取xml的Document对象
     * @param is xml的输入流
     * @return xml Document
     */
    public static org.w3c.dom.Document getDocument(InputStream is) {
        org.w3c.dom.Document doc = null;
        try {
            // A null stream gives null. A parse failure is logged and also gives null, so callers
            // must check the result.
            if (is != null) {
                DocumentBuilder builder = documentBuilderFactory().newDocumentBuilder();
                doc = builder.parse(is);
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }

        return doc;
    }

    /**
     * 获取 xml 的根节点
     *
     * @param xmlFile xml 文件
     * @return 根节点 Element
     */
    public static Element getRootNode(String xmlFile) {

        Element rootNode = null;
        try {
            org.w3c.dom.Document document = getDocument(xmlFile);
            // Returns null for a missing or unparseable file, so callers should check for null
            // before using the root.
            if (document == null) {
                return null;
            }
            rootNode = document.getDocumentElement();
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        return rootNode;
    }

    /**
     * 写入 xml 内容到流中
     *
     * @param os  输出流
     * @param n   待写入 Node
     * @param enc 编码
     */
    public static void writeXml(OutputStream os, Node n, String enc) throws TransformerException {
        Transformer transformer = createTransformer();
        // If no transformer could be created, nothing is written and no error is raised.
        if (transformer != null) {
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty(OutputKeys.ENCODING, enc);

            DOMSource source = new DOMSource();
            source.setNode(n);
            StreamResult result = new StreamResult();
            result.setOutputStream(os);
            transformer.transform(source, result);
        }
    }

    private static Transformer createTransformer() throws TransformerConfigurationException {
        Transformer transformer = null;
        TransformerFactory transformerFactory;
        try {
            // The JDK's built-in XSLTC factory is asked for by class name. Any Throwable, for
            // example when that class is not present, falls back to the default factory lookup.
            transformerFactory = TransformerFactory.newInstance("com.sun.org.apache.xalan.internal.xsltc.trax.TransformerFactoryImpl", null);
        } catch (Throwable t) {
            // jre 直接创建
            transformerFactory = TransformerFactory.newInstance();
        }

        if(null != transformerFactory) {
            // 针对 不安全的解析环境进行设置
            try {
                // Empty strings allow no protocols for external DTDs and stylesheets. A factory
                // that rejects these attributes only logs a warning and is still used.
                transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD,"");
                transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET,"");
            } catch (Throwable t) {
                LoggerUtils.warn(XmlUtils.class, t.getMessage());
            }
            transformer = transformerFactory.newTransformer();
        }
        return transformer;
    }

    /**
     * 将 xml 的Document对象转换为 字符串（编码：UTF-8 ）
     *
     * @param node 节点
     * @return 字符串
     */
    public static String nodeToString(Node node) {
        return nodeToString(node, "UTF-8");
    }

    /**
     * 将 xml 的Document对象转换为 字符串
     *
     * @param node     节点
     * @param encoding 指定文件编码
     * @return 字符串
     */
    public static String nodeToString(Node node, String encoding) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        String nodeString = null;
        try {
            writeXml(os, node, encoding);
            // The bytes are decoded with the same encoding they were written in, so the returned
            // text matches the XML declaration. Any failure is logged and gives null.
            nodeString = os.toString(encoding);
        } catch (Exception e) {
            LoggerUtils.error(XmlUtils.class, e);
        }
        return nodeString;
    }

    private static DocumentBuilderFactory documentBuilderFactory() {
        return newDocumentBuilderFactory();
    }

    private static DocumentBuilderFactory newDocumentBuilderFactory() {
        return XmlUtil.createDocumentBuilderFactory();
    }

    /**
     * 字符串转dom
     *
     * @param xmlString 待装换字符串
     * @return 转换后的 Document 对象
     */
    public static Document stringToDocument(String xmlString) {
        // A new factory is created on each call, so the setting changed below does not leak to
        // other callers.
        DocumentBuilderFactory factory = documentBuilderFactory();
        Document xmlDocument = null;

        try {
            // Entity references are kept as nodes rather than expanded into their replacement
            // text.
            factory.setExpandEntityReferences(false);
            DocumentBuilder db = factory.newDocumentBuilder();
            // A null or malformed string makes parsing throw, and the catch turns that into a null
            // result.
            xmlDocument = db.parse(new InputSource(new StringReader(xmlString)));
        } catch (Exception e) {
            // 解析失败时返回 null
        }
        return xmlDocument;
    }


    /**
     * 格式化xml文件
     *
     * @param xmlFileName xmlFile 文件路径
     * @param node        xml 节点
     */
    public static void saveXmlPrettily(String xmlFileName, Node node) {
        saveXmlPrettily(xmlFileName, node, "UTF-8");
    }

    /**
     * 格式化xml文件
     *
     * @param xmlFileName xmlFile 文件路径
     * @param node        xml 节点
     * @param encoding    编码
     */
    public static void saveXmlPrettily(String xmlFileName, Node node, String encoding) {
        // The file is created first when missing, so FileOutputStream can open it; an existing
        // file is overwritten.
        File file = new File(xmlFileName);
        if (!file.exists()) {
            FileUtils.createFile(file);
        }
        FileOutputStream out = null;
        try {
            try {
                out = new FileOutputStream(file);
                // Writes with 4-space indentation and a 120-character line width through the
                // JDK-internal serializer. Serialization errors are logged, not thrown.
                OutputFormat format = new OutputFormat("xml", encoding, true);
                format.setIndent(4);
                format.setLineWidth(120);
                XMLSerializer xmlSerializer = new XMLSerializer(out, format);
                xmlSerializer.serialize(node);
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
            }
        } finally {
            // The stream is closed in finally whether or not serialization succeeded; a close
            // failure is only logged.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ioException) {
                    logger.error(ioException.getMessage(), ioException);
                }
            }
        }
    }

    /**
     * 保存xml 文件
     *
     * @param fullFileName 保存文件的全路径
     * @param node         xml 文档根节点
     * @param encoding     编码
     */
    public static void saveXml(String fullFileName, Node node, String encoding) {
        try {
            File file = new File(fullFileName);
            if (!file.exists()) {
                FileUtils.createFile(file);
            }
            // try-with-resources closes the stream after writing; any failure, including a missing
            // transformer, ends in the single logged message below.
            try (FileOutputStream fos = new FileOutputStream(file)) {
                writeXml(fos, node, encoding);
            }
        } catch (Exception e) {
            // Only a fixed message is logged; the caught exception and its details are not
            // recorded.
            logger.error("Failed to write to file, please try to run as administrator.");
        }
    }


    /**
     * 保存文件、将文档写入到XML文件中
     *
     * @param transformer Transformer
     * @param source      Document 文档对象
     * @param file        待保存到的 xml 文件对象
     * @throws FileNotFoundException 文件不存在异常
     * @throws TransformerException  转换异常
     */
    public static void parseFileToXML(Transformer transformer, DOMSource source, File file)  throws FileNotFoundException, TransformerException{
        // These properties are set on the caller's transformer and stay set after the call
        // returns.
        transformer.setOutputProperty("method", "xml");
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");

        // PrintWriter replaces the file's contents and try-with-resources closes it even when
        // transform throws.
        try (PrintWriter pw = new PrintWriter(file)) {
            StreamResult result = new StreamResult(pw);
            transformer.transform(source, result);
        }
    }


    /**
     * 获取一个空的 Document
     *
     * @return 空的 Document
     */
    public static org.w3c.dom.Document getEmptyDocument() {
        DocumentBuilderFactory factory = documentBuilderFactory();
        DocumentBuilder builder;

        try {
            builder = factory.newDocumentBuilder();
        } catch (ParserConfigurationException | NullPointerException e) {
            return null;
        }
        return builder.newDocument();
    }


    /**
     * 根据节点名称获取子节点的 Element
     *
     * @param baseNode    基节点
     * @param childerNode 子节点名称
     * @return 子节点
     */
    public static Element getChildElementNodeByName(Node baseNode, String childerNode) {
        if (baseNode == null) {
            return null;
        }
        // Returns only the first direct child whose name matches case-insensitively; deeper
        // descendants are not searched. The type test is on the parent, which must be an element
        // or the document itself.
        NodeList list = baseNode.getChildNodes();
        if (list.getLength() > 0) {
            for (int i = 0; i < list.getLength(); i++) {
                Node node = list.item(i);
                if (node != null
                        && (baseNode.getNodeType() == Node.ELEMENT_NODE || baseNode.getNodeType() == Node.DOCUMENT_NODE)
                        && childerNode.equalsIgnoreCase(node.getNodeName())) {
                    return (Element) node;
                }
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * 根据节点名称获取一系列子节点的 Element
     * @param baseNode    基节点
     * @param childrenNodeName 子节点名称
     * @return 子节点 Element 集合
     */
    public static Element[] getChildElementNodesByName(Node baseNode, final String childrenNodeName) {
        // The name is matched case-insensitively, so "Item" and "item" both select item children.
        return getChildElementNodesByName(baseNode, childrenNodeName::equalsIgnoreCase);
    }

    /**
     * 根据节点名称获取一系列子节点的 Element
     *
     * @param baseNode          基节点
     * @param childrenNodeNamePredictor 子节点名称判断器
     * @return 子节点 Element 集合
     */
    public static Element[] getChildElementNodesByName(Node baseNode, Predicate<String> childrenNodeNamePredictor) {
        // A null base node gives null, but a node without matches gives an empty array.
        if (baseNode == null) {
            return null;
        }

        List<Element> elements = new ArrayList<>();
        NodeList list = baseNode.getChildNodes();
        if (list.getLength() > 0) {
            for (int i = 0; i < list.getLength(); i++) {
                Node node = list.item(i);
                // Only element children are tested, so text and comment nodes are skipped before
                // the predicate runs.
                if (node != null && node.getNodeType() == Node.ELEMENT_NODE && childrenNodeNamePredictor.test(node.getNodeName())) {
                    elements.add((Element) node);
                }
            }
        }
        return elements.toArray(new Element[0]);
    }

    /**
     * 根据节点名称递归获取子节点
     *
     * @param baseNode   基节点
     * @param nodeName 子节点名称
     * @return 子节点
     */
    public static Element findElementNodeByName(Node baseNode, String nodeName) {
        if (baseNode == null) {
            return null;
        }
        // Depth-first search in document order: each child is tested, then searched into, before
        // its next sibling. Example: under <a><b/></a><b/>, searching "b" returns the b inside a.
        NodeList list = baseNode.getChildNodes();
        if (list.getLength() > 0) {
            for (int i = 0; i < list.getLength(); i++) {
                Node node = list.item(i);
                if (node != null && (baseNode.getNodeType() == Node.ELEMENT_NODE || baseNode.getNodeType() == Node.DOCUMENT_NODE)
                        && nodeName.equalsIgnoreCase(node.getNodeName())) {
                    return (Element) node;
                }

                // 遍历查询
                Element findNode = findElementNodeByName(node, nodeName);
                if (findNode != null) {
                    return findNode;
                }
            }
        } else {
            return null;
        }

        return null;
    }

    /**
     * 获取节点下所有子元素节点
     *
     * @param baseNode         基节点
     * @return 子节点 Element 集合
     */
    public static Element[] getChildElementNodes(Node baseNode) {
        // A null base node gives null; otherwise all direct element children are returned in
        // document order.
        if (baseNode == null) {
            return null;
        }

        List<Element> elements = new ArrayList<>();
        NodeList list = baseNode.getChildNodes();
        if (list.getLength() > 0) {
            for (int i = 0; i < list.getLength(); i++) {
                Node node = list.item(i);
                if (node != null && node.getNodeType() == Node.ELEMENT_NODE) {
                    elements.add((Element) node);
                }
            }
        }
        return elements.toArray(new Element[0]);
    }

    /**
     * 获取节点下所有子节点
     *
     * @param baseNode 节点
     * @return 子节点键值 Map
     */
    public static Map<String, String> getChildElementNodesMap(Node baseNode) {
        if (baseNode == null) {
            return null;
        }

        // Keys are child element names, so when several children share a name, the last one's text
        // wins.
        Map<String, String> nodesMap = new ConcurrentHashMap<>();

        NodeList list = baseNode.getChildNodes();
        if (list.getLength() > 0) {
            for (int i = 0; i < list.getLength(); i++) {
                Node node = list.item(i);
                if (node != null && node.getNodeType() == Node.ELEMENT_NODE) {
                    // Text is trimmed before the newline conversion, so spaces at the edges are
                    // dropped.
                    nodesMap.put(node.getNodeName(), convertNewlinesToHtml(node.getTextContent().trim()));
                }
            }
        }
        return nodesMap;
    }

    private static String convertNewlinesToHtml(String input) {
        // This is the two-character text backslash-n, not a real line break. Example: the text
        // a\nb becomes <html>a<br/>b</html>.
        String newlineTag = "\\n";
        if (input.contains(newlineTag)) {
            input = "<html>" + input.replace(newlineTag, "<br/>") + "</html>";
        }
        return input;
    }

    /**
     * 获取节点属性值
     *
     * @param element        节点
     * @param attributeName 属性名称
     * @return 属性值（不存在时返回 null）
     */
    public static String getAttribute(Element element, String attributeName) {
        try {
            // DOM returns an empty string for an absent attribute; null comes back only when the
            // call throws, for example on a null element.
            return element.getAttribute(attributeName);
        } catch (Exception ex) {
            return null;
        }

    }

    /**
     * 根据节点路径编辑或添加 xml 节点元素 , 存在则覆盖，不存在则添加新元素
     *
     * @param xmlFile     xml文件路径
     * @param elementPath 待添加或编辑的节点路径，按层级依次为各级节点名
     * @param value       替换或添加的值
     * @return true或者false（true 替换或添加成功，false 更新或添加失败）
     */
    public static boolean editOrAddElementByNodePath(String xmlFile, String[] elementPath, String value) {
        // The file is parsed fresh on each call; a missing or unreadable file gives false before
        // any change.
        Element rootNode = getRootNode(xmlFile);
        if (rootNode == null) {
            return false;
        }

        Element iterNode = rootNode;
        // Each path segment reuses the first matching child or appends a new one. Example: path
        // {"a","b"} on an empty root creates <a><b>value</b></a>.
        for (String nodeName : elementPath) {
            Element node = getChildElementNodeByName(iterNode, nodeName);
            if (node == null) {
                node = (Element) iterNode.appendChild(iterNode.getOwnerDocument().createElement(nodeName));
            }
            iterNode = node;
        }
        // setTextContent replaces all children of the final node, so targeting a node that has
        // child elements removes them. An empty path overwrites the root itself.
        iterNode.setTextContent(value);
        // Save errors are only logged inside saveXmlPrettily, so true means the in-memory edit was
        // made.
        saveXmlPrettily(xmlFile, rootNode);
        return true;
    }


    /**
     * 解析节点下的“所有的”属性节点到 Properties
     *
     * @param propertiesE 属性集合节点
     * @return properties 映射的 Properties
     */
    public static Map<String, Object> resolveProperties(Element propertiesE) {
        // Uses the element's trimmed-free text content as each value, so values come back as
        // strings.
        return resolveProperties(propertiesE, XmlUtils::getContent);

    }


    /**
     * 解析节点下的“所有的”属性节点到 Properties
     *
     * @param propertiesE      属性集合节点
     * @param resolveElementF 元素解析函数
     * @return properties 映射的 Properties
     */
    public static <T extends Object> Map<String, Object> resolveProperties(Element propertiesE, Function<Element, T> resolveElementF) {

        // A null element gives an empty mutable map, not null.
        Map<String, Object> properties = new HashMap<>();
        if (propertiesE == null) {
            return properties;
        }

        Arrays.stream(XmlUtils.getChildElementNodes(propertiesE))
                .forEach(e -> {
                    String nodeName = e.getNodeName();

                    // Children named "value" turn the entry into a List. A null result from the
                    // resolver drops that item but keeps the list, so all items resolving to null
                    // give an empty list.
                    Element[] vs = getChildElementNodesByName(e, "value");
                    if (vs != null && vs.length > 0) {
                        List<Object> values = new ArrayList<>();
                        for (Element v : vs) {
                            Optional.ofNullable(resolveElementF.apply(v)).ifPresent(values::add);
                        }
                        properties.put(nodeName, values);
                    } else {
                        // With no "value" children the element itself is resolved. A null result
                        // leaves the key out, and a repeated element name overwrites the earlier
                        // entry.
                        Optional.ofNullable(resolveElementF.apply(e)).ifPresent(v -> properties.put(nodeName, v));
                    }
                });
        return properties;
    }

    /**
     * 生成属性节点到属性集合节点
     *
     * @param propertiesE 属性集合节点
     * @param properties   属性配置表
     * @return propertiesE 属性集合节点
     */
    public static Element appendPropertyE(Element propertiesE, Map<String, Object> properties) {
        for (Map.Entry<String, Object> entry : properties.entrySet()) {
            String nodeName = entry.getKey();
            Object value = entry.getValue();

            // Null values and values whose text is empty produce no element, so an empty list
            // (whose text is "[]") is still written.
            if (value == null || StringUtils.isNullOrEmpty(value.toString())) {
                continue;
            }

            Element element = propertiesE.getOwnerDocument().createElement(nodeName);

            // Arrays and collections become one "value" child per item, the same layout
            // resolveProperties reads back. A null item becomes an empty "value" element.
            if (value.getClass().isArray()) {
                // 数组
                for (Object v : ((Object[]) value)) {
                    Element ve = propertiesE.getOwnerDocument().createElement("value");
                    ve.setTextContent(Optional.ofNullable(v).map(String::valueOf).orElse(""));
                    element.appendChild(ve);
                }
            } else if (value instanceof Collection) {
                // 列表
                for (Object v : ((Collection<Object>) value)) {
                    Element ve = propertiesE.getOwnerDocument().createElement("value");
                    ve.setTextContent(Optional.ofNullable(v).map(String::valueOf).orElse(""));
                    element.appendChild(ve);
                }
            } else {
                element.setTextContent(Optional.ofNullable(value).map(String::valueOf).orElse(""));
            }

            // Elements are appended in the map's iteration order, so a HashMap gives no fixed
            // order of keys.
            propertiesE.appendChild(element);
        }
        return propertiesE;
    }
}
