package com.torrerio.services.util;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.core.ClassLoaderReference;
import com.thoughtworks.xstream.io.xml.Xpp3DomDriver;

import java.io.StringWriter;

import javax.xml.XMLConstants;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Converts objects to and from DOM nodes with XStream. toString names the JDK-internal XSLTC
 * transformer, so it needs that class present.
 */
public final class XMLTransformUtils {

    /**
     * Set once at class load when java.vendor contains "IBM", ignoring case.
     */
    private static boolean ibmVendor;
    // 方法内部使用的变量
    private static final TransformerFactory transformerFactory =
            TransformerFactory.newInstance("com.sun.org.apache.xalan.internal.xsltc" + ".trax.TransformerFactoryImpl",
                    null);

    static {
        String vendorName = SystemUtils.JAVA_VENDOR;
        if (StringUtils.containsIgnoreCase(vendorName, "IBM")) {
            ibmVendor = true;
        }
    }

    /**
     * 将对象转换为 XML Node
     *
     * @param obj 要转换的对象
     * @return 转化的目标节点
     */
    public static Node toNode(Object obj) {
        return toNode(obj, new String[0], new Class[0]);
    }

    /**
     * 将对象转换为指定名称的XML节点 </p>
     *
     * @param obj 要转换的对象
     * @param alias 指定的名称
     * @param clazz 对象的类型
     * @return 转化的目标节点
     */
    public static Node toNode(Object obj, String alias, Class clazz) {
        return toNode(obj, new String[]{alias}, new Class[]{clazz});
    }

    /**
     * 将对象转换为XML Node
     *
     * @param obj 要转换的对象
     * @param alias 指定多个名称
     * @param classes 多个类型
     * @return 转化的目标节点
     */
    public static Node toNode(Object obj, String[] alias, Class[] classes) {
        Node result = null;
        if (obj == null) {
            return result;
        }

        XStream xStream = createXStream();

        // 别名与类型数量一致时注册别名
        if (alias != null && classes != null && alias.length == classes.length) {
            for (int i = 0; i < alias.length; i++) {
                xStream.alias(alias[i], classes[i]);
            }
        }

        // Parsed without namespaces and with any DOCTYPE rejected. Unparsable output gives null.
        Document doc = XMLTool.newDocument(xStream.toXML(obj));
        if (doc == null) {
            return result;
        }
        //如果是IBM 的，ibmVendor值为true，先将document转换一次
        if (ibmVendor) {
            // The returned string is discarded. Only the transform pass itself runs, and only on
            // IBM runtimes.
            toString(doc);
        }
        result = doc.getDocumentElement();
        return result;
    }

    /**
     * 将XML Node转换为对象
     *
     * @param node 要转化的节点
     * @return 转化的对象
     */
    public static Object fromNode(Node node) {
        return fromNode(node, new String[0], new Class[0]);
    }

    /**
     * 将XML Node转换为对象
     *
     * @param node 要转化的节点
     * @param alias 指定名称
     * @param clazz 指定类型
     * @return 转化的对象
     */
    public static Object fromNode(Node node, String alias, Class clazz) {
        return fromNode(node, new String[]{alias}, new Class[]{clazz});
    }

    /**
     * 将XML Node转换为对象
     *
     * @param node 要转化的节点
     * @param alias 指定多个名称
     * @param classes 指定多个类型
     * @return 转化的对象
     */
    public static Object fromNode(Node node, String[] alias, Class[] classes) {
        return fromNode(node, alias, classes, false);
    }

    /**
     * 将XML Node转换为对象 </p>
     *
     * @param node 要转化的节点
     * @param alias 指定多个名称
     * @param ignoreUnknownElements 是否忽略未知元素
     * @param classes 指定多个类型
     * @return 转化的对象
     */
    public static Object fromNode(Node node, String[] alias, Class[] classes, boolean ignoreUnknownElements) {
        String str = toString(node);

        XStream xStream = createXStream();
        if (ignoreUnknownElements) {
            xStream.ignoreUnknownElements();
        }
        // alias and classes must be non-null, and classes at least as long as alias. Each aliased
        // class is also added to XStream's allowed types for this call.
        for (int i = 0; i < alias.length; i++) {
            xStream.alias(alias[i], classes[i]);
            xStream.allowTypes(new Class[]{classes[i]});
        }

        return xStream.fromXML(str);
    }

    /**
     * 将XML Node转换为字符串
     *
     * @param node 要转化的节点
     * @return 转换的字符串
     */
    public static String toString(Node node) {
        StringWriter sw = new StringWriter();
        try {
            Transformer transformer = null;
            // Empty values permit no protocol for external DTDs or stylesheets. They are set on
            // the shared factory on every call.
            transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
            transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
            transformer = transformerFactory.newTransformer();

            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(new DOMSource(node), new StreamResult(sw));
        } catch (TransformerConfigurationException e) {
            // Transform failures of any of these kinds return "" instead of throwing.
            return "";
        } catch (TransformerException e) {
            return "";
        } catch (TransformerFactoryConfigurationError e) {
            return "";
        }

        return sw.toString();
    }

    /**
     * 创建已配置安全策略的XStream实例
     *
     * @return XStream实例
     */
    private static XStream createXStream() {
        XStream xStream = new XStream(null, new Xpp3DomDriver(),
                new ClassLoaderReference(Thread.currentThread().getContextClassLoader()), null);
        // Default security first, then classes under com.torrerio. Together with fromNode's own
        // classes, these are the types that can be deserialized.
        XStream.setupDefaultSecurity(xStream);
        xStream.allowTypesByWildcard(new String[]{"com.torrerio.**",});
        xStream.autodetectAnnotations(true);
        return xStream;
    }

}
