/*
 * Offers static entry points for loading a workflow from XML and saving one to a file or string.
 * Each factory owns one Document, either empty for saving or parsed for loading, plus one
 * XmlWorkflowSerializer built on it. A fresh factory is created on each call, so no document is
 * shared between calls. Loading runs the serializer's serializeFrom and then collects its error
 * messages. Saving runs serializeTo and then reads the serializer's document back out.
 */
package com.torrerio.sps.core.serializer.xml;

import cn.hutool.core.util.XmlUtil;

import com.torrerio.sps.core.Optional;
import com.torrerio.sps.core.serializer.AdditionalInfosSupplier;
import com.torrerio.sps.core.serializer.ISerializerFactory;
import com.torrerio.sps.core.utils.Tuple2;
import com.torrerio.sps.core.utils.XmlUtils;
import com.torrerio.sps.core.workflow.IWorkflow;

import java.util.List;

import org.w3c.dom.Document;

public class XmlSerializerFactory implements ISerializerFactory {

    private final Document document;
    private final XmlWorkflowSerializer workflowSerializer;

    /**
     * Constructors are private, so instances come only from the static saveFactory and loadFactory
     * methods.
     */
    private XmlSerializerFactory(Document doc) {
        this(doc, null);
    }

    private XmlSerializerFactory(Document doc, AdditionalInfosSupplier[] additionalSuppliers) {
        this.document = doc;
        // additionalSuppliers may be null, as the single-argument constructor passes it.
        this.workflowSerializer = new XmlWorkflowSerializer(this.document, additionalSuppliers);
    }

    public static XmlSerializerFactory saveFactory() {
        Document doc = XmlUtils.getEmptyDocument();
        return new XmlSerializerFactory(doc);
    }
    
    
    /**
     * 获得saveFactory
     * @param additionalSuppliers
     * @return
     */
    public static XmlSerializerFactory saveFactory(AdditionalInfosSupplier[] additionalSuppliers) {
        Document doc = XmlUtils.getEmptyDocument();
        return new XmlSerializerFactory(doc, additionalSuppliers);
    }

    public static XmlSerializerFactory loadFactory(String xmlContents) {
        Document doc = XmlUtils.stringToDocument(xmlContents);
        return new XmlSerializerFactory(doc);
    }

    public static XmlSerializerFactory loadFactory(Document doc) {
        // A null document gives a null factory instead of a serializer with no document.
        return Optional.ofNullable(doc).map(XmlSerializerFactory::new).orElse(null);
    }

    /**
     * 从文件路径中读取工作流
     * @param filePath
     * @return
     */
    public static IWorkflow loadWorkflow(String filePath) {
        Document document = XmlUtils.getDocument(filePath);
        return loadWorkflow(document);
    }

    /**
     * 从xml文档中读取工作流
     * @param document
     * @return
     */
    public static IWorkflow loadWorkflow(Document document) {
        Tuple2<IWorkflow, List<String>> tuple = loadWorkflowWithMsg(document);
        // Error messages are dropped here; the result is null when no factory could be built.
        return Optional.ofNullable(tuple).map(Tuple2::o1).orElse(null);
    }

    
    /**
     * 从文件路径中读取工作流，同时返回错误信息
     * @param filePath
     * @return
     */
    public static Tuple2<IWorkflow, List<String>> loadWorkflowWithMsg(String filePath) {
        Document document = XmlUtils.getDocument(filePath);
        return loadWorkflowWithMsg(document);
    }

    /**
     * 从xml文档中导入工作流，同时返回错误信息
     * @param document
     * @return
     */
    public static Tuple2<IWorkflow, List<String>> loadWorkflowWithMsg(Document document) {
        XmlSerializerFactory factory = loadFactory(document);
        if (factory != null) {
            XmlWorkflowSerializer workflowSerializer = factory.getWorkflowSerializer();
            IWorkflow workflow = workflowSerializer.serializeFrom();
            // Messages are read only after serializeFrom, so they reflect this load.
            List<String> errorMessages = workflowSerializer.getErrorMessages();
            return new Tuple2<>(workflow, errorMessages);
        }
        // Without a factory, both parts of the tuple are null, not an empty list.
        return new Tuple2<>(null, null);
    }

    /**
     * 保存工作流到文件
     * @param workflow
     * @param filePath
     */
    public static void saveWorkflow(IWorkflow workflow, String filePath) {
        XmlSerializerFactory xmlSerializerFactory = saveFactory();
        XmlWorkflowSerializer workflowSerializer = xmlSerializerFactory.getWorkflowSerializer();
        workflowSerializer.serializeTo(workflow);
        // The file is written in indented form, unlike the single-line default of getWorkflowXML.
        XmlUtils.saveXmlPrettily(filePath, workflowSerializer.getDoc());
    }
    
    /**
     * 获取单行的workflow xml代码
     * @param workflow
     * @return
     */
    public static String getWorkflowXML(IWorkflow workflow) {
        // Single-line output without additional information suppliers.
        return getWorkflowXML(workflow, false, null);
    }
    
    /**
     * 获取单行的workflow xml代码
     * @param workflow
     * @param additionalSuppliers
     * @return
     */
    public static String getWorkflowXML(IWorkflow workflow, AdditionalInfosSupplier[] additionalSuppliers) {
        return getWorkflowXML(workflow, false, additionalSuppliers);
    }

    /**
     * 获取workflow xml代码
     * @param workflow
     * @param format
     * @return
     */
    public static String getWorkflowXML(IWorkflow workflow, boolean format) {
        return getWorkflowXML(workflow, format, null);
    }
    /**
     * 获取workflow xml代码
     * @param workflow
     * @param pretty
     * @param additionalSuppliers
     * @return
     */
    public static String getWorkflowXML(IWorkflow workflow, boolean pretty,
            AdditionalInfosSupplier[] additionalSuppliers) {
        XmlSerializerFactory xmlSerializerFactory = saveFactory(additionalSuppliers);
        XmlWorkflowSerializer workflowSerializer = xmlSerializerFactory.getWorkflowSerializer();
        workflowSerializer.serializeTo(workflow);
        // The pretty flag goes to hutool's XmlUtil.toStr: true indents the output, false keeps it
        // on one line.
        return XmlUtil.toStr(workflowSerializer.getDoc(), pretty);
    }

    @Override
    public XmlWorkflowSerializer getWorkflowSerializer() {
        return workflowSerializer;
    }
}
