/*
 * Static entry points that load a workflow from a JSON file or string, save it to a path, or
 * render it as JSON text. All of them delegate to one shared JSONWorkflowSerializer, which
 * getWorkflowSerializer also returns.
 */
package com.torrerio.sps.core.serializer.json;

import cn.hutool.core.io.FileUtil;

import com.torrerio.sps.core.serializer.ISerializerFactory;
import com.torrerio.sps.core.workflow.IWorkflow;

import java.io.File;

/**
 * json格式文件的工作流读取类
 */
public class JSONSerializerFactory implements ISerializerFactory {
    private static JSONWorkflowSerializer workflowSerializer = new JSONWorkflowSerializer();

    public static IWorkflow loadWorkflow(File file) {
        String json = FileUtil.readUtf8String(file);
        return loadWorkflow(json);
    }
    
    public static IWorkflow loadWorkflow(String json) {
        // Null text gives null; text that is not a JSON object is also answered with null, by the
        // serializer.
        if (null != json) {
            return workflowSerializer.serializeFromJsonString(json);
        }

        return null;
    }

    public static void saveWorkflow(IWorkflow workflow, String path) {
        workflowSerializer.serializeTo(workflow, path);
    }
    
    public static String getWorkflowJSONString(IWorkflow workflow) {
        return workflowSerializer.serializeToJsonString(workflow);
    }

    @Override
    public JSONWorkflowSerializer getWorkflowSerializer() {
        return workflowSerializer;
    }

}
