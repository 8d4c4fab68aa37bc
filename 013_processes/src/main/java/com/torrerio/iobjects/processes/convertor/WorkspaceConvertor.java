/*
 * Converts a Workspace to and from a JSON string with fastjson, so that a workspace value can be
 * carried as text.
 */
package com.torrerio.iobjects.processes.convertor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.data.Workspace;
import com.torrerio.iobjects.common.convertor.TargetStringConvertor;
import com.torrerio.iobjects.common.utils.LoggerUtils;
import com.torrerio.iobjects.common.utils.StringUtils;

public class WorkspaceConvertor extends TargetStringConvertor<Workspace> {

    @Override
    protected String internalValueTo(Workspace workspace) {
        if (workspace == null) {
            // A null workspace becomes the empty string, which internalValueOf turns back into
            // null, so null survives a round trip.
            return "";
        }

        return JSONObject.toJSONString(workspace);
    }

    @Override
    protected Workspace internalValueOf(String json) {

        if (StringUtils.isNullOrEmpty(json)) {
            return null;
        }

        Workspace ws = null;

        try {
            ws = JSON.parseObject(json, Workspace.class);
        } catch (Exception e) {
            LoggerUtils.error(WorkspaceConvertor.class, e);
        }
        return ws;
    }

    @Override
    public Class<Workspace> getSourceType() {
        return Workspace.class;
    }
}
