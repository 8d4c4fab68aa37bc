/*
 * Reads and writes the executionPlan element that records a plan's settings inside workflow XML,
 * either in a standalone workflow .xml file or in a workflow process stored in a model library
 * file, and locates or deletes a plan's own file. A plan's workflow path decides the store: a path
 * ending in .xml is edited in place as a document, and any other path is split into a library file
 * and a process name. saveExecutionPlanToDoc builds on removeExecutionPlanFromDoc, which makes
 * sure an additional element exists.
 */
package com.torrerio.sps.executionplan;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.io.file.FileNameUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.core.util.XmlUtil;

import com.torrerio.sps.core.Name;
import com.torrerio.sps.core.serializer.xml.XmlSerializerFactory;
import com.torrerio.sps.core.utils.XmlUtils;
import com.torrerio.sps.executionplan.impls.DefaultExecutionPlan;
import com.torrerio.sps.pack.ModelLibrary;
import com.torrerio.sps.pack.ModelLibraryUtil;
import com.torrerio.sps.processes.WorkflowProcess;
import com.torrerio.sps.processes.WorkflowProcessConfig;

import java.io.File;
import java.io.StringWriter;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ExecutionPlanUtil {
    private static final Logger logger = LoggerFactory.getLogger(DefaultExecutionPlan.class);

    private ExecutionPlanUtil() {
    }

    public static void removeExecutionPlanFile(IExecutionPlan executionPlan) {
        FileUtil.del(getExecutionPlanFile(executionPlan));
    }


    /**
     * 从xml Document中移除执行计划信息
     *
     * @param document 执行计划文件对应的xml Document
     * @return 移除后的Document
     */
    public static Document removeExecutionPlanFromDoc(Document document) {
        // Works on the document element. If it has no additional child, an empty one is appended
        // so that later writers find one; otherwise only its executionPlan child is removed. The
        // same document is mutated and returned.
        if (document == null) return null;
        Element workflows = document.getDocumentElement();
        Element additional = XmlUtils.findElementNodeByName(workflows, "additional");
        if (additional == null) {
            workflows.appendChild(document.createElement("additional"));
        } else {
            Element executionPlanElement = XmlUtils.findElementNodeByName(additional, "executionPlan");
            if (executionPlanElement != null) {
                additional.removeChild(executionPlanElement);
            }
        }
        return document;
    }

    /**
     * 从执行计划文件或流程模型中移除执行计划信息
     *
     * @param executionPlan 执行计划
     */
    public static void removeExecutionPlanInfo(IExecutionPlan executionPlan) {
        String workflowPath = executionPlan.getWorkflowPath();
        if (StrUtil.isNotEmpty(workflowPath)) {
            if (StrUtil.endWith(workflowPath, ".xml")) {
                Document document = XmlUtils.getDocument(workflowPath);
                document = removeExecutionPlanFromDoc(document);
                // The document is saved back only when it parsed and the file still exists.
                if (document != null && FileUtil.exist(workflowPath)) {
                    XmlUtils.saveXmlPrettily(workflowPath, document);
                }
            }else {
                // A model-library path has the form A->B, giving library file A and process name
                // B. Passing a null plan strips the executionPlan element instead of rewriting it.
                String[] ids = workflowPath.split("->");
                saveExecutionPlanToModelLib(ids[0], ids[1], null);
            }
        }
    }

    /**
     * 保存执行计划信息至workflow Doc结构中
     *
     * @param document      workflow文件对应的xml Doc
     * @param executionPlan 执行计划相关配置
     */
    public static void saveExecutionPlanToDoc(Document document, IExecutionPlan executionPlan) {
        ExecutionPlanInfo executionPlanInfo = new ExecutionPlanInfo(executionPlan);
        // The plan is stored as not started, whatever the live plan's state.
        executionPlanInfo.setIsStart(false);
        document = removeExecutionPlanFromDoc(document);
        if (document == null) {
            return;
        }
        Element additionalElement = XmlUtils.findElementNodeByName(document.getDocumentElement(), "additional");
        Element executionPlanElement = document.createElement("executionPlan");
        Map<String, String> infoMap = executionPlanInfo.toStringMap();
        // The workflow path is not written into the document.
        infoMap.remove(ExecutionPlanInfo.WORKFLOW_PATH);
        // Each remaining entry becomes a child element holding its text, with the triggers as one
        // JSON string.
        infoMap.forEach((k, v) -> XmlUtils.appendChild(executionPlanElement, k, v));

        // additionalElement is non-null here because the removal step appends an additional
        // element when it is missing.
        additionalElement.appendChild(executionPlanElement);
    }

    /**
     * 保存模型库文件
     *
     * @param filePath          模型库文件路径
     * @param workflowProcessId 工作流过程名称
     * @param executionPlan  执行计划表达
     */
    public static void saveExecutionPlanToModelLib(String filePath, String workflowProcessId, IExecutionPlan executionPlan) {
        // Does nothing when the file is missing, cannot be read as a library, or has no process
        // whose full name string equals workflowProcessId. Only the first match is rewritten.
        if (!FileUtil.exist(filePath)) return;
        ModelLibrary modelLibrary = ModelLibraryUtil.serializeFrom(FileUtil.file(filePath));
        if (modelLibrary == null) return;
        for (WorkflowProcess workflowProcess : modelLibrary.getWorkflowProcesses()) {
            Name processName = workflowProcess.getName();
            if (!processName.toString().equals(workflowProcessId)) continue;
            String namespace = processName.getNamespace().toString();
            // 删除模型库中的工作流过程
            modelLibrary.removeWorkflowProcess(processName.getSimpleName(), namespace);
            WorkflowProcessConfig config = workflowProcess.getConfig();

            StringWriter writer = new StringWriter();
            try {
                // 创建JAXBContext对象
                JAXBContext context = JAXBContext.newInstance(WorkflowProcessConfig.class);
                // 创建Marshaller对象
                Marshaller marshaller = context.createMarshaller();
                marshaller.setProperty(Marshaller.JAXB_ENCODING, "utf-8");
                marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true); // 格式化输出
                // 将对象转换为XML
                marshaller.marshal(config, writer);
                String workflowProcessString = writer.toString();
                // 组装 modelLibrary
                Document workflowDocument = XmlUtil.parseXml(XmlSerializerFactory.getWorkflowXML(workflowProcess.getWorkflow(), true));
                if (executionPlan == null) removeExecutionPlanFromDoc(workflowDocument);
                else saveExecutionPlanToDoc(workflowDocument, executionPlan);
                String workflowXML = XmlUtil.toStr(workflowDocument, true);
                byte[] modelLibBytes = ModelLibraryUtil.serializeTo(ModelLibraryUtil.publishModelToModelLibrary(workflowXML, workflowProcessString, namespace, processName.getSimpleName()));
                FileUtil.writeBytes(modelLibBytes, filePath);
            } catch (JAXBException e) {
                // A marshalling failure is logged and rethrown unchecked, which stops the save.
                logger.error(e.getMessage(), e);
                throw new IllegalStateException(e);
            }
            break;
        }
    }

    /**
     * 获取工作流过程以及执行计划信息
     *
     * @param filePath          模型库文件路径
     * @param workflowProcessId 工作流过程名称
     * @return 工作流过程信息
     */
    public static WorkflowProcess getWorkflowProcessFromModelLib(String filePath, String workflowProcessId) {
        if (!FileUtil.exist(filePath)) return null;
        ModelLibrary modelLibrary = ModelLibraryUtil.serializeFrom(FileUtil.file(filePath));
        if (modelLibrary == null) return null;
        // Matches on the full name string, as saveExecutionPlanToModelLib does. Returns null when
        // nothing matches or the file is missing or unreadable.
        for (WorkflowProcess workflowProcess : modelLibrary.getWorkflowProcesses()) {
            Name processName = workflowProcess.getName();
            if (!processName.toString().equals(workflowProcessId)) continue;
            return workflowProcess;
        }
        return null;
    }

    /**
     * 根据配置信息获取执行计划文件
     *
     * @param executionPlan 执行计划
     * @return 执行计划文件
     */
    public static File getExecutionPlanFile(IExecutionPlan executionPlan) {
        String executionPlansPath = ExecutionPlanManager.instance().getExecutionPlansPath();
        String planId = executionPlan.getId();
        String fileName = FileNameUtil.cleanInvalid(planId);
        // Plan files sit directly in the manager's plans directory, named after the plan ID with
        // characters invalid in file names removed, so an ID of a:b gives ab.xml.
        return FileUtil.file(executionPlansPath, fileName + ExecutionPlanManager.EXECUTION_PLAN_FILE_SUFFIX);
    }
}
