/*
 * Converts workflows to and from JSON by way of their XML form. Reading parses a JSON object,
 * turns it into an XML string and then a DOM Document, and lets XmlSerializerFactory build the
 * workflow. Writing asks XmlSerializerFactory for the workflow XML and converts it to
 * pretty-printed JSON, so the JSON layout mirrors the XML elements.
 */
package com.torrerio.sps.core.serializer.json;

import cn.hutool.core.io.FileUtil;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.torrerio.sps.core.serializer.IWorkflowSerializer;
import com.torrerio.sps.core.serializer.xml.XmlSerializerFactory;
import com.torrerio.sps.core.utils.XmlUtils;
import com.torrerio.sps.core.workflow.IWorkflow;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

/**
 * json文件得序列化类
 */
public class JSONWorkflowSerializer implements IWorkflowSerializer {
    @Override
    public IWorkflow serializeFrom() {
        return null;
    }

    @Override
    public IWorkflow serializeFrom(String path) {
        String json = FileUtil.readUtf8String(path);
        return serializeFromJsonString(json);
    }

    public IWorkflow serializeFromJsonString(String json) {
        // Text that JSONUtil does not recognise as a JSON object, such as an array, gives null
        // instead of a workflow.
        if (!JSONUtil.isJsonObj(json)) {
            return null;
        }

        JSONObject jsonObject = JSONUtil.parseObj(json);
        String xml = JSONUtil.toXmlStr(jsonObject);

        Document document = XmlUtils.stringToDocument(xml);
        return XmlSerializerFactory.loadWorkflow(document);
    }
    
    @Override
    public void serializeTo(IWorkflow workflow) {
    }

    @Override
    public void serializeTo(IWorkflow workflow, String path) {
        // File output reuses the string conversion, so files and strings hold the same JSON.
        String s = serializeToJsonString(workflow);
        FileUtil.writeUtf8String(s, path);
    }
    
    public String serializeToJsonString(IWorkflow workflow) {
        String xml = XmlSerializerFactory.getWorkflowXML(workflow);
        JSONObject jsonObject = JSONUtil.xmlToJson(xml);
        return jsonObject.toStringPretty();
    }

    @Override
    public List<String> getErrorMessages() {
        return new ArrayList<String>();
    }

}
