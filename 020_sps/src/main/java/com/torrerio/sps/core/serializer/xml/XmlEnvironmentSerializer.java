/*
 * Reads and writes a workflow environment as an environment element holding type, the
 * environment's class name, and properties. Reading creates nothing: it looks the type up on the
 * workflow and copies the stored properties onto the instance found. Writing needs the document
 * given to the constructor.
 */
package com.torrerio.sps.core.serializer.xml;

import com.torrerio.sps.core.serializer.IEnvironmentSerializer;
import com.torrerio.sps.core.utils.XmlUtils;
import com.torrerio.sps.core.workflow.ISimpleEnvironment;
import com.torrerio.sps.core.workflow.IWorkflow;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 工作流环境序列化
 */
public class XmlEnvironmentSerializer implements IEnvironmentSerializer {

    private static Logger logger = LoggerFactory.getLogger(XmlEnvironmentSerializer.class);
    
    private Document document;

    public XmlEnvironmentSerializer(Document document) {
        this.document = document;
    }

    @Override
    public ISimpleEnvironment serializeFrom(IWorkflow workflow, Object target) {
        if (!(target instanceof Element)) {
            return null;
        }

        final Element eEnviroment = (Element) target;
        String nodeName = eEnviroment.getNodeName();
        // Only an element named exactly environment is accepted; any other name is logged as an
        // error and gives null.
        if (!nodeName.equals("environment")) {
            logger.error(String.format("An error occurred in the model file and the node named %s cannot be identified.", nodeName));
            return null;
        }

        final String envType = XmlUtils.getContent(eEnviroment, "type");
        // envType is the class name written by serializeTo; when the workflow has no environment
        // for it, a warning is logged and null returned.
        ISimpleEnvironment result = workflow.getEnvironment(envType);
        if (null == result) {
            logger.warn(String.format("Environment of type %s not found.", envType));
            return null;
        }
        final Element eProperties = XmlUtils.getChildElementNodeByName(eEnviroment, "properties");
        Map<String, Object> kvMap = XmlUtils.resolveProperties(eProperties);
        // Stored properties are set on the workflow's own environment object, which is then
        // returned.
        kvMap.forEach((k, v) -> result.setProperty(k, v));

        return result;
    }

    @Override
    public Element serializeTo(ISimpleEnvironment environment) {
        if (null == this.document) {
            return null;
        }
        if (null == environment) {
            return null;
        }
        
        Element eEnvironment = document.createElement("environment");
        
        Element eType = document.createElement("type");
        // The runtime class name is stored, and reading passes it back to workflow.getEnvironment.
        eType.setTextContent(environment.getClass().getName());
        eEnvironment.appendChild(eType);
        
        Element eProperties = document.createElement("properties");
        eEnvironment.appendChild(eProperties);
        
        XmlUtils.appendPropertyE(eProperties, environment.getProperties());
        
        return eEnvironment;
    }

}
